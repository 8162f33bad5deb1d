/*
 * Keeps permission and blacklist state for the current user in SharedPreferences. The blacklist
 * checks read two comma-separated id lists from AppFactory's preferences, and can show a toast and
 * close the calling activity. Chat permission, an auth flag, a payment flag, per-user tao_yuan
 * counters and first-use flags live in a separate preferences file named by
 * Config.PERMISSION_SHARED_PREFERENCES. All writes use commit(), so each value is on disk before
 * the call returns.
 */
package com.mivovia.factory;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.mivovia.R;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.system.Config;
import com.mivovia.ui.ActivityGlobal;
import com.dalranix.core.utils.LogUtils;

public final class Permission {

	private static final String AUTH_CERT = "AUTH_CERT";
	private static final String CUSTOM_NEED_PAY = "CUSTOM_NEED_PAY";
	private static final String LINK = "-";
	private static final String TAO_YUAN = "tao_yuan_";

	/**
	 * Calls copy() on the session, then returns false when the blacklist check blocked the contact
	 * and true otherwise.
	 */
	public static boolean check(final Activity activity, final Contact contractUsr, boolean checkpay) {
		AppFactory.getSession().copy();
		boolean retValue = checkBlackList(activity, contractUsr);
		if(retValue){
			return false;
		}
		return true;
	}
	
	/**
	 * Returns true when the contact is in either stored list, after showing the matching toast and
	 * finishing the activity. It checks "tainyourblacklist" before "youintablacklist", so a
	 * contact in both lists gets only the first message. Returns false when neither list holds the
	 * id or both are missing.
	 */
	public static boolean checkBlackList(final Activity activity, final Contact otherUsr) {
		boolean retValue = true;
		SharedPreferences tainyourblacklist = AppFactory.getTNSharedPreferences();
		String tainyourblacklistStr = tainyourblacklist.getString("tainyourblacklist", null);
		// Stored lists hold ids each followed by a comma. A comma is put in front of the list and
		// id 34 is searched as ",34,", so 134 does not match it.
		String tainyourblacklistfilter = new StringBuffer().append(',').append(otherUsr.getUsrId()).append(',').toString();
		
		if(tainyourblacklistStr!=null){
			
		    if(("," + tainyourblacklistStr).contains(tainyourblacklistfilter)){
				Toast.makeText(activity, activity.getString(R.string.ta_in_your_blacklist), Toast.LENGTH_SHORT).show();
				activity.finish();
			}else{
				String youintablacklistStr = tainyourblacklist.getString("youintablacklist", null);
				
				if(youintablacklistStr!=null&&("," + youintablacklistStr).contains(tainyourblacklistfilter)){
					Toast.makeText(activity, activity.getString(R.string.you_in_ta_blacklist), Toast.LENGTH_SHORT).show();
					activity.finish();
				}else{
					retValue = false;
				}
			}
		}else{
			String youintablacklistStr = tainyourblacklist.getString("youintablacklist", null);
			if(youintablacklistStr!=null&&("," + youintablacklistStr).contains(tainyourblacklistfilter)){
				Toast.makeText(activity, activity.getString(R.string.you_in_ta_blacklist), Toast.LENGTH_SHORT).show();
				activity.finish();
			}else{
				retValue = false;
			}
		}
		return retValue;
	}
	/**
	 * Performs the same two lookups as checkBlackList, with the same priority, but has no UI side
	 * effects. Returns the matching message string, or null when the contact is not blocked.
	 */
	public static String checkBlackListReturnString(final Activity activity, final Contact otherUsr) {
		String retValue = null;
		SharedPreferences tainyourblacklist = AppFactory.getTNSharedPreferences();
		String tainyourblacklistStr = tainyourblacklist.getString("tainyourblacklist", null);
		String tainyourblacklistfilter = new StringBuffer().append(',').append(otherUsr.getUsrId()).append(',').toString();
		
		if(tainyourblacklistStr!=null){
			
		    if(("," + tainyourblacklistStr).contains(tainyourblacklistfilter)){
		    	retValue = activity.getString(R.string.ta_in_your_blacklist);
			}else{
				String youintablacklistStr = tainyourblacklist.getString("youintablacklist", null);
				
				if(youintablacklistStr!=null&&("," + youintablacklistStr).contains(tainyourblacklistfilter)){
					retValue = activity.getString(R.string.you_in_ta_blacklist);
				}
			}
		}else{
			String youintablacklistStr = tainyourblacklist.getString("youintablacklist", null);
			if(youintablacklistStr!=null&&("," + youintablacklistStr).contains(tainyourblacklistfilter)){
				retValue = activity.getString(R.string.you_in_ta_blacklist);
			}
		}
		return retValue;
	}
	
