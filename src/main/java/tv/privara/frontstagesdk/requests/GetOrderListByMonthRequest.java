/*
 * Requests the detailed orders for one month number and always asks for subscription fees as well.
 * Each result entity becomes a DetailOrderModel.
 */
package tv.privara.frontstagesdk.requests;

import java.util.List;

import org.json.JSONObject;

import tv.privara.frontstagesdk.model.DetailOrderModel;
import tv.privara.frontstagesdk.util.UrlBuilder;

public class GetOrderListByMonthRequest extends SubscriberRequest<List<DetailOrderModel>> {

	public static final String NAME = "getOrderListByMonth";

	private static final String MONTH_NUMBER_KEY = "monthNumber";
	private static final String GET_SUBSCRIPTION_FEES = "getSubscriptionFees";

	private final int mMonthNumber;

	public GetOrderListByMonthRequest(int monthNumber) {
		super(NAME, monthNumber);
		mMonthNumber = monthNumber;
	}

	@Override
	protected void buildUrl(UrlBuilder urlBuilder) throws Exception {
		super.buildUrl(urlBuilder);
		// The month number is sent as given, with no range check here, so 3 becomes monthNumber=3.
		urlBuilder.addParam(MONTH_NUMBER_KEY, Integer.toString(mMonthNumber));
		// Boolean.toString(true) is "true", so every request carries getSubscriptionFees=true.
		urlBuilder.addParam(GET_SUBSCRIPTION_FEES, Boolean.toString(true));
	}

	@Override
	protected List<DetailOrderModel> processJsonResponse(JSONObject json) throws Exception {
		return getResultEntitesFrom(json, new EntityFactory<DetailOrderModel>() {
			@Override
			public DetailOrderModel createByJson(JSONObject json) {
				return new DetailOrderModel(json);
			}
		});
	}
}
