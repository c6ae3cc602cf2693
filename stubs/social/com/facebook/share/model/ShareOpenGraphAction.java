// Stand-in for the Facebook SDK's ShareOpenGraphAction.
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** An Open Graph action: its type and the objects it names. */
public final class ShareOpenGraphAction {
    private final String mActionType;
    private final Map<String, ShareOpenGraphObject> mObjects;

    private ShareOpenGraphAction(Builder builder) {
        mActionType = builder.mActionType;
        mObjects = new LinkedHashMap<String, ShareOpenGraphObject>(builder.mObjects);
    }

    @Override
    public String toString() {
        return mActionType + " " + mObjects;
    }

    /**
     * Offers only an action type and objects; the SDK's builder also puts strings, numbers,
     * booleans and other values.
     */
    public static final class Builder {
        private String mActionType;
        private final Map<String, ShareOpenGraphObject> mObjects = new LinkedHashMap<String, ShareOpenGraphObject>();

        public Builder setActionType(String actionType) {
            mActionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            mObjects.put(key, object);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(this);
        }
    }
}
