/*
 * Stores and reads chat messages in the message table of the app database, plus a few helpers
 * built on those rows. A single lazily created instance is reached through get(), and each method
 * calls openDatabase() and keeps the handle in the inherited db field before running its SQL.
 * Conversation queries match both directions between two user ids, while the inbox and outbox
 * queries group rows by the other party and attach a row count. Update methods return SQLite's
 * affected-row count, and getConversationsContact resolves each sender through ContactDao and
 * falls back to a remote load.
 */
package com.mivovia.factory;

import android.content.ContentValues;
import android.database.Cursor;
import android.util.Log;

import com.mivovia.dao.impl.DaoImpl;
import com.mivovia.dao.support.Storer;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.dto.BoxMessage;
import com.mivovia.net.NetResult;
import com.mivovia.system.Config;
import com.mivovia.utils.GayContactLoader;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 
 * 作用：message表数据库操作
 * */
public class MessageDao extends DaoImpl {

	/**
	 * Shared instance, built on the first get() call and reused after that.
	 */
	private static MessageDao dao;

	public static MessageDao get() {
		if (dao == null) {
			dao = new MessageDao();
		}
		return dao;
	}

	private MessageDao() {
		// Passes null as the context to DaoImpl, while ProfileDao passes
		// ActivityGlobal.getContext().
		super(null, Config.DB_NAME, Config.DB_VERSION);
	}

	public boolean save(Message message) {
		return super.save(message);
	}

