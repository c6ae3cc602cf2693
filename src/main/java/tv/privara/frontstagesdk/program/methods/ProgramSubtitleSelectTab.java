/*
 * Subtitle picker tab that lists a channel's subtitle tracks plus an "off" entry and maps the
 * user's choice onto the current content's single on/off switch for ID3 subtitles. getLanguageList
 * appends the off entry, which carries a sentinel code. The current-selection lookup assumes
 * exactly two entries, one real track followed by off. Choosing any entry whose code is not the
 * sentinel or empty turns subtitles on.
 */
package tv.privara.frontstagesdk.program.methods;

import android.text.TextUtils;

import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.LanguageTrackInfo;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.model.Tracks;
import tv.privara.frontstagesdk.tabs.LanguageTrackSelectTab;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;

public class ProgramSubtitleSelectTab extends LanguageTrackSelectTab
{
    public ProgramSubtitleSelectTab(final CurrentContent currentContent, final ChannelModel channelModel)
    {
        super(channelModel.getTracks(TrackType.Subtitles), currentContent);
    }

    @Override
    protected List<LanguageTrackInfo> getLanguageList(final Tracks tracks)
    {
        List<LanguageTrackInfo> languageList = tracks.getTracks(null);
        if (mCurrentContent != null)
        {
            // The off entry is appended after the tracks, so with one track it sits at index 1,
            // which the selection lookup below relies on.
            languageList.add(new LanguageTrackInfo(null, null, getNoSubsIso3Code(), TextHelper.getString(R.string.subtitles_off)));
        }
        return languageList;
    }

    @Override
    protected String getCurrentLanguageTrackInfoCodeIS03()
    {
        final List<LanguageTrackInfo> langs = getLangs();
        if (langs != null)
        {
            // Anything other than exactly one track plus the off entry is logged as an error and
            // falls through to the superclass lookup.
            Log.eIf(Log.GL, langs.size() != 2, "Unexpected subs amount");

            if (langs.size() == 2)
            {
                // When subtitles are enabled index 0 (the real track) is current, otherwise index
                // 1 (the off entry).
                return langs.get(mCurrentContent.isID3SubtitlesEnabled() ? 0 : 1).mIso6393Code;
            }
        }
        return super.getCurrentLanguageTrackInfoCodeIS03();
    }

    @Override
    protected void setLanguageTrackInfo(final LanguageTrackInfo trackInfo)
    {
        // A null or empty code counts as off, the same as the sentinel, so only a real track code
        // enables subtitles.
        mCurrentContent.setID3Subtitle(!isNoSubsIso3Code(trackInfo.mIso6393Code));
        onNewTrackChanged(trackInfo.mIso6393Code);
    }

    public static String getNoSubsIso3Code()
    {
        return "no_subs_code";
    }

	public static boolean isNoSubsIso3Code(final String iso3)
	{
		// The comparison ignores case, so "NO_SUBS_CODE" also means no subtitles.
		return TextUtils.isEmpty(iso3) || getNoSubsIso3Code().equalsIgnoreCase(iso3);
	}
}
