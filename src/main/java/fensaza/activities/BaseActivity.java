package fensaza.activities;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.domain.DomainAddress;
import fensaza.library.player;

import kr.co.fensaza.mlccustom.pref.LoginPreference;

import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends FragmentActivity {

    public WebView webView;

    public class ReceiverData {
        public IntentFilter intentFilter;
        public BroadcastReceiver receiver;
        public ReceiverData(IntentFilter _intentFilter, BroadcastReceiver _receiver) {
            this.intentFilter = _intentFilter;
            this.receiver = _receiver;
        }

        public IntentFilter getIntentFilter() {
            return intentFilter;
        }

        public BroadcastReceiver getReceiver() {
            return receiver;
        }

    }

    public boolean moveUrl(String url) {
        boolean result = false;
        if (webView != null) {
            result = true;
            webView.loadUrl(url);
        }
        return result;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        PlayerPreference preference = new PlayerPreference(this);
        String strReq = preference.getNewPlayerReqAboutPip();
        if (!TextUtils.isEmpty(strReq)) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(strReq);
                if (jsonObject.has("oldplayer")) {
                    player mPlayer = new player(this, new LoginPreference(this).getUserId());
                    mPlayer.ConfirmSangSangDrmPlayer(jsonObject.getString("url"));
                } else if (webView != null){
                    String url = new LoginPreference(this).getDomainInfo() + jsonObject.getString("url");
                    if (!moveUrl(url)) {
                        webView.loadUrl(url);
                    }
                    if (!DomainAddress.isRealServer()) {
                        Log.d("TEST", "detail : " + url);
                    }
                } else {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } finally {
                preference.setNewPlayerReqAboutPip("");
            }
        }
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }
}
