/* Stand-in for the Kakao link SDK (KakaoTalk sharing), which is not served; only the members the app calls. */
package com.kakao.message.template;

import java.util.ArrayList;
import java.util.List;

public class FeedTemplate {
    public ContentObject content;
    public final List<ButtonObject> buttons = new ArrayList<>();

    public static Builder newBuilder(ContentObject content) {
        Builder b = new Builder();
        b.template.content = content;
        return b;
    }

    public static class Builder {
        private final FeedTemplate template = new FeedTemplate();

        public Builder addButton(ButtonObject button) { template.buttons.add(button); return this; }
        public FeedTemplate build() { return template; }
    }
}
