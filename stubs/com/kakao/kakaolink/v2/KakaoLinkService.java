/* Stand-in for the Kakao link SDK (KakaoTalk sharing), which is not served; only the members the app calls. */
package com.kakao.kakaolink.v2;

import android.content.Context;
import android.content.Intent;

import com.kakao.message.template.FeedTemplate;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

/** Plain stand-in: hands the feed to KakaoTalk as a text share when KakaoTalk is installed, else reports failure. */
public class KakaoLinkService {
    public static final String KAKAOTALK_PACKAGE = "com.kakao.talk";
    private static final KakaoLinkService INSTANCE = new KakaoLinkService();
    /** the last feed handed over (kept for inspection) */
    public FeedTemplate lastTemplate;

    public static KakaoLinkService getInstance() {
        return INSTANCE;
    }

    public void sendDefault(Context context, FeedTemplate template, ResponseCallback<KakaoLinkResponse> callback) {
        lastTemplate = template;
        if (context.getPackageManager().getLaunchIntentForPackage(KAKAOTALK_PACKAGE) == null) {
            callback.onFailure(new ErrorResult(-777, "KakaoTalk is not installed"));
            return;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setPackage(KAKAOTALK_PACKAGE);
        send.setType("text/plain");
        String text = template.content.title + "\n" + template.content.link.webUrl;
        send.putExtra(Intent.EXTRA_TEXT, text);
        send.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(send);
        callback.onSuccess(new KakaoLinkResponse());
    }
}
