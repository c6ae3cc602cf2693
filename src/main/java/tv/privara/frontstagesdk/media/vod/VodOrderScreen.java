/*
 * Shows the rental choices for one VOD item and starts playback of the one the user picks.
 * onCreate takes the item from the screen configurator and uses its pricing list as the data
 * behind mPriceAdapter. It then adds the item's name labels and builds an expandable list of
 * prices. A click on a row's sub view passes the matching PricingMatrix to the watching
 * controller, after first reporting a rent when the item was recommended. The household check runs
 * without a popup on create and with one on each show, and key events reach the list before the
 * base screen.
 */
package tv.privara.frontstagesdk.media.vod;

import android.view.Gravity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.ArrayList;

import tv.privara.frontstagesdk.AbstractScreen;
import tv.privara.frontstagesdk.GLIntent;
import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.RecommendationTracker;
import tv.privara.frontstagesdk.cache.RecommendationsCache;
import tv.privara.frontstagesdk.media.common.ContentLabelsGroup;
import tv.privara.frontstagesdk.model.PricingMatrix;
import tv.privara.frontstagesdk.model.VODItemModel;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.VerticalExpandableList;
import tv.privara.frontstagesdk.widget.list.adapter.ExpandableLoupeListAdapter;
import tv.privara.frontstagesdk.widget.list.adapter.LoupeListAdapter;
import tv.privara.frontstagesdk.widget.message.PopupMessage;
import tv.privara.frontstagesdk.widget.message.PopupMessagesController;
import tv.privara.frontstagesdk.widget.popupcontrols.popups.SpinnerPopup;

public class VodOrderScreen extends AbstractScreen implements VerticalExpandableList.ExpandableItemClickListener {

    // ------------------------------------------------------------------------
    // Inner Definitions
    // ------------------------------------------------------------------------

    public static class ScreenConfigurator implements AbstractScreen.ScreenConfigurator {

        /**
         * Item handed to the screen before it opens; onCreate reads it back through getVODItem.
         */
        private VODItemModel mVODItem;

        /**
         * Returns this so the call can be chained onto getConfigurator().
         */
        public VodOrderScreen.ScreenConfigurator setVODItem(VODItemModel vodItem) {
            mVODItem = vodItem;
            return this;
        }

        public VODItemModel getVODItem() {
            return mVODItem;
        }
    }

    // ------------------------------------------------------------------------
    // Constants
    // ------------------------------------------------------------------------

    private static final int LEFT_RIGHT_MARGIN = MiscHelper.getPixelDimen(R.dimen.vod_asset_tab_content_left_right_margin);

    // ------------------------------------------------------------------------
    // Fields
    // ------------------------------------------------------------------------

    private ArrayList<PricingMatrix> mPrices;

    /**
     * Created in onCreate; onMeasure, checkHouseholdStatus and the key handlers all use it, so
     * they rely on onCreate having run first.
     */
    private VerticalExpandableList mPricesList;

    private VODItemModel mVodItem;

    private ContentLabelsGroup mVodName;

    private SpinnerPopup mSpinnerPopup = new SpinnerPopup();

