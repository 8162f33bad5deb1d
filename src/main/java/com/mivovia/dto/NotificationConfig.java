/*
 * Three notification modes, read fresh from preferences on each get: the stored text is split on
 * commas and parsed in order into cvs, nfc and uool, and toString writes the same form back. With
 * no stored value, the defaults are sound in a conversation, sound plus vibration on the status
 * bar, and notices on. The setters change only this object; nothing here saves it.
 */
package com.mivovia.dto;

import android.app.Notification;

import com.mivovia.factory.AppFactory;

/**
 * How to signal news: cvs = in a conversation, nfc = on the status bar, uool = members going
 * on or off line. Stored as "cvs,nfc,uool" under the TN pref "notification_config".
 */
public class NotificationConfig {
	/**
	 * NOTIFICATION shares the value 1 with VIBRATE, and only uool uses it.
	 */
	private static final int NOTHING = 0, VIBRATE = 1, AUDIO = 2, AUDIO_VIBRATE = 3, NOTIFICATION = 1;

	private int cvs = AUDIO;
	private int nfc = AUDIO_VIBRATE;
	private int uool = NOTIFICATION;

	public static NotificationConfig get() {
		NotificationConfig config = new NotificationConfig();
		String src = AppFactory.getTNSharedPreferences().getString("notification_config", null);
		if (src != null) {
			// For example, "0,1,1" gives cvs 0, nfc 1 and uool 1. A value with fewer than three
			// parts, or a part that is not a number, throws.
			String[] v = src.split(",");
			config.cvs = Integer.parseInt(v[0]);
			config.nfc = Integer.parseInt(v[1]);
			config.uool = Integer.parseInt(v[2]);
		}
		return config;
	}

	/** Notification.defaults for the status bar mode */
	public static int onNfc() {
		// nfc 3 maps to both flags ORed together. 0 or any unknown code gives 0, meaning no
		// defaults.
		switch (get().nfc) {
		case VIBRATE:
			return Notification.DEFAULT_VIBRATE;
		case AUDIO:
			return Notification.DEFAULT_SOUND;
		case AUDIO_VIBRATE:
			return Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		default:
			return 0;
		}
	}

	public static boolean isUoolNotify() {
		return get().isUoolNotification();
	}

	@Override
	public String toString() {
		return cvs + "," + nfc + "," + uool;
	}

	public boolean isCvsNothing() {
		return cvs == NOTHING;
	}

	public boolean isCvsVibrate() {
		return cvs == VIBRATE;
	}

	public boolean isCvsAudio() {
		return cvs == AUDIO;
	}

	public boolean isCvsAudioVibrate() {
		return cvs == AUDIO_VIBRATE;
	}

	public boolean isNfcNothing() {
		return nfc == NOTHING;
	}

	public boolean isNfcVibrate() {
		return nfc == VIBRATE;
	}

	public boolean isNfcAudio() {
		return nfc == AUDIO;
	}

	public boolean isNfcAudioVibrate() {
		return nfc == AUDIO_VIBRATE;
	}

	public boolean isUoolNothing() {
		return uool == NOTHING;
	}

	public boolean isUoolNotification() {
		return uool == NOTIFICATION;
	}

	public void makeUseCvsNothing() {
		cvs = NOTHING;
	}

	public void makeUseCvsVibrate() {
		cvs = VIBRATE;
	}

	public void makeUseCvsAudio() {
		cvs = AUDIO;
	}

	public void makeUseCvsAudioVibrate() {
		cvs = AUDIO_VIBRATE;
	}

	public void makeUseNfcNothing() {
		nfc = NOTHING;
	}

	public void makeUseNfcVibrate() {
		nfc = VIBRATE;
	}

	public void makeUseNfcAudio() {
		nfc = AUDIO;
	}

	public void makeUseNfcAudioVibrate() {
		nfc = AUDIO_VIBRATE;
	}

	public void makeUseUoolNotification() {
		uool = NOTIFICATION;
	}

	public void makeUseUoolNothing() {
		uool = NOTHING;
	}
}
