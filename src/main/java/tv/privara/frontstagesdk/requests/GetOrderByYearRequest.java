/*
 * Requests the subscriber's orders summarized by year. A constructor flag decides whether the
 * month direction is "back" or "forward", and each result entity becomes an OrderByYearModel.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.OrderByYearModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetOrderByYearRequest extends SubscriberRequest<List<OrderByYearModel>> {

	public static final String NAME = "getOrderByYear";

	private static final String MONTH_DIRECTION_KEY = "monthDirection";
	private static final String BACK_MONTH_DIRECTION = "back";
	private static final String FORWARD_MONTH_DIRECTION = "forward";

	private final String mMonthOrder;

	public GetOrderByYearRequest(boolean isBack) {
		super(NAME, isBack);
		// For example, new GetOrderByYearRequest(true) sends monthDirection=back and false sends
		// monthDirection=forward.
		mMonthOrder = isBack ? BACK_MONTH_DIRECTION : FORWARD_MONTH_DIRECTION;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		// The base parameters are added first, and the direction is appended after them.
		super.buildUrl(urlBuilder);
		urlBuilder.addParam(MONTH_DIRECTION_KEY, mMonthOrder);
	}

	@Override
	protected List<OrderByYearModel> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new EntityFactory<OrderByYearModel>() {
			@Override
			public OrderByYearModel createByJson(JSONObject json) {
				return new OrderByYearModel(json);
			}
		});
	}
}
