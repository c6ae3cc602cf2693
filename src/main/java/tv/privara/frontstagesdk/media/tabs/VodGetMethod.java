/*
 * Builds the detail tab for one VOD asset, shown inside a larger set of tabs. The constructor
 * creates every child in one main group. The poster's image comes from Picasso and has decorator
 * lines above and below it. A country/year row sits above the poster, and a scrollable column to
 * its right holds the content provider, director and actor rows. Duration text and PR/HD icons go
 * under the poster. onLayout places each child relative to the poster. Vertical keys scroll the
 * info column, and an Enter-like key reaches the same poster click path that a tap does, which
 * ends in the PosterClickListener.
 */
package tv.privara.frontstagesdk.media.tabs;

import android.text.TextUtils;
import android.view.Gravity;

import com.badlogic.gdx.backends.android.Keys;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;
import com.squareup.picasso.Picasso;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.cache.vod.VodServices;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.ScrollGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.WebImage;

public class VodGetMethod extends FrameGroup implements Tab {
    /**
     * The poster size is used three times: as the widget's desired size, as the Picasso resize
     * target, and in the scroll column width sum, so all three stay in step.
     */
    private static final int POSTER_WIDTH = MiscHelper.getPixelDimen(R.dimen.narrow_frame_poster_large_width);
    private static final int POSTER_HEIGHT = MiscHelper.getPixelDimen(R.dimen.narrow_frame_poster_large_height);

    private static final int LEFT_RIGHT_MARGIN = MiscHelper.getPixelDimen(R.dimen.vod_asset_tab_content_left_right_margin);
    private static final int TOP_BOTTON_MARGIN = MiscHelper.getPixelDimen(R.dimen.vod_asset_tab_content_top_bottom_margin);
    private static final int DEFAULT_MARGIN = MiscHelper.getPixelDimen(R.dimen.default_components_margin);
    private static final int DEFAULT_DOUBLE_MARGIN = MiscHelper.getPixelDimen(R.dimen.default_double_components_margin);
    private static final int ADDITIONAL_INFO_ICON_SIZE = MiscHelper.getPixelDimen(R.dimen.vod_asset_rent_icon_size);

    private static final int ON_POSTER_ICON_SIZE = MiscHelper.getPixelDimen(R.dimen.vod_asset_rent_on_poster_icon_size);

    private FrameGroup mMainGroup;
    private WebImage mPoster;
    private RectangleShape mTopDecoratorLine;
    private RectangleShape mBottomDecoratorLine;
    private ImageActor mOnPosterIcon;
    private InfoItem mCountryYear;
    private ScrollGroup mScrollView;
    private LinearGroup mInfoGroup;
    private TextActor mAdditionalInfo;
    private LinearGroup mIcons;

    private ImageActor mPRImage;
    private ImageActor mHDImage;
    /**
     * This stays null until setPosterClickListener is called, and poster clicks do nothing while
     * it is null.
     */
    private PosterClickListener mPosterClickListener;
    private VODItemModel mVODItem;

