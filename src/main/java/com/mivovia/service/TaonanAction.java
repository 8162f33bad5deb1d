/*
 * Collects the broadcast action strings shared by the app's senders and receivers, each paired
 * with a ready-made IntentFilter for registering receivers, plus a broadcast permission name. The
 * class is abstract and holds only static members, so it is used purely as a namespace of
 * constants. A component that sends a given action and one that registers for the matching filter
 * must use the same entry here for the broadcast to arrive.
 */
package com.mivovia.service;

import android.content.IntentFilter;
import android.net.ConnectivityManager;

/*
 * @title: TaonanAction
 * @description:Action定义
 */
public abstract class TaonanAction {
	/**
	 * SEND_PACKET_FILTER, declared further down, matches this action.
	 */
	public static final String ACTION_SEND_PACKET = "gay59.intent.action.SEND_PACKET";
	/* 处理网络联通 */
	public static final IntentFilter CONNECT_CHANGE_FILTER = new IntentFilter(
			ConnectivityManager.CONNECTIVITY_ACTION);

	/* 接收到在线状态 */
	public static final String ACTION_RECEIVED_PRESENCE = "gay59.intent.action.RECEIVED_PRESENCE";
	/**
	 * Each filter is a single static IntentFilter shared by every receiver that registers with it,
	 * and IntentFilter is mutable, so adding actions to one would change it for every later
	 * registration.
	 */
	public static final IntentFilter RECEIVED_PRESENCE_FILTER = new IntentFilter(
			ACTION_RECEIVED_PRESENCE);

	/* 发送消息 */
	public static final String ACTION_SEND_MESSAGE = "gay59.intent.action.SEND_MESSAGE";
	public static final IntentFilter SEND_MESSAGE_FILTER = new IntentFilter(
			ACTION_SEND_MESSAGE);

	/* 返回状态 */
	public static final IntentFilter SEND_PACKET_FILTER = new IntentFilter(
			ACTION_SEND_PACKET);
	
	/* 发送消息返回状态 */
	public static final String ACTION_MESSAGE_SENT = "gay59.intent.action.MESSAGE_SENT";
	public static final IntentFilter MESSAGE_SENT_FILTER = new IntentFilter(
			ACTION_MESSAGE_SENT);
	
	/* 登录到服务器 */
	public static final String ACTION_LOGIN_XMPP = "gay59.intent.action.LOGIN_XMPP";
	public static final IntentFilter LOGIN_XMPP_FILTER = new IntentFilter(
			ACTION_LOGIN_XMPP);

	/* 接收到消息 */
	public static final String ACTION_RECEIVED_MESSAGE = "gay59.intent.action.RECEIVED_MESSAGE";
	public static final IntentFilter RECEIVED_MESSAGE_FILTER= new IntentFilter(
			ACTION_RECEIVED_MESSAGE);
	
	/* 更新界面 */
	public static final String ACTION_UPDATE_UI = "gay59.intent.action.UPDATE_UI";
	/**
	 * StatusBarReceviedMessage sends this action with an int "action" extra, 1 after cart changes
	 * and 3 together with a "contact" extra after an accepted wink.
	 */
	public static final IntentFilter UPDATE_UI_FILTER= new IntentFilter(ACTION_UPDATE_UI);
	
	/* 短信发送 */
	public static final String ACTION_SMS_MESSAGE_SENT = "gay59.intent.action.SMS_MESSAGE_SENT";
	/**
	 * This action and the delivery action below are paired with filters so that sent and delivery
	 * results for SMS can be received separately.
	 */
	public static final IntentFilter SMS_MESSAGE_SENT_FILTER = new IntentFilter(ACTION_SMS_MESSAGE_SENT);
	
	/* 短信发送回执 */
	public static final String ACTION_SMS_MESSAGE_DELIVERY = "gay59.intent.action.SMS_MESSAGE_DELIVERY";
	public static final IntentFilter SMS_MESSAGE_DELIVERY_FILTER = new IntentFilter(ACTION_SMS_MESSAGE_DELIVERY);
	
	/* 收藏更新 */
	public static final String ACTION_COLLECTION_UPDATE ="gay59.intent.action.COLLECTION_UPDATE";
	/**
	 * Like most entries here, this action has a matching filter; ACTION_APPLICATION_ERROR below is
	 * one of the few that has no filter.
	 */
	public static final IntentFilter COLLECTION_UPDATE_FILTER = new IntentFilter(ACTION_COLLECTION_UPDATE);
	
	/* 只有本程序（同签名）才能发给需要它的接收者 */
	public static final String PERMISSION_BROADCAST = "com.mivovia.permission.BROADCAST";

	/* 程序发生错误 */
	public static final String ACTION_APPLICATION_ERROR = "gay59.intent.action.APPLICATION_ERROR";
}
