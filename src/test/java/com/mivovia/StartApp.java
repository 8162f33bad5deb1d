/*
 * Drives the app from its launcher intent against StubServer and records each screen it reaches.
 * start launches the main activity, accepts the first-run dialog, then launches whatever activity
 * was started next. show prints the visible view tree and saves a PNG of the decor view.
 */
package com.mivovia;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StubServer;

/**
 * Starts the app as the launcher would, against the API stand-in, and shows each screen it reaches:
 * the view tree with its texts on stdout and a PNG under target/start/.
 * Run with: bash stubs/start.sh && mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StartApp {
	@Test
	public void start() throws Exception {
		StubServer.start();
		// The finally block stops the stub server even when a launch or the dialog step throws.
		try {
			Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
					.getLaunchIntentForPackage("com.mivovia");
			Activity main = TestSupport.launch(launch);
			show(main);
			// First run: the photo-compression prompt; the user accepts it.
			TestSupport.confirmDialog();
			show(TestSupport.launch(TestSupport.nextStarted()));
		} finally {
			StubServer.stop();
		}
	}

	private static void show(Activity activity) throws Exception {
		View root = activity.getWindow().getDecorView();
		String name = activity.getClass().getSimpleName();
		System.out.println("== " + name);
		print(root, "");
		// Width and height are raised to at least 1 because Bitmap.createBitmap rejects a zero
		// size, which an unlaid-out root would have.
		Bitmap bmp = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		File dir = new File("target/start");
		dir.mkdirs();
		// The file is named after the activity's simple class name, so a second screen of the same
		// class overwrites the earlier PNG.
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void print(View v, String indent) {
		// An invisible or gone view is skipped together with all of its children.
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Views without an id have a non-positive id (View.NO_ID is -1), so only real ids are
		// looked up as entry names.
		String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
		String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
		// Each line shows the class, the #id, the quoted text for a TextView, and left, top,
		// right, bottom relative to the parent.
		System.out.println(indent + v.getClass().getSimpleName() + (id.isEmpty() ? "" : " #" + id) + text
				+ " [" + v.getLeft() + "," + v.getTop() + "," + v.getRight() + "," + v.getBottom() + "]");
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				print(g.getChildAt(i), indent + "  ");
			}
		}
	}
}