    /**
     * canPlay picks the on-poster icon and is handed back through PosterClickListener. isTrailer
     * picks which duration is shown. listener is used here only for its width, when sizing the
     * scroll column.
     */
    public VodGetMethod(final VODItemModel vodItem, final boolean canPlay, final GLListener listener, final boolean isTrailer) {
        super(null);

        setLayoutWithGravity(true);
        setDesiredSize(-1, -1);

        mVODItem = vodItem;

        mMainGroup = new FrameGroup(null);
        mMainGroup.setDesiredSize(-1, -1);
        mMainGroup.setLayoutWithGravity(true);
        mMainGroup.setMargin(LEFT_RIGHT_MARGIN, LEFT_RIGHT_MARGIN, 0, 0);
        addActor(mMainGroup);

        mTopDecoratorLine = new RectangleShape(null);
        mTopDecoratorLine.setDesiredSize(-1, MiscHelper.getPixelDimen(R.dimen.focus_line_height));
        mTopDecoratorLine.setMargin(0, 0, DEFAULT_MARGIN, 0);

        mPoster = new WebImage(null);
        // The poster must be touchable so that taps reach the click listener set below; keyUp
        // reuses that listener for Enter-like keys.
        mPoster.touchable = true;
        mPoster.setDesiredSize(POSTER_WIDTH, POSTER_HEIGHT);
        mPoster.setScaleType(ImageActor.ScaleType.CENTER_CROP);
        mPoster.setGravity(Gravity.CENTER_VERTICAL);
        mPoster.setMargin(0, 0, DEFAULT_DOUBLE_MARGIN, 0);

        // The image is resized to the poster size and center-cropped. Because of onlyScaleDown, a
        // source image smaller than the poster is not enlarged.
        Picasso.with(TheApplication.getAppContext())
            .loadWithServer(mVODItem.srcImgFile)
            .resize(POSTER_WIDTH, POSTER_HEIGHT)
            .onlyScaleDown()
            .centerCrop()
            .into(mPoster);

        // mPosterClickListener is read at click time, not captured here, so a listener set after
        // construction still gets the item and the canPlay value fixed at construction.
        mPoster.setActorClickListener(new Actor.ActorClickListener() {
            @Override
            public void onActorClicked(Actor actor) {
                if (mPosterClickListener != null) {
                    mPosterClickListener.onPosterClicked(mVODItem, canPlay);
                }
            }
        });

        mMainGroup.addActor(mPoster);
        mMainGroup.addActor(mTopDecoratorLine);

        mBottomDecoratorLine = new RectangleShape(null);
        mBottomDecoratorLine.setDesiredSize(-1, MiscHelper.getPixelDimen(R.dimen.focus_line_height));
        mBottomDecoratorLine.setMargin(0, 0, 0, DEFAULT_MARGIN);
        mBottomDecoratorLine.setColor(MiscHelper.colorFrom(R.color.active_color));
        mMainGroup.addActor(mBottomDecoratorLine);

        mOnPosterIcon = new ImageActor(null);
        // The icon sits on top of the poster and is not touchable.
        mOnPosterIcon.touchable = false;
        mOnPosterIcon.setDesiredSize(ON_POSTER_ICON_SIZE, ON_POSTER_ICON_SIZE);
        // The play icon is chosen when canPlay is true; otherwise the buy icon is used.
        mOnPosterIcon.setImageResource((canPlay) ? R.drawable.large_poster_play_icon : R.drawable.buy_icon);

        // The icon is always created but only added on non-STB devices.
        if (!TheApplication.isStb()) {
            mMainGroup.addActor(mOnPosterIcon);
        }

        mCountryYear = new InfoItem(null);
        mCountryYear.setInfo(TextHelper.upperCaseString(mVODItem.country),
                TextHelper.upperCaseString(String.valueOf(mVODItem.year)));
        mMainGroup.addActor(mCountryYear);

        mScrollView = new ScrollGroup(null);
        mScrollView.setMargin(MiscHelper.getPixelDimen(R.dimen.vod_asset_rent_info_left_margin), 0, 0, 0);
        // The scroll column gets the row width left after both side margins, the poster and its
        // own left margin. For example, 1920 - 2*60 - 300 - 20 = 1480 with those sizes.
        mScrollView.setDesiredSize(listener.getWidth() - LEFT_RIGHT_MARGIN * 2 - POSTER_WIDTH - mScrollView.getLeftMargin(), POSTER_HEIGHT);
        mMainGroup.addActor(mScrollView);

        mInfoGroup = new LinearGroup(null);
        mInfoGroup.setDesiredSize(-1, -2);
        mInfoGroup.setOrientation(1);
        mInfoGroup.setDividerSize(DEFAULT_MARGIN);
        mInfoGroup.setGravity(Gravity.TOP);
        // The info rows are the scroll group's content, so long director or actor lists scroll
        // vertically inside a box as tall as the poster.
        mScrollView.setContent(mInfoGroup);

        final AbstractVodService vodService = VodServices.getInstance().getVodService(mVODItem);

        // The content provider row is added only when a service is found for the item and its
        // service info allows showing the provider. Rows appear in the order they are added:
        // provider, director, actors.
        if (vodService != null && vodService.getServiceInfo().isShowContentProvider()) {
            setInfo(TextHelper.getString(R.string.vod_content_provider),
                    TextHelper.upperCaseString(mVODItem.contentProvider));
        }

        setInfo(TextHelper.getString(R.string.vod_director),
                TextHelper.upperCaseString(splitAndCombineDirectors(vodItem)));
        setInfo(TextHelper.getString(R.string.vod_actor),
                TextHelper.upperCaseString(combineActors(vodItem)));

        mAdditionalInfo = new TextActor(null);
        mAdditionalInfo.setDesiredSize(-2, -2);
        mAdditionalInfo.setGravity(Gravity.CENTER_HORIZONTAL);
        mAdditionalInfo.setMargin(0, 0, 0, DEFAULT_MARGIN);
        mAdditionalInfo.setFontStyle(TextActor.FontStyle.BOOK);
        mAdditionalInfo.setResourceFontSize(R.dimen.vod_asset_rent_info_font_size);
        // A trailer shows the trailer duration; otherwise the full duration is shown. Both are
        // upper-cased.
        mAdditionalInfo.setText(TextHelper.upperCaseString(isTrailer ? mVODItem.formatTrailerDuration() : mVODItem.formatDuration()));
        mMainGroup.addActor(mAdditionalInfo);

        mIcons = new LinearGroup(null);
        mIcons.setDesiredSize(-2, -2);
        mIcons.setBaseLineAligned(true);
        mIcons.setGravity(Gravity.RIGHT);
        mIcons.setDividerSize(DEFAULT_MARGIN);
        mIcons.setMargin(0, 0, 0, DEFAULT_MARGIN);
        mMainGroup.addActor(mIcons);

        mPRImage = new ImageActor(null);
        mPRImage.setDesiredSize(ADDITIONAL_INFO_ICON_SIZE, ADDITIONAL_INFO_ICON_SIZE);
        MiscHelper.setColorFrom(mPRImage.color, R.color.pr_icon_tint_color);
        // Both icons start at visibility 2 with no image, and updateIcons sets the real image and
        // visibility once both are in the group.
        mPRImage.setVisibility(2);
        mIcons.addActor(mPRImage);

        mHDImage = new ImageActor(null);
        mHDImage.setDesiredSize(ADDITIONAL_INFO_ICON_SIZE, ADDITIONAL_INFO_ICON_SIZE);
        MiscHelper.setColorFrom(mHDImage.color, R.color.hd_icon_tint_color);
        mHDImage.setVisibility(2);
        mIcons.addActor(mHDImage);
        updateIcons();
    }

