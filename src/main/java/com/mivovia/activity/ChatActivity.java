/*
 * Chat screen with the contact passed as the serializable "contact" extra. Messages come from
 * MessageDao in pages of 20, each older page prepended when the list header is tapped, and
 * incoming ones arrive through an ordered broadcast receiver registered from onCreate to
 * onDestroy. Every shown message from the contact is marked with state 3 in the database and in
 * memory, and the contact's GlobalData entry is cleared with a UI-update broadcast. Sent messages
 * are saved locally, appended, and announced with an in-app send-message broadcast.
 */
package com.mivovia.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.domain.Message;
import com.mivovia.factory.AppFactory;
import com.mivovia.factory.MessageDao;
import com.mivovia.R;
import com.mivovia.service.TaonanAction;
import com.mivovia.system.GlobalData;
import com.mivovia.ui.TopBarView;
import com.mivovia.utils.FaceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 聊天: the conversation with the "contact" extra.
 */
public class ChatActivity extends TnActivity {
	/**
	 * Page size; the offset of the next page is the count already held, so it grows by this much
	 * per full page.
	 */
	private static final int PAGE = 20;
	private Contact contact;
	private Account session;
	private String myName;
	/**
	 * The adapter reads this list directly, so every change is followed by notifyDataSetChanged.
	 */
	private final ArrayList<Message> messages = new ArrayList<Message>();
	private ArrayAdapter<Message> adapter;
	private ListView listView;
	private EditText input;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Message message = (Message) intent.getSerializableExtra("message");
			// Only the open contact's messages are added; others pass on untouched to
			// lower-priority receivers.
			if (contact.getUsrId().equals(message.getSenderId())) {
				messages.add(message);
				markRead(messages);
				adapter.notifyDataSetChanged();
				// StatusBarReceviedMessage posts no notification for it
				getResultExtras(true).putBoolean("chatrecevied", true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		contact = (Contact) getIntent().getSerializableExtra("contact");
		session = AppFactory.getSession();
		myName = AppFactory.getTNSharedPreferences().getString("netname", "");
		TopBarView.addBackTopBar(this, contact.getNetname());

		listView = findViewById(R.id.chat_list);
		input = findViewById(R.id.chat_input);
		TextView more = new TextView(this);
		more.setText("查看更早的消息");
		more.setPadding(12, 12, 12, 12);
		listView.addHeaderView(more);
		adapter = new ArrayAdapter<Message>(this, android.R.layout.simple_list_item_1, messages) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Row text is the sender name, a colon, then the content run through
				// FaceUtil.format; the contact's id decides whose name is shown.
				TextView view = (TextView) super.getView(position, convertView, parent);
				Message m = getItem(position);
				String name = contact.getUsrId().equals(m.getSenderId()) ? contact.getNetname() : myName;
				view.setText(new SpannableStringBuilder(name).append(": ").append(FaceUtil.format(m.getContent())));
				return view;
			}
		};
		listView.setAdapter(adapter);
		more.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				loadPage();
			}
		});
		loadPage();
		// The header takes list position 0, so the adapter count is the position of the last
		// message and this scrolls to the newest one.
		listView.setSelection(adapter.getCount());

		findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		IntentFilter filter = new IntentFilter(TaonanAction.ACTION_RECEIVED_MESSAGE);
		// after MenuActivity (1000), before StatusBarReceviedMessage (0)
		filter.setPriority(500);
		// Only broadcasters holding PERMISSION_BROADCAST can reach this receiver.
		registerReceiver(receiver, filter, TaonanAction.PERMISSION_BROADCAST, null);
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	// the next older page goes on top
	private void loadPage() {
		// The offset is the number of messages held, e.g. after one full page of 20 the next call
		// asks from offset 20.
		ArrayList<Message> page = MessageDao.get().findConversaionMessages(session.getUsrId(), contact.getUsrId(), PAGE, messages.size());
		// A null page leaves the list unchanged.
		if (page != null) {
			messages.addAll(0, page);
			markRead(page);
			adapter.notifyDataSetChanged();
		}
	}

	private void markRead(List<Message> list) {
		for (Message m : list) {
			// Only the contact's messages not already at state 3 are written, so repeat calls on
			// the same messages do no database work.
			if (contact.getUsrId().equals(m.getSenderId()) && m.getState() != 3) {
				MessageDao.get().updateMessageState(m.getId(), 3);
				m.setState(3);
			}
		}
		// The action 4 broadcast goes out only when GlobalData.delete returns true;
		// MenuFirstPanel.updateUI answers action 4 by reloading its box.
		if (GlobalData.delete(contact.getUsrId())) {
			Intent intent = new Intent(TaonanAction.ACTION_UPDATE_UI);
			intent.putExtra("action", 4);
			sendBroadcast(intent);
		}
	}

	private void send() {
		String content = input.getText().toString();
		// Whitespace-only input is ignored, but other content is sent untrimmed.
		if (content.trim().length() == 0) {
			return;
		}
		Message message = new Message();
		message.setSenderId(session.getUsrId());
		message.setSenderName(myName);
		message.setReceiverId(contact.getUsrId());
		message.setReceiverName(contact.getNetname());
		message.setContent(content);
		message.setSysTime(System.currentTimeMillis());
		message.setState(3);
		// The message is saved and shown before the send broadcast, already at state 3.
		MessageDao.get().save(message);
		messages.add(message);
		adapter.notifyDataSetChanged();
		listView.setSelection(adapter.getCount());
		input.setText("");
		Intent intent = new Intent(TaonanAction.ACTION_SEND_MESSAGE);
		intent.putExtra("message", message);
		// Limiting the broadcast to this package keeps it among the app's own receivers.
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}
}
