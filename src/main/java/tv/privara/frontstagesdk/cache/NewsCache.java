/*
 * Holds the news response through ResponseCache, fetched from the service whose sign is NEWS.
 */
package tv.privara.frontstagesdk.cache;

import java.util.List;

import tv.privara.frontstagesdk.model.SenderGrouppedNews;
import tv.privara.frontstagesdk.model.ServiceModel;
import tv.privara.frontstagesdk.requests.RequestManager;
import tv.privara.frontstagesdk.requests.service.RequestResultReceiver;

/**
 * News cache. News always come from the same service.
 * 
 */
public class NewsCache extends ResponseCache<SenderGrouppedNews> {

    public static final NewsCache INSTANCE = new NewsCache();

    private ServiceModel mNewsService;

    private NewsCache() {
    }

    /**
     * Picks the first service whose sign equals NEWS, ignoring case; a null list or no match keeps
     * the service chosen before.
     */
    public void setServiceList(List<ServiceModel> services) {
        if (services == null) {
            return;
        }
        for (ServiceModel serv : services) {
            if ("NEWS".equalsIgnoreCase(serv.sign)) {
                this.mNewsService = serv;
                break;
            }
        }
    }

    @Override
    protected void update(RequestResultReceiver resultReceiver) {
        // Until a news service has been chosen, update sends no request.
        if (mNewsService != null) {
            RequestManager.getNews(mNewsService.id, getResultReceiver(), this);
        }
    }
}
