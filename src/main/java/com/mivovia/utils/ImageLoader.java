/*
 * Fetches an image URL to a file in a fixed directory on external storage and tells every waiting
 * Callback the file's path. load groups requests by a file name made from the md5 of the URL. The
 * first request starts an ExeThread and later ones join its pending set, so a URL is fetched once
 * at a time. The thread uses a local file younger than five days or downloads a fresh one. onLoad
 * then takes the set out of pendingParams and posts a message to each Callback's Handler; on
 * failure the set is dropped and no Callback is called.
 */
package com.mivovia.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalranix.core.utils.AndroidFileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;

public abstract class ImageLoader {

	private static String IMAGE_SAVE_PATH = "/sdcard/.tnjt/.IMAGE_LOADER/";
	/**
	 * Five days is 432,000,000 ms, small enough for int arithmetic.
	 */
	private static int EXPIRED_TIME = 1000*60*60*24*5;// 5天过期
	
	static{
		File file = new File(IMAGE_SAVE_PATH);
		if(!file.exists()){
			file.mkdirs();
		}
	}

	private static final Hashtable<String, HashSet<Param>> pendingParams;
	static {
		pendingParams = new Hashtable<String, HashSet<Param>>();
	}

	public static void load(String url, Object data, Callback callback) {
		if (url != null) {
			synchronized (pendingParams) {
				String filepath = getFilePath(url);
				// The part after the last slash is the md5 string, which serves as the key.
				String md5Value = filepath.substring(filepath
						.lastIndexOf('/') + 1);
				if (pendingParams.get(md5Value) != null) {
					HashSet<Param> params = pendingParams.get(md5Value);
					if (params != null) {
						params.add(new Param(data, callback));
					}
				} else {
					HashSet<Param> params = new HashSet<Param>();
					params.add(new Param(data, callback));
					pendingParams.put(md5Value, params);

					// The thread takes this same lock only in onLoad or after a failure, so
					// requests that arrive before then join this set.
					new ExeThread(filepath, url, md5Value).start();
				}
			}

		}
	}

	private static String getFilePath(String url) {
		return IMAGE_SAVE_PATH + md5(url);
	}

	private static String md5(String src) {
		String hash = null;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(src.getBytes());
			byte[] bits = md.digest();
			int i;
			StringBuffer buf = new StringBuffer();
			// Each byte becomes two hex digits. A signed byte -1 is shifted to 255 and written
			// "ff", and 10 gets a leading zero as "0a", so the result has 32 characters.
			for (byte abit : bits) {
				i = abit;
				if (i < 0) {
					i += 256;
				}
				if (i < 16) {
					buf.append("0");
				}
				buf.append(Integer.toHexString(i));
			}
			hash = buf.toString();
		} catch (NoSuchAlgorithmException e) {
		}
		return hash;
	}

	private static class ExeThread extends Thread {
		private String filepath;
		private String url;
		private String md5Value;

		ExeThread(String filepath, String url, String md5Value) {
			this.filepath = filepath;
			this.url = url;
			this.md5Value = md5Value;
		}

		public void run() {
			String result = checkFromLocal(filepath);
			if (result != null) {
				onLoad(result);
			} else {
				result = download(filepath, url);
				if (result != null) {
					onLoad(result);
				}
			}
			// onLoad removes the key itself, in the same lock as it reads the callbacks.
			if (result == null) {
				synchronized (pendingParams) {
					pendingParams.remove(md5Value);
				}
			}
		}

		private String download(String filepath, String url) {
			try {
				InputStream in = new URL(url).openStream();
				// Writes straight to the final path.
				if (AndroidFileUtils.copyToFile(in, new File(filepath)))
					return filepath;
			} catch (IOException e) {

			}
			return null;
		}

		private void onLoad(String filepath) {
			synchronized (pendingParams) {
				// A request that arrives after this removal starts a new thread, which finds the
				// fresh file locally.
				HashSet<Param> params = pendingParams.remove(md5Value);
				if (params != null) {
					Param param;
					Handler handler;
					Message msg;
					for (Iterator<Param> iterator = params.iterator(); iterator
							.hasNext();) {
						param = iterator.next();
						handler = param.callback.getHandler();
						msg = handler.obtainMessage(
								Callback.IMAGE_LOADER_CALLBACK, param.data);
						Bundle bundle = new Bundle();
						bundle.putString(Callback.FILE_NAME, filepath);
						msg.setData(bundle);
						handler.sendMessage(msg);
					}
				}

			}

		}

		private String checkFromLocal(String filepath) {
			File file = new File(filepath);
			if (!file.exists()) {
				return null;
			} else {
				long lastModify = file.lastModified();
				// An expired file is deleted so that the download in run replaces it.
				if (System.currentTimeMillis() - lastModify > EXPIRED_TIME) {
					file.delete();
					return null;
				}
			}
			return filepath;
		}
	}

	/**
	 * Param does not override equals or hashCode, so the HashSet keeps every Param by identity,
	 * even two with the same data and callback.
	 */
	private static class Param {
		Object data;
		Callback callback;

		private Param(Object data, Callback callback) {
			this.data = data;
			this.callback = callback;
		}
	}

	public abstract static class Callback {
		public static final String FILE_NAME = "filename";
		public static final int IMAGE_LOADER_CALLBACK = 49804;
		private Handler uiHandler;

		public Callback() {
			// Created in the constructor, so a Callback must be built on a thread with a Looper,
			// and onLoad runs on that thread.
			uiHandler = new Handler() {
				public void handleMessage(Message msg) {
					Object data = msg.obj;
					String filepath = msg.getData().getString(ImageLoader.Callback.FILE_NAME);
					onLoad(filepath, data);
				}
			};
		}

		public Handler getHandler() {
			return uiHandler;
		}

		public abstract void onLoad(String filepath, Object data);
	}
}
