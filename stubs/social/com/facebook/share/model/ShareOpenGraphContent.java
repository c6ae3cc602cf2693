// Stand-in for the Facebook SDK's ShareOpenGraphContent.
package com.facebook.share.model;

/** An Open Graph story: the action and which of its objects to preview. */
public final class ShareOpenGraphContent extends ShareContent {
    private final String mPreviewPropertyName;
    private final ShareOpenGraphAction mAction;

    private ShareOpenGraphContent(Builder builder) {
        mPreviewPropertyName = builder.mPreviewPropertyName;
        mAction = builder.mAction;
    }

    @Override
    public String toString() {
        return "Open Graph action " + mAction + ", preview " + mPreviewPropertyName;
    }

    /**
     * Sets only the action and preview property; the SDK's builder also takes fields such as a
     * content URL.
     */
    public static final class Builder {
        private String mPreviewPropertyName;
        private ShareOpenGraphAction mAction;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            mPreviewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            mAction = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(this);
        }
    }
}
