/*
 * Pairs a ServiceModel with the short forms of its channels, built either from one JSON object or
 * from ready parts.
 */
package tv.privara.frontstagesdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

public class ChannelService extends Entity {

    private static final String CHANNELS_KEY = "channels";

    private List<ShortChannel> channels = new ArrayList<>();

    private ServiceModel service;

    /**
     * The same JSON feeds Entity, ServiceModel and the channels array. Each entry is parsed as a
     * full ChannelModel, then wrapped in a ShortChannel. A missing array or a bad entry is logged,
     * and the channels added before it are kept.
     */
    public ChannelService(JSONObject value) {
        super(value);
        service = new ServiceModel(value);
        try {
            JSONArray jsonArray = value.getJSONArray(CHANNELS_KEY);
            for (int i = 0; i < jsonArray.length(); i++) {
                ChannelModel channel = new ChannelModel(jsonArray.getJSONObject(i));
                channels.add(new ShortChannel(channel));
            }
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }

    /**
     * The Entity id comes from the service, and the given list is stored as is.
     */
    public ChannelService(ServiceModel aService, List<ShortChannel> aChannels) {
        super(aService.id);
        service = aService;
        channels = aChannels;
    }
    public ServiceModel getService() {
        return service;
    }

    public String getName() {
        return service.name;
    }

    public List<ShortChannel> getChannels() {
        return channels;
    }

    /**
     * Keeps the input order.
     */
    public static List<ServiceModel> toServiceModelList(List<ChannelService> channelServices) {
        List<ServiceModel> result = new ArrayList<>(channelServices.size());
        for (int i = 0; i < channelServices.size(); i++) {
            result.add(channelServices.get(i).getService());
        }
        return result;
    }
}
