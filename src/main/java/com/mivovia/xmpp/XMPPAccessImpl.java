/*
 * Wraps one XMPP connection and moves traffic through three bounded, fair queues, each drained by
 * its own daemon thread. Outgoing domain messages become chat packets, raw packets are sent as
 * they are, and incoming message and presence packets are converted and handed to the
 * XmppListener. login must succeed first, because it registers the listeners and starts the
 * threads. sendMessage and sendPacket refuse work unless the static netState and state are both
 * CONNECTED. onReceive follows network changes and keeps calling reLogin until the connection is
 * back; the connection object doubles as the monitor that wakes senders blocked on a dropped link.
 */
package com.mivovia.xmpp;

import android.net.NetworkInfo;

import com.mivovia.system.Config;
import com.mivovia.utils.Base64;
import com.mivovia.utils.TaonanUtil;
import com.dalranix.core.utils.LogUtils;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.StreamError;
import org.jivesoftware.smack.packet.XMPPError;
import org.jivesoftware.smackx.packet.DelayInformation;

/**
 * 负责发送消息和接收消息
 */
public class XMPPAccessImpl implements XMPPAccess {

	/**
	 * 接收消息的间隔
	 */
	private static final long receiveInterval = 1000;

	/**
	 * 发送消息的间隔
	 */
	private static final long sendInterval = 1000;
	
	/**
	 * 发送包的间隔
	 */
	private static final long sendPacketInterval = 500;

	/**
	 * 等待发送的消息要保存在在队列中
	 */
	private final BlockingQueue<com.mivovia.domain.Message> sendQueue;
	
	/**
	 * 等待发送的包要保存在在队列中
	 */
	private final BlockingQueue<Packet> sendPacketQueue;

	/**
	 * 要接收的消息
	 */
	private final BlockingQueue<Packet> receiveQueue;

	/**
	 * 负责发送消息的线程，默认发送线程名称为：Taonan send thread
	 */
	private Thread sendThread;
	/**
	 * 发送任意数据的线程，默认发送线程名称为：Send Packets thread
	 */
	private Thread sendPacketThread;

	/**
	 * 负责接收消息的线程，默认接收线程名称为：Taonan receive thread
	 */
	private Thread receiveThread;

	/**
	 * Set by login; a non-empty value is what lets reLogin and the network retry thread do
	 * anything.
	 */
	private String username;

	/**
	 * Holds the MD5 digest computed in login, not the plain text, so reLogin can reuse it.
	 */
	private String password;

	/**
	 * When true, nextMessage returns null and the send loop ends; init starts it at false.
	 */
	private Boolean sendDone;

	private Boolean sendPacketDone;

	private Boolean receiveDone;

	/**
	 * Taken from JabberUtil.getConnection and also used as a lock: senders wait on it while
	 * disconnected, and login and reLogin call notifyAll on it after connecting.
	 */
	private final XMPPConnection connection;

	/**
	 * Static, so every instance shares it; onReceive and login write it, and the send methods
	 * check it.
	 */
	public static NetworkInfo.State netState;

	/**
	 * Static as well, and also changed by connectionListener callbacks running on other threads.
	 */
	public static ConnectionState state = ConnectionState.DISCONNECTED;

	/**
	 * If null, the receive loop's condition is false at once, so incoming packets are queued but
	 * never delivered; while set it also serializes delivery.
	 */
	private final XmppListener xmppListener;

	/**
	 * Optional; called only after connection.sendPacket returns without an exception.
	 */
	private final MessageSentListener messageSentListener;

	/**
	 * 负责收消息
	 */
	private PacketListener packetListener = new PacketListener() {

		// Runs on the connection's listener thread; it only queues, and it blocks inside receive
		// once 800 packets are waiting. Other packet types are logged and dropped.
		public void processPacket(Packet packet) {
			LogUtils.log("Receive Packet " + packet.toXML());
			if (packet instanceof Message || packet instanceof Presence) {
				receive(packet);
			}
		}
	};

