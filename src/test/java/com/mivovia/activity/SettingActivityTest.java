/*
 * Checks the settings rows on MenuActivity's fifth panel and in SettingActivity: which screen each
 * row starts, the exit confirmation, and the feedback dialog with its length rule and repeat
 * guard. Feedback delivery is checked against StubServer.records. The @Before method resets static
 * state, logs in and opens the fifth panel.
 */
package com.mivovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The settings rows of the menu's fifth panel and of SettingActivity, and their feedback. */
public class SettingActivityTest extends AppTest {
	private MenuActivity menu;

	@Before
	public void openPanel() throws Exception {
		// These statics persist across tests. A submitFeedBacking flag left true would stop the
		// feedback row from opening its dialog, the same guard that the repeat-click check relies
		// on.
		ExitActivity.activitys.clear();
		Field f = SettingActivity.class.getDeclaredField("submitFeedBacking");
		f.setAccessible(true);
		f.set(null, false);
		SettingActivityGay.submitFeedBacking = false;
		AppFactory.saveSession(NetAccess.login("zhangwei", "123456").getResult());
		menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		menu.findViewById(R.id.menu_button_5).performClick();
	}

	@Test
	public void panelRowsOpenTheirScreensAndExitAtOnce() throws Exception {
		// Opening the panel sets the static MenuFivePanel.menuActivity to this menu.
		assertSame(menu, MenuFivePanel.menuActivity);
		opens(menu, R.id.modify_account, EditAccountActivity.class);
		opens(menu, R.id.account_setting_item, AccountSettingsActivityGay.class);
		opens(menu, R.id.setting_message_notify_item, SettingMessageNotificationActivity.class);
		menu.findViewById(R.id.setting_language_item).performClick();
		assertEquals(Settings.ACTION_LOCALE_SETTINGS, TestSupport.nextStarted().getAction());
		// Exit from the panel starts ExitActivity at once, with no confirmation dialog.
		opens(menu, R.id.setting_exit_system_item, ExitActivity.class);
		assertNull(ShadowAlertDialog.getLatestDialog());
	}

	@Test
	public void settingScreenRowsAndExitAfterConfirm() throws Exception {
		SettingActivity s = TestSupport.launch(new Intent(menu, SettingActivity.class));
		opens(s, R.id.modify_account, EditAccountActivity.class);
		// SettingActivity's account row opens AccountSettingsActivity, while the panel's opens
		// AccountSettingsActivityGay.
		opens(s, R.id.account_setting_item, AccountSettingsActivity.class);
		opens(s, R.id.setting_message_notify_item, SettingMessageNotificationActivity.class);
		s.findViewById(R.id.setting_language_item).performClick();
		assertEquals(Settings.ACTION_LOCALE_SETTINGS, TestSupport.nextStarted().getAction());
		// Here exit first needs a confirmation, so nothing starts until the dialog is confirmed.
		s.findViewById(R.id.setting_exit_system_item).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		TestSupport.confirmDialog();
		assertEquals(ExitActivity.class.getName(), TestSupport.nextStarted().getComponent().getClassName());

		// With no menu recorded, the account row starts nothing.
		MenuFivePanel.menuActivity = null;
		s.findViewById(R.id.account_setting_item).performClick();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void settingScreenFeedbackPromptBlocksRepeatsAndReachesServer() throws Exception {
		SettingActivity s = TestSupport.launch(new Intent(menu, SettingActivity.class));
		s.findViewById(R.id.feedback_item).performClick();
		s.findViewById(R.id.feedback_item).performClick();
		// The second tap is ignored while the first dialog is open.
		assertEquals(1, ShadowDialog.getShownDialogs().size());
		ShadowAlertDialog.getLatestDialog().cancel();
		// Idling runs the cancel handling, which clears the flag so the next tap can open a
		// dialog.
		shadowOf(Looper.getMainLooper()).idle();

		// opened on its own, with no menu behind it
		MenuFivePanel.menuActivity = null;
		s.findViewById(R.id.feedback_item).performClick();
		// The count covers every dialog shown so far, so 2 means exactly one new dialog.
		assertEquals(2, ShadowDialog.getShownDialogs().size());
		TestSupport.editTextOf(ShadowAlertDialog.getLatestDialog()).setText("聊天列表打不开");
		TestSupport.confirmDialog();
		waitForFeedback("聊天列表打不开");
		TestSupport.waitFor(() -> s.getString(R.string.feedback_ok).equals(ShadowToast.getTextOfLatestToast()));
		TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After a successful submit the dialog closes and the flag clears, so another tap opens a
		// new dialog.
		s.findViewById(R.id.feedback_item).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void panelFeedbackNeedsFiveCharacters() throws Exception {
		menu.findViewById(R.id.feedback_item).performClick();
		// Four characters are refused with a toast, and the six-character text that follows is
		// accepted.
		TestSupport.editTextOf(ShadowAlertDialog.getLatestDialog()).setText("太慢了哦");
		TestSupport.confirmDialog();
		assertEquals("请输入5个字符以上，才能进行反馈。", ShadowToast.getTextOfLatestToast());

		menu.findViewById(R.id.feedback_item).performClick();
		TestSupport.editTextOf(ShadowAlertDialog.getLatestDialog()).setText("照片加载太慢");
		TestSupport.confirmDialog();
		waitForFeedback("照片加载太慢");
		// Exactly one record shows that the refused text never reached the server.
		assertEquals(1, records().size());
	}

	@Test
	public void promptCallbackSubmitsAndListenersClearThePanelFlag() throws Exception {
		// Drives the panel's cancel listener and prompt callback directly, with no dialog.
		SettingActivityGay gay = new SettingActivityGay(menu);
		SettingActivityGay.submitFeedBacking = true;
		new SettingActivityGayCancelListener(gay).onCancel(null);
		assertFalse(SettingActivityGay.submitFeedBacking);

		SettingActivityGay.submitFeedBacking = true;
		new SettingActivityGayPromptCallback(gay).do_something("消息提醒没有声音");
		waitForFeedback("消息提醒没有声音");
		TestSupport.waitFor(() -> !SettingActivityGay.submitFeedBacking);
	}

	@Test
	public void feedBackDialogShowsLayoutAndTitle() {
		Dialog d = new FeedBackDialog(menu);
		d.show();
		assertTrue(d.isShowing());
		assertEquals(menu.getString(R.string.feedback_title), shadowOf(d).getTitle());
		assertEquals("请输入您的意见或建议", TestSupport.editTextOf(d).getHint().toString());
	}

	private static void opens(Activity a, int row, Class<?> screen) throws Exception {
		a.findViewById(row).performClick();
		assertEquals(screen.getName(), TestSupport.nextStarted().getComponent().getClassName());
	}

	private static List<String> records() {
		// Copies the records under the StubServer class lock, so callers iterate a snapshot and
		// not the live list.
		synchronized (StubServer.class) {
			return new ArrayList<String>(StubServer.records);
		}
	}

	/** Waits until the stand-in has recorded the feedback with the session's user id. */
	private static void waitForFeedback(String content) throws Exception {
		// Matching is by substring, so text that is a prefix of a longer recorded content also
		// counts as found.
		TestSupport.waitFor(() -> {
			for (String r : records())
				if (r.startsWith("sendFeedBack") && r.contains("usrid=1001") && r.contains("content=" + content))
					return true;
			return false;
		});
	}
}