    /**
     * Turns a comma-separated director string into one trimmed name per line. For example, "A, B"
     * splits into ["A", " B"] and becomes "A\nB". A null item or an empty director gives "".
     */
    private String splitAndCombineDirectors(final VODItemModel vodItem) {
        if ((vodItem != null) && (!TextUtils.isEmpty(vodItem.director))) {
            final String directors[] = vodItem.director.split(",");

            if (directors.length > 1) {
                final StringBuilder builder = new StringBuilder();
                for (final String director : directors) {
                    builder.append(director.trim());
                    builder.append("\n");
                }

                // This drops the newline appended after the last name.
                builder.deleteCharAt(builder.length() - 1);
                return builder.toString();
            }

            // A single name is returned as stored, without trimming.
            return vodItem.director;
        }

        return "";
    }

    /**
     * Joins the main actors one per line, without trimming. A null item, a null list or an empty
     * list gives "".
     */
    private String combineActors(final VODItemModel vodItem) {
        if (vodItem != null && vodItem.mainActorList != null && vodItem.mainActorList.length > 0) {
            final StringBuilder builder = new StringBuilder();
            for (final String actor : vodItem.mainActorList) {
                builder.append(actor);
                builder.append("\n");
            }

            // This removes the trailing newline; the length check above guarantees at least one
            // was appended.
            builder.deleteCharAt(builder.length() - 1);
            return builder.toString();
        }

        return "";
    }

    /**
     * Each call appends one label/value row below the earlier rows in the info column.
     */
    private void setInfo(final String left, final String right) {
        final InfoItem item = new InfoItem(null);
        item.setInfo(left, right);
        mInfoGroup.addActor(item);
    }

