/*
 * Shows tour contents in a ListView whose rows can be selected, with thumbnails loaded in the
 * background. getView reuses rows through a holder stored in the view tag, and bindView fills the
 * text and rebinds the holder's listeners for the current item. loadImage takes a bitmap from the
 * adapter's LruCache or starts a DownloadImageTask that is handed the same cache. Selection state
 * lives in SelectAdapter and is only read here to mark the select icon. The holder's
 * SelectClickListener is given the row position on each bind, so a tap acts on the item now shown.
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
import kr.co.fensaza.tourmaker.data.TourSearchContentsData;
import kr.co.fensaza.tourmaker.listener.MoveSangsangViewListener;
import kr.co.fensaza.tourmaker.listener.SelectClickListener;
import kr.co.fensaza.tourmaker.util.DownloadImageTask;
import kr.co.fensaza.tourmaker.util.TourLog;

public class ContentsSelectableListAdapter extends SelectAdapter<TourSearchContentsData> {

    public Context context;
    /**
     * The same list is also passed to super, so both fields refer to one list and
     * SelectAdapter.addAll changes what getView reads here.
     */
    public List<TourSearchContentsData> items;
    public LruCache <String, Bitmap> imageCache;

    public ContentsSelectableListAdapter(Context context, List<TourSearchContentsData> items) {
        super(items);
        this.context = context;
        this.items = items;
        initImageCache();
    }

    /**
     * 아래부터 이미지 Cache 관련 함수.
     */
    public final void initImageCache() {
        // With the default sizeOf each entry counts as one, so the cache holds at most 100 bitmaps
        // whatever their byte size.
        imageCache = new LruCache<>(100);
    }

    /**
     * Static accessor that holders use to give the shared cache to each DownloadImageTask; it
     * returns the raw LruCache type.
     */
    public static LruCache getImageCache(ContentsSelectableListAdapter adapter) {
        return adapter.imageCache;
    }

    public final void bindView(ContentsViewHolder holder, TourSearchContentsData object, int position) {
        TourLog.d("ListAdapter : data = " + object.toString());
        // The arrow is hidden and the select icon shown because this layout is shared with a
        // non-selectable use of the same row.
        holder.arrowView.setVisibility(View.GONE);
        holder.selectView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(object.getDetailimage_url()))
            holder.loadImage(object.getDetailimage_url());
        else {
            // When the item has no image, an unfinished download started for the row's previous
            // item is cancelled and the image cleared, so a reused row does not keep the old
            // thumbnail.
            if (holder.imageTask != null && holder.imageTask.getStatus() != AsyncTask.Status.FINISHED) {
                holder.imageTask.cancel(true);
            }
            holder.thumbView.setImageDrawable(null);
        }
        holder.titleView.setText(object.getGoodsname_nm());
        holder.subInfoView.setText(object.getCategoryString());
        // The holder and its listeners outlive any one item, so the goods id and contents sequence
        // are reset on every bind.
        holder.moveListener.setContentsInfo(object.getGoods_id(), object.getContents_seq());
        holder.thumbLayout.setOnClickListener(holder.moveListener);
        holder.selectListener.setPosition(position);
        holder.titleView.getRootView().setOnClickListener(holder.selectListener);
    }

    public void clearImageCache() {
        imageCache.evictAll();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContentsViewHolder holder;
        // A null convertView means a new row is inflated and its holder stored as the tag;
        // otherwise the tagged holder is reused.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_external_movie_info, parent, false);
            holder = new ContentsViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ContentsViewHolder) convertView.getTag();
        }
        TourLog.d("ListAdapter : position = " + position);
        TourSearchContentsData item = items.get(position);
        bindView(holder, item, position);
        // Set after bindView so the icon always reflects the current selection for this position,
        // not the row's previous one.
        holder.selectView.setSelected(isSelected(position));
        return convertView;
    }

    public class ContentsViewHolder {
        public ImageView thumbView;
        public View thumbLayout;
        public ImageView arrowView;
        public TextView titleView, subInfoView;
        public ImageView selectView;
        public DownloadImageTask imageTask;

        public MoveSangsangViewListener moveListener;
        public SelectClickListener selectListener;

        public ContentsViewHolder(View view) {
            thumbView = (ImageView) view.findViewById(R.id.image_contents_image);
            thumbLayout = view.findViewById(R.id.layout_thumb_image);
            titleView = (TextView) view.findViewById(R.id.textview_contents_title);
            subInfoView = (TextView) view.findViewById(R.id.textview_contents_subinfo);
            selectView = (ImageView) view.findViewById(R.id.imageview_item_select);
            arrowView = (ImageView) view.findViewById(R.id.image_arrow);
            moveListener = new MoveSangsangViewListener();
            selectListener = new SelectClickListener(ContentsSelectableListAdapter.this);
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
                // bitmap can be found there next time.
                thumbView.setImageResource(R.drawable.icon_loading);
                imageTask = new DownloadImageTask(thumbView);
                imageTask.setBitmapCache(ContentsSelectableListAdapter.getImageCache(ContentsSelectableListAdapter.this));
                imageTask.execute(imgUrl);
            } else {
                thumbView.setImageBitmap(bitmap);
            }
        }
    }
}
