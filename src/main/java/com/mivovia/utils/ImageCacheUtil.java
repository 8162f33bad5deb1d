/*
 * Provides drawables for image URLs from a per-instance memory cache of soft references, backed by
 * files in a fixed directory on external storage. getDrawable returns a cached drawable while it
 * is still alive, and otherwise calls postLoadImage. postLoadImage decodes a cached file at once
 * or queues a download on the thread pool. When a download finishes, a Handler made on the calling
 * thread stores the drawable and calls CallBack or TagCallBack. loadedList records URLs already
 * decoded or queued, so each starts once; markNoLoad removes a URL whose soft reference was
 * cleared so it can load again.
 */
package com.mivovia.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.webkit.URLUtil;

import com.dalranix.core.utils.AndroidFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ImageCacheUtil<T> {

	private static final String cache_path = "/sdcard/.tnjt/.IMAGE_LOADER/";
	private static final String temp_path = cache_path + "temp/";
	/**
	 * The L suffix makes the product a long. Thirty days is 2,592,000,000 ms, which is more than
	 * the int maximum of 2,147,483,647.
	 */
	private static final long expired_time = 1000L*60*60*24*30;

	/**
	 * Guarded by its own lock. An entry also stays after a failed download, so this instance does
	 * not try that URL again unless markNoLoad removes it, and that happens only after a cached
	 * reference has been cleared.
	 */
	private final HashSet<String> loadedList = new HashSet<String>();
	private final HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	private final ExecutorService threadPool;

	private CallBack callBack;
	private TagCallBack<T> tagCallBack;
	private T[] tags;

	public ImageCacheUtil(int taskExeMax, CallBack callBack) {
		// A count of zero or less falls back to one worker.
		threadPool = Executors.newFixedThreadPool(taskExeMax <= 0 ? 1 : taskExeMax);
		this.callBack = callBack;
		new File(cache_path).mkdirs();
		new File(temp_path).mkdirs();
	}

	public ImageCacheUtil(int taskExeMax, TagCallBack<T> tagCallBack, T... tags) {
		// callBack stays null here, so this instance's results go to tagCallBack only.
		// LOAD_FAILURE is reported only to callBack, so a TagCallBack never hears of failures.
		this(taskExeMax, null);
		this.tagCallBack = tagCallBack;
		this.tags = tags;
	}

	public ImageCacheUtil(CallBack callBack) {
		this(5, callBack);
	}

	/**
	 * A live cached drawable is returned as is. Otherwise postLoadImage may return a drawable
	 * decoded from disk. If it returns null (download queued, already in loadedList, or not a
	 * network URL), defDraw is returned.
	 */
	public Drawable getDrawable(String url, Drawable defDraw) {
		SoftReference<Drawable> srd = get(url);
		Drawable result = null;
		if (srd != null) {
			result = srd.get();
			if (result == null) {
				markNoLoad(url);
				result = defDraw;
			}
		} else {
			result = defDraw;
		}
		// Compared by identity: a load is tried only while result is still defDraw.
		if (result == defDraw) {
			result = postLoadImage(url);
		}
		if (result == null) {
			result = defDraw;
		}
		return result;
	}

	/**
	 * Recycles the bitmap of every live BitmapDrawable, so views must stop drawing them. The pool
	 * is shut down, so this instance queues no further downloads.
	 */
	public void release() {
		synchronized (imageCache) {
			for (String key : imageCache.keySet()) {
				SoftReference<Drawable> srd = imageCache.get(key);
				Drawable d = srd.get();
				if (d != null && d instanceof BitmapDrawable) {
					Bitmap mBitmap = ((BitmapDrawable) d).getBitmap();
					mBitmap.recycle();
				}
			}
			imageCache.clear();
			synchronized (loadedList) {
				loadedList.clear();
			}
			callBack = null;
			threadPool.shutdown();
			System.gc();
		}

	}

	private SoftReference<Drawable> get(String url) {
		synchronized (imageCache) {
			return imageCache.get(url);
		}

	}

	private Drawable postLoadImage(String url) {
		Drawable result = null;
		synchronized (loadedList) {
			// Only network URLs that are not yet in loadedList go further; for anything else
			// result stays null.
			if (URLUtil.isNetworkUrl(url) && !loadedList.contains(url)) {
				loadedList.add(url);
				String filePath = getFilePath(url);
				File file = new File(filePath);
				// A cached file is decoded on the calling thread and returned straight away,
				// without any callback.
				if (file.exists()) {
					result = Drawable.createFromPath(filePath);
					SoftReference<Drawable> srd = new SoftReference<Drawable>(result);
					synchronized (imageCache) {
						imageCache.put(url, srd);
					}
					long lastModify = file.lastModified();
					// A file older than thirty days is deleted after decoding. This call still
					// shows the image, but the next uncached load downloads it again. A
					// lastModified of 0, which File returns when the time is unknown, fails the >
					// 100 check, so that file is kept.
					if(lastModify > 100 && System.currentTimeMillis()-lastModify > expired_time){
						file.delete();
					} 
				} else {
						// Made on the calling thread, which therefore needs a Looper; both the
						// cache write and the callbacks run on that thread.
						final Handler handler = new Handler() {
							@Override
							public void handleMessage(Message msg) {
								switch (msg.what) {
								case LOAD_SUCCESS:
									// LOAD_SUCCESS carries the path and then the url in a
									// two-element array, as built in run below.
									String objs[] = (String[]) msg.obj;
									String path = objs[0];
									String url = objs[1];
									SoftReference<Drawable> srd = new SoftReference<Drawable>(
											Drawable.createFromPath(path));
									synchronized (imageCache) {
										imageCache.put(url, srd);
									}
									if (callBack != null) {
										callBack.success(url, srd);
									}
									if (tagCallBack != null) {
										tagCallBack.success(url, srd, tags);
									}
									break;
								case LOAD_FAILURE:
									if (callBack != null) {
										url = (String) msg.obj;
										callBack.failure(url);
									}
									break;
								default:
									break;
								}

							}
						};

						TagRunnable runnable = new TagRunnable() {
							@Override
							public void run() {
								Handler handler = getTag();
								String url = getTag1();
								String filepath = getTag2();
								String result = download(filepath, url);
								if (result != null) {
									handler.sendMessage(handler.obtainMessage(
											LOAD_SUCCESS, new String[] {
													filepath, url }));
								} else {
									handler.sendMessage(handler.obtainMessage(
											LOAD_FAILURE, url));
								}
							}

							String download(String filepath, String url) {
								try {
									// The file is downloaded under a random temp name and renamed
									// only after a full copy, so the cache path never holds a
									// partly written file for a later call to decode.
									File tempFile = new File(
											temp_path,
											UUID.randomUUID().toString());
									InputStream in = new URL(url).openStream();
									if (AndroidFileUtils.copyToFile(in,
											tempFile)) {
										File file = new File(filepath);
										file.delete();
										tempFile.renameTo(file);
										return filepath;
									}
								} catch (IOException e) {

								}
								return null;
							}
						};
						runnable.setTag(handler);
						runnable.setTag1(url);
						runnable.setTag2(filePath);
						threadPool.execute(runnable);
				}
			}
		}
		return result;
	}

	private void markNoLoad(String url) {
		synchronized (loadedList) {
			loadedList.remove(url);
		}
	}

	private static String getFilePath(String url) {
		// The file name comes from TaonanUtil.md5 of the URL, so a given URL always maps to the
		// same file.
		return cache_path + TaonanUtil.md5(url);
	}

	/**
	 * Uses a one-worker instance. If the image is on disk, success fires before this returns. The
	 * pool is shut down once a queued download has run, so its worker ends.
	 */
	public static void load(String url, CallBack callBack) {
		ImageCacheUtil<Object> imageCacheUtil = new ImageCacheUtil<Object>(1,
				callBack);
		Drawable drawable = imageCacheUtil.getDrawable(url, null);
		// After shutdown, a download already queued still runs, but the pool accepts no new tasks.
		imageCacheUtil.threadPool.shutdown();
		if (drawable != null) {
			// srd is the cache entry that the disk decode inside getDrawable just filled.
			SoftReference<Drawable> srd = imageCacheUtil.get(url);
			callBack.success(url, srd);
		}
	}

	public static <T> void load(String url, TagCallBack<T> callBack, T... tags) {
		ImageCacheUtil<T> imageCacheUtil = new ImageCacheUtil<T>(1, callBack,
				tags);
		Drawable drawable = imageCacheUtil.getDrawable(url, null);
		imageCacheUtil.threadPool.shutdown();
		if (drawable != null) {
			callBack.success(url, imageCacheUtil.get(url), tags);
		}
	}
	
	/**
	 * Moves an existing file to the cache path for url, so a later postLoadImage decodes it
	 * instead of downloading. A file already at that path is left alone, and a missing file does
	 * nothing.
	 */
	public static void putToCache(String url,String filePath) {
		File file = new File(filePath);
		if(file.exists()){
			String cachePath = getFilePath(url);
			if(!file.getAbsolutePath().equals(cachePath)){
				file.renameTo(new File(cachePath));
			}
		}
	}
	
	public static void putToCache(String url,File file) {
		if(file!=null){
			String path = file.getAbsolutePath();
			putToCache(url,path);
		}
	}

	public static abstract class CallBack {
		public void failure(String url) {

		}

		public abstract void success(String url,
				SoftReference<Drawable> srDrawable);

	}

	public static abstract class TagCallBack<T> extends CallBack {

		/**
		 * Final and empty, so a TagCallBack only ever receives the tagged success overload.
		 */
		@Override
		public final void success(String url, SoftReference<Drawable> srDrawable) {

		}

		@Override
		public void failure(String url) {

		}

		public abstract void success(String url,
				SoftReference<Drawable> srDrawable, T... tags);
	}

	/**
	 * Holds three untyped slots. Each getter casts to whatever type the assignment asks for, so a
	 * wrong type fails with ClassCastException at that assignment.
	 */
	abstract class TagRunnable implements Runnable {
		private Object t, t1, t2;

		public <T> void setTag(T t) {
			this.t = t;
		}

		@SuppressWarnings("unchecked")
		public <T> T getTag() {
			return (T) t;
		}

		public <T> void setTag1(T t) {
			this.t1 = t;
		}

		@SuppressWarnings("unchecked")
		public <T> T getTag1() {
			return (T) t1;
		}

		public <T> void setTag2(T t) {
			this.t2 = t;
		}

		@SuppressWarnings("unchecked")
		public <T> T getTag2() {
			return (T) t2;
		}
	}

	/**
	 * Message codes shared by run and the handler.
	 */
	private static final int LOAD_SUCCESS = 0;
	private static final int LOAD_FAILURE = 4;
}