    @Override
    public void onLayout(final int width, final int height) {
        super.onLayout(width, height);

        getLayouter(mTopDecoratorLine).aboveWithMargins(mPoster);
        getLayouter(mBottomDecoratorLine).belowWithMargins(mPoster);
        getLayouter(mOnPosterIcon).alignExternalCenter(mPoster);
        getLayouter(mAdditionalInfo).belowWithMargins(mBottomDecoratorLine);
        getLayouter(mIcons).belowWithMargins(mBottomDecoratorLine);
        getLayouter(mCountryYear).aboveWithMargins(mTopDecoratorLine);
        // The scroll column sits to the right of the poster, with its top aligned to the poster's
        // top.
        getLayouter(mScrollView).toRightOf(mPoster).alignExternalTop(mPoster);
    }

    /**
     * The PR drawable is looked up for every level, but the image is only given visibility 1 when
     * prLevel is not -1. HD uses visibility 1 only when isHD equals 1.
     */
    private void updateIcons() {
        mPRImage.setImageResource(BitmapCache.getPrLevelDrawable(mVODItem.prLevel));
        mPRImage.setVisibility((mVODItem.prLevel != -1) ? 1 : 2);
        mPRImage.requestLayout();

        mHDImage.setVisibility((mVODItem.isHD == 1) ? 1 : 2);
        mHDImage.requestLayout();
    }

    public void setPosterClickListener(final PosterClickListener posterClickListener) {
        mPosterClickListener = posterClickListener;
    }

    @Override
    public void onTabShown() {}

    @Override
    public void onTabHide() {}

    @Override
    public boolean keyDown(final int keycode, final int repeat) {
        if (Keys.isVertNav(keycode)) {
            if (GdxHelper.keyDown(mScrollView, keycode, repeat)) {
                return true;
            }
        }

        return super.keyDown(keycode, repeat);
    }

    @Override
    public boolean keyUp(int keyCode) {
        // An Enter-like key release runs the poster's own click listener, so keyboard and touch
        // take the same path to PosterClickListener.
        if ((mPoster != null) && (Keys.likeEnter(keyCode))) {
            mPoster.getActorClickListener().onActorClicked(mPoster);
            return true;
        }

        return super.keyUp(keyCode);
    }

    /**
     * A single label/value row. The bold label sits at the top-left on one line. The value is
     * right-aligned at the top-right and is not single-line, so multi-line director or actor
     * values make the row taller.
     */
    private static class InfoItem extends FrameGroup {
        public InfoItem(String name) {
            super(name);
            setDesiredSize(-1, -2);
            setLayoutWithGravity(true);

            mLeftText = new TextActor(null);
            mLeftText.setDesiredSize(-2, -2);
            mLeftText.setResourceFontSize(R.dimen.vod_asset_rent_info_font_size);
            mLeftText.setSingleLine(true);
            mLeftText.setGravity(Gravity.TOP | Gravity.LEFT);
            mLeftText.setFontStyle(TextActor.FontStyle.BOLD);
            addActor(mLeftText);

            mRightText = new TextActor(null);
            mRightText.setDesiredSize(-2, -2);
            mRightText.setResourceFontSize(R.dimen.vod_asset_rent_info_font_size);
            mRightText.setFontStyle(TextActor.FontStyle.BOOK);
            mRightText.setAlignment(BitmapFont.HAlignment.RIGHT, TextActor.VAlignment.UP);
            mRightText.setGravity(Gravity.TOP | Gravity.RIGHT);
            addActor(mRightText);
        }

        public void setInfo(final String left, final String right) {
            mLeftText.setText(left);
            mRightText.setText(right);
        }

        private TextActor mLeftText;
        private TextActor mRightText;
    }

    /**
     * Receives the tab's item and the canPlay flag given to the constructor when the poster is
     * clicked or Enter is released.
     */
    public interface PosterClickListener{
        void onPosterClicked(final VODItemModel vodItem, final boolean canPlay);
    }

    public static enum GetType {
        RENT,
        SHOW,
        TRAILER
    }
}
