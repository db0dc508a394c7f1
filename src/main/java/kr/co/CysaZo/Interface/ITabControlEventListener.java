package kr.co.CysaZo.Interface;

/**
 * 탭 컨트롤 클릭 이벤트 수신기 (TabControl -> 탭을 가진 액티비티)
 */
public interface ITabControlEventListener {
    /**
     * @param clickedTabId  클릭된 탭 아이디
     * @param selectedTabId 현재 선택되어 있던 탭 아이디
     */
    void onClickTab(int clickedTabId, int selectedTabId);
}
