/* Stand-in for the Kakao link SDK (KakaoTalk sharing), which is not served; only the members the app calls. */
package com.kakao.message.template;

public class ButtonObject {
    public final String title;
    public final LinkObject link;

    public ButtonObject(String title, LinkObject link) {
        this.title = title;
        this.link = link;
    }
}
