/*
 * Adapts a mixed list of hub asset items for a list widget. Hub-item entries get a bordered card
 * built here, with an icon and two name lines. Every other entry is passed by its unchanged
 * position to a HubRecommendationPosterAdapter built from just the Recommendation entries.
 * Positions only line up when the recommendation entries come before the hub items.
 * onActiveChanged sends in-range indices to the inner adapter and itself sets color and font
 * weight on hub cards past that range.
 */
package tv.privara.frontstagesdk.hubmenu;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.ArrayList;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.cache.hub.HubAssetItemModel;
import tv.privara.frontstagesdk.cache.hub.HubItemModel;
import tv.privara.frontstagesdk.model.Recommendation;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.RectangleShape;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.factrories.PosterAdapterFactory;
import tv.privara.frontstagesdk.widget.factrories.TextFactory;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class HubAssetsAdapterWrapper extends ListAdapter<HubAssetItemModel> {
	
	/**
	 * Compared with the poster width to choose the full or small icon, and unscaled or
	 * height-scaled decoding.
	 */
	private static final int SMALL_ICON_SIZE = 170;
	private static final int BORDER_THICKNESS = MiscHelper.getPixelDimen(R.dimen.hub_special_border_thickness);
	
	private List<HubAssetItemModel> mItems;
	private ListAdapter mHubAssetItemModelAdapter;
	
	/**
	 * Width above 170 picks the full icon, otherwise the small one; only a width of exactly 170
	 * decodes unscaled. For example, 170 gives the small icon unscaled, 200 the full icon scaled
	 * to the poster height, and 150 the small icon scaled. A null bitmap falls back to loading the
	 * resource directly.
	 */
	private static void setHubIconBitmap(ImageActor imageActor, HubItemModel hubItemModel) {
		int iconResourceId;
		if (HubRecommendationPosterAdapter.VOD_POSTER_WIDTH > SMALL_ICON_SIZE) {
			iconResourceId = hubItemModel.getIconResId();
		} else {
			iconResourceId = hubItemModel.getSmallIconResId();
		}
		Bitmap bitmap;
		if (HubRecommendationPosterAdapter.VOD_POSTER_WIDTH == SMALL_ICON_SIZE) {
			// ALPHA_8 keeps only the alpha channel of the decoded image.
			bitmap = BitmapCache.getBitmapFromResource(iconResourceId, Bitmap.Config.ALPHA_8);
		} else {
			bitmap = BitmapCache.getScaledBitmapFromResourceWithHeight(iconResourceId, PosterAdapterFactory.VOD_SVOD_POSTER_HEIGHT, Bitmap.Config.ALPHA_8);
		}
		if (bitmap != null) {
			imageActor.setImageBitmap(bitmap);
		} else {
			imageActor.setImageResource(iconResourceId);
		}
	}
	
	/**
	 * Keeps list order, so the inner adapter's index i is the i-th recommendation entry.
	 */
	private static List<Recommendation> extractRecommendations(List<HubAssetItemModel> assetItemModelList) {
		List<Recommendation> result = new ArrayList<Recommendation>();
		for (HubAssetItemModel hubAssetItemModel : assetItemModelList) {
			if (hubAssetItemModel.getType() == HubAssetItemModel.Type.Recommendation) {
				result.add(hubAssetItemModel.getRecommendation());
			}
		}
		return result;
	}
	
	public HubAssetsAdapterWrapper(@NonNull List<HubAssetItemModel> items) {
		super();
		mItems = items;
		// The inner adapter is built once from a new list, so entries added to items afterwards do
		// not reach it.
		mHubAssetItemModelAdapter = new HubRecommendationPosterAdapter(extractRecommendations(items));
	}
	
	@Override
	public HubAssetItemModel getItem(int position) {
		return mItems.get(position);
	}
	
	@Override
	public Actor getActor(int position, Actor reuseActor) {
		switch(getItem(position).getType()) {
			case HubItem:
				// A card is built only when there is no reuse actor. A reused one is cast to
				// LinearGroup and searched for "icon", "name_1" and "name_2", so it must be a card
				// of this shape.
				if (reuseActor == null) {
					LinearGroup hubItemActor = new LinearGroup(null) {
						
						private final RectangleShape mBorderLine = new RectangleShape(null);
						
						@Override
						protected void drawChildren(SpriteBatch batch, float parentAlpha) {
							// Each frame the group's color is copied to every child, so the active
							// or non-active color set in onActiveChanged also tints the icon and
							// both name lines.
							for (int i = 0; i < children.size(); i++) {
								children.get(i).color.set(this.color);
							}
							super.drawChildren(batch, parentAlpha);
						}
							
						@Override
						public void draw(SpriteBatch batch, float parentAlpha) {
							super.draw(batch, parentAlpha);

							// The four strips form a pinwheel that covers the whole edge without
							// overlapping corners. With thickness 2 on a 100x200 card, left and
							// right are 2x198, top and bottom 98x2, and each corner is drawn by
							// exactly one strip.
							mBorderLine.color.set(this.color);
							
							//left
							mBorderLine.setSize(BORDER_THICKNESS, getMeasuredHeight() - BORDER_THICKNESS);
							mBorderLine.setPosition(getLeft(), getBottom() + BORDER_THICKNESS);
							mBorderLine.draw(batch, parentAlpha);
							
							//top
							mBorderLine.setSize(getMeasuredWidth() - BORDER_THICKNESS, BORDER_THICKNESS);
							mBorderLine.setPosition(getLeft() + BORDER_THICKNESS, getTop() - BORDER_THICKNESS);
							mBorderLine.draw(batch, parentAlpha);

							//right
							mBorderLine.setSize(BORDER_THICKNESS, getMeasuredHeight() - BORDER_THICKNESS);
							mBorderLine.setPosition(getRight() - BORDER_THICKNESS, getBottom());
							mBorderLine.draw(batch, parentAlpha);
							
							//bottom
							mBorderLine.setSize(getMeasuredWidth() - BORDER_THICKNESS, BORDER_THICKNESS);
							mBorderLine.setPosition(getLeft(), getBottom());
							mBorderLine.draw(batch, parentAlpha);
						}
					};
					
					hubItemActor.touchable = false;
					hubItemActor.setOrientation(1);
					hubItemActor.setBaseLineAligned(true);
					hubItemActor.setDesiredSize(HubRecommendationPosterAdapter.VOD_POSTER_WIDTH, HubRecommendationPosterAdapter.POSTER_HEIGHT);
					
					// Empty spacer of PADDING height above the icon.
					FrameGroup padding = new FrameGroup(null);
					padding.setDesiredSize(-1, HubRecommendationPosterAdapter.PADDING);
					hubItemActor.addActor(padding);
					
					ImageActor iconImageActor = new ImageActor("icon");
					// Icon height is the poster height minus two name lines and two paddings. For
					// example, a poster of 300 with names of 30 and padding of 10 gives 220.
					iconImageActor.setDesiredSize(-1, HubRecommendationPosterAdapter.POSTER_HEIGHT - TextFactory.HUB_POSTER_VIDEO_NAME_HEIGHT * 2 - HubRecommendationPosterAdapter.PADDING * 2);
					hubItemActor.addActor(iconImageActor);
					
					hubItemActor.addActor(TextFactory.createHubPosterVideoName("name_1"));
					hubItemActor.addActor(TextFactory.createHubPosterVideoName("name_2"));

					reuseActor = hubItemActor;
				}
				LinearGroup hubItemGroup = (LinearGroup) reuseActor;
				// Icon and title are set on both new and reused cards, so a reused card shows this
				// position's hub item.
				setHubIconBitmap((ImageActor) hubItemGroup.findActor("icon"), getItem(position).getHubItemModel());
				TextFactory.updateHubPosterVideoName(hubItemGroup, getItem(position).getHubItemModel().getTitle());
				break;
			default:
				// The position is passed through unchanged, so it must index the same
				// recommendation in the inner adapter.
				reuseActor = mHubAssetItemModelAdapter.getActor(position, reuseActor);
				break;
		}
		
		return reuseActor;
	}

	@Override
	public int getItemCount() {
		return mItems.size();
	}
	
	@Override
	public boolean onActiveChanged(int lastIndex, Actor lastActiveActor, int activeIndex, Actor activeActor) {
		// The inner adapter only gets actors whose index is within its item count, and null
		// otherwise. With 3 recommendations, moving from index 2 to 3 passes lastActiveActor but a
		// null active actor.
		mHubAssetItemModelAdapter.onActiveChanged(lastIndex, lastIndex < mHubAssetItemModelAdapter.getItemCount() ? lastActiveActor : null,
				activeIndex, activeIndex < mHubAssetItemModelAdapter.getItemCount() ? activeActor : null);
		
		// An index at or past the inner count is a hub card: the newly active card gets the active
		// color and bold names, and the card left behind goes back to the non-active color and
		// book weight.
		if (activeIndex >= mHubAssetItemModelAdapter.getItemCount() && activeActor != null) {
			MiscHelper.setColorFrom(activeActor.color, R.color.active_color);
			
			TextActor nameTextActor_1 = findTextActor(activeActor, "name_1");
			nameTextActor_1.setFontStyle(TextActor.FontStyle.BOLD);
			
			TextActor nameTextActor_2 = findTextActor(activeActor, "name_2");
			nameTextActor_2.setFontStyle(TextActor.FontStyle.BOLD);
		}
		if (lastIndex >= mHubAssetItemModelAdapter.getItemCount() && lastActiveActor != null) {
			MiscHelper.setColorFrom(lastActiveActor.color, R.color.non_active_color); 
			
			TextActor nameTextActor_1 = findTextActor(lastActiveActor, "name_1");
			nameTextActor_1.setFontStyle(TextActor.FontStyle.BOOK);
			
			TextActor nameTextActor_2 = findTextActor(lastActiveActor, "name_2");
			nameTextActor_2.setFontStyle(TextActor.FontStyle.BOOK);
		}
		
		// The base class still gets the unfiltered indices and actors.
		return super.onActiveChanged(lastIndex, lastActiveActor, activeIndex, activeActor); 
	}
	
	private TextActor findTextActor(Actor actor, String name) {
		return (TextActor) ((Group)actor).findActor(name);
	}
}
