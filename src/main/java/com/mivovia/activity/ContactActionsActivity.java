/*
 * Shows the actions available for one contact, which arrives as the serializable "contact" intent
 * extra. onCreate loads the invite rule from shared preferences and closes the screen if there is
 * none. Otherwise it enables or disables the message, call, invite and chat rows from the
 * contact's mobile number and membership, and tags each of those rows with a Boolean that
 * onItemClick checks. The invite row fetches an invite code in the background, records it against
 * the mobile number and opens the SMS composer with the invite text. A delivery receiver reports
 * each delivered message to the server, and showInvitedTotal shows cached invite counts or
 * refreshes them once they are a day old.
 */
package com.mivovia.activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Profile;
import com.mivovia.dto.InviteRule;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.net.NetResult;
import com.mivovia.service.TaonanAction;
import com.mivovia.ui.TopBarView;
import com.mivovia.utils.ImageCacheUtil;
import com.mivovia.utils.StringUtil;
import com.mivovia.utils.TaonanUtil;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class ContactActionsActivity extends TnActivity {
	public static final int INVATE_TO_ADD  = 0;
	public static final int CHAT  = 1;
	/**
	 * Sent back to the caller as the "action" extra when the move-to-group row is clicked.
	 */
	public static final int MOVE_TO_GROUP  = 2;
	private Contact contact;
	private Profile profile;
	/**
	 * The registration flags exist because onCreate can finish before registering either receiver,
	 * and onDestroy must then skip unregistering.
	 */
	private boolean messageSentReceiverRegister  = false;
	private BroadcastReceiver messageSentReceiver  = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

		}
	};
	private boolean messageDeliveryReceiverRegister  = false;
	private BroadcastReceiver messageDeliveryReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each delivery broadcast reports one sent message to the server, using the session's
			// user id and password.
			NetAccess.recordSentCount(AppFactory.getSession().getUsrId(), AppFactory.getSession().getPassword() , 1);
		}


	};
	private InviteRule inviteRule;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contact_actions);
		contact = (Contact) getIntent().getSerializableExtra("contact");
		this.profile = contact.getProfile();
		// For a contact with a positive user id the mobile number is blanked, so the number check
		// below sees an empty string instead of the stored number.
		if(contact.getUsrId() != null && contact.getUsrId().intValue()>0){
			profile.setMobile("");
		}
		// Sets the visibility of the top bar's four parts; the listener below handles the left
		// button (close) and the right button (open InviteMoreActivity).
		TopBarView.addTopBarLogic(this, topBarListener, new int[] { View.VISIBLE, View.GONE, View.GONE, View.VISIBLE });
		TopBarView.setRightText(this, getString(R.string.invite_more));
		TopBarView.setCenterText(this, contact.getNetname());
		// On a fresh onCreate this field is still null, so the rule is parsed from the string that
		// the refresh in showInvitedTotal stores under the same preference key.
		if(this.inviteRule  == null){
			String invateReleSrc  = AppFactory.getTNSharedPreferences().getString("promotion_invite_reward_rules", null);
			inviteRule  = InviteRule.toInvateRule(invateReleSrc);
		}

		// Without a rule there is no invite text to show or send, so the screen closes before any
		// receiver is registered or any click listener is attached.
		if(inviteRule == null){
			Toast.makeText(this,getString(R.string.cannot_get_invate_message_content), Toast.LENGTH_LONG).show();
			this.finish();
		}
		else{
			// Message and call rows depend only on the number check; invite and chat are mutually
			// exclusive, depending on whether the contact is already a member.
			if(StringUtil.isCallNumber(profile.getMobile())){
				makeItemEnable(R.id.contact_actions_message_item);
				makeItemEnable(R.id.contact_actions_call_item);
			} else {
				makeItemDisable(R.id.contact_actions_message_item);
				makeItemDisable(R.id.contact_actions_call_item);
			}
			if(contact.isTaonanMember()){
				makeItemDisable(R.id.contact_actions_invate_item);
				makeItemEnable(R.id.contact_actions_chat_item);
			}else{
				makeItemEnable(R.id.contact_actions_invate_item);
				makeItemDisable(R.id.contact_actions_chat_item);
			}
			showInvitedTotal();
			TextView introTextView  = findViewById(R.id.contact_actions_gonggao);
			introTextView.setText(inviteRule.getMsg());

	        // A custom URL takes priority over the profile's head URL, and an image is loaded only
	        // when the chosen value passes the URL check.
	        String custurl  = contact.getCustomurl();
	        if(custurl == null){
	        	custurl  = contact.getProfile().getHeadurl();
	        }
	        if(TaonanUtil.isUrl(custurl)){
				ImageCacheUtil.load(custurl,  new ImageCacheUtil.CallBack(){
					@Override
					public void success(String url, SoftReference<Drawable> srd) {
						ImageView imageView = findViewById(R.id.contact_item_photo);
						// The callback receives a soft reference and sets whatever drawable it
						// still holds on the photo view.
						imageView.setImageDrawable(srd.get());
						imageView.invalidate();
					 }
				 });
	        }
	        registerMessageSentReceiver();
	        registerMessageDeliveryReceiver();
	        setItemClickListeners(this);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterMessageSentReceiver();
		unregisterMessageDeliveryReceiver();
	}

	// Greys out the item's texts and tags it as not clickable.
	private void makeItemDisable(int vid){
		View view  = findViewById(vid);
		// Only RelativeLayout rows are changed; any other view type under this id is left alone
		// and gets no tag.
		if(view instanceof RelativeLayout){
			RelativeLayout itemLayout = (RelativeLayout)view;
	        int count = itemLayout.getChildCount();
	        for (int i = 0; i < count; i++) {
	            View v = itemLayout.getChildAt(i);
	            if(v instanceof TextView){
	            	((TextView)v).setTextColor(Color.GRAY);
	            }
	        }
	        // A false tag makes onItemClick ignore clicks on this row.
	        itemLayout.setTag(false);
		}
	}

	/**
	 * Mirror of makeItemDisable: direct TextView children turn black and the row is tagged true so
	 * clicks go through.
	 */
	private void makeItemEnable(int vid){
		View view  = findViewById(vid);
		if(view instanceof RelativeLayout){
			RelativeLayout itemLayout = (RelativeLayout)view;
	        int count = itemLayout.getChildCount();
	        for (int i = 0; i < count; i++) {
	            View v = itemLayout.getChildAt(i);
	            if(v instanceof TextView){
	            	((TextView)v).setTextColor(Color.BLACK);
	            }
	        }
	        itemLayout.setTag(true);
		}
	}

	private TopBarView.TopBarButtonListener topBarListener  = new TopBarView.TopBarButtonListener(){

		@Override
		public void onTopBarLeftButtonClicked() {
			ContactActionsActivity.this.finish();
		}

		@Override
		public void onTopBarRightButtonClicked() {
			Intent intent  = new Intent();
			intent.setClass(ContactActionsActivity.this, InviteMoreActivity.class);
			startActivity(intent);
		}
	};

	/**
	 * A click is handled when the tag is absent, is not a Boolean, or is true. Rows never passed
	 * to the enable or disable methods, such as move-to-group, therefore always respond. Example:
	 * for a member contact the invite row is tagged false, so clicking it does nothing.
	 */
	private void onItemClick(View view){
		Object tagObject  = view.getTag();
		if(tagObject == null || !(tagObject instanceof Boolean) || (Boolean)tagObject){
			Intent intent  = new Intent();
			switch(view.getId()) {
				case R.id.contact_actions_invate_item:
					onInviteItemClicked();
					break;
	            case R.id.contact_actions_chat_item:
	            	intent.setClass(this, ChatActivity.class);
	            	Bundle bundle  = new Bundle();
	            	bundle.putSerializable("contact", contact);
	            	intent.putExtras(bundle);
					startActivity(intent);
					break;
	            // Returns the contact and the MOVE_TO_GROUP action to the calling activity as an
	            // OK result, then closes.
	            case R.id.contact_actions_move_to_group:
					intent.putExtra("contact", contact);
					intent.putExtra("action", MOVE_TO_GROUP);
					setResult(RESULT_OK, intent);
					finish();
					break;
	            case R.id.contact_actions_message_item:
		            // Opens the SMS composer addressed to the contact with an empty body; nothing
		            // is sent automatically.
		            Uri msgUri  = Uri.parse("smsto:" + profile.getMobile());
		            Intent msgIt = new Intent(Intent.ACTION_SENDTO, msgUri);
		            msgIt.putExtra("sms_body", "");
		            startActivity(msgIt);
					break;
	            case R.id.contact_actions_call_item:
		            // ACTION_DIAL only opens the dialer with the number filled in, so no call is
		            // placed without the user.
		            Uri callUri = Uri.parse("tel:" + profile.getMobile());
		            startActivity(new Intent(Intent.ACTION_DIAL, callUri));
					break;
			}
		}
	}

	/**
	 * A single listener is shared by every row, and onItemClick tells the rows apart by view id.
	 */
	View.OnClickListener onItemClickListener  = new View.OnClickListener(){
        public void onClick(View v){
        	ContactActionsActivity.this.onItemClick(v);
        }
	};

	/**
	 * Runs the invite flow in three steps: show a blocking dialog, fetch one invite code off the
	 * main thread, then open the SMS composer on the main thread or show a failure toast.
	 */
	private void onInviteItemClicked(){
		new AsyncTask<Integer, Void, NetResult<ArrayList<String>>>(){
			ProgressDialog progressDialog  = null;
			@Override
			protected void onPreExecute() {
				if(progressDialog != null){
					progressDialog.cancel();
					progressDialog  = null;
				}
				progressDialog = getProgressDialog(ContactActionsActivity.this, getString(R.string.get_invite_code_ing));
				progressDialog.show();
			}
			@Override
			protected NetResult<ArrayList<String>> doInBackground(
					Integer... params) {
				// The trailing 1 is passed as the request argument to getInviteCode, and only the
				// first entry of the returned list is used.
				NetResult<ArrayList<String>> result  = NetAccess.getInviteCode(AppFactory.getSession().getUsrId(), AppFactory.getSession().getPassword(), 1);
				if(result != null && result.isSuccess()){
					String mobile  = contact.getProfile().getMobile();
					// The code is recorded as mobile and code joined by an underscore, before the
					// SMS composer is even shown.
					NetAccess.recordInviteCodes(AppFactory.getSession().getUsrId(), AppFactory.getSession().getPassword(), (mobile + "_" + result.getResult().get(0)));
				}
				return result;
			}
			@Override
			protected void onPostExecute(NetResult<ArrayList<String>> result) {
				   if(progressDialog != null){
						progressDialog.cancel();
						progressDialog  = null;
					}
				   String mobile  = contact.getProfile().getMobile();
				   Context context  = ContactActionsActivity.this;
				    if(result != null && result.isSuccess()){
					   // The message is the rule's SMS text, a space, then the download URL with
					   // the trimmed code appended directly. Example: a returned " ab12 " gives a
					   // message ending in the download URL followed by "ab12".
					   String code  = result.getResult().get(0).trim();
					   String messageContent  = (inviteRule.getMsmMsg() + " " + inviteRule.getDownUrl() + code);

			            Uri msgUri = Uri.parse("smsto:" + mobile);
			            Intent msgIt = new Intent(Intent.ACTION_SENDTO, msgUri);
			            msgIt.putExtra("sms_body", messageContent);


                        ContactActionsActivity.this.startActivity(msgIt);
				    }else{
				     Toast.makeText(context, context.getString(R.string.send_invate_code_fail), Toast.LENGTH_LONG).show();
				   }
			}
		}.execute(1);
	}

	/**
	 * Not cancelable, so the user cannot dismiss it while the request is still running.
	 */
	private static ProgressDialog getProgressDialog(Context context, String message){
		ProgressDialog progressDialog  = new ProgressDialog(context);
		progressDialog.setCancelable(false);
		progressDialog.setMessage(message);
		return progressDialog;
	}

	private void registerMessageSentReceiver(){
		registerReceiver(messageSentReceiver, TaonanAction.SMS_MESSAGE_SENT_FILTER);
		messageSentReceiverRegister  = true;
	}

	private void unregisterMessageSentReceiver(){
		if(messageSentReceiverRegister){
			unregisterReceiver(messageSentReceiver);
			messageSentReceiverRegister  = false;
		}
	}
	private void registerMessageDeliveryReceiver(){
		registerReceiver(messageDeliveryReceiver, TaonanAction.SMS_MESSAGE_DELIVERY_FILTER);
		this.messageDeliveryReceiverRegister  = true;
	}
    private void unregisterMessageDeliveryReceiver(){
    	if(messageDeliveryReceiverRegister){
    		unregisterReceiver(messageDeliveryReceiver);
			messageDeliveryReceiverRegister  = false;
    	}
	}

    /**
     * Attaches the shared listener only to direct RelativeLayout children of the container; rows
     * nested deeper than that are not reached.
     */
    private static void setItemClickListeners(ContactActionsActivity activity){
    	LinearLayout viewContainer  = activity.findViewById(R.id.setting_items_container);
        int count = viewContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View v = viewContainer.getChildAt(i);
            if(v instanceof RelativeLayout){
            	v.setOnClickListener(activity.onItemClickListener);
            }
        }
    }

	/**
	 * Counts are cached in preferences together with an update time in seconds since the epoch.
	 * The cache is used while it is under oneDay (86400 seconds) old. Example: an update 3600
	 * seconds ago shows the cached counts, while an update time of 0 (never fetched) always
	 * triggers a refresh.
	 */
	private void  showInvitedTotal(){
        TextView invitedTotal  = findViewById(R.id.invite_total_info);
        // The first placeholder is filled with the sent count and the second with the click count.
        String invitedMsg  = "发送邀请短信%d条， 成功邀请好友%d个";
        SharedPreferences sharedPreferences  =  AppFactory.getTNSharedPreferences();
        int sentCount  = sharedPreferences.getInt("promotion_sent_cout", 0);
        int clickCout  = sharedPreferences.getInt("promotion_click_count", 0);
        long updateTime  = sharedPreferences.getLong("promotion_update_time", 0L);
        long oneDay  = 24*60*60L;
        long dist  = (System.currentTimeMillis()/1000 - updateTime);
        if(updateTime > 0L && dist < oneDay){
	         invitedTotal.setText(String.format(invitedMsg, sentCount, clickCout));
        } else {
         // This placeholder text stays on screen if the refresh fails, because only a successful
         // result replaces it.
         invitedTotal.setText("邀请数据更新中...");
           new AsyncTask<Integer, Void, Void>(){
			@Override
			protected Void doInBackground(Integer... params) {
				NetResult<InviteRule> irResult  = NetAccess.getInviteRewardRules(AppFactory.getSession().getUsrId(), AppFactory.getSession().getPassword());
				SharedPreferences sharedPreferences  =  AppFactory.getTNSharedPreferences();
				if(irResult != null && irResult.isSuccess()){
					// Each value is committed separately, and the rule string written here is what
					// onCreate parses on the next visit.
					sharedPreferences.edit().putString("promotion_invite_reward_rules", irResult.getResult().toString()).commit();
					sharedPreferences.edit().putInt("promotion_click_count", irResult.getResult().getClickCount()).commit();
					sharedPreferences.edit().putInt("promotion_sent_cout", irResult.getResult().getSentCount()).commit();
					sharedPreferences.edit().putLong("promotion_update_time", System.currentTimeMillis()/1000).commit();
					String invitedMsg  = "发送邀请短信%d条， 成功邀请好友%d个";
					TextView invitedTotal  = findViewById(R.id.invite_total_info);
					// doInBackground runs off the main thread, so the text view is updated through
					// runOnUiThread.
					runOnUiThread(new Runnable() { public void run() {
					invitedTotal.setText(String.format(invitedMsg, irResult.getResult().getSentCount(), irResult.getResult().getClickCount()));
					}});
				}
				return null;
			}
			   @Override
			protected void onPreExecute() {
				super.onPreExecute();

			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
			}

			@Override
			protected void onProgressUpdate(Void... values) {
				super.onProgressUpdate(values);
			}

			@Override
			protected void onCancelled() {
				super.onCancelled();
			}
		}.execute(0);
        }
	}


}
