/* Stand-in for the Facebook share SDK, which is not served; only the members the app calls. */
package com.facebook.share;

public interface Sharer {
    class Result {
        public final String postId;

        public Result(String postId) {
            this.postId = postId;
        }
    }
}
