/*
 * Builds an expanded hub row: a horizontal list of square icons, followed by a centered title that
 * shows the active item's name. setItems wraps the row's items in an inline adapter and restores
 * the active index from HubCircularHelper. Its listeners swap icons between normal and pressed
 * variants, recolour them, update the title and store each new active index. Clicking the active
 * icon runs the item's click action and sends an analytics event. setHubBitmap picks the icon set
 * and the loading path from ICON_SIZE, and key events reach the list first.
 */
package tv.privara.frontstagesdk.hubmenu;

import android.graphics.Bitmap;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.GLListener;
import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.cache.hub.HubItemModel;
import tv.privara.frontstagesdk.cache.hub.rows.HubRow;
import tv.privara.frontstagesdk.controller.AnalyticsManager;
import tv.privara.frontstagesdk.util.GdxHelper;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.SizeHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.list.AbsList;
import tv.privara.frontstagesdk.widget.list.HorizontalList;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class HubExpandedGroup extends LinearGroup {

    /**
     * Threshold compared with ICON_SIZE: above it the large icon set is used, and at or below it
     * the small set.
     */
    private static final int SMALL_ICON_SIZE = 150;
    private static final int ICON_SIZE = SizeHelper.getDPScaledDimen(R.dimen.hub_icon_size2);
    private static final int ITEMS_DIVIDER_SIZE = SizeHelper.getDPScaledDimen(R.dimen.hub_divider_size2);
    private static final int DIVIDER_SIZE = SizeHelper.getDPScaledDimen(R.dimen.default_double_components_margin);

    private HorizontalList mItems;
    private TextActor mTitle;
    private GLListener mGLListener;

    public HubExpandedGroup(String name, GLListener glListener) {
        super(name);
        mGLListener = glListener;

        setOrientation(1);
        setBaseLineAligned(true);
        setDividerSize(DIVIDER_SIZE);

        mItems = new HorizontalList(null);
        // The list height equals ICON_SIZE, matching the square icons the adapter creates.
        mItems.setDesiredSize(-1, ICON_SIZE);
        mItems.setDividerSize(ITEMS_DIVIDER_SIZE);
        mItems.setUserNotifyFirstActiveChangedForce(true);
        addActor(mItems);

        mTitle = new TextActor(null);
        mTitle.setDesiredSize(-1, -2);
        mTitle.setAlignment(BitmapFont.HAlignment.CENTER);
        mTitle.setFontStyle(TextActor.FontStyle.BOOK);
        mTitle.setFontSize(SizeHelper.getDPScaledDimen(R.dimen.hub_item_title_font_size));
        mTitle.setColor(MiscHelper.colorFrom(R.color.active_color));
        addActor(mTitle);
    }

    public void setItems(final HubRow row, final HubCircularHelper hubCircularHelper) {
        final List<HubItemModel> items = row.getItems();
        final int size = items.size();

        // items and size are captured once, so the adapter reports the item count as it was when
        // setItems ran.
        ListAdapter<HubItemModel> absAdapter = new ListAdapter<HubItemModel>() {
            @Override public HubItemModel getItem(int position) {
                return items.get(position);
            }

            @Override public Actor getActor(int position, Actor convertActor) {
                // A new ImageActor is created and given its non-active icon only when no actor is
                // passed for reuse; a reused actor is returned unchanged.
                ImageActor imageActor = (ImageActor) convertActor;
                if (imageActor == null) {
                    imageActor = new ImageActor(null);
                    imageActor.setDesiredSize(ICON_SIZE, ICON_SIZE);
                    setHubBitmap(imageActor, getItem(position), false);
                }
                return imageActor;
            }

            @Override public int getItemCount() {
                return size;
            }
        };

        mItems.setActiveItemChangeListener(new AbsList.ActiveItemChangeListener() {
            @Override public void onActiveItemChanged(AbsList list, ListAdapter<?> prevAdapter, int prevIndex, Actor prevActor, int activeIndex, Actor activeActor) {
                // The actor losing focus goes back to its normal icon and the non-active colour.
                if (prevActor != null) {
                    ImageActor imageActor = (ImageActor) prevActor;
                    setHubBitmap(imageActor, (HubItemModel) prevAdapter.getItem(prevIndex), false);
                    MiscHelper.setColorFrom(imageActor.color, R.color.non_active_color);
                }
                // The newly active actor gets the pressed icon, the active colour and the item's
                // title. Its index is saved under the row's raw name so the position survives a
                // rebuild.
                if (activeActor != null) {
                    ImageActor imageActor = (ImageActor) activeActor;
                    HubItemModel item = (HubItemModel) prevAdapter.getItem(activeIndex);
                    setHubBitmap(imageActor, item, true);
                    mTitle.setText(item.getTitle());
                    MiscHelper.setColorFrom(imageActor.color, R.color.active_color);
                    hubCircularHelper.store(row.getRawName(), activeIndex);
                }
            }
        });
        mItems.setActiveItemTouchable(false);

        mItems.setItemClickListener(new AbsList.ItemClickListener() {
            @Override public boolean onItemClickListener(AbsList list, ListAdapter<?> adapter, boolean clickedForActive, int clickedIndex, Actor actor) {
                // Only a click on the active icon triggers the item, and the event is logged with
                // the item's default-locale title.
                if (clickedForActive) {
                    HubItemModel item = (HubItemModel) adapter.getItem(clickedIndex);
                    item.onClick(mGLListener);
                    AnalyticsManager.hubItemSelectEvent(item.getDefaultLocaleTitle());
                }
                return false;
            }
        });

        mItems.setAdapter(absAdapter);
        // The listeners and the adapter are set first so that any active-change notification
        // raised by restoring the index reaches them.
        mItems.setActiveIndex(hubCircularHelper.getAndUpdateActiveIndex(row));
    }

    private static void setHubBitmap(ImageActor actor, HubItemModel item, boolean active) {
        int iconResId, iconResIdPressed;
        // Examples: an ICON_SIZE of 200 uses large icons scaled to height 200; 150 uses small
        // icons loaded unscaled; 120 uses small icons scaled to height 120.
        if (ICON_SIZE > SMALL_ICON_SIZE) {
            iconResId = item.getIconResId();
            iconResIdPressed = item.getPressedIconResId();
        } else {
            iconResId = item.getSmallIconResId();
            iconResIdPressed = item.getSmallIconPressedResId();
        }

        int resId = active ? iconResIdPressed : iconResId;
        Bitmap bitmap;
        if (ICON_SIZE == SMALL_ICON_SIZE) {
            // ALPHA_8 keeps only alpha; the active or non-active colour is set separately through
            // the actor's color in the active-change listener.
            bitmap = BitmapCache.getBitmapFromResource(resId, Bitmap.Config.ALPHA_8);
        } else {
            bitmap = BitmapCache.getScaledBitmapFromResourceWithHeight(resId, ICON_SIZE, Bitmap.Config.ALPHA_8);
        }

        // When the cache returns no bitmap, the actor loads the resource directly instead.
        if (bitmap != null) {
            actor.setImageBitmap(bitmap);
        } else {
            actor.setImageResource(resId);
        }
    }

    public HorizontalList getItems() {
        return mItems;
    }

    @Override
    public boolean keyDown(int keycode, int character) {
        // GdxHelper passes the key to the list first; the group handles it only if that returns
        // false.
        return GdxHelper.keyDown(mItems, keycode, character) || super.keyDown(keycode, character);
    }

    @Override
    public boolean keyUp(int keycode) {
        return GdxHelper.keyUp(mItems, keycode) || super.keyUp(keycode);
    }
}
