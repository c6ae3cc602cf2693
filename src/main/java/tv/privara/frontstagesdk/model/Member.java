/*
 * Reads a household member's pin, name, spending limit, parental level and type from JSON on top
 * of the Entity id. It decides whether the member may pay a price or view a channel, VOD item or
 * programme. All three hasAccessTo overloads reduce to hasMediaAccess on the item's prLevel, where
 * -1 on the member side means no limit.
 */
package tv.privara.frontstagesdk.model;

import org.json.JSONException;
import org.json.JSONObject;

import tv.privara.frontstagesdk.util.Log;

public class Member extends Entity {

    public static final int DEFAULT_SPENDING_LIMIT = -1;
    public static final int DEFAULT_PR_LEVEL = -1;
    public static final String DEFAULT_PIN = "";
    public static final String DEFAULT_NAME = "";
    public static final int PIN_DIGITS_COUNT = 4;

    public static final int MAIN_MEMBER_TYPE = 1;

    public String pin;
    public String name;
    public double spendingLimit;
    private int prLevel;
    private final int type;

    public Member(JSONObject value) {
        super(value);
        prLevel = DEFAULT_PR_LEVEL;
        spendingLimit = DEFAULT_SPENDING_LIMIT;
        // Stays -1 if type is absent, so isMain is false unless the JSON gives 1; the local is
        // needed because the final field is set after the try.
        int aType = -1;
        try {
            if (value.has(PIN_KEY)) {
                pin = value.getString(PIN_KEY);
            }
            if (value.has(NAME_KEY)) {
                name = value.getString(NAME_KEY);
            }
            if (value.has(SPENDING_LIMIT_KEY)) {
                spendingLimit = value.getDouble(SPENDING_LIMIT_KEY);
            }
            if (value.has(PARENT_CONTROL_LEVEL_KEY)) {
                prLevel = value.getInt(PARENT_CONTROL_LEVEL_KEY);
            }
            if (value.has(TYPE_KEY)) {
                aType = value.getInt(TYPE_KEY);
            }
        } catch (JSONException e) {
            Log.e(Log.DATA_CACHE, e);
        }
        type = aType;
    }

    public void update(String name, String pin, double spendingLimit, int parentControlLevel) {
        this.spendingLimit = spendingLimit;
        this.prLevel = parentControlLevel;
        this.name = name;
        this.pin = pin;
    }

    public int getParentLevel() {
        return prLevel;
    }

    public boolean isMain() {
        return type == MAIN_MEMBER_TYPE;
    }

    /**
     * A limit of -1 allows any price; otherwise the price must not exceed it, so limit 10.0
     * rejects 12.5 and accepts 10.0.
     */
    public boolean isPriceAllowed(double packagePrice) {
        return spendingLimit == DEFAULT_SPENDING_LIMIT || packagePrice <= spendingLimit;
    }

    public boolean hasSpendingLimit() {
        return spendingLimit != DEFAULT_SPENDING_LIMIT;
    }

    public boolean hasAgeLimit() {
        return prLevel >= 0;
    }

    public boolean hasAccessTo(ChannelModel channel, boolean parentalProtectionOn) {
        return channel != null && hasMediaAccess(channel.prLevel, parentalProtectionOn);
    }

    public boolean hasAccessTo(VODShortItemModel vodItem, boolean parentalProtectionOn) {
        return vodItem != null && hasMediaAccess(vodItem.prLevel, parentalProtectionOn);
    }

    public boolean hasAccessTo(ProgramModel program, boolean parentalProtectionOn) {
        return program != null && hasMediaAccess(program.prLevel, parentalProtectionOn);
    }

    /**
     * A negative member level allows everything. Level 18 allows items rated under 18, and any
     * item when parentalProtectionOn is true. Any other level allows items up to it, so level 12
     * accepts 12 and rejects 16.
     */
    private boolean hasMediaAccess(int aPrLevel, boolean parentalProtectionOn) {
        if (prLevel < 0)
            return true;
        if (prLevel == 18) { // adult
            return aPrLevel < 18 || parentalProtectionOn;
        }
        return aPrLevel <= prLevel;
    }
}
