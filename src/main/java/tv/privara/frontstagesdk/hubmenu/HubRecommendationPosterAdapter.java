/*
 * Turns a list of recommendations into poster tiles for a hub list. Each tile stacks a remote
 * poster image, a gradient overlay and a column of labels. Program recommendations get a wider
 * poster with channel, name and date labels, while the others get a narrower poster with two name
 * labels. Tiles are reused only when their layout matches the item type, and onActiveChanged
 * restyles the labels of the newly active and previously active tiles.
 */
package tv.privara.frontstagesdk.hubmenu;

import android.graphics.Bitmap;
import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;
import com.squareup.picasso.RequestCreator;

import java.util.Date;
import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.BitmapCache;
import tv.privara.frontstagesdk.model.Recommendation;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.util.TextHelper;
import tv.privara.frontstagesdk.util.TimeHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.WebImage;
import tv.privara.frontstagesdk.widget.factrories.PosterAdapterFactory;
import tv.privara.frontstagesdk.widget.factrories.TextFactory;
import tv.privara.frontstagesdk.widget.list.adapter.ListAdapter;

public class HubRecommendationPosterAdapter extends ListAdapter<Recommendation> {

    /**
     * Turns the resource percentage into a factor; for example, 80 gives 0.8, so each poster size
     * below is 80% of the factory size, truncated to int.
     */
    private static final float SCALE = (float) MiscHelper.getInt(R.integer.hub_poster_size_mult_percentage) / 100f;

    public static final int POSTER_HEIGHT = (int) (PosterAdapterFactory.PROGRAM_POSTER_HEIGHT * SCALE);
    public static final int PROGRAM_POSTER_WIDTH = (int) (PosterAdapterFactory.PROGRAM_POSTER_WIDTH * SCALE);
    public static final int VOD_POSTER_WIDTH = (int) (PosterAdapterFactory.VOD_SVOD_POSTER_WIDTH * SCALE);

    public static final int NAME_FONT_SIZE = MiscHelper.getPixelDimen(R.dimen.hub_poster_name_font_size);
    public static final int CHANNEL_FONT_SIZE = MiscHelper.getPixelDimen(R.dimen.hub_poster_channel_font_size);
    public static final int DATE_FONT_SIZE = MiscHelper.getPixelDimen(R.dimen.hub_poster_date_font_size);
    public static final int PADDING = MiscHelper.getPixelDimen(R.dimen.hub_poster_padding);

    private static final String POSTER_KEY = "poster";
    private static final String CHANNEL_KEY = "channel";
    private static final String DATE_KEY = "date";
    private static final String LABELS_KEY = "labels";

    /**
     * One gradient per poster width, built once when the class loads and shared by every tile of
     * that type.
     */
    private static final Bitmap PROGRAM_GRADIENT = BitmapCache.createGradientBitmap(PROGRAM_POSTER_WIDTH, POSTER_HEIGHT);
    private static final Bitmap VOD_GRADIENT = BitmapCache.createGradientBitmap(VOD_POSTER_WIDTH, POSTER_HEIGHT);

    private final List<Recommendation> mRecommendations;

    public HubRecommendationPosterAdapter(List<Recommendation> mRecommendations) {
        this.mRecommendations = mRecommendations;
    }

    @Override
    public Recommendation getItem(int position) {
        return mRecommendations.get(position);
    }

