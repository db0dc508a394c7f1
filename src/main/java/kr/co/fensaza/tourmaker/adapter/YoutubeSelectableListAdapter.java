/*
 * Shows YouTube videos in a ListView whose rows can be selected, using the same row layout as the
 * tour contents list. getView reuses rows through a holder stored in the view tag, and bindView
 * fills the title, the channel title when present and the row listeners. loadImage takes a
 * thumbnail from the adapter's LruCache or starts a DownloadImageTask that is handed the same
 * cache. Selection state lives in SelectAdapter and is only read here to mark the select icon. The
 * holder's SelectClickListener is given the row position on each bind.
 */
package kr.co.fensaza.tourmaker.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import kr.co.fensaza.tourmaker.R;
import kr.co.fensaza.tourmaker.data.TourYoutubeData;
import kr.co.fensaza.tourmaker.listener.MoveYoutubeViewListener;
import kr.co.fensaza.tourmaker.listener.SelectClickListener;
import kr.co.fensaza.tourmaker.util.DownloadImageTask;

public class YoutubeSelectableListAdapter extends SelectAdapter<TourYoutubeData> {

    public Context context;
    /**
     * Items are reached through SelectAdapter's list, as getView's getItem call does, so no list
     * field is kept here.
     */
    public LruCache <String, Bitmap> imageCache;

    public YoutubeSelectableListAdapter(Context context, List<TourYoutubeData> items) {
        super(items);
        this.context = context;
        initImageCache();
    }

    /**
     * 아래부터 이미지 Cache 관련 함수.
     */
    public final void initImageCache() {
        // With the default sizeOf each entry counts as one, so the cache holds at most 100
        // thumbnails whatever their byte size.
        imageCache = new LruCache<>(100);
    }

    /**
     * Static accessor that holders use to give the shared cache to each DownloadImageTask; it
     * returns the raw LruCache type.
     */
    public static LruCache getImageCache(YoutubeSelectableListAdapter adapter) {
        return adapter.imageCache;
    }

    public final void bindView(YoutubeViewHolder holder, TourYoutubeData object, int position) {
        // The arrow is hidden and the select icon shown because this layout is shared with a
        // non-selectable use of the same row.
        holder.arrowView.setVisibility(View.GONE);
        holder.selectView.setVisibility(View.VISIBLE);
        // A thumbnail is loaded only when an image URI is present.
        if (!TextUtils.isEmpty(object.getImageUri()))
            holder.loadImage(object.getImageUri());
        holder.titleView.setText(object.getYoutubeTitle());
        // A null channel title hides the sub-info line, while an empty string keeps it visible
        // with no text.
        if (object.getChannelTitle() != null) {
            holder.subInfoView.setVisibility(View.VISIBLE);
            holder.subInfoView.setText(object.getChannelTitle());
        } else {
            holder.subInfoView.setVisibility(View.GONE);
        }
        // The holder and its listeners outlive any one item, so the video URL is reset on every
        // bind.
        holder.moveListener.setMovieInfo(object.getUrl());
        holder.thumbLayout.setOnClickListener(holder.moveListener);
        holder.selectListener.setPosition(position);
        holder.titleView.getRootView().setOnClickListener(holder.selectListener);
    }

    public void clearImageCache() {
        imageCache.evictAll();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        YoutubeViewHolder holder;
        // A null convertView means a new row is inflated and its holder stored as the tag;
        // otherwise the tagged holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_external_movie_info, parent, false);
            holder = new YoutubeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (YoutubeViewHolder) convertView.getTag();
        }
        TourYoutubeData item = getItem(position);
        bindView(holder, item, position);
        // Set after bindView so the icon always reflects the current selection for this position.
        holder.selectView.setSelected(isSelected(position));
        return convertView;
    }

    public class YoutubeViewHolder {
        public ImageView thumbView;
        public View thumbLayout;
        public ImageView arrowView;
        public TextView titleView, subInfoView;
        public ImageView selectView;
        public DownloadImageTask imageTask;

        public MoveYoutubeViewListener moveListener;
        public SelectClickListener selectListener;

        public YoutubeViewHolder(View view) {
            thumbView = (ImageView) view.findViewById(R.id.image_contents_image);
            thumbLayout = view.findViewById(R.id.layout_thumb_image);
            titleView = (TextView) view.findViewById(R.id.textview_contents_title);
            subInfoView = (TextView) view.findViewById(R.id.textview_contents_subinfo);
            selectView = (ImageView) view.findViewById(R.id.imageview_item_select);
            arrowView = (ImageView) view.findViewById(R.id.image_arrow);
            moveListener = new MoveYoutubeViewListener();
            selectListener = new SelectClickListener(YoutubeSelectableListAdapter.this);
        }

        public void loadImage(String imgUrl) {
            // A download still running for this row is cancelled first, because the holder keeps
            // only one task.
            if (imageTask != null && imageTask.getStatus() != AsyncTask.Status.FINISHED) {
                imageTask.cancel(true);
            }
            // The cache key has its https scheme replaced with http, so an https address and its
            // http form share one entry; the download below still uses the address unchanged.
            Bitmap bitmap = imageCache.get(imgUrl.replace("https://", "http://"));
            if (bitmap == null) {
                // The loading icon stays until the task finishes; the task gets the cache so the
                // thumbnail can be found there next time.
                thumbView.setImageResource(R.drawable.icon_loading);
                imageTask = new DownloadImageTask(thumbView);
                imageTask.setBitmapCache(YoutubeSelectableListAdapter.getImageCache(YoutubeSelectableListAdapter.this));
                imageTask.execute(imgUrl);
            } else {
                thumbView.setImageBitmap(bitmap);
            }
        }
    }
}
