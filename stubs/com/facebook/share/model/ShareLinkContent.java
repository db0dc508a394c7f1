/* Stand-in for the Facebook share SDK, which is not served; only the members the app calls. */
package com.facebook.share.model;

import android.net.Uri;

public class ShareLinkContent {
    private Uri contentUrl;

    public Uri getContentUrl() {
        return contentUrl;
    }

    public static class Builder {
        private final ShareLinkContent content = new ShareLinkContent();

        public Builder setContentUrl(Uri uri) {
            content.contentUrl = uri;
            return this;
        }

        public ShareLinkContent build() {
            return content;
        }
    }
}
