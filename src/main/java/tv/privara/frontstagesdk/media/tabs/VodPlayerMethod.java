/*
 * Player tab for VOD playback, built on AbstractPlayerTab. The constructor reads the item, the
 * series and the trailer flag from the current content, then fills in the duration text and the
 * PR/HD icons that depend on them. The title shows the playback position as text, refreshed on
 * every internal act tick and on user seeks.
 */
package tv.privara.frontstagesdk.media.tabs;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.AbstractPlayerTab;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.content.refactoring.current.CurrentContent;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.TimeLine;

public class VodPlayerMethod extends AbstractPlayerTab {
    private VODItemModel mVODItem;
    private Series mSeries;
    private boolean mIsTrailer = false;

    public VodPlayerMethod(final GLListener listener, final int playerType) {
        super(listener, playerType);

        // setup must run before setupAdditionalUI, because the latter reads mVODItem, mSeries and
        // mIsTrailer.
        setup();
        setupAdditionalUI();

        setStopLiveButtonVisibility(true);
        setupStopMessage(TextHelper.getUpperCaseString(R.string.vod_stop_playback),
            TextHelper.getUpperCaseString(R.string.ok));
    }

    private void setup() {
        final CurrentContent currentContent = getCurrentContent();
        mVODItem = currentContent.getVodItem();
        mSeries = currentContent.getSeries();
        mIsTrailer = currentContent.isTrailer();
    }

    private void setupAdditionalUI() {
        mTitle.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.vod_player_tab_progress_font_size));
        setHeaderString("");
        // A series duration takes precedence. Without a series, the trailer duration is used when
        // mIsTrailer is true; otherwise the item's own duration is shown.
        setDurationString((mSeries != null) ? mSeries.formatDuration() : mIsTrailer ? mVODItem.formatTrailerDuration() : mVODItem.formatDuration());

        final ImageActor prLevel = new ImageActor(null);
        prLevel.setDesiredSize(ADDITIONAL_INFO_ICON_SIZE, ADDITIONAL_INFO_ICON_SIZE);
        MiscHelper.setPrIcon(prLevel, mVODItem);
        // Visibility is 2 when setPrIcon leaves no resource (0); otherwise it is 1.
        prLevel.setVisibility((prLevel.getResource() == 0) ? 2 : 1);
        addIcon(prLevel);

        final ImageActor hdMark = new ImageActor(null);
        hdMark.setDesiredSize(ADDITIONAL_INFO_ICON_SIZE, ADDITIONAL_INFO_ICON_SIZE);
        hdMark.setImageResource(R.drawable.hd_icon);
        MiscHelper.setColorFrom(hdMark.color, R.color.hd_icon_tint_color);
        hdMark.setVisibility((mVODItem.isHD == 1) ? 1 : 2);
        addIcon(hdMark);
    }

    @Override
    protected void onProgressChanged(final TimeLine seekBar, final float progress, final boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);

        if (fromUser) {
            updateTextProgress(progress);
        }
    }

    private void updateTextProgress(final float progress) {
        // Progress is divided by 1000 and rounded before formatting. For example, 65400 becomes
        // 65.4 and then 65.
        final String time = TextHelper.timeToString(Math.round(progress / 1000f));
        setTitleString(time);
    }

    @Override
    protected void onInternalAct() {
        super.onInternalAct();

        updateTextProgress(mTimeLine.getProgress());
    }
}
