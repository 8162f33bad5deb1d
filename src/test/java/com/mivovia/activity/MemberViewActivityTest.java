/*
 * Exercises the member profile screen against seeded server data: the header text, mini-blog
 * emoticons, the photo-count toast, the full-screen gallery with its arrows, fling and back key,
 * and the wink, favourite and blacklist buttons. The helpers log a seeded account in and save it
 * as the session, then launch the screen with a Contact extra. They wait until both the info text
 * and a toast are present, which marks the header and photos as loaded. Each test starts with no
 * recorded location, so distance text appears only where a test records one.
 */
package com.mivovia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.domain.Account;
import com.mivovia.domain.Contact;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;
import com.mivovia.utils.RecordLocationUtil;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

public class MemberViewActivityTest extends AppTest {
	/**
	 * Also saves the session, so calling it for another login switches which user the app acts as.
	 * The wink test uses this to read the other member's winks and then switches back.
	 */
	static Account login(String name) {
		Account a = NetAccess.login(name, "123456").getResult();
		AppFactory.saveSession(a);
		return a;
	}

	/** The member's profile as a list opens it, once its header and photos are in. */
	static MemberViewActivity open(Contact contact) throws Exception {
		final MemberViewActivity a = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MemberViewActivity.class).putExtra("contact", contact));
		// The latest toast is the photo-count message, so a non-null toast marks the album as
		// loaded. The logged-out test launches the screen directly because no toast appears there.
		TestSupport.waitFor(() -> text(a, R.id.memberViewInfo).length() > 0 && ShadowToast.getTextOfLatestToast() != null);
		return a;
	}

	static String text(MemberViewActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Before
	public void noLocation() {
		// Runs before every test, so only a test that records a location sees a distance.
		RecordLocationUtil.clearLastLoc();
	}

	@Test
	public void headerShowsTheMemberAndDetailsOpenTheProfile() throws Exception {
		// Records a location so the header shows a distance in km. The gallery test records none
		// and asserts that km is absent.
		RecordLocationUtil.record(null, new Location("gps"));
		HashMap<String, String> blog = new HashMap<String, String>();
		// The braced token in the mini-blog must become exactly one ImageSpan in the rendered blog
		// text.
		blog.put("miniblog", "新学了一道菜{1.gif}");
		NetAccess.editProfileMore(NetAccess.login("lina", "123456").getResult(), blog); // she is online
		Account me = login("zhangwei");
		MemberViewActivity a = open(new Contact(me, 1002));
		String info = text(a, R.id.memberViewInfo);
		for (String s : new String[] { "在线", "km", "岁", "165cm", "50kg", "医护人员", "北京,朝阳区" })
			assertTrue(info, info.contains(s));
		assertEquals("李娜", text(a, R.id.top_bar_title));
		CharSequence shown = ((TextView) a.findViewById(R.id.memberViewMiniBlog)).getText();
		assertEquals(1, ((Spanned) shown).getSpans(0, shown.length(), ImageSpan.class).length);
		assertEquals("爱看电影，爱做饭。", text(a, R.id.memberViewAbout));
		assertEquals("共有2张照片", ShadowToast.getTextOfLatestToast());
		// Polls member 1002's visitors until the visit made by opening her profile appears. Each
		// poll also logs in as 1002 and saves that session.
		TestSupport.waitFor(() -> NetAccess.getVisitors(login("lina")).getResult().size() == 1);

		// The right top-bar button starts the profile details screen, passing the shown member's
		// id as userid.
		a.findViewById(R.id.top_bar_right).performClick();
		Intent details = TestSupport.nextStarted();
		assertEquals(EditViewProfileActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(1002, details.getIntExtra("userid", 0));
	}

	@Test
	public void galleryOpensOnTapTurnsByArrowsAndFlingAndBackCloses() throws Exception {
		MemberViewActivity a = open(new Contact(login("zhangwei"), 1002));
		// No location was recorded for this test, so the header carries no distance.
		assertFalse(text(a, R.id.memberViewInfo).contains("km"));
		MemberViewFlipper gallery = (MemberViewFlipper) a.findViewById(R.id.album_original_show);
		// One child per photo of member 1002, matching the two-photo toast.
		assertEquals(2, gallery.getChildCount());
		long t = SystemClock.uptimeMillis();
		// A touch down on the main image hides the profile body and shows the image container.
		a.findViewById(R.id.memberView).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, a.findViewById(R.id.member_view_images_container).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.member_view_body).getVisibility());
		// Waits for the first photo's drawable before turning pages.
		TestSupport.waitFor(() -> ((ImageView) gallery.getCurrentView()).getDrawable() != null);
		a.findViewById(R.id.member_view_arrow_right).performClick();
		assertEquals(1, gallery.getDisplayedChild());
		a.findViewById(R.id.member_view_arrow_left).performClick();
		assertEquals(0, gallery.getDisplayedChild());
		// A leftward drag on the activity, from x 300 to 150 over 100 ms, advances the gallery
		// from child 0 to 1, the same as the right arrow.
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 220, 300, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 150, 300, 0));
		assertEquals(1, gallery.getDisplayedChild());

		// The first back closes the gallery and keeps the activity open; the second back finishes
		// it.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertEquals(View.GONE, a.findViewById(R.id.member_view_images_container).getVisibility());
		assertFalse(a.isFinishing());
		a.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(a.isFinishing());
	}

	@Test
	public void winkFavouriteAndBlockReachTheStandIn() throws Exception {
		Account me = login("zhangwei");
		final MemberViewActivity a = open(new Contact(me, 1002));
		assertEquals("打招呼", text(a, R.id.memberViewChatButton));
		// The wink is sent as session user 1001. The check then logs in as 1002 to read her winks,
		// so the session is switched back to 1001 before any further button is pressed.
		a.findViewById(R.id.memberViewChatButton).performClick();
		TestSupport.waitFor(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("张伟", NetAccess.getWinks(login("lina")).getResult().get(0).getNetname());
		login("zhangwei");

		a.findViewById(R.id.memberViewCollectionButton).performClick();
		TestSupport.waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("已收藏", text(a, R.id.memberViewCollectionButton));
		// Marking a favourite also broadcasts a collection-update intent with action 5 and the
		// contact flagged as a favourite. The server's member info is then read back to confirm
		// the flag.
		Intent update = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
		assertEquals("gay59.intent.action.COLLECTION_UPDATE", update.getAction());
		assertEquals(5, update.getIntExtra("action", 0));
		assertTrue(((Contact) update.getSerializableExtra("contact")).getFavorite());
		assertTrue(NetAccess.getMemberInfo(me, 1, 1, new Contact(me, 1002)).getResult().get(0).getFavorite());
		a.findViewById(R.id.memberViewCollectionButton).performClick();
		TestSupport.waitFor(() -> "已取消收藏".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(NetAccess.getMemberInfo(me, 1, 1, new Contact(me, 1002)).getResult().get(0).getFavorite());

		// Blocking asks for confirmation first. On success, 1002 followed by a comma is stored in
		// the local blacklist preference, and the wink button then answers with a refusal toast.
		a.findViewById(R.id.memberViewBlockButton).performClick();
		assertEquals("确定要把对方加入黑名单吗？", shadowOf(EditViewProfileActivityTest.dialog()).getMessage().toString());
		TestSupport.confirmDialog();
		TestSupport.waitFor(() -> "加入黑名单成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1002,", AppFactory.getTNSharedPreferences().getString("tainyourblacklist", ""));
		a.findViewById(R.id.memberViewChatButton).performClick();
		assertEquals("对方在您的黑名单中，不能打招呼", ShadowToast.getTextOfLatestToast());
		// Pressing block again unblocks after the same confirmation and empties the preference.
		a.findViewById(R.id.memberViewBlockButton).performClick();
		TestSupport.confirmDialog();
		TestSupport.waitFor(() -> "已移出黑名单".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("", AppFactory.getTNSharedPreferences().getString("tainyourblacklist", ""));
	}

	@Test
	public void blockedByTheMemberNoWinkIsSent() throws Exception {
		Account me = login("zhangwei");
		// Marks the session user as blacklisted by 1002 through the local preference alone. The
		// wink button refuses with a toast, and the server records no wink.
		AppFactory.getTNSharedPreferences().edit().putString("youintablacklist", "1002,").commit();
		MemberViewActivity a = open(new Contact(me, 1002));
		a.findViewById(R.id.memberViewChatButton).performClick();
		assertEquals("您在对方的黑名单中，不能打招呼", ShadowToast.getTextOfLatestToast());
		assertTrue(NetAccess.getWinks(login("lina")).getResult().isEmpty());
	}

	@Test
	public void loggedOutUserGetsTheMainImageOnly() throws Exception {
		// A contact holding only an id, and no session is saved. getMemberInfo runs first so that
		// the contact's profile carries the main image url to compare with the view's tag.
		Contact lina = new Contact();
		lina.setUsrId(1002);
		NetAccess.getMemberInfo(new Account(), 480, 640, lina);
		final MemberViewActivity a = TestSupport.launch(new Intent(RuntimeEnvironment.getApplication(), MemberViewActivity.class).putExtra("contact", lina));
		final ImageView image = (ImageView) a.findViewById(R.id.memberView);
		TestSupport.waitFor(() -> text(a, R.id.memberViewInfo).length() > 0 && image.getDrawable() != null);
		assertEquals(lina.getProfile().getMainurl(), image.getTag());
		// Logged out, the gallery has no children, a touch leaves the image container hidden,
		// favourite and block are gone, and no photo-count toast appears.
		assertEquals(0, ((MemberViewFlipper) a.findViewById(R.id.album_original_show)).getChildCount());
		image.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.GONE, a.findViewById(R.id.member_view_images_container).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.memberViewCollectionButton).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.memberViewBlockButton).getVisibility());
		assertEquals(null, ShadowToast.getTextOfLatestToast());
	}
}
