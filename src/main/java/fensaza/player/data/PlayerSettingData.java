package fensaza.player.data;

import com.google.gson.annotations.SerializedName;

/**
 * Player options from the server. The "_yn" fields hold raw flag strings from the JSON.
 */
public class PlayerSettingData {
    @SerializedName("company_seq")
    public int companySeq;
    @SerializedName("contract_no")
    public int contractNo;
    @SerializedName("note_use_type")
    public int noteUseType;
    @SerializedName("review_use_type")
    public int reviewUseYype;
    @SerializedName("all_note_hide_yn")
    public String groupNoteHideYn;
    @SerializedName("next_auto_play_yn")
    public String nextAutoPlayYn;	//다음학습 자동이어듣기 사용 설정 여부
    @SerializedName("next_auto_play_cnt")
    public int nextAutoPlayCount;	//다음학습 자동이어듣기 설정 개수
    @SerializedName("imagine_pass_ratio")
    public int imaginePassPercent; 	//이미지네이션 진도 설정률
    /**
     * Has no SerializedName, so Gson fills it only from a key named exactly
     * nextAutoPlayRemainCount.
     */
    public int nextAutoPlayRemainCount; //다음학습 남은 자동학습 개수
}
