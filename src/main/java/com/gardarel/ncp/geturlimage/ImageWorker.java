/*
 * Loads images from URLs into ImageViews. loadBitmap records the URL each view last asked for and
 * serves a memory-cache hit at once. On a miss it shows the loading image and queues a download on
 * a pool of three daemon threads. Each job waits while any page tag is off screen and skips the
 * work if the view has since asked for another URL. Otherwise it downloads, decodes at the
 * configured size, caches, and posts the bitmap to the main thread, checking the URL again there.
 * addParams must run first; until it does, loadBitmap does nothing.
 */
package com.gardarel.ncp.geturlimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.gardarel.ncp.util.IConstant;
import com.gardarel.ncp.util.ObjectUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 说明：网络图片异步加载。下载在后台线程进行，结果放入内存缓存并显示到ImageView；
 * 加载中显示 ImageCacheParams.loadingResId。某个页面不在前台(setOnScreen false)时暂停下载。
 */
public class ImageWorker {

	private ImageCache.ImageCacheParams mCacheParams;
	private ImageCache mImageCache;
	/** 各页面是否在前台 */
	private final Map<String, Boolean> mOnScreen = new HashMap<String, Boolean>();
	/** 每个ImageView最后请求的地址，复用的View只显示最后一次请求的图片 */
	private final Map<ImageView, String> mViewUrls = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "ImageWorker");
			thread.setDaemon(true);
			return thread;
		}
	});

	private ImageWorker() {
	}

	public static ImageWorker newInstance(Context context) {
		return new ImageWorker();
	}

	/**
	 * 说明：设置缓存参数并建立内存缓存
	 * @param tag 使用这些参数的页面标记
	 */
	public void addParams(String tag, ImageCache.ImageCacheParams cacheParams) {
		mCacheParams = cacheParams;
		// Each call replaces the parameters and creates a new, empty cache, which drops every
		// bitmap cached before.
		mImageCache = new ImageCache(cacheParams);
		setOnScreen(tag, true);
	}

	/**
	 * 说明：页面进入(true)或离开(false)前台；有页面离开前台时下载暂停
	 */
	public void setOnScreen(String tag, boolean onScreen) {
		synchronized (mOnScreen) {
			mOnScreen.put(tag, onScreen);
			// Wakes any waiting download jobs so they recheck the flags.
			mOnScreen.notifyAll();
		}
	}

	/**
	 * 说明：异步加载网络图片到imageView
	 */
	public void loadBitmap(final String url, final ImageView imageView) {
		if (!ObjectUtil.isNotEmpty(url) || imageView == null || mImageCache == null) {
			return;
		}
		// The URL is recorded even on a cache hit, so a pending download for an older URL will not
		// overwrite this image.
		mViewUrls.put(imageView, url);
		Bitmap cached = mImageCache.getBitmapFromMemCache(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (mCacheParams.loadingResId != 0) {
			imageView.setImageResource(mCacheParams.loadingResId);
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				waitWhilePaused();
				if (!url.equals(mViewUrls.get(imageView))) {
					return;
				}
				final Bitmap bitmap = download(url);
				// A failed download gives null, which the cache ignores, so the next request for
				// this URL downloads again.
				mImageCache.addBitmapToMemCache(url, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && url.equals(mViewUrls.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private void waitWhilePaused() {
		synchronized (mOnScreen) {
			// One tag set to false pauses every job, whichever page queued it, until that tag is
			// set to true again.
			while (mOnScreen.containsValue(Boolean.FALSE)) {
				try {
					mOnScreen.wait();
				} catch (InterruptedException e) {
					// Restores the interrupt flag and lets the job go on without pausing.
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private Bitmap download(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(IConstant.CONNECTIONTIMEOUT);
			conn.setReadTimeout(IConstant.REQUESTTIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			while ((len = is.read(buffer)) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			byte[] data = bos.toByteArray();
			return ImageCache.decodeBitmap(data, mCacheParams.reqWidth, mCacheParams.reqHeight);
		} catch (Exception e) {
			ObjectUtil.writeLog("ImageWorker", "图片下载失败:" + url);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
