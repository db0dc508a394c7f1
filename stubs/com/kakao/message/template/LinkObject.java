/* Stand-in for the Kakao link SDK (KakaoTalk sharing), which is not served; only the members the app calls. */
package com.kakao.message.template;

public class LinkObject {
    public String webUrl;
    public String mobileWebUrl;
    public String androidExecutionParams;
    public String iosExecutionParams;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final LinkObject link = new LinkObject();

        public Builder setWebUrl(String url) { link.webUrl = url; return this; }
        public Builder setMobileWebUrl(String url) { link.mobileWebUrl = url; return this; }
        public Builder setAndroidExecutionParams(String params) { link.androidExecutionParams = params; return this; }
        public Builder setIosExecutionParams(String params) { link.iosExecutionParams = params; return this; }
        public LinkObject build() { return link; }
    }
}
