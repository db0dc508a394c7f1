/*
 * Opens a login page in a viewing app, with the study page for the goods and contents set through
 * setContentsInfo as its return address. Both URLs are filled with the stored user and company
 * values.
 */
package kr.co.fensaza.tourmaker.listener;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import kr.co.fensaza.tourmaker.listener.common.CommonOnClickListener;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.LoginPreference;

public class MoveSangsangViewListener extends CommonOnClickListener {

    @Override
    public void click(View v) {

        LoginPreference pref = new LoginPreference(v.getContext());

        String sangsangUrl = String.format("http://ecls.learning.example/SangsangVer3/Study/GotoStudy.aspx?companySeq=%s&goodsId=%s&contentsSeq=%s&viewNo=1&samyn=Y", pref.getCompanySeq(), goodsId, contentsSeq);
        String loginUrl = String.format("https://ssl.learning.example/ecls/sso/login.aspx?ver4=Y&userId=%s&cid=%s&returnUrl=", pref.getUserId(), pref.getCompanySeq());

        try {
            // The study URL is URL-encoded before being appended as the returnUrl value, so its
            // own ? and & characters are not read as parameters of the login URL.
            loginUrl += URLEncoder.encode(sangsangUrl, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LogSendManager.sendLog(v.getContext(), "_WARN_", "상상마루이동", "SAM_EXCEPTION_WarnDefaultException", e);
            e.printStackTrace();
            // After logging the warning, the Intent is built from an empty string.
            loginUrl = "";
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(loginUrl));
        getActivity(v).startActivity(intent);
        v.clearFocus();
    }

    /**
     * Call this before a click; until then goodsId formats as "null" and contentsSeq as 0.
     */
    public void setContentsInfo(String goodsId, int contentsSeq) {
        this.goodsId = goodsId;
        this.contentsSeq = contentsSeq;
    }

    public String goodsId;
    public int contentsSeq;
}
