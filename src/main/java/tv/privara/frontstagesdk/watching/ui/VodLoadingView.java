/*
 * Shows the VOD loading screen as one centred column: type, name, viewing timeline, duration,
 * availability date and a spinner. onStartPreparing fills it from the current content, using the
 * series episode in place of the VOD item when one is set and trailer values for trailers.
 * onPrepared and onLoadingChanged switch the spinner, and taps or error clicks open VOD screens.
 */
package tv.privara.frontstagesdk.watching.ui;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.model.PlayableModel;
import tv.privara.frontstagesdk.model.PricingMatrix;
import tv.privara.frontstagesdk.model.Series;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.watching.WatchingControllerImpl;
import tv.privara.frontstagesdk.watching.content.refactoring.vodcontent.AbstractVodContent;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.Spinner;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.TimeLine;

public class VodLoadingView extends BaseLoadingActor<AbstractVodContent> {

    /**
     * Read once, when the class is loaded.
     */
    private static final int TIMELINE_MARGIN = MiscHelper.getPixelDimen(R.dimen.watching_timeline_margin);

    private VODItemModel mVODItem;

    private Series mSeries;

    private LinearGroup mContainer;
    private TextActor mType;
    private TextActor mName;
    private TextActor mDuration;
    private TextActor mDate;
    private TimeLine mTimeLine;

    private Spinner mProgress;

    public VodLoadingView(GLListener glListener, WatchingControllerImpl watchingController) {
        super(glListener, watchingController);
        setLayoutWithGravity(true);

        mContainer = new LinearGroup(null);
        mContainer.setDesiredSize(-1,-2);
        mContainer.setOrientation(1);
        mContainer.setGravity(Gravity.CENTER);
        mContainer.setBaseLineAligned(true);
        addActor(mContainer);

        mType = new TextActor(null);
        mType.setDesiredSize(-1,-2);
        mType.setSingleLine(true);
        mType.setAlignment(BitmapFont.HAlignment.CENTER);
        mType.setGravity(Gravity.CENTER_HORIZONTAL);
        mContainer.addActor(mType);

        mName = new TextActor(null);
        mName.setDesiredSize(-1,-2);
        mName.setFontStyle(TextActor.FontStyle.BOLD);
        mName.setSingleLine(true);
        mName.setScrollHorizontal(true);
        mName.setAlignment(BitmapFont.HAlignment.CENTER);
        mName.setGravity(Gravity.CENTER);
        mName.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.watching_content_name_font_size));
        mContainer.addActor(mName);

        mTimeLine = new TimeLine(null);
        mTimeLine.setDesiredSize(-1,-2);
        mTimeLine.setMargin(TIMELINE_MARGIN, TIMELINE_MARGIN, 0, 0);
        mTimeLine.setGravity(Gravity.CENTER_HORIZONTAL);
        mTimeLine.setSeekable(false);
        mTimeLine.setThumbVisible(false);
        mContainer.addActor(mTimeLine);

        mDuration = new TextActor(null);
        mDuration.setDesiredSize(-1,-2);
        mDuration.setSingleLine(true);
        mDuration.setAlignment(BitmapFont.HAlignment.CENTER);
        mDuration.setGravity(Gravity.CENTER_HORIZONTAL);
        mContainer.addActor(mDuration);

        mDate = new TextActor(null);
        mDate.setDesiredSize(-1,-2);
        mDate.setSingleLine(true);
        mDate.setAlignment(BitmapFont.HAlignment.CENTER);
        mDate.setGravity(Gravity.CENTER_HORIZONTAL);
        // The date uses two thirds of the default font size, truncated to int. Example: 24 / 1.5
        // gives 16.
        mDate.setFontSize((int) (mDate.getFontSize() / 1.5f));
        mContainer.addActor(mDate);

        mProgress = Spinner.createDefaultProgressBar(Spinner.SpinnerStyle.LARGE, true);
        mProgress.setGravity(Gravity.CENTER_HORIZONTAL);
        mProgress.setMargin(0, 0, 0, MiscHelper.getDefaultMargin());
        mContainer.addActor(mProgress);
    }

    @Override
    protected void onStartPreparing() {
        AbstractVodContent vodContent = getVideoContent();
        mVODItem = vodContent.getVodItem();
        mSeries = vodContent.getSeries();
        PricingMatrix pricingMatrix = vodContent.getPricingMatrix();
        // The trailer flag decides the type label and the duration below; otherwise the presence
        // of a series decides them.
        final boolean isTrailer = vodContent.isTrailer();
        if (isTrailer)
            mType.setText(R.string.vod_type_trailer);
        else {
            if (mSeries == null)
                mType.setText(R.string.vod_type_movie);
            else
                mType.setText(TextHelper.getFmtString(R.string.svod_season, mSeries.seasonNumber) + ' '
                        + TextHelper.getFmtString(R.string.svod_transition_epsode, mSeries.number));
        }

        mName.setText(TextHelper.upperCaseString(mSeries == null ? mVODItem.getName() : mSeries.name));
        // Trailer duration comes first, then the item duration for a movie, and otherwise the
        // series episode duration.
        mDuration.setText(isTrailer ? mVODItem.formatTrailerDuration() : mSeries == null ? mVODItem.formatDuration() : mSeries.formatDuration());
        String date = mVODItem.formatAvailableUntil(pricingMatrix);
        // Visibility is set from whether formatAvailableUntil returned null for this pricing
        // matrix.
        mDate.setVisibility(date == null ? 2 : 1);
        mDate.setText(date);
        setupTimeline(mSeries == null ? mVODItem : mSeries);
    }

    /**
     * Shows the saved bookmark against the total duration; the timeline was made non-seekable with
     * no thumb, so it only displays.
     */
    private void setupTimeline(PlayableModel model) {
        mTimeLine.setDuration(model.getDuration());
        mTimeLine.setProgress(model.getBookmarkPosition());
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        // Spinner visibility here follows whether the actor is visible, and then the overlay fades
        // out.
        mProgress.setVisibility(isActorVisible() ? 1 : 3);
        fade(true);
    }

    @Override
    public void onLoadingChanged() {
        super.onLoadingChanged();
        mProgress.setVisibility(isLoading() ? 1 : 3);
    }

    @Override
    public void onTap(int tapCount) {
        // Only a single tap while watching opens the VOD player screen; other tap counts are
        // ignored.
        if (isWatching() && tapCount == 1)
            startScreen(GLListener.getScreenFactory().createVodPlayerScreenIntent(mVODItem, mSeries));
    }

    @Override
    protected boolean onErrorClicked() {
        // Playback moves to the last or any available channel first, then the asset screen opens
        // for this item.
        mWatchingController.playLastOrAnyAvailableChannel(false);
        startScreen(GLListener.getScreenFactory().createAssetScreenIntent(mVODItem, true));
        return true;
    }

    @Override
    protected boolean showStopMessage() {
        if (super.showStopMessage()) {
            showStopPlaybackMessage(R.string.vod_stop_playback, R.string.ok);
            return true;
        }
        return false;
    }

    @Override
    public void applyVisitor(Visitor visitor) {
        // Overload resolution on the static type of this picks the VodLoadingView handler in
        // Visitor.
        visitor.handle(this);
    }
}
