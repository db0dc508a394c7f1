package kr.co.CysaZo.Gallery;

import android.graphics.Bitmap;

import androidx.collection.LruCache;

public class LruMemoryCache {
	/* 레이지 로딩된 데이터를 캐쉬하기 위한 메모리 캐쉬 Bitmap */
	public LruCache<String, Bitmap> memoryCache;
	public LruMemoryCache() {
		// Sizes are in kilobytes. With 256 MB max heap this gives 262144 KB, and the cache gets
		// 32768 KB.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory()/1024);
		int memoryCacheSize = maxMemory/8;
		memoryCache = new LruCache<String, Bitmap>(memoryCacheSize) {
			@Override
			public int sizeOf(String key, Bitmap bitmap) {
				// Kilobytes, to match the cache limit. A bitmap under 1 KB counts as 0.
				return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
			}
		};
	}
	/** 메모리 캐시에 새로운 항목을 추가한다. */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			// The first bitmap stored under a key is kept; later ones with the same key are
			// dropped.
			if (getBitmapFromMemCache(key) == null) {
				memoryCache.put(key, bitmap);
			}
		}
	}
	/** 캐시로부터 항목을 가져온다. */
	public  Bitmap getBitmapFromMemCache(String key) {
		return memoryCache.get(key);
	}
}
