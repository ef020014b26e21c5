/*
 * Keeps decoded bitmaps in an LRU memory cache weighed by byte size. It also decodes files or byte
 * arrays at a reduced power-of-two sample rate. ImageWorker builds one cache from its parameters
 * and stores its downloads here.
 */
package com.gardarel.ncp.geturlimage;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.LruCache;

/**
 * 说明：图片内存缓存，以及按所需尺寸采样解码
 */
public class ImageCache {

	/**
	 * 说明：缓存参数
	 */
	public static class ImageCacheParams {
		/** 解码时所需的宽(px) */
		public int reqWidth;
		/** 解码时所需的高(px) */
		public int reqHeight;
		/** 加载中显示的图片资源ID */
		public int loadingResId;
		/** 内存缓存大小(字节) */
		public int memCacheSize;

		public ImageCacheParams() {
		}
	}

	private final LruCache<String, Bitmap> mMemoryCache;

	ImageCache(ImageCacheParams params) {
		// memCacheSize is a byte budget because sizeOf counts each bitmap's bytes: a 500x375
		// ARGB_8888 bitmap weighs 750,000.
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount();
			}
		};
	}

	Bitmap getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	void addBitmapToMemCache(String key, Bitmap bitmap) {
		// Null keys and null bitmaps are dropped here, because LruCache.put rejects null.
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * 说明：按所需尺寸采样解码本地图片文件
	 * @return 图片，无法解码时为null
	 */
	public static Bitmap decodeBitmap(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only outWidth and outHeight without allocating pixels; the second
		// pass decodes with the chosen sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * 说明：按所需尺寸采样解码图片数据
	 */
	static Bitmap decodeBitmap(byte[] data, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/**
	 * 说明：宽高都不小于所需尺寸的最大2的幂采样率
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		if (reqWidth > 0 && reqHeight > 0) {
			// Doubles while the next halving still meets both requested sizes. For 2000x1500 with
			// a request of 400x300, it accepts 2 (1000x750) and 4 (500x375), then stops at 8 (250
			// < 400), giving 4. A zero or negative request keeps 1.
			while (options.outWidth / (inSampleSize * 2) >= reqWidth
					&& options.outHeight / (inSampleSize * 2) >= reqHeight) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;
	}
}