    /**
     * Supplies one row per PricingMatrix in mPrices, using the same index the click listener later
     * uses to look the price up.
     */
    private LoupeListAdapter mPriceAdapter = new LoupeListAdapter() {

        @Override
        public Actor onActorCreate(int index, boolean activityFlag) {
            // Each row is a frame of up to three labels placed by gravity: rental period on the
            // left, quality in the middle and price on the right, inset by the same margin on both
            // sides.
            FrameGroup frameGroup = new FrameGroup(null);
            frameGroup.setDesiredSize(-1, -2);
            frameGroup.setLayoutWithGravity(true);
            frameGroup.setMargin(LEFT_RIGHT_MARGIN, LEFT_RIGHT_MARGIN, 0, 0);

            TextActor textPurch = new TextActor(null);
            textPurch.setDesiredSize(-2, MiscHelper.getPixelDimen(R.dimen.default_list_item_height));
            textPurch.setMinimumSize(0, MiscHelper.getTouchMinSize());
            textPurch.setGravity(Gravity.LEFT);
            textPurch.setAlignment(TextActor.VAlignment.CENTER);
            textPurch.setResourceFontSize(R.dimen.default_list_item_font_size);
            // activityFlag picks the active color with bold text, otherwise the non-active color
            // with book weight; the same pair is repeated for every label in the row.
            textPurch.setColor(activityFlag ? MiscHelper.colorFrom(R.color.active_color) : MiscHelper.colorFrom(R.color.non_active_color));
            textPurch.setFontStyle(activityFlag ? TextActor.FontStyle.BOLD : TextActor.FontStyle.BOOK);
            // The rental period is shown as a plural count of hours; for example, rentalPeriod 48
            // goes through the hours plural resource with the count 48.
            textPurch.setText(TextHelper.getPlural(R.plurals.common_plurals_hours_amount, mPrices.get(index).rentalPeriod));
            frameGroup.addActor(textPurch);

            PricingMatrix.Quality quality = mPrices.get(index).getQuality();
            // The quality label is added only for a specific quality: a null quality or ANY gives
            // a two-label row with period and price only.
            if (quality != null && quality != PricingMatrix.Quality.ANY) {
                TextActor textQuality = new TextActor(null);
                textQuality.setDesiredSize(-2, MiscHelper.getPixelDimen(R.dimen.default_list_item_height));
                textQuality.setMinimumSize(0, MiscHelper.getTouchMinSize());
                textQuality.setGravity(Gravity.CENTER);
                textQuality.setAlignment(TextActor.VAlignment.CENTER);
                textQuality.setResourceFontSize(R.dimen.default_list_item_font_size);
                textQuality.setColor(activityFlag ? MiscHelper.colorFrom(R.color.active_color) : MiscHelper.colorFrom(R.color.non_active_color));
                textQuality.setFontStyle(activityFlag ? TextActor.FontStyle.BOLD : TextActor.FontStyle.BOOK);
                // The enum's toString is used as the shown text.
                textQuality.setText(mPrices.get(index).getQuality().toString());
                frameGroup.addActor(textQuality);
            }

            TextActor textPrice = new TextActor(null);
            textPrice.setDesiredSize(-2, MiscHelper.getPixelDimen(R.dimen.default_list_item_height));
            textPrice.setMinimumSize(0, MiscHelper.getTouchMinSize());
            textPrice.setGravity(Gravity.RIGHT);
            textPrice.setAlignment(TextActor.VAlignment.CENTER);
            textPrice.setResourceFontSize(R.dimen.default_list_item_font_size);
            textPrice.setColor(activityFlag ? MiscHelper.colorFrom(R.color.active_color) : MiscHelper.colorFrom(R.color.non_active_color));
            textPrice.setFontStyle(activityFlag ? TextActor.FontStyle.BOLD : TextActor.FontStyle.BOOK);
            // The price is formatted together with its currency by TextHelper.
            textPrice.setText(TextHelper.getPriceWithCurrency(mPrices.get(index).price));
            frameGroup.addActor(textPrice);

            return frameGroup;
        }

        // Nothing is rebound here; row content is set only when onActorCreate builds the actor.
        @Override
        public void onActorBind(int index, Actor actor, boolean activityFlag) {

        }

        @Override
        public int getItemCount() {
            // Counts the item's pricing entries; mPrices is only assigned in onCreate.
            return mPrices.size();
        }
    };

    // ------------------------------------------------------------------------
    // Static Methods
    // ------------------------------------------------------------------------

    public static ScreenConfigurator getConfigurator() {
        // Each call gives a new, empty configurator that the caller fills with setVODItem.
        return new ScreenConfigurator();
    }

    // ------------------------------------------------------------------------
    // Constructor
    // ------------------------------------------------------------------------

    public VodOrderScreen(GLListener GlListener) {
        super(GlListener);
    }

    // ------------------------------------------------------------------------
    // AbstractScreen Methods
    // ------------------------------------------------------------------------

