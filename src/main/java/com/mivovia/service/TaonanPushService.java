/*
 * Android background service that keeps an XMPP session for the stored account and turns its
 * traffic into local broadcasts. onCreate registers three receivers and, if the session account is
 * not new, sends an ordered login broadcast that its own login receiver handles on a worker
 * thread. The listener drops messages from the user or from blocked senders, sends blacklist
 * system messages to parsers, queues send_email commands and saves and rebroadcasts other system
 * messages. Presences update the contact's stored state and may add an online/offline system
 * message, and errors become ordered ACTION_APPLICATION_ERROR broadcasts. onDestroy logs out, and
 * boolean flags keep each receiver from being registered or unregistered twice.
 */
package com.mivovia.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.domain.Message;
import com.mivovia.dto.NotificationConfig;
import com.mivovia.dto.Presence;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.factory.MessageDao;
import com.mivovia.net.NetAccessImpl;
import com.mivovia.net.NetResult;
import com.mivovia.net.QueueReadEmailUtil;
import com.mivovia.net.QueueSendEmailUtil;
import com.mivovia.system.Config;
import com.mivovia.utils.RecordLocationUtil;
import com.mivovia.utils.TagRunnable;
import com.mivovia.utils.TaonanUtil;
import com.mivovia.xmpp.TnXmppException;
import com.mivovia.xmpp.XMPPAccessImpl;
import com.mivovia.xmpp.XmppListener;
import com.dalranix.core.utils.LogUtils;

public class TaonanPushService extends Service {

	/**
	 * Set in onCreate and used by the receivers and listener; onDestroy logs it out.
	 */
	private XMPPAccessImpl xmppAccess;