	public static boolean checkAllowChat(final Account selfUsr, final Contact contractUsr){
		LogUtils.log("check pay....3"+Config.NEED_PAY);
		// The key is directional: self 5 and contact 9 give "5-9", which is separate from "9-5". A
		// pair that was never marked reads as false.
		String key = selfUsr.getUsrId() + LINK + contractUsr.getUsrId();
		return getTNPermissionSharedPreferences().getBoolean(key, false);
	}

	public static void markAllowChat(Account selfUser, Contact chatUser) {
		String key = selfUser.getUsrId() + LINK + chatUser.getUsrId();
		getTNPermissionSharedPreferences().edit().putBoolean(key, true).commit();
	}
	private static void markAuthCert(boolean authCert){
		getTNPermissionSharedPreferences().edit().putBoolean(AUTH_CERT, authCert).commit();
	}
	private static boolean isAuth(){
		return getTNPermissionSharedPreferences().getBoolean(AUTH_CERT, false);
	}
	
	public static SharedPreferences getTNPermissionSharedPreferences() {
		return ActivityGlobal.getContext().getSharedPreferences(Config.PERMISSION_SHARED_PREFERENCES, Context.MODE_PRIVATE);
	}
	
	public static int getTaoYuan(Integer usrId) {
		return getTNPermissionSharedPreferences().getInt(TAO_YUAN + usrId, 0);
	}
	
	public static void updateTaoYuan(Integer usrId, Integer taoyuan) {
		// Stores negative totals as 0: updateTaoYuan(7, -3) writes 0 under "tao_yuan_7".
		taoyuan = taoyuan <= 0 ? 0 : taoyuan;//avoid <=0 happen
		getTNPermissionSharedPreferences().edit().putInt(TAO_YUAN + usrId, taoyuan).commit();
	}
	private static void addTaoYuan(Integer usrId,Integer taoyuan){
		// Reads the stored value, adds the change and writes the sum back through updateTaoYuan,
		// so the result is clamped: 2 plus -5 stores 0.
		int oldtaoyuan = getTaoYuan(usrId);
		updateTaoYuan(usrId, oldtaoyuan+taoyuan);
	}
	public static void updateCustomNeedPay(boolean custom_need_pay) {
		getTNPermissionSharedPreferences().edit().putBoolean(CUSTOM_NEED_PAY, custom_need_pay).commit();
	}
	private static boolean customNeedPay(){
		// Reads as true until updateCustomNeedPay has stored a value.
		return getTNPermissionSharedPreferences().getBoolean(CUSTOM_NEED_PAY, true);
	}
	//如果是首先使用，则返回true
	public static boolean isFirstUse(Integer usrid){
		// Returns true only on the first call for a given user id, because that call also writes
		// false under "USE_<id>". Every later call returns false.
		final String key = "USE_"+usrid;
		boolean isFirstUse = getTNPermissionSharedPreferences().getBoolean(key,true);
		if(isFirstUse){
			getTNPermissionSharedPreferences().edit().putBoolean(key,false).commit();
		}
		return isFirstUse;
	}
}
