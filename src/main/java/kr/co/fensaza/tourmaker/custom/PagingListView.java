/*
 * A ListView that asks a listener for more data when the user scrolls to its last row, and shows a
 * footer row while another page can be requested. It supports two modes. Page mode decides whether
 * more data exists from totalCount, pageIndex and pageSize. Token mode uses nextPageToken instead.
 * Each load cycle runs in the same order: the caller loads data and calls a setPageInfo overload,
 * which shows the footer. When the end is reached, the scroll listener hides the footer and calls
 * onScrollReachToEnd once. The visibility of the footer is the flag that prevents repeated
 * requests until the next setPageInfo call.
 */
package kr.co.fensaza.tourmaker.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.util.TourLog;

/**
 * xml 정의 예
 * <code>
 * <pre>
 * {@code <kr.co.fensaza.tourmaker.custom.PagingListView
 *         android:id="@+id/list_question"
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"
 *         android:layout_below="@id/text_question_title"
 *         android:listSelector="@android:color/transparent" />
 * </pre>
 * </code>
 *
 * 페이징 진행 프로세스
 * 1. 목록을 가져온다음 setPageInfo(...) 호출.
 *    - paging type에 따라 caller가 달라진다.
 * */
public class PagingListView extends ListView {
    /**
     * Chooses which rule hasNextPage applies; any value other than these two makes hasNextPage
     * return false.
     */
    public final static int PAGINATION_TYPE_TOKEN = 0x01;
    public final static int PAGINATION_TYPE_PAGE = 0x00;
    public final static boolean LIST_ITEM_TYPE_NEW = true;
    public final static boolean LIST_ITEM_TYPE_PAGING = false;
    public int paginationType = PAGINATION_TYPE_PAGE;
    public int totalCount = 0;

    /**
     * 0부터 시작 : 그 다음 페이지는 1
     */
    public int pageIndex = -1;
    /**
     * Items per page in page mode. clearPageInfo restores this default of 10.
     */
    public int pageSize = 10;

    /**
     * An empty or null token means there is no next page in token mode.
     */
    public String nextPageToken = "";

    public View footerView;

    public OnScrollReachToEndListener reachToEndListener;

    public PagingListView(Context context) {
        super(context);
        this.initView(context);
    }

    public PagingListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public PagingListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.initView(context);
    }

    public final void initView(Context context) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null parent the attach flag has no effect, so the footer is returned unattached
        // and then added as a list footer.
        footerView = layoutInflater.inflate(R.layout.layout_list_footer, null, true);
        // The footer counts in totalItemCount during onScroll, so reaching the end means the
        // footer row itself is on screen.
        this.addFooterView(footerView);

        this.setFooterDividersEnabled(false);
        setOnScrollListener(scrollListener);
    }

    public void setOnScrollReachToEndListener(OnScrollReachToEndListener listener) {
        this.reachToEndListener = listener;
    }

    /**
     * 초기화
     * - pageIndex 0으로 설정되면 오동작한다.
     */
    public void clearPageInfo() {
        // Only the page-mode fields are reset; nextPageToken and the footer's visibility stay as
        // they are.
        this.totalCount = 0;
        this.pageIndex = -1;
        this.pageSize = 10;
    }

    /**
     * Page로 진행하는 형태에서 사용될 함수
     * @param totalCount 전체 아이템 수
     * @param index 0부터 시작,
     * @param pageSize 페이지당 아이템 수
     */
    public void setPageInfo(int totalCount, int index, int pageSize) {
        this.totalCount = totalCount;
        this.pageIndex = index;
        this.pageSize = pageSize;
        // Showing the footer again allows the next end-of-scroll request.
        onPageAdded();
    }

    public void setPaginationType(int paginationType) {
        this.paginationType = paginationType;
    }

    public int getNextPage() {
        // Starting from the initial pageIndex of -1 this returns 0, the first page.
        return pageIndex + 1;
    }

    public int getPageSize() {

        return pageSize;
    }

    public String getNextPageToken() {

        return nextPageToken;
    }

    /**
     * Token을 자동으로 얻어와서 처리하는 형태에서 사용될함수.
     * @param nextPageToken 다음 페이지 토큰
     */
    public void setPageInfo(String nextPageToken) {
        this.nextPageToken = nextPageToken;
        onPageAdded();
    }

    public AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            if (reachToEndListener == null) {
                return;
            }

            // With no next page the footer stays hidden, and no request is made until setPageInfo
            // shows it again.
            if (!hasNextPage()) {
                footerView.setVisibility(GONE);
                return;
            }
            if (totalItemCount > 0)
            {
                // Example: first visible 5, 6 visible and 11 in total gives 11, which equals the
                // total, so the last row is on screen.
                int lastInScreen = firstVisibleItem + visibleItemCount;
                if(lastInScreen == totalItemCount) {

                    // onScroll fires repeatedly while the end stays visible. Hiding the footer
                    // before calling the listener limits this to a single request per setPageInfo.
                    if (footerView.getVisibility() == VISIBLE) {
                        footerView.setVisibility(GONE);
                        reachToEndListener.onScrollReachToEnd();
                    }
                }
            }
        }
    };

    /**
     * 1. 페이지 타입인 다음 페이지 여부 확인,
     * - 남은 아이템 측정
     * 2. Token 타입인 다음 페이지 여부 확인
     * - Token 여부 확인
     * @return 다음 페이지가 있으면 true
     */
    public boolean hasNextPage() {
        boolean hasNext = false;
        if (paginationType == PAGINATION_TYPE_PAGE) {
            // Example: totalCount 25 and pageSize 10 give true at pageIndex 1 (25 > 20) and false
            // at pageIndex 2 (25 > 30 fails). At pageIndex -1 the test is simply totalCount > 0.
            hasNext = (totalCount > ((pageIndex + 1) * pageSize));
            TourLog.d(String.format("hasNextPage: %b, totalCount: %d, pageIndex: %d, pageSize:%d", hasNext, totalCount, pageIndex, pageSize));
        } else if(paginationType == PAGINATION_TYPE_TOKEN) {
            if (nextPageToken != null && !nextPageToken.isEmpty()) {
                hasNext = true;
            }
        }

        return hasNext;
    }

    public void onPageAdded() {
        // Re-arms the end-of-scroll trigger in onScroll.
        footerView.setVisibility(VISIBLE);
    }

    public interface OnScrollReachToEndListener {
        public void onScrollReachToEnd();
    }

}