	private boolean registerNetworkChangeReceiver = false;
	/**
	 * Lowercases the network extra info so the "cmwap" check ignores case, then passes the
	 * NetworkInfo on to the XMPP layer.
	 */
	private BroadcastReceiver networkChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			String extraInfo = info.getExtraInfo();
			if (extraInfo != null) {
				extraInfo = extraInfo.toLowerCase();
			}
			NetAccessImpl.isCmwap = "cmwap".equals(extraInfo);
			xmppAccess.onReceive(info);
		}
	};

	private boolean registerLoginToXmppReceiver = false;
	/**
	 * Receivers run on the main thread, so the login runs on a new thread; a TnXmppException is
	 * passed to xmppListener.error and becomes an error broadcast.
	 */
	private BroadcastReceiver loginToXmppReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			Log.i("TaonanService.loginToXmppReceiver.onReceive", "login jabber server");
			new Thread(new Runnable() {
				public void run() {
					try {
						loginJabberServer();
					} catch (TnXmppException e) {
						xmppListener.error(e.getCode());
					}
				}
			}).start();
		}
	};

	private XmppListener xmppListener = new XmppListener() {

		@Override
		public void receive(com.mivovia.domain.Message message) {
			// Own echoes and blocked senders are dropped first; a message that is not a system
			// message matches no branch below and is ignored.
			if (message.getSenderId().equals(AppFactory.getSession().getUsrId()) || inBlockList(message.getSenderId())) {
				return;
			}
			// The blacklist markers are tested before the generic system case because these
			// messages are also system messages.
			if (message.isSystemMessage() && message.isMark("<!---msg_type=add_black--->")) {
					
				handleAddToBlackListMessage(message);

			} else if (message.isSystemMessage() && message.isMark("<!---msg_type=delete_black--->")) {
				
				handleDeleteFromBlackListMessage(message);
				
			} else if (message.isSystemMessage()) {
				if (message.isMark("<!---msg_type=send_email--->")) {
					dealPushCommandMessage(message);
				} else {
					dealSystemMessage(message);
				}
			}

		}

		@Override
		public void receive(Presence presence) {
			// A presence from a blocked user is neither stored nor broadcast; one with a userId of
			// zero or less skips storage but is still broadcast.
			int userId = presence.getFrom();
			if(!inBlockList(userId)){
				SharedPreferences sharedData = AppFactory.getTNSharedPreferences();
				int accountId = sharedData.getInt("id", 0);
				String accountName = sharedData.getString("netname", "");
				if(userId > 0){
					int line = ContactDao.get().saveOrUpdateContactPresence(accountId, userId, presence);
					// A notice is added only when the save reports at least one changed row and
					// online/offline notices are enabled.
					if(line > 0 && NotificationConfig.isUoolNotify()){
						userOnlineOrOfflineNotification(presence, accountId, accountName, userId);
					}
				}
				Intent intent = new Intent(TaonanAction.ACTION_RECEIVED_PRESENCE);
				intent.putExtra("presence", presence);
				sendBroadcast(intent);
			}
		}
		

		@Override
		public void error(final int errCode) {
			
			// Sent as an ordered broadcast; an error code with no mapped text falls back to the
			// generic unknown-error string.
			Intent intent = new Intent(TaonanAction.ACTION_APPLICATION_ERROR);
			String errMsg = NetResult.getErrString(TaonanPushService.this, errCode);
			if(errMsg == null)
				errMsg = getString(R.string.unknow_error);
			intent.putExtra("errMsg", errMsg);
			intent.putExtra("errCode",errCode);
			sendOrderedBroadcast(intent, null);
		}

	};

	/**
	 * Set after the first login that does not throw; it limits location recording to that first
	 * login and makes the send receiver call reLogin instead of a full login.
	 */
	private boolean loginJabberBefore = false;

	private static final int LOGIN_XMPP_ERROR = 2001;

	/**
	 * Created on the main thread with that thread's looper, so a worker thread can use it to show
	 * the toast there.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_XMPP_ERROR:
				Toast.makeText(TaonanPushService.this, R.string.you_account_not_exist, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	/**
	 * Receivers are registered before the login broadcast, so the login receiver is ready when
	 * that broadcast arrives.
	 */
	public void onCreate() {
		super.onCreate();
		XMPPAccessImpl xmppAccess = new XMPPAccessImpl(xmppListener,null);
		registerAndCancelNetworkChangeReceiver(true);
		registerAndCancelLoginToXmppReceiver(true);
		registerAndCancelSendMessageReceiver(true);
		this.xmppAccess = xmppAccess;
		Account user = AppFactory.getSession();
		if (!user.isNew()) {
			sendOrderedBroadcast(new Intent(TaonanAction.ACTION_LOGIN_XMPP), null);
		}
	}

	/**
	 * Registering twice or unregistering an absent receiver is skipped through the flag, so
	 * onCreate and onDestroy can call this without checks.
	 */
	private void registerAndCancelNetworkChangeReceiver(boolean isReg) {
		if (isReg) {
			if (!registerNetworkChangeReceiver) {
				registerReceiver(networkChangeReceiver, TaonanAction.CONNECT_CHANGE_FILTER);
				registerNetworkChangeReceiver = true;
			}
		} else {
			if (registerNetworkChangeReceiver) {
				unregisterReceiver(networkChangeReceiver);
				registerNetworkChangeReceiver = false;
			}
		}
	}

	private void registerAndCancelLoginToXmppReceiver(boolean isReg) {
		if (isReg) {
			if (!registerLoginToXmppReceiver) {
				registerReceiver(loginToXmppReceiver, TaonanAction.LOGIN_XMPP_FILTER);
				registerLoginToXmppReceiver = true;
			}
		} else {
			if (registerLoginToXmppReceiver) {
				unregisterReceiver(loginToXmppReceiver);
				registerLoginToXmppReceiver = false;
			}
		}
	}

	private void userOnlineOrOfflineNotification(Presence presence, Integer accountId, String accountName, Integer userId) {
		// type 1 = online, 2 = offline
		if (presence.getType() == 1 || presence.getType() == 2) {
			String userName = ContactDao.get().findNetNameByUsrId(userId);
			if(userName != null && userName.trim().length() != 0){
				// Builds a local message from the system account, for example content "Alice" plus
				// the localized online suffix; nothing is created when the contact has no
				// non-blank stored name.
				Message message = new Message();
				message.setSenderId(Config.JABBER_SYSTEM_ACCOUNT);
				message.setSenderName(getString(R.string.system));
				message.setReceiverName(accountName);
				message.setReceiverId(accountId);
				message.setSysTime(System.currentTimeMillis());
				message.setState(2);
				String suffix;
				if(presence.getType() == 1){
					suffix = getString(R.string.user_online);
				}else{
					suffix = getString(R.string.user_offline);
				}
				message.setContent(userName + suffix);
				MessageDao.get().save(message);
				Intent intent = new Intent(TaonanAction.ACTION_RECEIVED_MESSAGE);
				intent.putExtra("message", message);
				sendOrderedBroadcast(intent, null);
			}
		}
	}

	/**
	 * send_email commands go to the read queue and are neither saved nor broadcast here.
	 */
	private void dealPushCommandMessage(Message command) {
		QueueReadEmailUtil.putCommand(command);
	}

	/**
	 * The receiver name comes from the read queue and the sender is shown as the localized system
	 * name; the message is saved before the ordered broadcast.
	 */
	private void dealSystemMessage(Message message) {
		message.setReceiverName(QueueReadEmailUtil.getReciverName());
		String senderName = this.getApplicationContext().getString(R.string.system);
		message.setSenderName(senderName);
		MessageDao.get().save(message);
		Intent intent = new Intent(TaonanAction.ACTION_RECEIVED_MESSAGE);
		intent.putExtra("message", message);
		sendOrderedBroadcast(intent, null);

	}

	/**
	 * Returns null, so the service can be started but not bound.
	 */
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * synchronized because the login receiver and the send receiver both start threads that may
	 * call this at the same time. Missing credentials post the toast and return false instead of
	 * throwing; an exception from login skips the flag and location step.
	 */
	private synchronized boolean loginJabberServer() throws TnXmppException{
		boolean res = true;
		SharedPreferences sharedData = AppFactory.getTNSharedPreferences();
		int userId = sharedData.getInt("userid", 0);
		String password = sharedData.getString("password", "");
		if (userId > 0 && password.length() > 0) {
			xmppAccess.login(String.valueOf(userId), password);
			if (!loginJabberBefore) {
				Location location = RecordLocationUtil.getLastKnownLocation(this);
				if (location != null) {
					RecordLocationUtil.record(AppFactory.getSession(), location);
				}
			}
			loginJabberBefore = true;
		} else {
			if (handler != null)
				handler.sendEmptyMessage(LOGIN_XMPP_ERROR);
			res = false;
		}
		return res;
	}



	/**
	 * Logs out before the receivers are unregistered.
	 */
	public void onDestroy() {
		super.onDestroy();
		xmppAccess.logout();
		registerAndCancelNetworkChangeReceiver(false);
		registerAndCancelLoginToXmppReceiver(false);
		registerAndCancelSendMessageReceiver(false);

	}
	
	// Content ends with "..._<targetUserId>_<actUserId>--->"
	private void handleDeleteFromBlackListMessage(
			com.mivovia.domain.Message message) {
		// Example: content ending "_12_34--->" gives actUserId 34 from the text after the last
		// "_"; cutting at that "_" leaves "..._12", so targetUserId is 12. If the user is 34, 12
		// leaves the user's own list; otherwise 34 leaves the blocked list. Any parse failure is
		// swallowed and the message ignored.
		try {
			String s = message.getContent();
			int start = s.lastIndexOf("_") + 1;
			int end = s.lastIndexOf("--->");
			int actUserId = Integer.parseInt(s.substring(start, end));
			s = s.substring(0, start -1);
			int targetUserId = Integer.parseInt(s.substring(s.lastIndexOf("_")+1));
			int sesionId = AppFactory.getSession().getUsrId();
			if(sesionId == actUserId){
				TaonanUtil.removeUidToBlackList(targetUserId);
			}else{
				TaonanUtil.removeUidFromBlockedList(actUserId);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Parses actUserId and targetUserId exactly as the delete handler does; the user as actor adds
	 * the target to their list, otherwise the actor is added to the blocked list.
	 */
	private void handleAddToBlackListMessage( com.mivovia.domain.Message message) {
		try {
			String s = message.getContent();
			int start = s.lastIndexOf("_") + 1;
			int end = s.lastIndexOf("--->");
			int actUserId = Integer.parseInt(s.substring(start, end));
			s = s.substring(0, start -1);
			int targetUserId = Integer.parseInt(s.substring(s.lastIndexOf("_")+1));
			int sesionId = AppFactory.getSession().getUsrId();
			if(sesionId == actUserId){
				TaonanUtil.addUidToBlackList(targetUserId);
			}else{
				TaonanUtil.addUidToBlockedList(actUserId);
			}
		} catch (Exception e) {
		}
	}


	

	/**
	 * Both preference lists are comma-separated; the added leading comma lets the first entry
	 * match ",id,". For example "5,12," becomes ",5,12," and contains ",12," but not ",1,". An
	 * entry matches only when a comma follows it, and a sender in either list counts as blocked.
	 */
	private boolean inBlockList(Integer senderId) {
		boolean result = true;
		SharedPreferences sp = AppFactory.getTNSharedPreferences();
		String taInYour = sp.getString("tainyourblacklist", null);
		String contactId = new StringBuffer().append(',').append(senderId).append(',').toString();
		if (taInYour == null || !("," + taInYour).contains(contactId)) {
			String youInTa = sp.getString("youintablacklist", null);
			if (youInTa == null || !("," + youInTa).contains(contactId)) {
				result = false;
			}
		}
		return result;
	}

	private boolean registerSendMessageReceiver = false;
	
	/**
	 * Takes the serialized message from the intent and handles it on a new thread, since queueing
	 * and login must not run on the main thread.
	 */
	private BroadcastReceiver sendMessageReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			LogUtils.log("sendEmailReceiver onReceive...");
			Message msg = (Message) intent.getSerializableExtra("message");
			TagRunnable<Message> msgTagRunnable = new TagRunnable<Message>(){
				@Override
				public void run(){
					Message message = getTag();
						try {
							LogUtils.log("add sendEmail to queue..." + intent.getAction());
							QueueSendEmailUtil.sendEmail(message);
							// After queueing, the XMPP link is refreshed: reLogin if a login has
							// succeeded before, otherwise a full login.
							if (loginJabberBefore) {
								xmppAccess.reLogin();
							} else {
								loginJabberServer();
							}
						} catch (TnXmppException e) {
							Intent i = new Intent(TaonanAction.ACTION_APPLICATION_ERROR);
							String errMsg = NetResult.getErrString(TaonanPushService.this, e.getCode());
							// Unlike the listener's error path, an unmapped code falls back to the
							// exception's own message.
							if(errMsg == null)
								errMsg = e.getMessage();
							i.putExtra("errMsg", errMsg);
							i.putExtra("errCode",e.getCode());
							sendOrderedBroadcast(i, null);
						}
				}
				
			};
			msgTagRunnable.setTag(msg);
			new Thread(msgTagRunnable).start();
		}
	};
	
	private void registerAndCancelSendMessageReceiver(boolean isReg) {
		if (isReg) {
			if (!registerSendMessageReceiver) {
				// Registered with a permission, so Android delivers only broadcasts from senders
				// that hold TaonanAction.PERMISSION_BROADCAST.
				registerReceiver(sendMessageReceiver, TaonanAction.SEND_MESSAGE_FILTER, TaonanAction.PERMISSION_BROADCAST, null);
				registerSendMessageReceiver = true;
			}
		} else {
			if (registerSendMessageReceiver) {
				unregisterReceiver(sendMessageReceiver);
				registerSendMessageReceiver = false;
			}
		}
	}

}