	/**
	 * Registered in login; keeps the shared state in step with Smack's connect and reconnect
	 * events.
	 */
	private ConnectionListener connectionListener = new ConnectionListener() {

		public void connectionClosed() {
			state = ConnectionState.DISCONNECTED;
		}

		// Only a stream error whose code is "text" reaches the listener, as OTHER_USER_LOGINED;
		// every other error only marks the state DISCONNECTED.
		public void connectionClosedOnError(Exception e) {
			state = ConnectionState.DISCONNECTED;
			if (xmppListener != null) {
				if (e instanceof XMPPException) {
					XMPPException xe = (XMPPException) e;
					StreamError se = xe.getStreamError();
					if (se != null) {
						if ("text".equalsIgnoreCase(se.getCode())) {
							// 另一个用户登录
							xmppListener
									.error(TnXmppException.OTHER_USER_LOGINED);
						}
					}
				}
			}
		}

		public void reconnectingIn(int seconds) {
			state = ConnectionState.DISCONNECTED;
		}

		public void reconnectionSuccessful() {
			state = ConnectionState.CONNECTED;
		}

		public void reconnectionFailed(Exception e) {
			state = ConnectionState.DISCONNECTED;
		}
	};

	/**
	 * Capacities are 500 outgoing messages, 500 raw packets and 800 incoming packets; the threads
	 * are built here but not started until login.
	 */
	public XMPPAccessImpl(XmppListener messageListener,
			MessageSentListener messageSentListener) {
		this.sendQueue = new ArrayBlockingQueue<com.mivovia.domain.Message>(500, true);
		this.sendPacketQueue = new ArrayBlockingQueue<Packet>(500, true);
		this.receiveQueue = new ArrayBlockingQueue<Packet>(800, true);
		this.xmppListener = messageListener;
		this.messageSentListener = messageSentListener;
		connection = JabberUtil.getConnection();
		init();
	}

	/**
	 * Each thread passes itself to its loop, which runs only while the matching field still points
	 * to that thread, so replacing a field lets the old loop end after its current pass. Daemon
	 * threads do not keep the process alive.
	 */
	protected void init() {
		sendDone = false;
		sendThread = new Thread() {
			public void run() {
				sendMessages(this);
			}
		};
		sendThread.setName("Taonan send thread");// 发送消息线程的名称
		sendThread.setDaemon(true);// 设置Daemon线程为true

		receiveDone = false;
		receiveThread = new Thread() {
			public void run() {
				receiveMessages(this);
			}
		};
		receiveThread.setName("Taonan receive thread");// 接收消息线程的名称
		receiveThread.setDaemon(true);

		sendPacketDone = false;
		sendPacketThread = new Thread() {
			public void run() {
				sendPackets(this);
			}
		};
		sendPacketThread.setName("Send Packets thread");
		sendPacketThread.setDaemon(true);// 设置Daemon线程为true
	}

	/**
	 * 发送消息
	 */
	public synchronized void sendMessage(com.mivovia.domain.Message message)
			throws TnXmppException {
		// put blocks once 500 messages are queued, and the method lock stays held meanwhile, so
		// login, logout and sendPacket also wait. If interrupted, the message is dropped without
		// an exception.
		try {
			if (netState != NetworkInfo.State.CONNECTED) {// 网络没有连接
				throw new TnXmppException(TnXmppException.NETWORK_NO_AVALIABLE);
			}
			if (state != ConnectionState.CONNECTED) {// 未登陆到XMPP服务器
				throw new TnXmppException(
						TnXmppException.XMPP_SERVER_NO_CONNECT);
			}
			sendQueue.put(message);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			return;
		}
		// The notify is made under the queue's own monitor, matching the isEmpty check before the
		// wait in nextMessage.
		synchronized (sendQueue) {
			sendQueue.notifyAll();
		}
	}

