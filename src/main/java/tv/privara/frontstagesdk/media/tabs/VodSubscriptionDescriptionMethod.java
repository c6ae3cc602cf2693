/*
 * Describes a VOD service's subscription. A vertical group holds the service's subscription title
 * and, below it, a row of posters from the subscription service. onLayout centers that group
 * vertically in the space above a band as tall as the popup message's minimum height, which leaves
 * room for a popup along the bottom. Showing and hiding the tab do nothing.
 */
package tv.privara.frontstagesdk.media.tabs;

import android.view.Gravity;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.layouts.FrameGroup;

import java.util.List;

import tv.privara.frontstagesdk.R;
import tv.privara.frontstagesdk.TheApplication;
import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.tabs.Tab;
import tv.privara.frontstagesdk.util.MiscHelper;
import tv.privara.frontstagesdk.widget.ImageActor;
import tv.privara.frontstagesdk.widget.LinearGroup;
import tv.privara.frontstagesdk.widget.PosterView;
import tv.privara.frontstagesdk.widget.TextActor;
import tv.privara.frontstagesdk.widget.factrories.PosterAdapterFactory;
import tv.privara.frontstagesdk.widget.message.PopupMessageView;

public class VodSubscriptionDescriptionMethod extends FrameGroup implements Tab {
    private TextActor mDescriptionView;
    private LinearGroup mMainPosters;
    private LinearGroup mHost;

    public VodSubscriptionDescriptionMethod(final AbstractVodService vodService) {
        super(null);
        setLayoutWithGravity(true);
        setDesiredSize(-1, -1);

        mHost = new LinearGroup(null);
        mHost.setDesiredSize(-1, -2);
        mHost.setOrientation(1);
        mHost.setGravity(Gravity.CENTER_HORIZONTAL);
        mHost.setBaseLineAligned(true);
        // Spacing between the title and the poster row is twice the default margin.
        mHost.setDividerSize(MiscHelper.getDefaultMargin() * 2);
        mHost.setMargin(0, 0, 0, 0);

        addActor(mHost);

        mDescriptionView = new TextActor(null);
        mDescriptionView.setDesiredSize(-1, -2);
        mDescriptionView.setResourceFontSize(R.dimen.vod_service_description_name_font_size);
        mDescriptionView.setAlignment(BitmapFont.HAlignment.CENTER);
        mDescriptionView.setSingleLine(true);
        // The title is kept on one line and scrolls horizontally when it is wider than the group.
        mDescriptionView.setScrollHorizontal(true);

        mHost.addActor(mDescriptionView);

        mDescriptionView.setText(vodService.getSubcriptionScreenTitle());

        mMainPosters = new LinearGroup(null);
        // The poster row is not touchable, so the posters are display-only.
        mMainPosters.touchable = false;
        mMainPosters.setDesiredSize(-2, -2);
        mMainPosters.setGravity(Gravity.BOTTOM);
        mHost.addActor(mMainPosters);

        setupMainPosters(vodService);
    }

    @Override
    public void onLayout(final int width, final int height) {
        getLayouter(mHost).layout();
        mHost.setPosition(mHost.getLeft(), PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT +
            (height - PopupMessageView.POPUP_MESSAGE_MINIMUM_HEIGHT - mHost.getMeasuredHeight()) / 2);
    }

    @Override
    public void onTabShown() {}

    @Override
    public void onTabHide() {}

    private void setupMainPosters(final AbstractVodService vodService) {
        // A null subscription service, a null poster list or an empty poster list leaves the row
        // empty. Otherwise one poster view is added per URL, in list order, and each image loads
        // asynchronously through Picasso.
        final ServiceModel subscription = vodService.getSubscriptionService();
        if (subscription != null) {
            final List<String> posters = subscription.getPosters();
            if ((posters != null) && (posters.size() > 0)) {
                for (final String posterUrl : posters) {
                    final PosterView posterView = new PosterView(null);
                    posterView.setDesiredSize(PosterAdapterFactory.VOD_SVOD_POSTER_WIDTH, PosterAdapterFactory.VOD_SVOD_POSTER_HEIGHT);
                    posterView.setDrawBackground(false);
                    posterView.setHighlight(true);
                    posterView.setScaleType(ImageActor.ScaleType.CENTER_CROP);
                    TheApplication.getPicasso().loadWithServer(posterUrl).into(posterView);
                    mMainPosters.addActor(posterView);
                }
            }
        }
    }
}
