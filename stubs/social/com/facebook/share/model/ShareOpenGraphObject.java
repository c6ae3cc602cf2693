// Stand-in for the Facebook SDK's ShareOpenGraphObject.
package com.facebook.share.model;

import java.util.LinkedHashMap;
import java.util.Map;

/** An Open Graph object: its properties by name. */
public final class ShareOpenGraphObject {
    private final Map<String, String> mProperties;

    private ShareOpenGraphObject(Builder builder) {
        mProperties = new LinkedHashMap<String, String>(builder.mProperties);
    }

    @Override
    public String toString() {
        return mProperties.toString();
    }

    /**
     * Takes only string values; the SDK's builder also puts numbers, booleans and nested objects.
     */
    public static final class Builder {
        private final Map<String, String> mProperties = new LinkedHashMap<String, String>();

        public Builder putString(String key, String value) {
            mProperties.put(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(this);
        }
    }
}
