/*
 * Posts a status-bar notification for an incoming chat message, unless an earlier receiver of the
 * ordered broadcast has flagged it as already shown in chat, and acts on control markers carried
 * in the message text. onReceive sets a flag in the result extras, and showNotification then
 * builds the tap target, runs the marker handling and posts the notification. The marker handlers
 * pull a prof_id number out of the content. The add-cart and accept-wink handlers fetch member
 * info in an AsyncTask and finish on the main thread, while kick-cart works only on the local
 * contact store. Every branch that updates contacts ends by broadcasting ACTION_UPDATE_UI with an
 * int action code.
 */
package com.mivovia.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.mivovia.R;
import com.mivovia.activity.ChatActivity;
import com.mivovia.activity.MemberListActivity;
import com.mivovia.activity.WinkViewForFemaleActivity;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.domain.Profile;
import com.mivovia.dto.NotificationConfig;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.ContactDao;
import com.mivovia.factory.ProfileDao;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.service.TaonanAction;
import com.mivovia.system.Config;
import com.mivovia.utils.StringUtil;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StatusBarReceviedMessage extends BroadcastReceiver {
	/**
	 * Each pattern captures the digits between "prof_id=" and the next "&"; for content
	 * "x=1&prof_id=1234&y=2", group 1 is "1234", while a prof_id at the very end of the content
	 * with no "&" after it does not match.
	 */
	private static final Pattern add_cart_pattern = Pattern.compile("prof_id=(\\d+)&");
	private static final Pattern kick_cart_pattern = Pattern.compile("prof_id=(\\d+)&");
	private static final Pattern accept_wink_pattern = Pattern.compile("prof_id=(\\d+)&");	

	@Override
	public void onReceive(Context context, Intent intent) {
		// Passing true creates the result extras if none exist; the flag set here is visible to
		// receivers that run after this one, and "chatrecevied" can only be seen if an earlier
		// receiver set it.
		Bundle b = getResultExtras(true);
		b.putBoolean("messagestatusbarreceived", true);
		if (!b.getBoolean("chatrecevied", false)) {
			Message m = (Message) intent.getSerializableExtra("message");
			// When "isPlay" is absent it counts as true, so the NotificationConfig.onNfc()
			// defaults apply; only an explicit false leaves defaults at 0.
			boolean isvoice = intent.getBooleanExtra("isPlay", true);
			int defaults = 0;
			if (isvoice) {
				defaults = NotificationConfig.onNfc();
			}
			showNotification(context,defaults, m);
		}
	}

	private void showNotification(Context context, int defaults, Message m) {
		// This contact carries only the sender's id and name plus preType 1, and it is what
		// ChatActivity receives for ordinary messages.
		Contact contac = new Contact();
		contac.setUsrId(m.getSenderId());
		Profile profile = new Profile();
		profile.setNetname(m.getSenderName());
		contac.setProfile(profile);
		contac.setPreType(1);
		Intent itent = generateIntentByMessageType(context, m, contac);

		// The marker handling runs before the notification is posted, and its network work happens
		// on AsyncTasks, so it does not hold up the notification.
		handleLogicByMessage(context, m);

		// Because of FLAG_CANCEL_CURRENT with request code 0, an earlier pending intent is
		// replaced, so tapping opens this message's target and extras rather than older ones.
		PendingIntent pi = PendingIntent.getActivity(context, 0, itent,
				PendingIntent.FLAG_CANCEL_CURRENT);
		StringBuffer sb = new StringBuffer();
		sb.append(m.getSenderName());
		sb.append(context.getString(R.string.dexiaoxi));
		sb.append(m.getContent());
		// The text is the sender name, then the dexiaoxi string, then the content, passed through
		// StringUtil.filter and used as both the ticker and the body.
		String content = StringUtil.filter(sb.toString());
		Notification n = new Notification.Builder(context).setSmallIcon(R.drawable.logo).setTicker(content).setWhen(m.getSysTime())
				.setContentTitle(context.getString(R.string.app_name)).setContentText(content).setContentIntent(pi).build();
		// These fields are assigned after build(), so they overwrite what the builder set;
		// FLAG_AUTO_CANCEL removes the notification once it is tapped.
		n.defaults = defaults;
		n.flags = Notification.FLAG_AUTO_CANCEL;
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		System.out.println("dddddddddd:  mNotificationManager.notify "+n.defaults);
		// Because the id is always R.layout.chat, each new message notification replaces the
		// previous one instead of stacking.
		mNotificationManager.notify(R.layout.chat, n);
	}

	/**
	 * Markers are tested in order and only the first match is handled; a message with none of
	 * these markers causes no extra work.
	 */
	private void handleLogicByMessage(final Context context, Message msg) {
		if(msg.isMark("<!---msg_type=add_cart--->")) {
			handleAddCart(context, msg);
		} else if(msg.isMark("<!---msg_type=kick_cart--->")) {
			handleKickCart(context, msg);
		} else if(msg.isMark("<!---msg_type=accept_wink--->")) {
			handleAcceptWink(context, msg);
		}
	}

	private void handleAcceptWink(final Context context, Message msg) {
		Matcher matcher = accept_wink_pattern.matcher(msg.getContent());
		if(matcher.find()) {
			final Integer uid = Integer.decode(matcher.group(1));
			final Account session = AppFactory.getSession();
			final Contact contact = new Contact(session, uid);
			new AsyncTask<Void, Void, Contact>() {
				protected Contact doInBackground(Void... params) {
					Contact ret = null;
					// Calls setChatList for uid with the value 1 first, and member info, at the
					// big photo size, is fetched only if that call reports success.
					NetResult<Boolean> addWinkResult = NetAccess.setChatList(session.getUsrId(), session.getPassword(), uid, 1);
					boolean networkStatusOK = (addWinkResult != null && addWinkResult.isSuccess());
					if(networkStatusOK) {
						NetResult<ArrayList<Contact>> memberResult = NetAccess.getMemberInfo(session, Config.BIG_PHOTO_WIDTH, Config.BIG_PHOTO_HEIGHT, contact);
						if(memberResult != null && memberResult.isSuccess() && memberResult.getResult() != null) {
							ret = memberResult.getResult().get(0);
						}
					}
					return ret;
				}
				;
				// This runs on the main thread; a null result means one of the network steps
				// failed, so no store update or broadcast happens.
				protected void onPostExecute(Contact result) {
					if(result != null) {
						// mark the stored contact's profile as a chat contact
						Contact dbContact = ContactDao.get().findContactByUsrId(session.getId(), result.getUsrId());
						if(dbContact != null) {
							Profile profile = dbContact.getDbProfile();
							if(profile != null) {
								profile.setChat(1);
								ProfileDao.get().update(profile);
							}
						}
						// Action 3 carries the fetched contact itself, unlike the cart branches,
						// which send action 1 with no contact.
						Intent intent = new Intent(TaonanAction.ACTION_UPDATE_UI);
						intent.putExtra("action", 3);
						intent.putExtra("contact", result);
						context.sendBroadcast(intent);
					}
				};
			}.execute();
		}
	}

	private void handleKickCart(Context context, Message msg) {
		Matcher matcher = kick_cart_pattern.matcher(msg.getContent());
		if(matcher.find()) {
			Integer uid = Integer.decode(matcher.group(1));
			ContactDao dao = ContactDao.get();
			// Kick-cart needs no network: if the uid is not stored for the current session's id,
			// nothing is deleted and no UI broadcast is sent.
			Contact contact = dao.findContactByUsrId(AppFactory.getSession().getId(), uid);
			if(contact != null) {
				notifyUiUpdateAndAddToJabberFriend(context, contact, false);
			}
		}
	}

	private void handleAddCart(final Context context, Message msg) {
		Matcher matcher = add_cart_pattern.matcher(msg.getContent());
		if(matcher.find()) {
			final Integer uid = Integer.decode(matcher.group(1));
			final Account session = AppFactory.getSession();
			final Contact contact = new Contact(session, uid);
			new AsyncTask<Void, Void, Contact>() {
				protected Contact doInBackground(Void... params) {
					Contact ret = null;
					// Unlike accept-wink, this makes no setChatList call and requests the item
					// photo size.
					NetResult<ArrayList<Contact>> result = NetAccess.getMemberInfo(session, Config.ITEM_PHOTO_WIDTH, Config.ITEM_PHOTO_HEIGHT, contact);
					if(result != null && result.isSuccess() && result.getResult() != null) {
						ret = result.getResult().get(0);
					}
					return ret;
				};
				protected void onPostExecute(Contact result) {
					if(result != null) {
						notifyUiUpdateAndAddToJabberFriend(context, result, true);
					}
				};
			}.execute();
		}
	}

	/**
	 * With addToJabber true the contact is saved for the current session; with false its profile
	 * is deleted and then the contact itself. Either way, action 1 is broadcast afterwards.
	 */
	private void notifyUiUpdateAndAddToJabberFriend(Context context, Contact contact, boolean addToJabber) {
		if(addToJabber) {
			ContactDao.get().saveTaonanContact(AppFactory.getSession(), contact);
		} else {
			ContactDao.get().delete(contact.getProfile());
			ContactDao.get().delete(contact);
		}
		Intent intent = new Intent(TaonanAction.ACTION_UPDATE_UI);
		intent.putExtra("action", 1);
		context.sendBroadcast(intent);
	}

	/**
	 * A view_profile marker opens MemberListActivity with type 1 and a send_wink marker opens
	 * WinkViewForFemaleActivity; anything else opens ChatActivity with the contact. Only that last
	 * intent gets FLAG_ACTIVITY_NEW_TASK.
	 */
	private Intent generateIntentByMessageType(Context context, Message m,
			Contact contac) {
		Intent itent = null;
		if (m.isMark("<!---msg_type=view_profile--->")) {
			itent = new Intent(context, MemberListActivity.class);
			itent.putExtra("type", 1);
		} else if (m.isMark("<!---msg_type=send_wink--->")) {
			itent = new Intent(context, WinkViewForFemaleActivity.class);
		} else {
			itent = new Intent(context, ChatActivity.class);
			Bundle bund = new Bundle();
			bund.putSerializable("contact", contac);
			itent.putExtras(bund);
			itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		return itent;
	}

}
