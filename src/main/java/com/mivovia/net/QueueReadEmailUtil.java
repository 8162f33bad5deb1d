/*
 * Runs mail fetches one at a time on a single background thread, so overlapping pushes are handled
 * in order. Each run uses the session current at that moment, drops mail from ids on either stored
 * blacklist, and saves the rest through MessageDao before broadcasting it.
 */
package com.mivovia.net;

import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mivovia.domain.Message;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.MessageDao;
import com.mivovia.service.TaonanAction;
import com.mivovia.ui.ActivityGlobal;

/** On a send_email push: fetches the waiting mail, stores it and broadcasts RECEIVED_MESSAGE for each not blocked. */
public class QueueReadEmailUtil {

	private static final ExecutorService queue = Executors.newSingleThreadExecutor();

	/**
	 * Each call queues one full fetch.
	 */
	public static void putCommand(Message command) {
		queue.execute(new Runnable() {
			public void run() {
				NetResult<ArrayList<Message>> result = NetAccess.getEmails(AppFactory.getSession());
				if (!result.isSuccess())
					return;
				Context context = ActivityGlobal.getContext();
				SharedPreferences sp = AppFactory.getTNSharedPreferences();
				// Both lists are comma-separated ids; the added commas make contains match whole
				// ids. E.g. lists "12,5" and "" give ",12,5,", which matches sender 5 through
				// ",5," but not sender 2.
				String black = "," + sp.getString("tainyourblacklist", "") + "," + sp.getString("youintablacklist", "");
				for (Message message : result.getResult()) {
					if (black.contains("," + message.getSenderId() + ","))
						continue;
					MessageDao.get().save(message);
					Intent intent = new Intent(TaonanAction.ACTION_RECEIVED_MESSAGE);
					intent.putExtra("message", message);
					intent.setPackage(context.getPackageName());
					// Ordered broadcast, limited to receivers in this app's package.
					context.sendOrderedBroadcast(intent, null);
				}
			}
		});
	}

	public static String getReciverName() {
		// Reads the net name stored by AppFactory.saveSession, or an empty string.
		return AppFactory.getTNSharedPreferences().getString("netname", "");
	}
}