	/**
	 * Returns one page of the conversation between two users. The SQL sorts newest-first so that
	 * limit and offset count back from the latest message, and the loop then reverses the page to
	 * oldest-first: for ids 10, 9, 8 with limit 3 the result is [8, 9, 10]. Returns null, not an
	 * empty list, when the page has no rows.
	 */
	public ArrayList<Message> findConversaionMessages(int uid_one, int uid_two, int limit, int offset) {
		Cursor cursor = null;
		try {
			Log.i("MessageDao.findConversaionMessages.start", String.valueOf(System.currentTimeMillis()));
			String sql = "select * from message where (tn_senderid = ? and tn_receiverid = ?) or (tn_senderid = ? and tn_receiverid = ?) order by id desc limit ? offset ?";
			db = openDatabase();
			// The bind order uid_one, uid_two, uid_two, uid_one fills both direction clauses of
			// the where.
			cursor = db.rawQuery(sql, new String[] { String.valueOf(uid_one), String.valueOf(uid_two), String.valueOf(uid_two), String.valueOf(uid_one), String.valueOf(limit), String.valueOf(offset) });
			Log.i("MessageDao.findConversaionMessages.end", String.valueOf(System.currentTimeMillis()));
			if (cursor.getCount() > 0) {
				ArrayList<Message> arrayList = new ArrayList<Message>();
				while (cursor.moveToNext()) {
					Message message = Storer.dbCursorToDomainObject(cursor, Message.class);
					// Inserting at index 0 flips the descending cursor order into ascending order.
					arrayList.add(0, message);
				}
				return arrayList;
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * 更新某接收者所有消息的状态
	 * @param receiverid
	 * @param status
	 * @return
	 */
	
	public int updateMessagesState(Integer receiverid,int status) {
		// Sets the state of every row addressed to receiverid. Returns the number of rows changed,
		// so 0 means that receiver has no messages.
		ContentValues cvs = new ContentValues();
		cvs.put("state", status);
		db = openDatabase();
		String whereClause = new StringBuffer(16).append("tn_receiverid = ?").toString();	
		return db.update("message", cvs, whereClause, new String[] { String.valueOf(receiverid) });
	}
	//更新单条消息
	public int updateMessageState(int msgId,int msgState){
		ContentValues cvs = new ContentValues();
		cvs.put("state", msgState);
		// Builds "id=?", so only the row with this primary key is changed.
		String whereClause =  new StringBuffer(16).append("id").append("=?").toString();
		db = openDatabase();
		return db.update("message", cvs, whereClause, new String[] { String.valueOf(msgId) });
	}

	public int updateMessageState(int receiverid, int[] msgids, int msgState) {
		// An empty id array returns -1 without opening the database, which keeps it apart from an
		// update that matched 0 rows.
		if (msgids.length <= 0) {
			return -1;
		}
		StringBuffer whereClause = new StringBuffer(16);
		whereClause.append("tn_receiverid").append("=? and ").append("id").append(" in(");

		for (int i = 0; i < msgids.length; i++) {
			int msgId = msgids[i];
			// The ids are written straight into the SQL text. Only the receiver id is bound as a
			// parameter.
			whereClause.append(msgId).append(',');
		}
		// Removes the trailing comma: for ids {3, 5} the clause becomes "tn_receiverid=? and id
		// in(3,5)".
		whereClause.deleteCharAt(whereClause.length() - 1);
		whereClause.append(')');

		ContentValues cvs = new ContentValues();
		cvs.put("state", msgState);
		db = openDatabase();
		return db.update("message", cvs, whereClause.toString(), new String[] { String.valueOf(receiverid) });
	}

	public ArrayList<BoxMessage> findRecevedMessages(int usrId, int limit, int offset) {
		Cursor cursor = null;
		try {
			// Gives one row for each sender to this user, with count holding that sender's message
			// count. The rows are sorted by state first and newest id second. The other columns
			// come from the row SQLite picks within each group. Returns null when nothing matches.
			String sql = "select *, count(id) count from message where tn_receiverid = ? group by tn_senderid order by state, id desc limit ? offset ?";
			// 打开数据库
			db = openDatabase();
			// 使用raw sql语句执行的并返回一个cursor
			cursor = db.rawQuery(sql, new String[] { String.valueOf(usrId), String.valueOf(limit), String.valueOf(offset) });
			if (cursor.getCount() > 0) {
				ArrayList<BoxMessage> arrayList = new ArrayList<BoxMessage>();
				while (cursor.moveToNext()) {
					Message message = Storer.dbCursorToDomainObject(cursor, Message.class);
					// Reads the aliased count column by name, because the select * columns come
					// before it.
					int count = cursor.getInt(cursor.getColumnIndex("count"));
					BoxMessage boxMessage = new BoxMessage(message, count);
					arrayList.add(boxMessage);
				}
				return arrayList;
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	public ArrayList<BoxMessage> findSentMessages(int usrId, int limit, int offset) {
		Cursor cursor = null;
		try {
			// Mirrors the inbox query from the sender side, grouped by receiver and sorted only by
			// id, newest first.
			String sql = "select *, count(id) count from message where tn_senderid = ? group by tn_receiverid order by id desc limit ? offset ?";
			db = openDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(usrId), String.valueOf(limit), String.valueOf(offset) });
			if (cursor.getCount() > 0) {
				ArrayList<BoxMessage> arrayList = new ArrayList<BoxMessage>();
				while (cursor.moveToNext()) {
					Message message = Storer.dbCursorToDomainObject(cursor, Message.class);
					int count = cursor.getInt(cursor.getColumnIndex("count"));
					BoxMessage boxMessage = new BoxMessage(message, count);
					arrayList.add(boxMessage);
				}
				return arrayList;
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

	}

	/**
	 * 信箱已读
	 * 
	 * @param msgids
	 */
	public int updateMessages(int receiverid, int[] msgids, String sendername, String receivername, int msgState) {
		// Uses the same -1 rule and in(...) clause as updateMessageState. It also overwrites both
		// stored names on every matched row.
		if (msgids.length <= 0) {
			return -1;
		}
		StringBuffer whereClause = new StringBuffer(16);
		whereClause.append("tn_receiverid").append("=? and ").append("id").append(" in(");

		for (int i = 0; i < msgids.length; i++) {
			int msgId = msgids[i];
			whereClause.append(msgId).append(',');
		}
		whereClause.deleteCharAt(whereClause.length() - 1);
		whereClause.append(')');

		ContentValues cvs = new ContentValues();
		cvs.put("state", msgState);
		cvs.put("tn_sendername", sendername);
		cvs.put("tn_receivername", receivername);
		db = openDatabase();
		return db.update("message", cvs, whereClause.toString(), new String[] { String.valueOf(receiverid) });
	}

	/**
	 * 消息提示
	 * 
	 * @param receiverid
	 * @return
	 */
	public HashMap<Integer, Integer> readUnReadMessageCount(Integer receiverid) {
		Cursor cursor = null;
		try {
			// Counts the messages to receiverid that have state 2, grouped by sender. Unlike the
			// list queries, it returns an empty map when there are no rows.
			String sql = "select tn_senderid senderid,count(tn_senderid) count from message where tn_receiverid = ? and state = ? group by tn_senderid";
			db = openDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(receiverid), String.valueOf(2) });
			Integer senderid;
			Integer count;
			HashMap<Integer, Integer> unreadmessages = new HashMap<Integer, Integer>();
			while (cursor.moveToNext()) {
				// Column 0 is senderid and column 1 is count, in the order of the select list.
				senderid = cursor.getInt(0);
				count = cursor.getInt(1);
				unreadmessages.put(senderid, count);
			}
			return unreadmessages;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
	/**
	 * 删除所有信件
	 */
	public void deleteAllMessage(Account session,Contact contact){
		String tableName = Storer.getStoreAnnotationTableName(Message.class);
		// The second clause lists its columns in swapped order, so the arguments usrId, contactId,
		// usrId, contactId cover both directions.
		String where = "(tn_senderid = ? and tn_receiverid = ?) or (tn_receiverid = ? and tn_senderid = ?)";
		String usrId = String.valueOf(session.getUsrId());
		String contactId = String.valueOf(contact.getUsrId());
		db.delete(tableName, where, new String[] { usrId, contactId, usrId, contactId });
	}
	/**
	 * 对话记录中获取最后一条消息
	 * @param uid_one
	 * @param uid_two
	 * @return
	 */
	public String findConversaionLastMessage(int uid_one, int uid_two) {
		Cursor cursor = null;
		try {
			// "limit 0,1" keeps only the newest message in either direction. The method returns
			// its tn_content, or null when the two users have no messages.
			String sql = "select tn_content from message where (tn_receiverid = ? and tn_senderid = ?) or (tn_senderid = ? and tn_receiverid = ?) order by id desc limit 0,1";
			db = openDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(uid_one), String.valueOf(uid_two), String.valueOf(uid_one), String.valueOf(uid_two) });
			if (cursor.getCount() > 0) {
				HashMap<Integer, Integer> unreadmessages = new HashMap<Integer, Integer>();
				while (cursor.moveToNext()) {
					String tn_content = cursor.getString(0);
					return tn_content;
				}
				return null;	
			} else {
				return null;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	/**
	 * 获取联系人列表
	 * @return
	 */
	public NetResult<ArrayList<Contact>> getConversationsContact(Account session,int page,int pagecount){
		Cursor cursor = null;
		try {
			String receiverId = String.valueOf(session.getUsrId());

			// Turns a 1-based page into a row offset: page 2 with pagecount 20 gives 20, and page
			// 1 gives 0.
			Integer firstindex = page * pagecount - pagecount;
			// The inner query sorts this user's received rows by tn_systime, the group keeps one
			// row per sender, and the outer query pages the senders newest-first.
			String sql = "select * from (select * from message where tn_receiverid=?  order by tn_systime) group by tn_senderid order by tn_systime desc limit ?,?";
			db = openDatabase();
			cursor = db.rawQuery(sql, new String[] { String.valueOf(receiverId),String.valueOf(firstindex),String.valueOf(pagecount) });
			ArrayList<Message> arrayList = new ArrayList<Message>();
			while (cursor.moveToNext()) {
				Message messages = Storer.dbCursorToDomainObject(cursor,Message.class);
				arrayList.add(messages);
			}
			ArrayList<Contact> contactlist = new ArrayList<Contact>();
			for(Message message:arrayList){
				// Tries the local contact table first and asks the remote loader only when there
				// is no local entry.
				Contact contact = ContactDao.get().findContactByUsrId(message.getSenderId());
				
				if(contact==null){
					contact = GayContactLoader.remoteReadContact(message.getSenderId());
				}
				contactlist.add(contact);
			}
			return new NetResult<ArrayList<Contact>>(contactlist);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
	
}