    @Override
    public void onCreate(GLIntent intent) {
        super.onCreate(intent);

        setHubButton(true);
        setQuickChannelButton(true);

        // The configurator must carry a VOD item, because its pricingMatrixList is read straight
        // away on the next line.
        mVodItem = getScreenConfiguration().getVODItem();
        // mPrices refers to the item's own list rather than a copy, so the rows are built from
        // that list.
        mPrices = mVodItem.pricingMatrixList;

        // add vod name
        mVodName = ContentLabelsGroup.inside(this);
        mVodName.addVodName(mVodItem);

        // create list of prices
        mPricesList = new VerticalExpandableList(null);
        // Height starts at zero here; onMeasure sets the real height from the space left below the
        // name labels.
        mPricesList.setDesiredSize(-1, 0);
        mPricesList.setActiveItemTouchable(false);
        // Row clicks come back to onExpandableItemClickListener on this screen.
        mPricesList.setExpandableItemClickListener(this);
        mPricesList.setAdapter(mPriceAdapter);
        addActor(mPricesList);

        // Passing false only updates the list's visibility, without a popup, while the screen is
        // being created.
        checkHouseholdStatus(false);
    }

    @Override
    protected ScreenConfigurator getScreenConfiguration() {
        // Casts to this screen's own configurator type; a screen opened with another configurator
        // type would throw ClassCastException here.
        return (ScreenConfigurator) super.getScreenConfiguration();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // The list keeps its measured width and takes the height left under the name labels; for
        // example, 1080 minus a 200 pixel name group minus a 40 pixel top margin gives 840.
        mPricesList.setSize(mPricesList.getMeasuredWidth(), getMeasuredHeight() - mVodName.getMeasuredHeight() - mVodName.getTopMargin());
    }

    // ------------------------------------------------------------------------
    // VerticalExpandableList.ExpandableItemClickListener Methods
    // ------------------------------------------------------------------------

    @Override
    public boolean onExpandableItemClickListener(AbsList list, ExpandableLoupeListAdapter adapter, boolean isSubViewClicked,
                                                 int itemPosition, Actor itemView, Actor subView) {
        // Only a click on a row's sub view starts a rental; a click on the row itself does nothing
        // here.
        if (isSubViewClicked) {
            // itemPosition indexes mPrices in the same order the adapter built the rows.
            final PricingMatrix price = mPrices.get(itemPosition);

            RecommendationTracker trackingModel = RecommendationsCache.getInstance().getTracker();
            // The rent is reported to the recommendation tracker only for items it marks as
            // recommended.
            if (trackingModel.isRecommended(mVodItem)) {
                trackingModel.trackRent(mVodItem.id);
            }

            // Starts playback of the item with the chosen price through the watching controller.
            getGlListener().getWatchingController().playMovie(mVodItem, price, true);
        }
        // Returns false for every click, whether or not a rental started.
        return false;
    }

    // ------------------------------------------------------------------------
    // View Visibility Methods
    // ------------------------------------------------------------------------

    @Override
    public void onShowView() {
        super.onShowView();
        // Each time the screen is shown, the household is checked again, and this time a popup
        // explains why renting is unavailable.
        checkHouseholdStatus(true);
    }

    @Override
    public void onHideView() {
        super.onHideView();
        mSpinnerPopup.dismiss();
    }

    // ------------------------------------------------------------------------
    // Private Methods
    // ------------------------------------------------------------------------

    private void checkHouseholdStatus(boolean notifyByPopupMessage) {
        // Reads the household state of the signed-in user from the auth manager on every call, so
        // a change is picked up on the next show.
        boolean isActive = TheApplication.getAuthManager().getUser().isHouseholdActive();
        if (!isActive) {
            // The list's visibility state depends on household status: one value here for an
            // inactive household, another in the else branch.
            mPricesList.setVisibility(3);
            // The popup is shown only when called from onShowView, not from onCreate.
            if (notifyByPopupMessage) {
                PopupMessagesController.show(TextHelper.getString(R.string.rent_impossible_service_suspended_hint_header),
                        TextHelper.getString(R.string.rent_impossible_service_suspended_hint_body),
                        PopupMessage.PopupType.SCREEN,
                        false);
            }
        } else {
            mPricesList.setVisibility(1);
        }
    }

    // ------------------------------------------------------------------------
    // Key Handling Methods
    // ------------------------------------------------------------------------

    @Override
    public boolean keyDown(int keycode, int sourceTypeId) {
        // The list gets the key first; the base screen handles it only when the list returns
        // false, because || stops at the first true.
        return GdxHelper.keyDown(mPricesList, keycode, sourceTypeId) || super.keyDown(keycode, sourceTypeId);
    }

    @Override
    public boolean keyUp(int keycode) {
        // Key releases follow the same order as keyDown.
        return GdxHelper.keyUp(mPricesList, keycode) || super.keyUp(keycode);
    }
}
