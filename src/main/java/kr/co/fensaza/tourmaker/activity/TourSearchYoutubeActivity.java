/*
 * Searches the YouTube Data API for videos and lets the user pick results to send back.
 * SelectableListActivity supplies the list, paging view and selection flow, and this class
 * supplies the title, empty-list text, adapter and search step. search starts a YoutubeSearchTask
 * with the query, the next page token and a refresh flag. The task makes the API call in
 * doInBackground, and onPostExecute stores the next page token and appends results through
 * addResults. onItemsSelected returns the chosen items as the activity result.
 */
package kr.co.fensaza.tourmaker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.javanet.NetHttpTransport;
import com.google.api.client.json.JsonFactory;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.youtube.YouTube;
import com.google.api.services.youtube.model.ResourceId;
import com.google.api.services.youtube.model.SearchListResponse;
import com.google.api.services.youtube.model.SearchResult;
import com.google.api.services.youtube.model.Thumbnail;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kr.co.fensaza.mlccustom.pref.LoginPreference;
import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.adapter.SelectAdapter;
import kr.co.fensaza.tourmaker.adapter.YoutubeSelectableListAdapter;
import kr.co.fensaza.tourmaker.custom.PagingListView;
import kr.co.fensaza.tourmaker.data.TourYoutubeData;
import kr.co.fensaza.tourmaker.log.LogSendManager;
import kr.co.fensaza.tourmaker.util.TourLog;

import unnamed.SelectableListActivity;

public class TourSearchYoutubeActivity extends SelectableListActivity<TourYoutubeData> {

    /**
     * Static, so every search task in every instance reuses one transport and one JSON factory.
     */
    public static final HttpTransport      httpTransport = new NetHttpTransport();
    public static final JsonFactory        jsonFactory   = new JacksonFactory();
    /**
     * Set by createAdapter; search and the task dereference it, so it must exist before the first
     * search.
     */
    public              YoutubeSelectableListAdapter adapter;

    @Override
    public String getTitleText () {
        return getString(R.string.tour_menu_add_youtube);
    }

    @Override
    public String getEmptyText () {
        return getString(R.string.tour_noitem_youtube_info);
    }

    @Override
    public SelectAdapter<TourYoutubeData> createAdapter () {
        adapter = new YoutubeSelectableListAdapter(this, getDataList());
        return adapter;
    }

