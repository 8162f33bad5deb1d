/*
 * Tests the fourth menu tab, which shows the user's own profile, and the avatar path it starts. A
 * tap opens a choice dialog, and the chosen item starts the photo activity. That activity starts a
 * camera or gallery request and then the crop screen, whose result flows back through the photo
 * activity to the menu for upload. crop and done play the outside activities: they feed a
 * generated PNG through a registered content stream and hand results over manually. The photo
 * field carries the photo activity from crop to done, so done must follow crop in the same test.
 */
package com.mivovia.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalranix.core.crop.CropActivity;
import com.mivovia.AppTest;
import com.mivovia.R;
import com.mivovia.TestSupport;
import com.mivovia.controls.EditItemInte;
import com.mivovia.controls.TaonanAvatar;
import com.mivovia.domain.Account;
import com.mivovia.factory.AppFactory;
import com.mivovia.net.NetAccess;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

import javax.imageio.ImageIO;

public class MenuFourPanelTest extends AppTest {
	/**
	 * Set by crop and read by done; it holds the last photo activity built.
	 */
	private static PhotoActivity photo;

	/** Runs the photo activity the app started, gives it a w x h picture from the camera or gallery, and opens its crop screen. */
	static CropActivity crop(Intent photoIntent, int w, int h) throws Exception {
		photo = Robolectric.buildActivity(PhotoActivity.class, photoIntent).setup().get();
		// The photo activity's first intent started for a result is the camera or gallery request.
		Intent source = shadowOf(photo).getNextStartedActivityForResult().intent;
		Uri uri = source.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A camera request carries an EXTRA_OUTPUT uri; a gallery pick has none, so a fixed
		// content uri is registered and returned instead.
		if (uri == null)
			uri = Uri.parse("content://media/external/images/media/7");
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
		// Writes a blank w x h RGB PNG to the cache and serves it from the uri, so the decoded
		// image has exactly that size.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", f);
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new FileInputStream(f));
		shadowOf(photo).receiveResult(source, Activity.RESULT_OK, new Intent().setData(uri));
		// as on a device, decoding no file gives null, so the crop screen reads the picture
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		CropActivity crop = TestSupport.launch(shadowOf(photo).getNextStartedActivityForResult().intent);
		// Restored right after the crop screen launches, so only its decode runs under the
		// stricter setting.
		ShadowBitmapFactory.setAllowInvalidImageData(true);
		crop.findViewById(R.id.crop_image_view).requestLayout(); // the frame after the fit, as on a device
		TestSupport.waitFor(() -> true);
		return crop;
	}

	/** Hands the crop screen's result to the photo activity and returns the photo activity's result. */
	static Intent done(CropActivity crop) throws Exception {
		// Passes the crop screen's own result code and intent to the photo activity, then waits
		// for it to finish before reading its result.
		shadowOf(photo).receiveResult(crop.getIntent(), shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		TestSupport.waitFor(photo::isFinishing);
		return shadowOf(photo).getResultIntent();
	}

	static Bitmap shown(CropActivity crop) {
		return ((BitmapDrawable) ((ImageView) crop.findViewById(R.id.crop_image_view)).getDrawable()).getBitmap();
	}

	private ActivityController<MenuActivity> controller;

	/**
	 * Logs 1001 in and builds the menu through the controller kept in the field, so a test can
	 * pause and resume it. Then opens tab 4.
	 */
	private MenuActivity fourthTab() throws Exception {
		MemberViewActivityTest.login("zhangwei");
		controller = Robolectric.buildActivity(MenuActivity.class).setup();
		MenuActivity menu = controller.get();
		menu.findViewById(R.id.menu_button_4).performClick();
		return menu;
	}

	private static String content(Activity a, int id) {
		return ((EditItemInte) a.findViewById(id)).getContent();
	}

	private static void touch(View root, int action, int x, int y) {
		root.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0));
	}

	@Test
	public void fourthTabShowsMyProfileAndUploadsTheCroppedAvatar() throws Exception {
		final MenuActivity menu = fourthTab();
		assertEquals("我的资料", ((TextView) menu.findViewById(R.id.top_bar_title)).getText().toString());
		assertEquals("张伟", ((EditItemInte) menu.findViewById(R.id.edit_base_nickname)).getContent());
		assertEquals("1001", ((EditItemInte) menu.findViewById(R.id.edit_id_item)).getContent());
		// the four sections load as in the editor, with its texts
		TestSupport.waitFor(() -> "20岁-35岁".equals(content(menu, R.id.edit_select_friend_age)));
		assertEquals("未婚", content(menu, R.id.edit_base_marry_state));
		assertEquals("金牛座", content(menu, R.id.edit_base_constellation));
		assertEquals("北京 > 朝阳区", content(menu, R.id.edit_base_residence));
		// an edit saved in the editor shows when the menu comes back
		HashMap<String, String> edit = new HashMap<String, String>();
		// Sets marital to 2 on the server directly. Pausing and resuming the menu must reload the
		// profile, so the field changes to the label for 2.
		edit.put("marital", "2");
		assertTrue(NetAccess.editProfileMore(AppFactory.getSession(), edit).isSuccess());
		controller.pause().resume();
		TestSupport.waitFor(() -> "离异".equals(content(menu, R.id.edit_base_marry_state)));

		menu.findViewById(R.id.top_bar_right).performClick();
		assertEquals(1001, TestSupport.nextStarted().getIntExtra("userid", 0));

		menu.findViewById(R.id.edit_avatar).performClick();
		// Dialog item 1 starts the photo activity with pick set to true; the other test takes item
		// 0.
		shadowOf(EditViewProfileActivityTest.dialog()).clickOnItem(1);
		Intent photoIntent = TestSupport.nextStarted();
		assertTrue(photoIntent.getBooleanExtra("pick", false));
		CropActivity crop = crop(photoIntent, 600, 600);
		// Done before any crop is refused with a toast, and the screen stays open.
		crop.findViewById(R.id.crop_done).performClick();
		assertEquals("请先裁剪图像。", ShadowToast.getTextOfLatestToast());
		assertFalse(crop.isFinishing());

		View image = crop.findViewById(R.id.crop_image_view);
		int width = image.getLayoutParams().width;
		// The enlarge button grows the image view's width by 50 over its fitted layout width.
		crop.findViewById(R.id.crop_big_btn).performClick();
		TestSupport.waitFor(() -> true);
		assertEquals(width + 50, image.getWidth());
		image.requestLayout(); // a later layout keeps the size chosen
		TestSupport.waitFor(() -> true);
		assertEquals(width + 50, image.getWidth());
		int left = image.getLeft(), top = image.getTop();
		View root = crop.getWindow().getDecorView();
		// The drag spans 15 px on each axis, yet the expected shift is 10, the distance of the
		// first move.
		touch(root, MotionEvent.ACTION_DOWN, 160, 240);
		touch(root, MotionEvent.ACTION_MOVE, 170, 250);
		touch(root, MotionEvent.ACTION_MOVE, 175, 255);
		touch(root, MotionEvent.ACTION_UP, 175, 255);
		assertEquals(left + 10, image.getLeft());
		assertEquals(top + 10, image.getTop());
		// Cropping replaces the shown bitmap with a square smaller than the 600 px source.
		crop.findViewById(R.id.crop_crop_btn).performClick();
		Bitmap cropped = shown(crop);
		assertTrue(cropped.getWidth() < 600);
		assertEquals(cropped.getWidth(), cropped.getHeight());
		crop.findViewById(R.id.crop_done).performClick();
		assertTrue(crop.isFinishing());

		// Keeps the seeded head url so the wait can tell when the upload has replaced it.
		final String seeded = AppFactory.getSession().getProfile().getHeadurl();
		// Delivers the photo activity's result to the menu as the answer to its original request,
		// which leads to the upload.
		shadowOf(menu).receiveResult(photoIntent, Activity.RESULT_OK, done(crop));
		TestSupport.waitFor(() -> !seeded.equals(AppFactory.getSession().getProfile().getHeadurl())
				&& ((TaonanAvatar) menu.findViewById(R.id.edit_avatar)).getDrawable() != null);
		Account me = AppFactory.getSession();
		// The new url names a file under /files/ that starts with user id 1001, and the server's
		// user info returns the same url.
		assertTrue(me.getProfile().getHeadurl().contains("/files/1001_"));
		assertEquals(me.getProfile().getHeadurl(), NetAccess.getUsrInfo(me, 120, 120, 90).getResult().getHeadurl());
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cropOfAResourcePictureLeavesTheResourceDrawable() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		ActivityController<CropActivity> crop = Robolectric.buildActivity(CropActivity.class,
				new Intent(app, CropActivity.class).putExtra("bitmapResId", R.drawable.logo)).create();
		Bitmap logo = ((BitmapDrawable) crop.get().getResources().getDrawable(R.drawable.logo)).getBitmap();
		crop.destroy();
		assertFalse(logo.isRecycled());
	}

	@Test
	public void cropRefusesAFrameOutsideThePictureAndCancelUploadsNothing() throws Exception {
		MenuActivity menu = fourthTab();
		String head = AppFactory.getSession().getProfile().getHeadurl();
		menu.findViewById(R.id.edit_avatar).performClick();
		shadowOf(EditViewProfileActivityTest.dialog()).clickOnItem(0);
		Intent photoIntent = TestSupport.nextStarted();
		// A 600 x 400 picture, reached through dialog item 0.
		CropActivity crop = crop(photoIntent, 600, 400);
		// Rotation swaps the shown bitmap to 400 x 600.
		crop.findViewById(R.id.crop_rotate_btn).performClick();
		assertEquals(400, shown(crop).getWidth());
		assertEquals(600, shown(crop).getHeight());
		// After shrinking, the frame no longer lies inside the picture, so crop is refused with a
		// toast, and done still asks for a crop first.
		crop.findViewById(R.id.crop_small_btn).performClick();
		TestSupport.waitFor(() -> true);
		crop.findViewById(R.id.crop_crop_btn).performClick();
		assertEquals("裁剪错误，请确定图像都移到裁剪区域内。", ShadowToast.getTextOfLatestToast());
		crop.findViewById(R.id.crop_done).performClick();
		assertEquals("请先裁剪图像。", ShadowToast.getTextOfLatestToast());

		// Cancel makes the photo activity end with RESULT_CANCELED. The menu then receives that
		// result, and the head url stays unchanged both locally and on the server.
		crop.findViewById(R.id.crop_cancel_btn).performClick();
		Intent result = done(crop);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(photo).getResultCode());
		shadowOf(menu).receiveResult(photoIntent, Activity.RESULT_CANCELED, result);
		TestSupport.waitFor(() -> true);
		assertEquals(head, AppFactory.getSession().getProfile().getHeadurl());
		assertEquals(head, NetAccess.getUsrInfo(AppFactory.getSession(), 120, 120, 90).getResult().getHeadurl());
	}
}
