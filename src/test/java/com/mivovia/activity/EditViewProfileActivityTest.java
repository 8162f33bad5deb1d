/*
 * Drives the profile editor for the logged-in member and for another member. Each row opens its
 * own kind of dialog: text prompt, single or multi choice, age-range spinners, a two-level place
 * list or a date picker. The helpers reach these through the latest shown dialog and walk view
 * trees to find fields and spinners. Saves go to StubServer and are checked by reopening the
 * screen or reading the profile back. Another member's profile has no clickable rows and shows a
 * website button instead.
 */
package com.mivovia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class EditViewProfileActivityTest extends AppTest {
	/**
	 * The editor loads in the background. The constellation and friend-education rows both having
	 * content is taken as the sign that loading is done.
	 */
	static EditViewProfileActivity open(int usrId) throws Exception {
		final EditViewProfileActivity a = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(),
				EditViewProfileActivity.class).putExtra("userid", usrId));
		TestSupport.waitFor(() -> a.getEdit_base_constellation().getContent().length() > 0
				&& a.getEdit_select_friend_education().getContent().length() > 0);
		return a;
	}

	/** Taps the row as a finger would: on its first clickable part. */
	static boolean tap(View v) {
		// The click listener may sit on an inner view of a row, so the tap goes depth first to the
		// first clickable view. It returns false when nothing in the row reacts, which the
		// read-only test relies on.
		if (v.isClickable())
			return v.performClick();
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (tap(((ViewGroup) v).getChildAt(i)))
					return true;
		return false;
	}

	/**
	 * Collects every view of the given class in depth-first order, the root included, into found
	 * and returns it. get(0) is therefore the first match in layout order.
	 */
	static <T extends View> List<T> views(View v, Class<T> c, List<T> found) {
		if (c.isInstance(v))
			found.add(c.cast(v));
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				views(((ViewGroup) v).getChildAt(i), c, found);
		return found;
	}

	static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/**
	 * Clicks each index in turn on the latest dialog's list, as a user ticking several boxes
	 * would.
	 */
	static void check(int... items) {
		for (int i : items)
			dialog().getListView().performItemClick(null, i, i);
	}

	static void typeAndConfirm(String text) {
		views(dialog().getWindow().getDecorView(), EditText.class, new ArrayList<EditText>()).get(0).setText(text);
		TestSupport.confirmDialog();
	}

	@Test
	public void myProfileLoadsSavesAndReloads() throws Exception {
		MemberViewActivityTest.login("zhangwei");
		EditViewProfileActivity a = open(1001);
		assertEquals("张伟", a.getEdit_base_nickname().getContent());
		assertTrue(a.getEdit_base_birthday().getContent().endsWith("岁"));
		assertEquals("金牛座", a.getEdit_base_constellation().getContent());
		assertEquals("178cm", a.getEdit_base_height().getContent());
		assertEquals("北京 > 朝阳区", a.getEdit_base_residence().getContent());
		assertEquals("20岁-35岁", a.getEdit_select_friend_age().getContent());

		tap(a.getEdit_base_nickname());
		typeAndConfirm("张大伟");
		tap(a.getEdit_interest_appetite_favorite_sports());
		check(0, 2);
		TestSupport.confirmDialog();
		assertEquals("跑步、篮球", a.getEdit_interest_appetite_favorite_sports().getContent());
		a.findViewById(R.id.edit_view_save_button).performClick();
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("张大伟", AppFactory.getSession().getProfile().getNetname());

		final EditViewProfileActivity again = open(1001);
		TestSupport.waitFor(() -> again.getEdit_interest_appetite_favorite_sports().getContent().length() > 0);
		assertEquals("跑步、篮球", again.getEdit_interest_appetite_favorite_sports().getContent());
		assertEquals("张大伟", again.getEdit_base_nickname().getContent());
	}

	@Test
	public void eachRowKindOpensItsDialogAndBackAsksFirst() throws Exception {
		MemberViewActivityTest.login("zhangwei");
		EditViewProfileActivity a = open(1001);
		tap(a.getEdit_base_marry_state());
		shadowOf(dialog()).clickOnItem(1);
		assertEquals("离异", a.getEdit_base_marry_state().getContent());

		tap(a.getEdit_interest_appetite_favorite_activities());
		// Six ticks against a limit of five: the sixth is refused with a toast, leaving five
		// checked.
		check(0, 1, 2, 3, 4, 5);
		assertEquals("最多只能选择5项", ShadowToast.getTextOfLatestToast());
		assertEquals(5, dialog().getListView().getCheckedItemCount());
		TestSupport.confirmDialog();
		assertEquals("上网、看书、旅游、逛街、唱歌", a.getEdit_interest_appetite_favorite_activities().getContent());

		tap(a.getEdit_select_friend_age());
		List<Spinner> ends = views(dialog().getWindow().getDecorView(), Spinner.class, new ArrayList<Spinner>());
		// Positions 7 and 12 giving 25 and 30 means each age spinner's first entry is 18.
		ends.get(0).setSelection(7);
		ends.get(1).setSelection(12);
		TestSupport.confirmDialog();
		assertEquals("25岁 - 30岁", a.getEdit_select_friend_age().getContent());

		tap(a.getEdit_base_place_of_birth());
		// The place dialog has two levels. The first click picks the city at index 1, and the
		// second picks the district at index 0 of the list shown next.
		shadowOf(dialog()).clickOnItem(1);
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("上海 > 黄浦区", a.getEdit_base_place_of_birth().getContent());

		tap(a.getEdit_base_birthday());
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months are zero-based, so 4 here is May, and updateDate(1992, 11, 25) sets
		// December 25, shown as 1992-12-25.
		assertEquals("1990 4 12", date.getDatePicker().getYear() + " " + date.getDatePicker().getMonth() + " " + date.getDatePicker().getDayOfMonth());
		date.updateDate(1992, 11, 25);
		TestSupport.confirmDialog();
		assertEquals("1992-12-25", a.getEdit_base_birthday().getContent());
		assertEquals("摩羯座", a.getEdit_base_constellation().getContent());

		tap(a.getEdit_miniblog_item());
		typeAndConfirm("今天很开心");
		assertEquals("今天很开心", a.getEdit_miniblog_item().getContent());

		// Back with unsaved edits asks before leaving. Confirming both finishes the screen and
		// saves, after which the base section fetched from the server holds the new birthday.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("您的资料已经发生修改，是否保存？", shadowOf(dialog()).getMessage().toString());
		assertFalse(a.isFinishing());
		TestSupport.confirmDialog();
		assertTrue(a.isFinishing());
		TestSupport.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1992-12-25", NetAccess.getProfileMore(1001, null, "base").getResult().get("birthday"));
	}

	@Test
	public void dialogsOfferTheOptionSetsTheRowsLoadWith() throws Exception {
		MemberViewActivityTest.login("lina");
		EditViewProfileActivity a = open(1002);
		// Each dialog lists the option set its row loads with. The tag list starts with the
		// checked entry, and the first smoking choice becomes the row's text when picked.
		tap(a.getEdit_work_life_gay59_tag());
		assertEquals("温柔", dialog().getListView().getItemAtPosition(0).toString());
		dialog().cancel();
		tap(a.getEdit_select_friend_smoking());
		shadowOf(dialog()).clickOnItem(0);
		assertEquals("不限", a.getEdit_select_friend_smoking().getContent());
	}

	@Test
	public void anotherMembersProfileIsReadOnly() throws Exception {
		MemberViewActivityTest.login("zhangwei");
		EditViewProfileActivity a = open(1002);
		assertEquals("李娜", a.getEdit_base_nickname().getContent());
		assertEquals("身高", a.getEdit_base_height().getLabel());
		// tap returns false because no view in these rows is clickable; the same holds for the
		// avatar.
		assertFalse(tap(a.getEdit_base_nickname()));
		assertFalse(tap(a.getEdit_work_life_have_children()));
		assertFalse(tap(a.edit_avatar));
		assertEquals(View.GONE, a.getEdit_base_contact().getVisibility());
		assertNull(a.findViewById(R.id.edit_view_save_button));
		List<Button> login = views(a.findViewById(R.id.edit_view_action), Button.class, new ArrayList<Button>());
		assertEquals("登录网站查看更多", login.get(0).getText().toString());
		login.get(0).performClick();
		assertEquals(Intent.ACTION_VIEW, TestSupport.nextStarted().getAction());
	}

	@Test
	public void avatarFromTheCameraIsUploadedAndShown() throws Exception {
		MemberViewActivityTest.login("zhangwei");
		final EditViewProfileActivity a = open(1001);
		// Item 0 of the avatar dialog starts a photo activity flagged upload_avatar. The crop
		// screen is driven through MenuFourPanelTest's helpers, and its result carries the
		// uploaded file's URL. That result is fed back to the editor as the activity result.
		a.edit_avatar.performClick();
		shadowOf(dialog()).clickOnItem(0);
		Intent photoIntent = TestSupport.nextStarted();
		assertTrue(photoIntent.getBooleanExtra("upload_avatar", false));
		com.dalranix.core.crop.CropActivity crop = MenuFourPanelTest.crop(photoIntent, 600, 600);
		crop.findViewById(R.id.crop_crop_btn).performClick();
		crop.findViewById(R.id.crop_done).performClick();
		Intent result = MenuFourPanelTest.done(crop);
		String url = result.getStringExtra("avatar_url");
		assertTrue(url.contains("/files/1001_"));
		shadowOf(a).receiveResult(photoIntent, Activity.RESULT_OK, result);
		// The session's avatar URL is set straight from the result. The image loads later, hence
		// the wait on the drawable.
		assertEquals(url, AppFactory.getSession().getProfile().getHeadurl());
		TestSupport.waitFor(() -> a.edit_avatar.getDrawable() != null);
	}
}
