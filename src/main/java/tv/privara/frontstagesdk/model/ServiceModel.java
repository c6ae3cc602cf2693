/*
 * Parses a purchasable service description from JSON into subscription flags, prices, a purchase
 * type, an adult flag and poster strings. Subscription questions are answered from the integer
 * flags, where only the value 1 counts as true. Pricing is resolved once in the constructor: the
 * default fee type chooses which entry of servicePriceMap becomes the default price, falling back
 * to the plain Subscription price. Parsing runs in one try block, so the first JSONException is
 * logged and every field after it keeps its default.
 */
package tv.privara.frontstagesdk.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

public class ServiceModel extends Entity {
    /**
     * Each constant's string is the exact key looked up in servicePriceMap and the value matched
     * against defaultSubscriptionFeeType.
     */
    public enum FeeType {
        SubscriptionPerDay("SubscriptionPerDay"), SubscriptionPerMonth("SubscriptionPerMonth");
        String mType;
        
        private FeeType(String type) {
            mType = type;
        }
        
        @Override
        public String toString() {
            return mType;
        }
    }
    
    public enum PurchaseType {RENT, SUBSCRIPTION}
    
    public long serviceGroupId;
    public String name;
    public String description;
    public String sign;
    public int isSubscribed;
    public int allowUnsubscribe; 
    public int allowSubscription;
    public double activation;
    public double subscription;
    public double subscriptionPricePerDay;
    public double subscriptionPricePerMonth;
    private FeeType defaultSubscriptionFeeType;
    /**
     * Stays 0.0 when servicePriceMap is absent, which makes isFree report true.
     */
    private double subscriptionPriceByFeeType;
    private PurchaseType mPurchaseType;
    private boolean mAdultContent;
	private List<String> mPosters;
    
    public ServiceModel(JSONObject json) {
        super(json);
        try {
            if (json.has("serviceGroupId"))
                serviceGroupId = json.getLong("serviceGroupId");
            if (json.has("name"))
                name = json.getString("name");
            if (json.has("description"))
                description = json.getString("description");
            if (json.has("sign"))
                sign = json.getString("sign");        
            if (json.has("isSubscribed"))
                isSubscribed = json.getInt("isSubscribed");        
            if (json.has("allowUnsubscribe"))
                allowUnsubscribe = json.getInt("allowUnsubscribe");
            if (json.has("allowSubscription"))
                allowSubscription = json.getInt("allowSubscription");
            if (json.has("isSubscribed"))
                isSubscribed = json.getInt("isSubscribed");
            
            // Only a case-insensitive match of SubscriptionPerMonth selects the monthly type; any
            // other string, including unknown ones, falls to SubscriptionPerDay.
            if (json.has("defaultSubscriptionFeeType")) {
                String type = json.getString("defaultSubscriptionFeeType");
                if (type.equalsIgnoreCase(FeeType.SubscriptionPerMonth.toString())) {
                    defaultSubscriptionFeeType = FeeType.SubscriptionPerMonth;
                } else {
                    defaultSubscriptionFeeType = FeeType.SubscriptionPerDay;
                }
            }
            if(json.has("servicePriceMap")) {
                JSONObject priceMap = json.getJSONObject("servicePriceMap");
                if(priceMap.has("Activation"))
                    activation = priceMap.getDouble("Activation");
                if(priceMap.has("Subscription"))
                    subscription = priceMap.getDouble("Subscription");
                if(priceMap.has(FeeType.SubscriptionPerDay.toString()))
                    subscriptionPricePerDay = priceMap.getDouble(FeeType.SubscriptionPerDay.toString());
                if(priceMap.has(FeeType.SubscriptionPerMonth.toString()))
                    subscriptionPricePerMonth = priceMap.getDouble(FeeType.SubscriptionPerMonth.toString());
                
                // For example, default type SubscriptionPerMonth with a map holding
                // SubscriptionPerMonth 9.5 and Subscription 3 gives 9.5. If the map lacks the
                // monthly key, or no default type was sent, the price becomes the Subscription
                // value, which is 0.0 when that key is also absent.
                if(defaultSubscriptionFeeType != null && priceMap.has(defaultSubscriptionFeeType.toString())){
                    subscriptionPriceByFeeType = priceMap.getDouble(defaultSubscriptionFeeType.toString());
                } else {
                    subscriptionPriceByFeeType = subscription;
                }
            }
            if (json.has("purchaseType")) {
                String type = json.getString("purchaseType");
                // valueOf needs the exact enum name such as RENT; lower-case or unknown values are
                // logged and mPurchaseType stays null.
                try {
                    mPurchaseType = PurchaseType.valueOf(type);
                } catch (final IllegalArgumentException e) {
                    Log.w(Log.APP, "Unknown purchase type: ", type);                    
                }
            }
            
            // Only the integer 1 marks adult content; a non-integer value throws and aborts the
            // remaining parsing.
            if (json.has("adultContent"))
            	mAdultContent = json.getInt("adultContent") == 1; 
            
            // mPosters stays null when the key is absent and becomes an empty list for an empty
            // array.
            if(json.has("posters")) {
            	final JSONArray posters = json.getJSONArray("posters");
            	if (posters != null) {
            		mPosters = new ArrayList<String>();
            		for (int f = 0; f < posters.length(); f++) {
            			mPosters.add(posters.getString(f));
            		}
            	}
            }           
        } catch (final JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
    }
    
    public FeeType getDefaultSubscriptionFeeType() {
        return defaultSubscriptionFeeType;
    }

    /**
     * Autoboxes the resolved primitive price, so the result is never null.
     */
    public Double getDefaultSubscriptionPrice() {
        return subscriptionPriceByFeeType;
    }
    
    /**
     * Double.compare treats 0.0 and -0.0 as different, so only a positive-zero price counts as
     * free.
     */
    public boolean isFree() {
        return Double.compare(subscriptionPriceByFeeType, 0.0) == 0;
    }
    
    /**
     * Unsubscribed services never match. A null sign matches any subscribed service; otherwise the
     * sign is compared ignoring case.
     */
    public boolean isServiceAvailable(String signService) {
        if (!isSubscribed()) return false;
        return signService == null || signService.equalsIgnoreCase(sign);
    }

    /**
     * Same rule as isServiceAvailable, applied to name instead of sign.
     */
    public boolean isServiceAvailableByName(String nameService) {
        if (!isSubscribed()) return false;
        return nameService == null || nameService.equalsIgnoreCase(name);
    }
    
    public boolean isSubscribed() {
    	return isSubscribed == 1;
    }
    
    /**
     * True when subscribing is allowed and not yet done; isToUnsubscribed mirrors this for the
     * subscribed state.
     */
    public boolean isToSubscribed() {
    	return (allowSubscription == 1) && !isSubscribed();
    }
    
    public boolean isAllowUnsubscribe() {
        return allowUnsubscribe == 1;
    }
    
    public boolean isAllowSubscription() {
        return allowSubscription == 1;
    }
    
    public boolean isToUnsubscribed() {
    	return (allowUnsubscribe == 1) && isSubscribed();
    }
    
    public PurchaseType getPurchaseType() {
    	return mPurchaseType;
    }
    
    public boolean isAdultContent() {
    	return mAdultContent;
    }

	public List<String> getPosters() {
		return mPosters;
	}
}
