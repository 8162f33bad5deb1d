/*
 * Covers ImageLoader, which saves an image URL to a file in DIR named by the URL's md5 and calls
 * back on the main looper, and ImageCacheUtil, which turns loads into drawables with success and
 * failure callbacks, returns a placeholder on a miss and can release its bitmaps. Each test builds
 * unique URLs through url(), and deleteFiles removes their files afterwards. The last test also
 * counts pool threads to check that one-off loads leave no worker behind.
 */
package com.mivovia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;

import com.mivovia.AppTest;
import com.mivovia.TestSupport;
import com.mivovia.system.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.ref.SoftReference;
import java.nio.file.Files;
import java.util.ArrayList;

public class ImageLoaderTest extends AppTest {
	private static final String DIR = "/sdcard/.tnjt/.IMAGE_LOADER/";
	private final ArrayList<Object> got = new ArrayList<Object>();
	/**
	 * URLs made by url(), kept so deleteFiles can remove their files.
	 */
	private final ArrayList<String> urls = new ArrayList<String>();

	@Before
	public void makeDir() {
		new File(DIR).mkdirs();
	}

	@After
	public void deleteFiles() {
		for (String url : urls)
			new File(DIR + TaonanUtil.md5(url)).delete();
	}

	/** A fresh URL of an image the stand-in serves (or not), so runs sharing /sdcard don't meet. */
	private String url(String name) {
		// The nanoTime query makes every URL, and so its md5 file name, new.
		urls.add(Config.SERVER_URL + "files/" + name + "?" + System.nanoTime());
		return urls.get(urls.size() - 1);
	}

	/**
	 * Writes the file the loader would create for this URL, so a load finds it already there.
	 */
	private static File local(String url, String text) throws Exception {
		File f = new File(DIR + TaonanUtil.md5(url));
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes());
		}
		return f;
	}

	private ImageLoader.Callback loaderCallback() {
		return new ImageLoader.Callback() {
			@Override
			public void onLoad(String filepath, Object data) {
				// Fails the test if the callback does not run on the main looper.
				assertSame(Looper.getMainLooper(), Looper.myLooper());
				got.add(data + ":" + filepath);
			}
		};
	}

	private ImageCacheUtil.CallBack cacheCallback() {
		return new ImageCacheUtil.CallBack() {
			@Override
			public void success(String url, SoftReference<Drawable> srDrawable) {
				got.add(srDrawable.get());
			}

			@Override
			public void failure(String url) {
				got.add("failure");
			}
		};
	}

	@Test
	public void avatarDownloadIsSharedPerUrl() throws Exception {
		String url = url("1002_1.png");
		// Two loads of one URL both call back with the same file path, and the file is non-empty.
		ImageLoader.load(url, "a", loaderCallback());
		ImageLoader.load(url, "b", loaderCallback());
		TestSupport.waitFor(() -> got.size() == 2);
		String path = DIR + TaonanUtil.md5(url);
		assertTrue(got.contains("a:" + path) && got.contains("b:" + path));
		assertTrue(new File(path).length() > 0);
		// File names depend on the md5 helper, so its output for a fixed input is checked.
		assertEquals("e10adc3949ba59abbe56e057f20f883e", TaonanUtil.md5("123456"));
	}

	@Test
	public void localFileIsReusedUntilItExpires() throws Exception {
		String url = url("gone.png");
		File f = local(url, "local");
		ImageLoader.load(url, "a", loaderCallback());
		TestSupport.waitFor(() -> got.size() == 1);
		// The local file's contents are unchanged, so the first load reused it instead of writing
		// a new file.
		assertEquals("local", new String(Files.readAllBytes(f.toPath())));
		// The file's modification time is moved six days back, which the test expects the loader
		// to treat as expired.
		f.setLastModified(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
		ImageLoader.load(url, "b", loaderCallback());
		TestSupport.waitFor(() -> !f.exists());
		// The sleep and the extra waitFor give any late callback time to arrive before the count
		// is checked; load "b" must add none.
		Thread.sleep(200);
		TestSupport.waitFor(() -> true);
		assertEquals(1, got.size());
	}

	@Test
	public void cacheShowsPlaceholderThenImage() throws Exception {
		String url = url("1001_1.png");
		Drawable placeholder = new ColorDrawable(0);
		ImageCacheUtil<Object> cache = new ImageCacheUtil<Object>(cacheCallback());
		// On a miss, the placeholder object itself is returned and the load runs in the
		// background.
		assertSame(placeholder, cache.getDrawable(url, placeholder));
		TestSupport.waitFor(() -> got.size() == 1);
		Drawable image = (Drawable) got.get(0);
		// The next call returns the same drawable instance that the callback received.
		assertSame(image, cache.getDrawable(url, placeholder));
		cache.release();
		// release is expected to recycle the cached bitmap.
		assertTrue(((BitmapDrawable) image).getBitmap().isRecycled());
	}

	/** Live workers of thread pools made with the default thread factory. */
	private static int poolWorkers() {
		int n = 0;
		for (Thread t : Thread.getAllStackTraces().keySet())
			if (t.getName().startsWith("pool-") && t.isAlive())
				n++;
		return n;
	}

	@Test
	public void staticLoadsPutToCacheAndFailure() throws Exception {
		// Baseline count, so workers from other tests are not counted.
		final int workers = poolWorkers();
		String url = url("gone.png");
		File upload = new File(DIR, "upload-" + System.nanoTime());
		Files.copy(new File("src/main/res/drawable/logo.png").toPath(), upload.toPath());
		// putToCache takes over the upload file: the source is gone afterwards, and load then
		// calls back before it returns.
		ImageCacheUtil.putToCache(url, upload);
		assertFalse(upload.exists());
		ImageCacheUtil.load(url, cacheCallback());
		assertEquals(1, got.size());

		// Arguments after the callback reach TagCallBack as its tags.
		ImageCacheUtil.load(url("1003_1.png"), new ImageCacheUtil.TagCallBack<String>() {
			@Override
			public void success(String url, SoftReference<Drawable> srDrawable, String... tags) {
				got.add(tags[0] + srDrawable.get());
			}
		}, "avatar");
		TestSupport.waitFor(() -> got.size() == 2);
		assertTrue(got.get(1).toString().startsWith("avatar"));
		TestSupport.waitFor(() -> poolWorkers() <= workers); // the one-off loads leave no worker behind

		ImageCacheUtil<Object> cache = new ImageCacheUtil<Object>(cacheCallback());
		// A URL that cannot be loaded, with a null placeholder, ends in the failure callback.
		cache.getDrawable(url("none.png"), null);
		TestSupport.waitFor(() -> got.size() == 3);
		assertEquals("failure", got.get(2));
		// The drawable delivered from the put-to-cache file was non-null.
		assertNotNull(got.get(0));
	}
}
