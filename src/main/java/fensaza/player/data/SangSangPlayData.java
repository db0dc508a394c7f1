/*
 * Extends StudyPlayData with fields for one item in a series: its position and the series size,
 * content and goods identifiers, pass state, viewing seconds and player options.
 */
package fensaza.player.data;

public class SangSangPlayData extends StudyPlayData {
    public int seriesTotalCount;
    public int seriesThisNumber;
    public int contentsSeq;
    public int companySeq;
    public int contractNo;
    public String goodsId;
    public String goodsName;
    public String seGoodsId;
    public String contentsName;
    public boolean useSpeedBar;
    public String contentsPassYn;
    public int acceptViewSec;
    public boolean isLGCare;
    public boolean lgcare_player_custom;
    public int viewSec;

    public long showAlertTime;
    public int samStudyContentsSeq = 0;
}