	/**
	 * 发送包
	 */
	public synchronized void sendPacket(Packet packet) throws TnXmppException {
		// Same checks and blocking behaviour as sendMessage, but for the queue drained by
		// sendPackets.
		try {
			if (netState != NetworkInfo.State.CONNECTED) {// 网络没有连接
				throw new TnXmppException(TnXmppException.NETWORK_NO_AVALIABLE);
			}
			if (state != ConnectionState.CONNECTED) {// 未登陆到XMPP服务器
				throw new TnXmppException(
						TnXmppException.XMPP_SERVER_NO_CONNECT);
			}
			sendPacketQueue.put(packet);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			return;
		}
		synchronized (sendPacketQueue) {
			sendPacketQueue.notifyAll();
		}
	}

	// 新的需要接收信息来到
	private synchronized void receive(Packet message) {
		// Interruption while the queue is full discards the packet.
		try {
			receiveQueue.put(message);
		} catch (InterruptedException ie) {
			ie.printStackTrace();
			return;
		}
		synchronized (receiveQueue) {
			receiveQueue.notifyAll();
		}
	}

	public synchronized void logout() {
		// Closes the connection only; the worker threads stay alive, waiting on their queues.
		connection.disconnect();
	}

	/**
	 * Works only with a known username, a DISCONNECTED state and a closed connection; setting
	 * CONNECTING first keeps the other condition checks from retrying while this attempt runs.
	 */
	public void reLogin() {
		synchronized (connection) {
			if (username != null && username.length() > 0
					&& ConnectionState.DISCONNECTED == state
					&& !connection.isConnected()) {
				state = ConnectionState.CONNECTING;
				try {
					if (!connection.isConnected()) {
						connection.connect();
					}
					// Logs in only while the session is still anonymous after connecting, using
					// the stored digest.
					if (connection.isAnonymous()) {
						connection.login(this.username, password,
								Config.JABBER_RESOURCE);
					}
					state = ConnectionState.CONNECTED;
					connection.notifyAll();
				} catch (Exception e) {
					// Any failure except "already logged in" sets the state back to DISCONNECTED,
					// so the next retry can run.
					if (!"Already logged in to server.".equals(e.getMessage())) {
						state = ConnectionState.DISCONNECTED;
					}
				}
			}
		}
	}

	/**
	 * For example, calling login("1001", pw) while connected as "1000" disconnects first, so the
	 * unauthenticated branch connects and logs in as 1001. Threads start only while in state NEW,
	 * because starting a thread twice throws. XMPPException is wrapped; an IllegalStateException
	 * reading "Already logged in to server." is ignored, and any other becomes code 60002.
	 */
	public synchronized void login(String username, String password)
			throws TnXmppException {
		try {
			synchronized (connection) {
				if (this.username != null && !this.username.equals(username)
						&& connection.isConnected()) {
					// 切换用户
					connection.disconnect();
				}
				if (!connection.isAuthenticated()) {
					String md5Password = TaonanUtil.md5(password);
					if (!connection.isConnected()) {
						connection.connect();
					}
					this.username = username;
					this.password = md5Password;
					connection.addConnectionListener(connectionListener);
					if (!connection.isAuthenticated()) {
						connection.login(username, md5Password, Config.JABBER_RESOURCE);
					}
					state = ConnectionState.CONNECTED;
					netState = NetworkInfo.State.CONNECTED;
					// A null filter passes every packet to packetListener.
					connection.addPacketListener(packetListener, null);
					if (Thread.State.NEW == receiveThread.getState()) {
						receiveThread.start();
					}
					if (Thread.State.NEW == sendThread.getState()) {
						sendThread.start();
					}
					if (Thread.State.NEW == sendPacketThread.getState()) {
						sendPacketThread.start();
					}
					connection.notifyAll();
				} else {
					state = ConnectionState.CONNECTED;
					netState = NetworkInfo.State.CONNECTED;
				}
			}
		} catch (XMPPException ex) {
			throw new TnXmppException(ex);
		} catch (IllegalStateException ex) {
			if (!"Already logged in to server.".equals(ex.getMessage())) {
				throw new TnXmppException(60002);
			}
		}
	}

