package net.ixleria.mobilelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stub.StandInServer;

/**
 * The app's start (not a test): the stand-in server up, the manifest's launcher activity of a fresh app, the
 * screens it opens followed until one waits for the user; that screen's class and texts are printed and a PNG
 * of it is written to target/app-start.png.
 * Run: mvn -o -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		StandInServer.start();
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = null;
		// Each screen is built through create, start and resume. The loop ends at the first screen
		// that starts nothing within nextScreen's rounds.
		while (intent != null) {
			// The intent's component names the class. asSubclass throws ClassCastException if that
			// class is not an Activity.
			screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
					.setup().get();
			intent = nextScreen(screen);
		}
		View decor = screen.getWindow().getDecorView();
		System.out.println("Waiting for the user: " + screen.getClass().getName());
		printTexts(decor);
		// The decor view has its size from setup's layout pass. A zero width or height makes
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/app-start.png");
		try (OutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/** Runs the screen's messages (delayed ones and server replies) for a while; the screen it starts, or null. */
	private static Intent nextScreen(Activity screen) throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			// This runs the main looper's messages that fall due in the next 100 ms. Over 30
			// rounds that is 3 s of delayed messages.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(screen).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			// The real 50 ms pause, 1.5 s over all rounds, gives replies on other threads time to
			// post back to the main looper.
			Thread.sleep(50);
		}
		return null;
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is not visible, so whole hidden subtrees
		// are skipped.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
