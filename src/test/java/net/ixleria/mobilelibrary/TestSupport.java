package net.ixleria.mobilelibrary;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Function;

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

	/**
	 * A test's own call: the stand-in holds its answers to the path until the latch opens; returns the
	 * handler it replaced, which the test puts back.
	 */
	public static Function<Map<String, String>, Object> hold(StandInServer server, String path, CountDownLatch latch) {
		AtomicReference<Function<Map<String, String>, Object>> own = new AtomicReference<>();
		own.set(server.route(path, p -> {
			try {
				latch.await(60, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return own.get().apply(p);
		}));
		return own.get();
	}

	/** Waits for a state of the app; the deadline is only a cap for a state that never comes, on a busy machine too. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < deadline) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app's requests have been answered and their replies delivered. */
	public static void waitForReplies() throws InterruptedException {
		waitFor(() -> inFlight(NetworkManager.class, "mNetworkManager") + inFlight(ZxNetworkManager.class, "mZxNetworkManager") == 0);
	}

	private static int inFlight(Class<?> manager, String singleton) {
		Object instance = ReflectionHelpers.getStaticField(manager, singleton);
		Object queue = instance == null ? null : ReflectionHelpers.getField(instance, "mQueue");
		return queue == null ? 0 : ReflectionHelpers.<java.util.Set<?>>getField(queue, "mCurrentRequests").size();
	}
}
