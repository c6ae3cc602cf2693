/*
 * Feeds a tab screen one page per VOD service, taken from a list it keeps by reference. Each
 * page's title is the service's display name, and its content is a subscription description actor
 * for that service. The item count and every lookup go straight to that list, so positions must
 * lie within its size.
 */
package tv.privara.frontstagesdk.media.common.subscription;

import com.badlogic.gdx.scenes.scene2d.Actor;

import java.util.List;

import tv.privara.frontstagesdk.cache.vod.services.AbstractVodService;
import tv.privara.frontstagesdk.media.tabs.VodSubscriptionDescriptionMethod;
import tv.privara.frontstagesdk.tabs.AbstractTabScreen;

public class VodSubscriptionAdapter extends AbstractTabScreen.TabAdapter {
	private List<AbstractVodService> mVodServices;

	public VodSubscriptionAdapter(List<AbstractVodService> services) {
		mVodServices = services;
	}

	@Override
	public String getPageTitle(int position) {
		return getServiceName(position);
	}

	@Override
	public Actor getActor(int position, Actor convertActor) {
		// A non-null convertActor is returned as given; a new description actor for the service at
		// this position is built only when none is passed in.
		return convertActor == null ? new VodSubscriptionDescriptionMethod(getService(position)) : convertActor;
	}

	@Override
	public int getItemCount() {
		return mVodServices.size();
	}

	@Override
	public AbstractVodService getItem(int position) {
		return mVodServices.get(position);
	}
	
	private AbstractVodService getService(int index) {
		return mVodServices.get(index);
	}

	private String getServiceName(int index) {
		// The tab title comes from the service info's name, which the screen's header titles also
		// use through getPageTitle.
		return getService(index).getServiceInfo().getName();
	}
}
