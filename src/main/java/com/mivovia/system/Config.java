/*
 * Constants for the server and XMPP endpoints, the database, preference file names, feature
 * switches and photo sizes.
 */
package com.mivovia.system;

public class Config {
	/**
	 * Not final, so it can be changed at run time; NetAccessImpl appends the method name directly,
	 * so it must end with a slash.
	 */
	public static String SERVER_URL = "http://localhost:8086/";
	public static String JABBER_HOST = "127.0.0.1";
	public static int JABBER_PORT = 5222;
	/** the XMPP domain */
	public static final String JABBER_SERVER = "localhost";
	public static final String JABBER_RESOURCE = "mivovia";
	public static final Integer JABBER_SYSTEM_ACCOUNT = 10000;
	public static final String DB_NAME = "mivovia.db";
	/**
	 * Passed with DB_NAME to DaoImpl by AppDao and ContactDao.
	 */
	public static final int DB_VERSION = 1;
	public static final String PERMISSION_SHARED_PREFERENCES = "permission";
	public static final String TN_SHARED_PREFERENCES = "TN";
	public static final boolean NEED_PAY = true;
	public static final boolean AUTH_CERT = false;
	public static final boolean usePush = true;
	public static final String VERSION_NAME = "1.0";
	/**
	 * String forms as written by AppFactory.setPhotoCompress and read back by getPhotoCompress.
	 */
	public static final String PHOTO_COMPRESS_HIGH = "1";
	public static final String PHOTO_COMPRESS_LOW = "2";
	public static final int BIG_PHOTO_WIDTH = 480;
	public static final int BIG_PHOTO_HEIGHT = 640;
	public static final int ITEM_PHOTO_WIDTH = 120;
	public static final int ITEM_PHOTO_HEIGHT = 120;
}
