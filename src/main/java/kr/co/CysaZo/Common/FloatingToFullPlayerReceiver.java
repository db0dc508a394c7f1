/*
 * Handles the broadcast sent when the floating player switches to the full-screen player. It first
 * stores the watched segment as a play log in the local database and starts a sync. Then it builds
 * a player URL from the same jsonData extra and passes it to UrlAction.CheckUrl. Each step parses
 * jsonData on its own, so a JSONException in one is printed and does not stop the other.
 */
package kr.co.CysaZo.Common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import fensaza.SharedPreference.PlayerPreference;
import fensaza.data.SQLiteManager;
import fensaza.drm.models.PlayLogImagineModel;
import fensaza.library.SyncUtility;
import fensaza.library.Utilities;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 플로팅 플레이어에서 전체화면 플레이어로 변환시 사용하는 broadcast receiver
 */
public class FloatingToFullPlayerReceiver extends BroadcastReceiver {
    public String TAG = "FloatingToFullPlayerReceiver";
    public UrlAction urlAction;

    public FloatingToFullPlayerReceiver(UrlAction urlAction) {
        super();

        this.urlAction = urlAction;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any action containing this suffix qualifies. The log is saved before the full player URL
        // is opened.
        if (intent.getAction().contains(".BROADCAST_FULL_PLAYER")) {
            Log.d(TAG, intent.getAction() + ": 전체화면플레이어로 변환");
            savePlayLog(context, intent);
            openFullPlayerUrl(context, intent);
        }
    }

    // 시청 정보를 세팅하여 db 저장 및 동기화
    public final void savePlayLog(Context context, Intent intent) {
        SQLiteManager sqLiteManager = new SQLiteManager(context);

        String playerPath = intent.getStringExtra("playerPath");
        String userId = intent.getStringExtra("userId");
        // Missing extras fall back to speed 1.0 and 0 seconds; string extras become null.
        float speedRate = intent.getFloatExtra("speedRate", 1.0f);
        int startViewSec = intent.getIntExtra("startViewSec", 0);
        int endViewSec = intent.getIntExtra("endViewSec", 0);
        String startDate = intent.getStringExtra("startDate");
        String endDate = intent.getStringExtra("endDate");
        String jsonString = intent.getStringExtra("jsonData");


        try {
            // Invalid JSON jumps to the catch, so nothing is saved and no sync starts.
            JSONObject dataObj = new JSONObject(jsonString);

            // A log is written only when some end position and a file path exist; endViewSec
            // defaults to 0, so an intent without it saves nothing.
            if (endViewSec > 0 && !TextUtils.isEmpty(playerPath)) {
                PlayLogImagineModel playLogImagineModel = new PlayLogImagineModel();
                // play_no stays 0 until the insert below returns a row id.
                playLogImagineModel.play_no = 0;
                playLogImagineModel.company_seq = dataObj.getInt("company_seq");
                playLogImagineModel.contents_seq = dataObj.getInt("contents_seq");
                playLogImagineModel.contract_no = dataObj.getInt("contract_no");
                playLogImagineModel.goods_id = dataObj.getString("goods_id");
                playLogImagineModel.reg_ip = Utilities.getLocalIpAddress();

                // A blank local IP is stored as "0".
                if (TextUtils.isEmpty(playLogImagineModel.reg_ip))
                    playLogImagineModel.reg_ip = "0";

                playLogImagineModel.start_sec = startViewSec;
                playLogImagineModel.end_sec = endViewSec;
                playLogImagineModel.start_date = startDate;
                playLogImagineModel.end_date = endDate;
                playLogImagineModel.user_id = userId;

                // Each save gets two fresh upper-case UUIDs, one for sync and one for study.
                playLogImagineModel.sync_guid = UUID.randomUUID().toString().toUpperCase();
                playLogImagineModel.study_guid = UUID.randomUUID().toString().toUpperCase();
                playLogImagineModel.synced = 0;
                playLogImagineModel.movie_path = playerPath;
                // One decimal place, so 1.5 gives "1.5" and 2 gives "2.0"; String.format uses the
                // default locale, so the separator may be a comma.
                playLogImagineModel.speed_rate = String.format("%1.1f", speedRate);

                // The end record is written only when the returned row id is non-negative, and
                // that id is passed in play_no.
                long rowId = sqLiteManager.SetStartPlayLogImagine(playLogImagineModel);

                if (rowId >= 0) {
                    playLogImagineModel.play_no = (int) rowId;
                    sqLiteManager.SetEndPlayLogImagine(playLogImagineModel);
                }

                Log.d(TAG, "save progress " + playLogImagineModel.toString());

                // 저장 후 동기화 실행
                SyncUtility.get(context).syncImagine(false, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 전체화면 플레이어 오픈 URL 생성 및 호출
    public final void openFullPlayerUrl(Context context, Intent intent) {
        String jsonString = intent.getStringExtra("jsonData");

        PlayerPreference preference = new PlayerPreference(context);
        // The preference is saved before parsing, so it is set even if jsonData is invalid.
        preference.setLastPlayer("full_player");

        try {
            JSONObject dataObj = new JSONObject(jsonString);

            int contentsSeq = dataObj.getInt("contents_seq");
            int contractNo = dataObj.getInt("contract_no");
            String goodsId = dataObj.getString("goods_id");
            String seGoodsId = dataObj.getString("se_goods_id");

            String url;

            if (dataObj.has("callback")) {
                // callback이 있으면 sangsangdrmplayer 프로토콜 사용
                String callback = dataObj.getString("callback");
                // When callback is present, sam_yn and sam_study_contents_seq must also be
                // present, or a JSONException skips opening the player.
                String samYn = dataObj.getString("sam_yn");
                int samStudyContentsSeq = dataObj.getInt("sam_study_contents_seq");

                // The callback form has seven path segments after the scheme; the other form has
                // four, e.g. contract 12, contents 34, goods "A", se goods "B" give 12/34/A/B.
                url = String.format("sangsangdrmplayer://%d/%d/%s/%s/%s/%s/%d",
                        contractNo, contentsSeq, goodsId, seGoodsId, callback, samYn, samStudyContentsSeq);
            } else {
                url = String.format("sangsangdownloadplay://%d/%d/%s/%s", contractNo, contentsSeq, goodsId,
                        seGoodsId);
            }


            urlAction.CheckUrl(url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
