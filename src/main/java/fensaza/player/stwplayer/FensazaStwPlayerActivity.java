package fensaza.player.stwplayer;

import fensaza.hdrm.HdrmPlayerActivity;

/**
 * 전체화면 강의 플레이어.
 * 모든 실행부가 이 이름으로 시작하고, 읽는 extra(playerType, positionPopup, max_view_sec, jsonString ...)는
 * HdrmPlayerActivity 가 처리한다.
 */
public class FensazaStwPlayerActivity extends HdrmPlayerActivity {
}
