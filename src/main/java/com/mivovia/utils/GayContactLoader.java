/*
 * Loads Contact records by user id through three layers: a static in-memory cache, the local
 * ContactDao store, and a remote search through NetAccess. load answers from the cache at once
 * when it can. Otherwise a low-priority thread tries the store and then the network, saves a
 * remote hit to the store, and puts the result in the cache. It then wakes a Handler, which reads
 * the cache again and calls the CallBack. The cache is shared by every instance and guarded by
 * locking on CACHE.
 */
package com.mivovia.utils;

import android.os.Handler;
import android.os.Message;

import com.mivovia.domain.Contact;
import com.mivovia.dto.SearchCondition;
import com.mivovia.factory.ContactDao;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.dalranix.core.utils.TagsRunnable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class GayContactLoader<T> {
	private static final int MAX_CACHE_SIZE = 300;
	/**
	 * Keyed by user id. Each entry counts its reads so that putToCache can evict the least-read
	 * ones.
	 */
	private static final HashMap<Integer, CacheContact> CACHE = new HashMap<Integer, CacheContact>();
	private final CallBack<T> callBack;
	private T tag;

	public GayContactLoader(CallBack<T> callBack) {
		this.callBack = callBack;
	}

	public GayContactLoader(CallBack<T> callBack, T tag) {
		this.callBack = callBack;
		this.tag = tag;
	}

	/**
	 * Returns the cached contact, or null while a background lookup starts; on that path the
	 * answer arrives only through the callback. On a cache hit this instance method does not call
	 * onLoad, but the static load does. The Handler is made here, so the calling thread needs a
	 * Looper, and the callbacks run on that thread.
	 */
	public Contact load(final Integer usrId) {
		Contact item = readFromCache(usrId);
		if (item == null) {
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					// The worker sends only a code, so the handler re-reads the cache by id to
					// find the contact that the worker stored.
					Contact item = readFromCache(usrId);
					if (item != null) {
						callBack.onLoad(item, tag);
					} else {
						callBack.onFailure();
						// Both failure overloads are called, so a subclass may override either
						// one.
						callBack.onFailure(tag);
					}
				}
			};

			TagsRunnable tagRunnable = new TagsRunnable() {
				@Override
				public void run() {
					// The tags carry the id and the handler into the runnable.
					Integer usrId = (Integer) getTag();
					Handler handler = (Handler) getTag1();
					Contact item = ContactDao.get().findContactByUsrId(usrId);
					if (item != null) {
						if (putToCache(item)) {
							handler.sendEmptyMessage(0);
						} else {
							handler.sendEmptyMessage(4);
						}
					} else {
						item = remoteReadContact(usrId);

						if (item != null) {
							try {
								ContactDao.get().save(item);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// putToCache refuses a contact whose id is zero or less, so such a
							// contact is reported as a failure even though it was fetched and
							// saved.
							if (putToCache(item)) {
								handler.sendEmptyMessage(0);
							} else {
								handler.sendEmptyMessage(4);
							}
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				}
			};
			tagRunnable.setTag(usrId);
			tagRunnable.setTag1(handler);
			Thread thread = new Thread(tagRunnable);
			thread.setPriority(Thread.MIN_PRIORITY);
			thread.start();
		}
		return item;
	}

	public static Contact remoteReadContact(Integer usrId) {
		SearchCondition searchCondition = new SearchCondition();
		searchCondition.setUid(usrId);
		NetResult<ArrayList<Contact>> result = NetAccess.search(
				null, 100, 100, 1, 1, searchCondition);
		if (result != null && result.isSuccess() && result.getResult() != null
				&& result.getResult().size() > 0) {
			return result.getResult().get(0);
		}
		return null;
	}

	public abstract static class CallBack<T> {
		public void onFailure() {
		}

		public void onFailure(T tag) {
		}

		public abstract void onLoad(Contact item, T tag);
	}

	/**
	 * Calls onLoad at once on a cache hit; on a miss the callback comes later from the handler.
	 */
	public static <T> Contact load(Integer usrId, CallBack<T> callBack, T tag) {
		Contact item = new GayContactLoader<T>(callBack, tag).load(usrId);
		if (item != null) {
			callBack.onLoad(item, tag);
		}
		return item;
	}

	public static void updateCache(Contact item) {
		synchronized (CACHE) {
			putToCache(item);
		}
	}

	private static Contact readFromCache(Integer usrId) {
		synchronized (CACHE) {
			CacheContact cacheContact = CACHE.get(usrId);
			Contact item = null;
			if (cacheContact != null) {
				item = cacheContact.get();
			}
			return item;
		}
	}

	private static boolean putToCache(Contact item) {
		synchronized (CACHE) {
			boolean success = false;
			// 保存缓存时剔除最小命中的10个
			if (item != null && item.getUsrId() > 0) {
				// Eviction runs only when the map already holds more than 300 entries, that is 301
				// or more before this insert. It sorts entries by ascending useCount and removes
				// the first ten.
				if (CACHE.size() > MAX_CACHE_SIZE) {
					ArrayList<CacheContact> cps = new ArrayList<CacheContact>();
					for (CacheContact cp : CACHE.values()) {
						cps.add(cp);
					}
					Collections.sort(cps, new Comparator<CacheContact>() {
						@Override
						public int compare(CacheContact cp1, CacheContact cp2) {
							return cp1.useCount > cp2.useCount ? 1
									: (cp1.useCount == cp2.useCount ? 0 : -1);
						}
					});
					for (int i = 0; i < 10; i++) {
						CACHE.remove(cps.get(i).get().getUsrId());
					}
				}

				// Putting an id that is already cached replaces its entry, so that id's use count
				// restarts at zero.
				CACHE.put(item.getUsrId(), new CacheContact(item));
				success = true;
			}
			return success;
		}
	}

	public static Contact loadFromCache(int usrId) {
		return readFromCache(usrId);
	}

	public static class CacheContact {
		private int useCount = 0;
		private long addTime = 0;
		private long lastTime = 0;
		private Contact cache;

		public CacheContact(Contact cache) {
			this.cache = cache;
			this.addTime = System.currentTimeMillis();
			this.lastTime = this.addTime;
		}

		/**
		 * Every read, including the one in readFromCache, raises useCount and refreshes lastTime.
		 */
		public Contact get() {
			useCount++;
			lastTime = System.currentTimeMillis();
			return cache;
		}
	}
}