	/**
	 * Returns null only when sendDone is set; otherwise it polls, then waits until a producer
	 * notifies.
	 */
	private com.mivovia.domain.Message nextMessage() {
		com.mivovia.domain.Message message = null;
		while (true) {
			if (sendDone) {
				break;
			}
			message = sendQueue.poll();
			if (message != null) {
				break;
			}
			try {
				synchronized (sendQueue) {
					// Checked under the lock that the producer notifies under, so a
					// notification between the poll above and this wait is not lost.
					if (sendQueue.isEmpty())
						sendQueue.wait();
				}
			} catch (InterruptedException e) {
			}
		}
		return message;
	}

	private void sendMessages(Thread thisThread) {
		// Waits on the connection at most once and then tries to send anyway; a failed send loses
		// that message, and no listener call is made.
		while (!sendDone && sendThread == thisThread) {
			com.mivovia.domain.Message message = nextMessage();
			if (message != null) {
				synchronized (connection) {
					if (!connection.isConnected()) {
						try {
							connection.wait();
						} catch (InterruptedException e) {
						}
					}
					try {
						org.jivesoftware.smack.packet.Message packet = new org.jivesoftware.smack.packet.Message();
						packet.setBody(message.getContent());
						packet.setTo(JabberUtil.toJID(String.valueOf(message.getReceiverId())));
						packet.setType(org.jivesoftware.smack.packet.Message.Type.chat);
						connection.sendPacket(packet);
						if (messageSentListener != null) {
							messageSentListener.sent(message);
						}
						
					} catch (Exception e) {
						//捕获异常防止发送消息线程被迫中止
					}
				}
			}
			// The one-second pause follows every pass, so at most about one message goes out per
			// second.
			try {
				Thread.sleep(sendInterval);
			} catch (InterruptedException e) {
			}
		}
	}

	private Packet nextPacket() {
		Packet message = null;
		while (true) {
			if (sendPacketDone) {
				break;
			}
			message = sendPacketQueue.poll();
			if (message != null) {
				break;
			}
			try {
				synchronized (sendPacketQueue) {
					// Checked under the lock that the producer notifies under, so a
					// notification between the poll above and this wait is not lost.
					if (sendPacketQueue.isEmpty())
						sendPacketQueue.wait();
				}
			} catch (InterruptedException e) {
			}
		}
		return message;
	}

