/*
 * Shows the language tracks of one type (audio or subtitles) as a single-choice list and applies
 * the picked one to the current content. The constructor fixes the track type and default code
 * from the given Tracks, builds the list through getLanguageList and preselects the entry whose
 * mIso6393Code matches the current selection. Picking an item blocks the UI and asks
 * CurrentContent to switch tracks. The switch answers through a listener that calls
 * onNewTrackChanged, which unblocks the UI and moves the selection to the confirmed code. Codes
 * are matched case-insensitively.
 */
package tv.privara.frontstagesdk.tabs;

import java.util.List;

import tv.privara.frontstagesdk.model.ChannelModel;
import tv.privara.frontstagesdk.model.LanguageTrackInfo;
import tv.privara.frontstagesdk.model.TrackModel;
import tv.privara.frontstagesdk.model.TrackType;
import tv.privara.frontstagesdk.model.Tracks;
import tv.privara.frontstagesdk.program.methods.ProgramSubtitleSelectTab;
import tv.privara.frontstagesdk.util.Log;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.AbstractVideoContent;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.SingleChoiceList;

public class LanguageTrackSelectTab extends AbstractSelectTab<LanguageTrackInfo> {
    public static LanguageTrackSelectTab makeAudioTrackSelectTab(CurrentContent currentContent, TrackModel trackModel) {
        return new LanguageTrackSelectTab(trackModel.getTracks(TrackType.Audio), currentContent);
    }

    public static LanguageTrackSelectTab makeSubtitleTrackSelectTab(CurrentContent currentContent, TrackModel trackModel) {
        return new LanguageTrackSelectTab(trackModel.getTracks(TrackType.Subtitles), currentContent);
    }

    /**
     * Builds the tab from a ChannelModel rather than a TrackModel; the returned
     * ProgramSubtitleSelectTab is a subclass of this tab.
     */
    public static LanguageTrackSelectTab makeProgramSubtitleTrackSelectTab(CurrentContent currentContent, ChannelModel channelModel) {
        return new ProgramSubtitleSelectTab(currentContent, channelModel);
    }

    /**
     * Backs the choice widget, because the same list is passed to setItems, so an index in it is a
     * widget position.
     */
    private List<LanguageTrackInfo> mLangList;
    protected final CurrentContent mCurrentContent;
    private TrackType mTrackType;
    /**
     * Used only when there is no CurrentContent, as the code to preselect.
     */
    private String mDefaultTrackCode;

    /**
     * currentContent may be null: the list then preselects the default track and choices are
     * ignored by setTrack.
     */
    public LanguageTrackSelectTab(Tracks tracks, CurrentContent currentContent) {
        super();
        setShowCheck(false);
        mTrackType = tracks.getTrackType();
        mDefaultTrackCode = tracks.getDefaultTrack();
        mCurrentContent = currentContent;
        // Runs last because getLanguageList and getCurrentLanguageTrackInfoCodeIS03 read
        // mCurrentContent, mTrackType and mDefaultTrackCode, which are assigned above.
        init(tracks);
    }

    private void init(Tracks tracks) {
        List<LanguageTrackInfo> langs = getLanguageList(tracks);
        mLangList = langs;
        // When no entry matches the current code, null is passed as the active item.
        LanguageTrackInfo activeLangTrackInfo = getLanguageTrackInfoByCodeISO3(getCurrentLanguageTrackInfoCodeIS03());
        setItems(langs, activeLangTrackInfo, true);
    }

    /**
     * Hook for subclasses to supply a different list; the base version hands the current content,
     * possibly null, to Tracks.
     */
    protected List<LanguageTrackInfo> getLanguageList(Tracks tracks) {
        return tracks.getTracks(mCurrentContent);
    }

    /**
     * Without content it falls back to the default track code; otherwise it asks the content which
     * track of this type is selected.
     */
    protected String getCurrentLanguageTrackInfoCodeIS03() {
        if (mCurrentContent == null) {
            return mDefaultTrackCode;
        }
        return mCurrentContent.getSelectedTrack(mTrackType);
    }

    /**
     * Requires non-null mCurrentContent, which setTrack checks; the result arrives later through
     * the listener, not as a return value.
     */
    protected void setLanguageTrackInfo(LanguageTrackInfo languageTrackInfo) {
        mCurrentContent.setTrack(mTrackType, languageTrackInfo.mIso6393Code, new AbstractVideoContent.TrackChangeListener() {
            @Override
            public void onTrackChanged(TrackType type, String code) {
                onNewTrackChanged(code);
            }
        });
    }

    @Override
    public void onTabShown() {
        // Re-syncs the highlighted item each time the tab appears, since the track may have
        // changed elsewhere; an unknown code gives indexOf(null), which is -1.
        String codeISO3 = getCurrentLanguageTrackInfoCodeIS03();
        if (codeISO3 != null) {
            LanguageTrackInfo trackInfo = getLanguageTrackInfoByCodeISO3(codeISO3);
            setSelectedIndex(mLangList.indexOf(trackInfo), true);
        }
        // Unblocks even if no change was pending, so a block left over from an unanswered switch
        // does not persist across showings.
        unblockUI();
    }

    @Override
    public void onTabHide() {
    }

    private void setTrack(LanguageTrackInfo languageInfo) {
        // Without content the choice is dropped and the UI is never blocked, so nothing waits for
        // a listener.
        if (mCurrentContent == null)
            return;
        // Stays blocked until onNewTrackChanged runs from the track-change listener.
        blockUI();
        Log.d(Log.PLAYBACK, "setLanguageTrack new = ", languageInfo);
        setLanguageTrackInfo(languageInfo);
    }

    protected void onNewTrackChanged(String codeISO3) {
        // Unblocks before anything else, so a null or unknown code still releases the UI.
        unblockUI();
        Log.d(Log.PLAYBACK, "codeISO3 set = ", codeISO3);
        // on success set active current codeISO3 item 
        if (codeISO3 != null) {
            LanguageTrackInfo currentTrackInfo = getLanguageTrackInfoByCodeISO3(codeISO3);
            if (currentTrackInfo != null) {
                setSelectedIndex(mLangList.indexOf(currentTrackInfo), true);
            } else {
                // The player reported a code that is not in mLangList, so the selection is left as
                // it was.
                Log.e(Log.PLAYBACK, "vodItem has no trackInfo with codeISO3 ", codeISO3);
            }
        }
    }

    @Override
    protected boolean onChoiceSelectedInternal(SingleChoiceList<LanguageTrackInfo> widget, int position, LanguageTrackInfo item) {
        // Returns true even when setTrack dropped the choice for lack of content.
        setTrack(item);
        return true;
    }

    @Override
    public String getTitle(LanguageTrackInfo item, int position) {
        return TextHelper.upperCaseString(item.mName);
    }

    /**
     * Linear scan returning the first case-insensitive match, or null when none matches; for
     * example "ENG" matches an entry coded "eng".
     */
    private LanguageTrackInfo getLanguageTrackInfoByCodeISO3(String codeISO3) {
        for (LanguageTrackInfo li : mLangList) {
            if (TextHelper.equalsIc(li.mIso6393Code, codeISO3)) {
                return li;
            }
        }

        return null;
    }

    /**
     * Gives subclasses the same list instance the widget shows, not a copy.
     */
    protected final List<LanguageTrackInfo> getLangs() {
        return mLangList;
    }
}
