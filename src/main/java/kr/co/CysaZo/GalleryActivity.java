/*
 * Image picker that lists the device's external images, newest first, in a grid and lets the user
 * check up to maxUploadCount of them. Each onResume starts LoadImagesTask: loadImageList queries
 * MediaStore off the main thread into loadedImages, and onPostExecute swaps that into images and
 * builds a fresh ThumbAdapter. Thumbnails load lazily through ThumbnailLoadTask and an LRU memory
 * cache, and are skipped while the grid scrolls. The select button returns the checked file paths,
 * comma-joined, under "checkData" with RESULT_OK.
 */
package kr.co.CysaZo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import kr.co.CysaZo.Gallery.LruMemoryCache;
import kr.co.CysaZo.Gallery.ThumbImageInfo;

public class GalleryActivity extends Activity implements AbsListView.OnScrollListener, AdapterView.OnItemClickListener, View.OnClickListener{

	public ArrayList<ThumbImageInfo> images;
	private ArrayList<ThumbImageInfo> loadedImages;
	public GridView gridView;
	public Button selectButton;
	public ThumbAdapter adapter;
	/**
	 * True during touch scroll or fling; getView then hides thumbnails instead of loading them.
	 */
	public boolean scrolling = false;
	/**
	 * Cap on checked images, replaced by the max_upload_count extra when present.
	 */
	public int maxUploadCount = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.gallery_list);
		
		images = new ArrayList<ThumbImageInfo>();
		gridView = (GridView) findViewById(R.id.gvImageList);
		
		selectButton = (Button) findViewById(R.id.btnSelectOk);
		
		gridView.setOnScrollListener(this);
		gridView.setOnItemClickListener(this);
		
		selectButton.setOnClickListener(this);
		selectButton.setEnabled(false);
		
		readMaxUploadCount(getIntent());
	}

	@Override
	public void onNewIntent(Intent intent) {
		// Only the limit is updated; getIntent still returns the first intent, which onClick sends
		// back.
		readMaxUploadCount(intent);
	}

	@Override
	public void onPause() {
		super.onPause();	
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the list with every image unchecked, so the counter restarts at
		// (0/max).
		selectButton.setText(getString(R.string.gallery_activity_sending) + String.format("(0/%d)", maxUploadCount));
		new LoadImagesTask().execute();
	}

	public class LoadImagesTask extends AsyncTask<String, Integer, Long>
	{
		@Override
		public Long doInBackground(String... params) {
			return loadImageList();
		}
		@Override
		public void onPostExecute(Long result) {
			// The list is handed over here, on the main thread, so the adapter only gets a fully
			// built list.
			images = loadedImages;
			setupAdapter();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch(scrollState)
		{
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				scrolling = true;
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				scrolling = true;
				break;
			// Back to idle, the grid is redrawn so visible cells load the thumbnails they skipped
			// while scrolling.
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				scrolling = false;
				adapter.notifyDataSetChanged();
				break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
	{
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
	{
		ThumbAdapter adapter = (ThumbAdapter)adapterView.getAdapter();
		ThumbImageInfo item = (ThumbImageInfo)adapter.getItem(position);
		boolean checkState = item.getCheckedState();
		int checkCount = countCheckedImages();
		// A new check is refused once the cap is reached, while unchecking is always allowed. With
		// a cap of 4 and four checked, tapping a fifth image does nothing.
		if (!checkState && checkCount >= maxUploadCount) {
			return;
		}
		checkState = !checkState;
		item.setCheckedState(checkState);
		
		images.set(position, item);
		adapter.notifyDataSetChanged();
		
		checkCount = countCheckedImages();
		// The button is enabled only while at least one image is checked, and its label shows e.g.
		// (2/4).
		if(checkCount > 0)
		{
			selectButton.setEnabled(true);
		}
		else
		{
			selectButton.setEnabled(false);
		}
		selectButton.setText(getString(R.string.gallery_activity_sending) + String.format("(%d/%d)", checkCount, maxUploadCount));
	}

	@Override
	public void onClick(View v) {
		// The launching intent is reused as the result, so its original extras travel back
		// alongside checkData.
		Intent i = getIntent();
		i.putExtra("checkData", getCheckedImageData());
		setResult(Activity.RESULT_OK, i);
		finish();
	}


	public final int countCheckedImages() {
		int checkCount = 0;
		for(int i=0; i<images.size(); i++)
		{
			ThumbImageInfo item = images.get(i);
			if (item.getCheckedState())
				checkCount++;
		}
		return checkCount;
	}

	/**
	 * Runs on the AsyncTask thread and returns the number of rows read; a null or empty cursor
	 * gives 0 and an empty list.
	 */
	public final long loadImageList() {
		ArrayList<ThumbImageInfo> list = new ArrayList<ThumbImageInfo>();
		
		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added desc ");
		long index = 0;
		if(cursor != null && cursor.getCount() > 0) {
			int idColumn = cursor.getColumnIndex(MediaStore.Images.Media._ID);
			int dataColumn = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			while(cursor.moveToNext()) {
				ThumbImageInfo info = new ThumbImageInfo();
				info.setId(cursor.getString(idColumn));
				info.setData(cursor.getString(dataColumn));
				info.setCheckedState(false);
				list.add(info);
				index++;
			}
		}
		loadedImages = list;
		return index;
	}

	/**
	 * Each checked path is followed by a comma, so picking a.jpg and b.jpg gives a.jpg,b.jpg, with
	 * a trailing comma.
	 */
	public final String getCheckedImageData() {
		String sentImageDatas = "";
		for(int i=0; i<images.size(); i++) {
			ThumbImageInfo item = images.get(i);
			if(item.getCheckedState())
				sentImageDatas += item.getData() + ",";
		}
		
		return sentImageDatas;
	}

	public final void readMaxUploadCount(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				// A missing key gives 4; an intent without extras leaves the current value.
				maxUploadCount = extras.getInt("max_upload_count", 4);
			}
		}
	}

	public final void setupAdapter() {
		// The adapter holds the same list object as images, so check changes made in onItemClick
		// show on redraw.
		adapter = new ThumbAdapter(this, R.layout.gallery_cell, images);
		gridView.setAdapter(adapter);
	}

	public class ThumbAdapter extends BaseAdapter {
		
		public Context context;
		public ArrayList<ThumbImageInfo> items;
		/**
		 * Created per adapter, so each rebuild on resume starts with an empty thumbnail cache.
		 */
		public LruMemoryCache memoryCache;
		
		public ThumbAdapter(Context context, int resourceId, ArrayList<ThumbImageInfo> items) {
			this.context = context;
			this.items = items;
			LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			memoryCache = new LruMemoryCache();
		}
		
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view = convertView;
			// New cells inflate the gallery_cell layout and keep their child views in a
			// ViewHolder; recycled cells reuse it.
			if (view == null) {
				view = new ImageItemView(parent.getContext());
				
                holder = new ViewHolder();
                holder.thumbView = (ImageView)view.findViewById(R.id.ivImage);
                holder.checkBox = (CheckBox)view.findViewById(R.id.chkImage);
                view.setTag(holder);
            }
			else
			{
				holder = (ViewHolder)view.getTag();
			}

			ThumbImageInfo info = items.get(position);
			if (info.getCheckedState())
			{
				holder.checkBox.setChecked(true);
			}
			else
			{
				holder.checkBox.setChecked(false);
			}

			// The image ID tagged on the view lets a finished load tell whether this recycled cell
			// still shows the same image.
			holder.thumbView.setTag(info.getId());
			// When idle, a cached bitmap is shown at once or a background load is started. The ID
			// must parse as an int, and any failure is only logged.
			if(scrolling == false)
			{
				try
				{
					Bitmap bitmap = memoryCache.getBitmapFromMemCache(info.getId());
					if (bitmap != null) {
						holder.thumbView.setImageBitmap(bitmap);
						holder.thumbView.setVisibility(View.VISIBLE);
					}
					else
					{
						new ThumbnailLoadTask(holder).execute(Integer.parseInt(info.getId()));
					}
					setProgressBarIndeterminateVisibility(false);
				} catch (Exception e) {
					e.printStackTrace();
					setProgressBarIndeterminateVisibility(false);
				}
			}
			else
			{
				// While scrolling, the cell's image is hidden and the title-bar progress indicator
				// is shown.
				setProgressBarIndeterminateVisibility(true);
				holder.thumbView.setVisibility(View.INVISIBLE);
			}
			
			return view;
		}

		public class ThumbnailLoadTask extends AsyncTask< Integer, Void, Bitmap >
        {
            public ViewHolder holder;
            private String id;
                        
            public ThumbnailLoadTask( ViewHolder holder )
            {
                this.holder = holder;
            }
            
            @Override
            public Bitmap doInBackground( Integer... params )
            {
            	id = String.valueOf(params[0]);
            	// The bitmap is cached under the ID string, the same key getView looks up.
            	Bitmap bitmap = MediaStore.Images.Thumbnails.getThumbnail(getContentResolver(), params[0], 1, null);
            	memoryCache.addBitmapToMemoryCache(String.valueOf(params[0]), bitmap);
                return bitmap;
            }

            @Override
            public void onPostExecute( Bitmap result )
            {
                // If the cell was recycled for another image meanwhile, the result is dropped but
                // stays cached for next time.
                if (!id.equals(holder.thumbView.getTag())) return;
                holder.thumbView.setImageBitmap(result);
                holder.thumbView.setVisibility(View.VISIBLE);
            }
        }
	}
	
	/**
	 * Holds a cell's child views so binding skips repeated findViewById calls.
	 */
	public static class ViewHolder
	{
		public ImageView thumbView;
		public CheckBox checkBox;
	}

    public class ImageItemView extends LinearLayout {
        public ImageItemView(Context context) {
            super(context);
            
            inflate(context, R.layout.gallery_cell, this);
        }
        
        // square cell: height follows the width
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        	super.onMeasure(widthMeasureSpec, widthMeasureSpec);
        }
    }
}
