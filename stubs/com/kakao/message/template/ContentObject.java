/* Stand-in for the Kakao link SDK (KakaoTalk sharing), which is not served; only the members the app calls. */
package com.kakao.message.template;

public class ContentObject {
    public String title;
    public String imageUrl;
    public LinkObject link;
    public int imageWidth;
    public int imageHeight;
    public String description;

    public static Builder newBuilder(String title, String imageUrl, LinkObject link) {
        Builder b = new Builder();
        b.content.title = title;
        b.content.imageUrl = imageUrl;
        b.content.link = link;
        return b;
    }

    public static class Builder {
        private final ContentObject content = new ContentObject();

        public Builder setImageHeight(int h) { content.imageHeight = h; return this; }
        public Builder setImageWidth(int w) { content.imageWidth = w; return this; }
        /** (sic) the SDK's own spelling */
        public Builder setDescrption(String d) { content.description = d; return this; }
        public ContentObject build() { return content; }
    }
}
