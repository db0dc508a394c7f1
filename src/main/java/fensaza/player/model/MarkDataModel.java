package fensaza.player.model;

/**
 * 차시 목차(마크) 한 개. markValue 는 마크 위치(초), pptUrl 이 "notPt" 이면 PPT 없음.
 */
public class MarkDataModel {
    public int markNo;
    public int markValue;
    public String markNm = "";
    public String pptUrl = "notPt";
}