    @Override
    public Actor getActor(int position, Actor convertActor) {
        Recommendation program = getItem(position);
        final boolean isProgramType = program.isProgramType();
        int desiredWidth = isProgramType ? PROGRAM_POSTER_WIDTH : VOD_POSTER_WIDTH;
        FrameGroup frameGroup = (FrameGroup) convertActor;
        // A recycled tile has the program layout exactly when it holds a channel label, so a tile
        // of the wrong type is dropped and rebuilt.
        if (frameGroup != null && (frameGroup.findActor(CHANNEL_KEY) != null) != isProgramType) {
            frameGroup = null;
        }

        if (frameGroup == null) {
            frameGroup = new FrameGroup(null);
            frameGroup.touchable = false;
            frameGroup.setLayoutWithGravity(true);
            frameGroup.setDesiredSize(desiredWidth, POSTER_HEIGHT);

            ImageActor gradientImage = new ImageActor(null);
            gradientImage.setImageBitmap(program.isProgramType() ? PROGRAM_GRADIENT : VOD_GRADIENT);
            gradientImage.setDesiredSize(-1, -1);

            WebImage poster = new WebImage(POSTER_KEY);
            poster.setDesiredSize(-1, -1);

            frameGroup.addActor(poster);
            // Added after the poster so the gradient draws over it.
            frameGroup.addActor(gradientImage);

            // Copies the group's colour to every child before drawing, so setting the labels group
            // colour in onActiveChanged recolours all the texts at once.
            LinearGroup labels = new LinearGroup(LABELS_KEY) {
                @Override
                protected void drawChildren(SpriteBatch batch, float parentAlpha) {
                    // set labels color as label groups color
                    for (int i = 0; i < children.size(); i++)
                        children.get(i).color.set(this.color);
                    super.drawChildren(batch, parentAlpha);
                }
            };

            labels.setOrientation(1);
            labels.setBaseLineAligned(true);
            labels.setMargin(PADDING);
            labels.setGravity(Gravity.CENTER_HORIZONTAL);

            TextActor nameActorRegular = TextFactory.createHubPosterVideoName("name_1");
            labels.addActor(nameActorRegular);

            if (isProgramType) {
                TextActor channelName = new TextActor(CHANNEL_KEY);
                channelName.setSingleLine(true);
                channelName.setFontSize(CHANNEL_FONT_SIZE);
                // Inserted at index 0, so a program tile lists channel, name and date in that
                // order.
                labels.addActorAt(0, channelName);
                channelName.touchable = false;

                TextActor date = new TextActor(DATE_KEY);
                date.setSingleLine(true);
                date.setFontSize(DATE_FONT_SIZE);
                labels.addActor(date);
            } else {
                TextActor nameActorBold = TextFactory.createHubPosterVideoName("name_2");
                labels.addActor(nameActorBold);
            }

            frameGroup.addActor(labels);
        }

        WebImage imageActor = (WebImage) frameGroup.findActor(POSTER_KEY);
        // Runs for both new and reused tiles. It requests the image at the tile's size, only
        // scaling down, and center-crops it into the poster actor.
        RequestCreator creator = TheApplication.getPicasso().loadWithServer(getItem(position).getSrcImgFile());
        creator.inBitmap(true);
        creator.resize(desiredWidth, POSTER_HEIGHT).onlyScaleDown();
        creator.centerCrop().into(imageActor);

        // The channel and date labels exist only in the program layout.
        if (isProgramType) {
            ((TextActor) frameGroup.findActor(CHANNEL_KEY)).setText(program.getChannelName());
            ((TextActor) frameGroup.findActor(DATE_KEY)).setText(getDateString(program));
        }

        TextActor name_1 = (TextActor) frameGroup.findActor("name_1");
        // Non-program names go to TextFactory with the whole tile; program names are upper-cased
        // and then formatted by TextFactory.
        if (!isProgramType) {
            TextFactory.updateHubPosterVideoName(frameGroup, program.getName());
        } else {
            name_1.setText(TextFactory.getDisplayedHubPosterName(TextHelper.upperCaseString(program.getName()), true));
        }

        return frameGroup;
    }

    @Override
    public int getItemCount() {
        return mRecommendations.size();
    }

    private String getDateString(Recommendation program) {
        // Formats the program's start time as day-month and hour-minute into the
        // search_result_program_right string.
        Date date = program.getProgram().getStartTimeDate();
        return TextHelper.getFmtString(R.string.search_result_program_right, new Object[]{TimeHelper.getDateFormatter_ddMM().format(date), TimeHelper.getDateFormatter_HHmm().format(date)});
    }

    @Override
    public boolean onActiveChanged(int prevIndex, Actor prevActor, int activeIndex, Actor activeActor) {
        Group activeGroup = (Group) activeActor;
        Group prevGroup = (Group) prevActor;

        // On the active tile the labels take the active colour and the names turn bold; name_2
        // exists only in the non-program layout, hence the null check.
        if (activeGroup != null) {
            MiscHelper.setColorFrom(activeGroup.findActor(LABELS_KEY).color, R.color.active_color);
            ((TextActor) activeGroup.findActor("name_1")).setFontStyle(TextActor.FontStyle.BOLD);
            TextActor actorSec = (TextActor) activeGroup.findActor("name_2");
            if (actorSec != null) {
                actorSec.setFontStyle(TextActor.FontStyle.BOLD);
            }
        }
        // The previous tile returns to the non-active colour and book weight.
        if (prevGroup != null) {
            MiscHelper.setColorFrom(prevGroup.findActor(LABELS_KEY).color, R.color.non_active_color);
            ((TextActor) prevGroup.findActor("name_1")).setFontStyle(TextActor.FontStyle.BOOK);
            TextActor actorSec = (TextActor) prevGroup.findActor("name_2");
            if (actorSec != null) {
                actorSec.setFontStyle(TextActor.FontStyle.BOOK);
            }
        }
        return super.onActiveChanged(prevIndex, prevActor, activeIndex, activeActor);
    }
}