	/**
	 * Same pattern as sendMessages, with a 500 ms pause between packets.
	 */
	private void sendPackets(Thread thisThread) {
		while (!sendPacketDone && sendPacketThread == thisThread) {
			Packet packet = nextPacket();
			if (packet != null) {
				synchronized (connection) {
					if (!connection.isConnected()) {
						try {
							connection.wait();
						} catch (InterruptedException e) {
						}
					}
					try {
						connection.sendPacket(packet);
					} catch (Exception e) {
						// 捕获异常防止发送包的线程被迫中止
					}
				}
			}
			try {
				Thread.sleep(sendPacketInterval);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Same poll-then-wait pattern as nextMessage, ending only when receiveDone is set.
	 */
	private Packet nextReceivePacket() {
		Packet packet = null;
		while (true) {
			if (receiveDone) {
				break;
			}
			packet = receiveQueue.poll();
			if (packet != null) {
				break;
			}
			try {
				synchronized (receiveQueue) {
					// Checked under the lock that the producer notifies under, so a
					// notification between the poll above and this wait is not lost.
					if (receiveQueue.isEmpty())
						receiveQueue.wait();
				}
			} catch (InterruptedException e) {
			}
		}
		return packet;
	}

	/**
	 * 接收消息
	 */
	private void receiveMessages(Thread thisThread) {
		// Delivers at most about one packet per second, so a steady inflow fills the 800-slot
		// queue and then blocks processPacket. Message packets carrying an error are dropped.
		while (!receiveDone && receiveThread == thisThread && xmppListener != null) {
			com.mivovia.domain.Message message = null;
			Packet packet = nextReceivePacket();
			if (packet != null) {
				synchronized (xmppListener) {
					if (packet instanceof org.jivesoftware.smack.packet.Message) {
						XMPPError error = packet.getError();
						if (error == null) {
							message = packetMessage2Message((org.jivesoftware.smack.packet.Message) packet);
							if (message != null) {
								if(message.isSystemMessage()){
									// System message bodies arrive Base64-encoded; the decoded
									// bytes are turned back into text with the platform default
									// charset.
									byte[] b = Base64.decode(message.getContent(), 0);
									message.setContent(new String(b));
								}
								LogUtils.log("Receive XMPP Message " + message);
								xmppListener.receive(message);
							}
						}
					} else if (packet instanceof org.jivesoftware.smack.packet.Presence) {
						com.mivovia.dto.Presence presence = packetPresence2Presence((org.jivesoftware.smack.packet.Presence) packet);
						if (presence != null) {
							xmppListener.receive(presence);
						}
					}
				}
			}
			try {
				Thread.sleep(receiveInterval);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 把sm的Presence对象转为Taonan包中的presence对象
	 */
	private com.mivovia.dto.Presence packetPresence2Presence(org.jivesoftware.smack.packet.Presence presence) {
		return com.mivovia.dto.Presence.toTaonanPresence(presence);
	}

	/**
	 * 把sm的message对象转为Taonan包中的message对象
	 */
	private com.mivovia.domain.Message packetMessage2Message(org.jivesoftware.smack.packet.Message message) {
		// Returns null for a blank body or a recipient JID that cannot be mapped.
		com.mivovia.domain.Message tnMessage;
		//过滤掉空消息
		if (message.getBody() == null || "".equals(message.getBody().trim())) {
			tnMessage = null;
		} else {
			tnMessage = new com.mivovia.domain.Message();
			String body = message.getBody().trim();
			// Emoticon tags become image names; for example "[em:12:]" turns into "{12.gif}",
			// while "[em:1234:]" has too many digits and stays as it is.
			body = body.replaceAll("\\[em:([0-9]{1,3}):\\]", "{$1.gif}");
			tnMessage.setContent(body);
			String toUsername = JabberUtil.fromJID(message.getTo());
			String senderUsername = null;
			try {
				// If parsing the sender fails, only a message from the bare server address maps to
				// the system account; otherwise the sender is null, Integer.valueOf throws, and no
				// sender id is set.
				senderUsername = JabberUtil.fromJID(message.getFrom());
			} catch (Exception e) {
				if (Config.JABBER_SERVER.equals(message.getFrom())) {
					senderUsername = String.valueOf(Config.JABBER_SYSTEM_ACCOUNT);
				}
			}
			if (toUsername == null) {
				tnMessage = null;
			} else {
				try {
					tnMessage.setSenderId(Integer.valueOf(senderUsername));
				} catch (NumberFormatException nfe) { 
				}
				try {
					tnMessage.setReceiverId(Integer.valueOf(toUsername));
				} catch (NumberFormatException nfe) {
				}
				// Offline-delivered messages carry a delay stamp, which becomes the send time;
				// live ones use the local clock.
				DelayInformation inf = (DelayInformation) message.getExtension("x", "jabber:x:delay");
				long sentTime;
				if (inf != null) {
					sentTime = inf.getStamp().getTime();
				} else {
					sentTime = System.currentTimeMillis();
				}
				tnMessage.setSysTime(sentTime);
				tnMessage.setState(2);
			}
		}
		return tnMessage;
	}

	/**
	 * Each CONNECTED event starts a new thread that calls reLogin every 10 seconds until the
	 * connection reports connected. Any other state only marks the session DISCONNECTED.
	 */
	public void onReceive(NetworkInfo netInfo) {
		NetworkInfo.State netState = netInfo.getState();
		XMPPAccessImpl.netState = netState;
		if (netState != NetworkInfo.State.CONNECTED) {
			state = ConnectionState.DISCONNECTED;
		} else {
			new Thread(new Runnable() {
				public void run() {
					if (username != null && username.length() > 0) {
						while (!connection.isConnected()) {
							reLogin();
							try {
								Thread.sleep(10000);
							} catch (InterruptedException e) {
							}
						}
					}
				}
			}).start();
		}
	}

	/**
	 * CONNECTING is set only by reLogin, and it makes reLogin skip new attempts while one is
	 * running.
	 */
	public enum ConnectionState {
		CONNECTING, CONNECTED, DISCONNECTED;
	}
}
