/*
 * Parses one price option from JSON (id, rental period, price and an optional quality) and writes
 * it back.
 */
package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

public class PricingMatrix {

	public enum Quality {ANY, HD, SD};

	public long id;
	public int rentalPeriod;
	public double price;
	private Quality mQuality;

	public PricingMatrix(JSONObject json) {
		try {
			if (json.has("id"))
				id = json.getLong("id");
			if (json.has("rentalPeriod"))
				rentalPeriod = json.getInt("rentalPeriod");
			if (json.has("price"))
				price = json.getDouble("price");
			// valueOf needs an exact, case-sensitive match with ANY, HD or SD. Any other string
			// throws and leaves quality null, while the fields read before it keep their values.
			if (json.has("quality"))
				mQuality = Quality.valueOf(json.getString("quality"));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			mQuality = null;
		}
	}

	public Quality getQuality() {
		return mQuality;
	}

	public JSONObject getJsonObject() throws JSONException {
		JSONObject object = new JSONObject();
		object.put("id", id);
		object.put("rentalPeriod", rentalPeriod);
		object.put("price", price);
		// A null quality is left out, so reading this object back gives a null quality again.
		if (mQuality != null)
			object.put("quality", mQuality.toString());
		return object;
	}
}
