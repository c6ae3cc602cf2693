/*
 * Carries identifying details of a set-top box: household id, vendor and MAC address parsed from a
 * JSON string, plus an IP address that is set afterwards. All four values take part in equality
 * and hashing.
 */
package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A STB-specific info.
 */
public class StbModel {
    private static final String MACADDRESS_KEY = "macaddr";
    private static final String VENDOR_KEY = "vendor";
    private static final String HOUSEHOLD_ID_KEY = "hello";
    private final long householdId;
    private final String vendor;
    private final String macaddr;
    
    private String ipaddr;

    /**
     * All three keys are required. A missing key or invalid JSON throws JSONException out of the
     * constructor rather than being logged.
     */
    public StbModel(String data) throws JSONException {
        JSONObject json = new JSONObject(data);
        householdId = json.getLong(HOUSEHOLD_ID_KEY);
        macaddr = json.getString(MACADDRESS_KEY);
        vendor = json.getString(VENDOR_KEY);
    }

    /**
     * Builds an empty model with household id 0 and null vendor and MAC address.
     */
    public StbModel() {
        householdId = 0;
        vendor = null;
        macaddr = null;        
    }
    
    public long getHouseholdId() {
        return householdId;
    }

    public String getVendor() {
        return vendor;
    }

    public String getMacaddr() {
        return macaddr;
    }
    
    public String getIpAddress() {
        return ipaddr;
    }

    /**
     * ipaddr is the only mutable field and is part of equals and hashCode, so changing it alters
     * both. Do not change it while the instance is stored as a hash key.
     */
    public void setIpAddress(String ip) {
        ipaddr = ip;
    }    

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        StbModel stbModel = (StbModel) o;

        if (householdId != stbModel.householdId) return false;
        if (vendor != null ? !vendor.equals(stbModel.vendor) : stbModel.vendor != null) return false;
        if (macaddr != null ? !macaddr.equals(stbModel.macaddr) : stbModel.macaddr != null) return false;
        return !(ipaddr != null ? !ipaddr.equals(stbModel.ipaddr) : stbModel.ipaddr != null);

    }

    /**
     * Folds the long household id into an int by XOR of its two halves, then combines each
     * nullable field using the usual 31 multiplier, with 0 for null.
     */
    @Override
    public int hashCode() {
        int result = (int) (householdId ^ (householdId >>> 32));
        result = 31 * result + (vendor != null ? vendor.hashCode() : 0);
        result = 31 * result + (macaddr != null ? macaddr.hashCode() : 0);
        result = 31 * result + (ipaddr != null ? ipaddr.hashCode() : 0);
        return result;
    }
}