    @Override
    public void onItemsSelected (ArrayList<TourYoutubeData> tourYoutubeDataList) {
        Intent data = new Intent();
        data.putExtra("_intent_key_youtube_list", tourYoutubeDataList);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    @Override
    public void search (String query, boolean refresh, PagingListView pagingListView) {
        // A refresh starts over, so cached thumbnails are dropped.
        if(refresh) adapter.clearImageCache();

        // A null token makes the task request the first page.
        String pageToken = pagingListView.getNextPageToken();
        pagingListView.setPaginationType(1);
        // Task parameters are strings, so refresh travels as "true" or "false" and is compared
        // back in doInBackground.
        new YoutubeSearchTask(pagingListView).execute(query, pageToken, String.valueOf(refresh));
    }

    /**
     * Parameters are the query, the page token and the refresh flag, in that order.
     */
    public class YoutubeSearchTask extends AsyncTask<String, String, SearchListResponse> {

        public PagingListView pagingView;
        public String apiKey;
        public boolean refresh;
        public LoginPreference loginPreference;

        public YoutubeSearchTask (PagingListView pagingListView) {
            this.pagingView = pagingListView;
            loginPreference = new LoginPreference(TourSearchYoutubeActivity.this.getApplicationContext());
            // The key is read once per task, when the task is constructed.
            apiKey = loginPreference.getGoogleApiKey();
        }

        @Override
        public SearchListResponse doInBackground (String... searchParameters) {
            String queryTerm = searchParameters[0];

            String pageToken = searchParameters[1];
            String pagingYn = "Y";

            // A refresh is logged with pagingYn "N" and a next-page load with "Y"; the refresh
            // field tells onPostExecute which adapter notification to use.
            boolean refreshCheck = String.valueOf(true).equals(searchParameters[2]);

            if(refreshCheck){
                refresh = true;
                pagingYn = "N";
            }else{
                refresh = false;
            }

            Map<String, String> logData = new HashMap<>();
            logData.put("query", queryTerm);
            logData.put("pagingYn", pagingYn);
            LogSendManager.sendLog(TourSearchYoutubeActivity.this.getApplicationContext(), "_DEBUG_", "유튜브검색", "SAM_API_Youtube", logData);

            // The initializer does nothing; the API key is attached to the request through setKey
            // instead.
            YouTube youtube = new YouTube.Builder(httpTransport, jsonFactory, new HttpRequestInitializer() {
                @Override
                public void initialize (HttpRequest request) throws IOException {
                }
            }).build();

            SearchListResponse searchResponse = null;
            try {
                TourLog.d("Youtube search called");

                YouTube.Search.List search = youtube.search().list("id,snippet");

                search.setKey(apiKey);
                search.setQ(queryTerm);

                search.setType("video");

                // The field mask keeps only the listed item fields and the page tokens, and each
                // page holds at most 10 videos.
                search.setFields("items(kind,id/kind,id/videoId,snippet/title,snippet/channelTitle,snippet/publishedAt,snippet/thumbnails/default/url),nextPageToken,pageInfo,prevPageToken");
                search.setMaxResults(10L);

                if (pageToken != null) {
                    search.setPageToken(pageToken);
                }

                // On IOException the error is logged and null is returned, so onPostExecute
                // changes nothing.
                searchResponse = search.execute();
            } catch (IOException e) {
                LogSendManager.sendLog(TourSearchYoutubeActivity.this, "_WARN_", "유튜브_통신오류", "SAM_EXCEPTION_WarnIO", e);
                e.printStackTrace();
            }

            return searchResponse;
        }

        @Override
        public void onPostExecute (SearchListResponse searchListResponse) {
            super.onPostExecute(searchListResponse);

            if (searchListResponse == null) return;

            // The next search call reads this token back from the paging view.
            pagingView.setPageInfo(searchListResponse.getNextPageToken());

            List<SearchResult> searchResultList = searchListResponse.getItems();

            addResults(searchResultList.iterator(), null);
            // A refresh invalidates the adapter's data; a page load only reports the change.
            if(!refresh) {
                adapter.notifyDataSetChanged();
            }else {
                adapter.notifyDataSetInvalidated();
            }

        }
    }

    /**
     * Turns each video result into a TourYoutubeData and appends it through addList.
     */
    public final void addResults(Iterator<SearchResult> iteratorSearchResults, String sPostText) {

        if (!iteratorSearchResults.hasNext()) {
            System.out.println(" There aren't any results for your query.");
        }
        List<TourYoutubeData> tourYoutubeDataList;

        while (iteratorSearchResults.hasNext()) {

            SearchResult singleVideo = iteratorSearchResults.next();
            ResourceId rId = singleVideo.getId();
            // A fresh list per result means addList runs once for each result, with an empty list
            // for results that are not videos.
            tourYoutubeDataList = new ArrayList<>();

            // Only video results are turned into list items
            if (rId.getKind().equals("youtube#video")) {
                // Only the "default" thumbnail is read, the one the field mask requests.
                Thumbnail thumbnail = (Thumbnail) singleVideo.getSnippet().getThumbnails().get("default");

                TourYoutubeData youtubeData = new TourYoutubeData();
                if(singleVideo.getSnippet().getPublishedAt()!=null)
                    youtubeData.setRegisteredDate(singleVideo.getSnippet().getPublishedAt().toString());
                youtubeData.setYoutubeTitle(singleVideo.getSnippet().getTitle());
                youtubeData.setContentsNm(singleVideo.getSnippet().getTitle());
                // The watch URL is built from the video id.
                youtubeData.setUrl("https://www.youtube.com/watch?v=" + rId.getVideoId());
                youtubeData.setImageUri(thumbnail.getUrl());
                youtubeData.setThumbnail_url(thumbnail.getUrl());
                youtubeData.setChannelTitle(singleVideo.getSnippet().getChannelTitle());
                // New picks are marked with essentialYn "N".
                youtubeData.setEssentialYn("N");

                tourYoutubeDataList.add(youtubeData);

                System.out.println(" Video Id" + rId.getVideoId());
                System.out.println(" Title: " + singleVideo.getSnippet().getTitle());
                System.out.println(" Thumbnail: " + thumbnail.getUrl());
                System.out.println(" Channel Title: " + singleVideo.getSnippet().getChannelTitle());
                System.out.println("\n-------------------------------------------------------------\n");
            }


            super.addList(tourYoutubeDataList);
        }
    }


}
