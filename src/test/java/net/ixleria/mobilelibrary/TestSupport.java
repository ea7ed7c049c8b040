package net.ixleria.mobilelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.ZxNetworkManager;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.db.PreferencesCommons;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import stub.StandInServer;

/** Pumps the paused main looper until a condition holds (Volley delivers its replies there). */
public final class TestSupport {

	private TestSupport() {
	}

	/**
	 * A test's own sign-in: the stand-in opens a session for the seeded user of the library 15117, the
	 * test makes that library valid, and the app keeps the session as a login saves it.
	 */
	public static String signIn(StandInServer server) {
		// The library is made valid first, so the expiry check at the start passes.
		server.setLibraryValid("15117", true);
		String sid = server.openSession("u1");
		PreferencesCommons prefs = PreferencesCommons.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveSid(sid);
		prefs.saveUserId("u1");
		prefs.saveUserName("reader1");
		LibraryInfo library = new LibraryInfo();
		library.setId("15117");
		library.setName("sdtsgzx");
		library.setShowName("示范阅览馆");
		prefs.saveLibraryInfo(library);
		return sid;
	}

	/** Waits for a state of the app; the deadline is only a cap for a state that never comes, on a busy machine too. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		// After 60 s the loop just returns, and the caller's own assertion reports the failure.
		long deadline = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// Each idle runs the replies already posted to the main looper. The sleep gives the
			// request threads time to post more.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		// This runs whatever was posted by the step that made the condition true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app's requests have been answered and their replies delivered. */
	public static void waitForReplies() throws InterruptedException {
		waitFor(() -> inFlight(NetworkManager.class, "mNetworkManager") + inFlight(ZxNetworkManager.class, "mZxNetworkManager") == 0);
	}

	/**
	 * This reads Volley's private set of unfinished requests through reflection, so the field
	 * names must match the library's. A manager not yet created counts as zero requests.
	 */
	private static int inFlight(Class<?> manager, String singleton) {
		Object instance = ReflectionHelpers.getStaticField(manager, singleton);
		Object queue = instance == null ? null : ReflectionHelpers.getField(instance, "mQueue");
		return queue == null ? 0 : ReflectionHelpers.<java.util.Set<?>>getField(queue, "mCurrentRequests").size();
	}
}
