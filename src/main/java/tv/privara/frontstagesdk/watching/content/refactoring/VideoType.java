/*
 * Classifies what is playing into five TV kinds and three VOD kinds, and maps each kind to a
 * localized description and to the integer and string codes defined here for the BS side.
 */
package tv.privara.frontstagesdk.watching.content.refactoring;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.util.TextHelper;

public enum VideoType {
	// TV type
	Channel,
	ProgramNow,
	ProgramSO,
	ProgramLxdtv,
	RecorderProgram,
	// Vod type
	VodMovie, VodSeries, VodTrailer;

	public static final int BS_TYPE_NOT_VIDEO = 0;
	public static final int BS_TYPE_VIDEO_CHANNEL = 1;
	public static final int BS_TYPE_VIDEO_PVR = 2; // 2 - pvr in BS
	public static final int BS_TYPE_VIDEO_MOVIE = 3; // plain movie
	public static final int BS_TYPE_VIDEO_TRAILER = 4; // trailer
	public static final int BS_TYPE_VIDEO_SERIES = 5; // series


	/**
	 * Any constant that is not one of the three VOD kinds counts as TV, and that includes Channel.
	 */
	public boolean isTvType() {
		return !isVodType();
	}

	public boolean isVodType() {
		return this == VodMovie || this == VodSeries || this == VodTrailer;
	}

	public boolean isLiveType() {
		return this == ProgramNow || this == Channel;
	}

	/**
	 * Channel and the VOD kinds fall to the default branch and get an empty string rather than
	 * null.
	 */
	public String getPvrDescriptionName() {
		switch (this) {
		case ProgramNow:
			return TextHelper.getString(R.string.tv_now);

		case ProgramSO:
			return TextHelper.getString(R.string.name_startover_type);

		case ProgramLxdtv:
			return TextHelper.getString(R.string.name_lxdtv_type);

		case RecorderProgram:
			return TextHelper.getString(R.string.name_pvr_type);
		default:
			return "";

		}
	}

	/**
	 * The live kinds share the channel code and the three replay kinds share the PVR code, so
	 * toBSPvrType is what tells the replay kinds apart.
	 */
	public int toBSVideoType() {
		switch (this) {
		case Channel:
		case ProgramNow:
			return BS_TYPE_VIDEO_CHANNEL;
		case ProgramSO:
		case ProgramLxdtv:
		case RecorderProgram:
			return BS_TYPE_VIDEO_PVR;
		case VodMovie:
			return BS_TYPE_VIDEO_MOVIE;
		case VodSeries:
			return BS_TYPE_VIDEO_SERIES;
		case VodTrailer:
			return BS_TYPE_VIDEO_TRAILER;
		}

		return BS_TYPE_NOT_VIDEO;
	}

	public String toBSPvrType() {
		switch (this) {
		case ProgramSO:
			return "SO";
		case ProgramLxdtv:
			return "LXDTV";
		case RecorderProgram:
			return "PVR";
		}

		return null;
	}
}
