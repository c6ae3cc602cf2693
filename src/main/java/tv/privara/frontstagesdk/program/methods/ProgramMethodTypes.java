/*
 * Decides which method tabs appear, and in what order, for a program or for a channel without
 * program data. Each Adapter subclass fills mTypes once in its constructor, and a type's index in
 * that list is its tab position. ProgramAdapter first checks whether the program is the one
 * currently playing, then branches on the current video type or on the program's own type.
 * NoEpgProgramAdapter gives a short fixed list. Platform, policy and trial-mode flags are read
 * only at construction, so later changes do not alter an adapter that already exists.
 */
package tv.privara.frontstagesdk.program.methods;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.Policies;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.ProgramModel;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.util.PvrChecker;
import tv.privara.frontstagesdk.watching.content.refactoring.VideoType;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public class ProgramMethodTypes {
	/**
	 * With SOURCE retention the annotation is dropped at compile time. It declares no allowed
	 * values itself.
	 */
	@Retention (RetentionPolicy.SOURCE)
	public @interface TYPE {}
	/**
	 * The constant values are identifiers only. Tab order comes from the order in which fillTypes
	 * adds them.
	 */
	public static final int TYPE_ARCHIVE        = 0;
	public static final int TYPE_RECORD         = 3;
	public static final int TYPE_RENT           = 1;
	public static final int TYPE_REMIND         = 11;
	public static final int TYPE_PLAYER         = 2;
	public static final int TYPE_DESCRIPTION    = 4;
	public static final int TYPE_VIDEO_SCALING  = 5;
	public static final int TYPE_SHARE          = 6;
	public static final int TYPE_QUALITY        = 7;
	public static final int TYPE_SUBTITLES      = 8;
	public static final int TYPE_AUDIOTRACKS    = 9;
	public static final int TYPE_SO             = 10;
	public static final int TYPE_CONTINUE_ONTV  = 12;

	public static abstract class Adapter {
		protected List<Integer> mTypes = new ArrayList<> ();

		public int getCount () { return mTypes.size (); }
		public int getMethodType (int index) { return mTypes.get (index); }
		/**
		 * Returns -1 when the type is not in the list, as List.indexOf does.
		 */
		public int getIndexOfMethodType (int type) { return mTypes.indexOf (type); }
	}

	public static class ProgramAdapter extends Adapter {
		private final ChannelModel       mChannelModel;
		private final ProgramModel       mProgramModel;
		private final CurrentContent     mCurrentContent;
		private final boolean            mShowArchive;



		public ProgramAdapter (ChannelModel channelModel, ProgramModel programModel, CurrentContent currentContent,
			boolean showArchive)
		{
			mChannelModel = channelModel;
			mProgramModel = programModel;
			mCurrentContent = currentContent;
			mShowArchive = showArchive;

			fillTypes ();
		}

		private void fillTypes () {
			// Reference comparison: the program counts as current only if it is the very object
			// held by the current content.
			boolean isCurrent = mCurrentContent.getProgram () == mProgramModel;
			// The archive tab needs both the screen's showArchive flag and a PVR-enabled channel.
			boolean isArchiveEnabled = mShowArchive && mChannelModel.isPvrEnabled ();
			boolean isStb = TheApplication.isStb ();
			Policies policies = TheApplication.getPolicies ();
			boolean trialMode = TheApplication.isTrialMode ();

			if (isCurrent) {
				VideoType videoType = mCurrentContent.getCurrentVideoType ();

				// Video types without a case add nothing, which leaves the adapter empty. For
				// example, a current ProgramNow on a set-top box with archive, reminders and
				// sharing allowed, no SO and no tracks gives [ARCHIVE, REMIND, PLAYER,
				// DESCRIPTION, VIDEO_SCALING, SHARE], which is [0, 11, 2, 4, 5, 6].
				switch (videoType) {
					case ProgramNow:
						if (isArchiveEnabled) {
							mTypes.add (TYPE_ARCHIVE);
						}

						if (policies.isRemindsAllowed () && !trialMode) {
							mTypes.add (TYPE_REMIND);
						}
						// The SO tab is only added on a set-top box, and only when PvrChecker
						// allows the SO kind of PVR for this channel and program.
						if (TheApplication.isStb () && PvrChecker.isPvrEnabled (mChannelModel, mProgramModel, PvrChecker.PvrType.SO)) {
							mTypes.add (TYPE_SO);
						}
						mTypes.add (TYPE_PLAYER);
						mTypes.add (TYPE_DESCRIPTION);
						if (isStb) {
							mTypes.add (TYPE_VIDEO_SCALING);
						}

						if (mChannelModel.hasTracks (TrackType.Subtitles, null)) {
							mTypes.add (TYPE_SUBTITLES);
						}

						// The audio check receives the current content, while the subtitle check
						// receives null.
						if (mChannelModel.hasTracks (TrackType.Audio, mCurrentContent)) {
							mTypes.add (TYPE_AUDIOTRACKS);
						}

						// Continue-on-TV is offered only off the set-top box, with follow-me
						// allowed and not in trial mode.
						if (!TheApplication.isStb() &&
								policies.isFollowMeAllowed() && !trialMode)
						{
							mTypes.add(TYPE_CONTINUE_ONTV);
						}

						if (policies.isSharingEnabled ())
							mTypes.add (TYPE_SHARE);
						break;

					// These video types get the same list as ProgramNow, but without the archive,
					// SO and continue-on-TV tabs.
					case ProgramSO:
					case ProgramLxdtv:
					case RecorderProgram:
						if (policies.isRemindsAllowed () && !trialMode) {
							mTypes.add (TYPE_REMIND);
						}
						mTypes.add (TYPE_PLAYER);
						mTypes.add (TYPE_DESCRIPTION);
						if (isStb) {
							mTypes.add (TYPE_VIDEO_SCALING);
						}

						if (mChannelModel.hasTracks (TrackType.Subtitles, null)) {
							mTypes.add (TYPE_SUBTITLES);
						}

						if (mChannelModel.hasTracks (TrackType.Audio, mCurrentContent)) {
							mTypes.add (TYPE_AUDIOTRACKS);
						}

						if (policies.isSharingEnabled ()) {
							mTypes.add (TYPE_SHARE);
						}
						break;
				}
			} else {
				// A program that is not current gets no player tab. Program types other than 0 and
				// 2 add nothing. Type 0 can get a rent tab through the LXDTV check but never a
				// share tab. Type 2 can get a record tab through the PVR check, and also a share
				// tab.
				switch (mProgramModel.getType ()) {
					case 0:
						if (policies.isRemindsAllowed () && !trialMode) {
							mTypes.add (TYPE_REMIND);
						}
						if (PvrChecker.isPvrEnabled (mChannelModel, mProgramModel, PvrChecker.PvrType.LXDTV)) {
							mTypes.add (TYPE_RENT);
						}
						mTypes.add (TYPE_DESCRIPTION);
						if (mChannelModel.hasTracks (TrackType.Subtitles, null)) {
							mTypes.add (TYPE_SUBTITLES);
						}
						if (mChannelModel.hasTracks (TrackType.Audio, null)) {
							mTypes.add (TYPE_AUDIOTRACKS);
						}
						break;

					// future program
					case 2:
						if (policies.isRemindsAllowed () && !trialMode) {
							mTypes.add (TYPE_REMIND);
						}
						if (PvrChecker.isPvrEnabled (mChannelModel, mProgramModel, PvrChecker.PvrType.PVR)) {
							mTypes.add (TYPE_RECORD);
						}
						mTypes.add (TYPE_DESCRIPTION);
						if (mChannelModel.hasTracks (TrackType.Subtitles, null)) {
							mTypes.add (TYPE_SUBTITLES);
						}
						if (mChannelModel.hasTracks (TrackType.Audio, null)) {
							mTypes.add (TYPE_AUDIOTRACKS);
						}
						if (policies.isSharingEnabled ()) {
							mTypes.add (TYPE_SHARE);
						}
						break;
				}
			}
		}

	}

	public static class NoEpgProgramAdapter extends Adapter {
		/**
		 * The player tab is always first. Video scaling follows only on a set-top box. Off it,
		 * continue-on-TV follows when follow-me is allowed outside trial mode. Share is added last
		 * when sharing is enabled.
		 */
		public NoEpgProgramAdapter () { fillTypes (); }

		private void fillTypes () {
			boolean trialMode = TheApplication.isTrialMode ();

			mTypes.add (TYPE_PLAYER);
			if (TheApplication.isStb ()) {
				mTypes.add (TYPE_VIDEO_SCALING);
			}

            if (!TheApplication.isStb () &&
					TheApplication.getPolicies().isFollowMeAllowed() &&
					!trialMode) {
                mTypes.add (TYPE_CONTINUE_ONTV);
            }

			if (TheApplication.getPolicies ().isSharingEnabled ()) {
				mTypes.add (TYPE_SHARE);
			}
		}

	}


}
