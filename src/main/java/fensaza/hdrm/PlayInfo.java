package fensaza.hdrm;

/**
 * HdrmExoPlayerView 에 넘기는 재생 정보 (경로와 시작 위치)
 */
public class PlayInfo {
    public String path;
    public long startPositionMs;
}
