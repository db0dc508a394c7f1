/*
 * Holds one note as Gson maps it from JSON keys, and defines equality and ordering on it. Two
 * notes are equal when their noteNo values match, and sorting puts the most recent regDate first.
 */
package fensaza.player.data;

import com.google.gson.annotations.SerializedName;

public class NoteData implements Comparable<NoteData> {
    @SerializedName("note_no")
    public int noteNo;
    @SerializedName("note_contents")
    public String noteContents;
    @SerializedName("reg_date")
    public String regDate;
    @SerializedName("mark_sec")
    public int markSec;
    @SerializedName("user_id")
    public String userId;
    @SerializedName("user_nm")
    public String userName;
    @SerializedName("company_seq")
    public int companySeq;
    @SerializedName("contract_no")
    public int contractNo;
    @SerializedName("contents_seq")
    public int contentsSeq;
    @SerializedName("total_count")
    public int totalCount;
    // 마크 숨김 여부
    @SerializedName("mark_sec_hide_yn")
    public String markSecHideYn = "N";
    @SerializedName("open_type")
    public int openType = 0;

    @Override
    public boolean equals(Object obj) {
        // Only noteNo is compared; content, date and author are ignored, so two edited copies of
        // one note count as equal.
        NoteData noteData = (NoteData) obj;
        if (noteData != null) {
            return this.noteNo == noteData.noteNo;
        }
        return super.equals(obj);
    }

    /**
     * The date strings are compared in reverse order, which puts the newest first when all of them
     * share one year-first, fixed-width format; a later date string then sorts before an earlier
     * one.
     */
    @Override
    public int compareTo(NoteData noteData) {
        // 최신순으로 정렬
        return noteData.regDate.compareTo(this.regDate);
    }
}
