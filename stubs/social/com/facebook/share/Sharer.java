// Stand-in for the Facebook SDK's Sharer.
package com.facebook.share;

public interface Sharer {

    /** A completed share. */
    final class Result {
        private final String mPostId;

        public Result(String postId) {
            mPostId = postId;
        }

        public String getPostId() {
            return mPostId;
        }
    }
}
