package net.ixleria.mobilelibrary;

import android.app.Activity;
import android.app.Application;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.android.volley.RequestQueue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.ixleria.koolearndownlodlib.IxleriaHttpClient;
import net.ixleria.mobilelibrary.behaviorcollect.UseageDataWriter;
import net.ixleria.mobilelibrary.utils.Parallel;

import org.apache.http.client.HttpClient;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import stub.StandInServer;

/**
 * Base of the tests: the stand-in server is up with its shared stores empty, and after each test nothing that it
 * started outlives it: its activities close, their work and the app's background work end, and the app's singletons
 * and other statics are let go, so that the next test's application builds them anew, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Only static, non-final fields typed as the class itself are cleared from these classes,
	 * after their work is stopped.
	 */
	private static final String[] SINGLETONS = {
			"net.ixleria.lib.net.NetworkManager", "net.ixleria.lib.net.ZxNetworkManager",
			"net.ixleria.mobilelibrary.db.PreferencesCommons", "net.ixleria.mobilelibrary.db.DatabaseCenter",
			"net.ixleria.mobilelibrary.IxleriaMobileSdk",
			"net.ixleria.koolearndownlodlib.db.DownloadLibDBOpenHelper",
			"net.ixleria.koolearndownlodlib.db.IxleriaCacheFileHelper", "net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService",
			"net.ixleria.koolearndownlodlib.db.ChuGuoTuoFuDao", "net.ixleria.koolearndownlodlib.db.ChuGuoYaSiDao",
			"net.ixleria.mobilelibrary.ui.MainUI", "net.ixleria.mobilelibrary.ui.LoginUI", "net.ixleria.mobilelibrary.ui.PublicLoginUI"};

	/** Other static fields that keep a test's application or its work: a class, then its fields. */
	private static final String[][] STATICS = {
			{"net.ixleria.mobilelibrary.behaviorcollect.ReportAgent", "dataWriter", "mPreferencesCommons", "userId"},
			{"net.ixleria.mobilelibrary.widget.ToastFactory", "mContext", "mToast"},
			{"net.ixleria.lib.net.Utils.SettingSharedPreferences", "saveInfo", "mSaveEditor", "mContext"},
			{"net.ixleria.mobilelibrary.IxleriaMobileSdk", "mContext"},
			{"net.ixleria.mobilelibrary.ui.SettingsUI", "alertDialog"},
			{"net.ixleria.mobilelibrary.fragment.TabMineFragment", "alertDialog"},
			{"net.ixleria.koolearndownlodlib.IxleriaHttpClient", "mHttpClient"}};

	protected StandInServer server;

	/** the test's activities that are not destroyed yet, each with how far it is: 0 created, 1 started, 2 resumed */
	private final Map<Activity, Integer> activities = Collections.synchronizedMap(new LinkedHashMap<>());

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// each test begins with no records, collections or subscriptions on the stand-in
		server.learnRecords.clear();
		server.collections.clear();
		server.subscriptions.clear();
		// This records how far each activity has come, so letGo undoes exactly the steps it
		// reached. A stop sets it back to 0 and a pause to 1.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			@Override
			public void onActivityCreated(Activity activity, Bundle state) {
				// A LinkedHashMap keeps a key's first insertion position when it is put again, so
				// the order stays the order of creation.
				activities.put(activity, 0);
			}

			@Override
			public void onActivityStarted(Activity activity) {
				activities.put(activity, 1);
			}

			@Override
			public void onActivityResumed(Activity activity) {
				activities.put(activity, 2);
			}

			@Override
			public void onActivityPaused(Activity activity) {
				activities.put(activity, 1);
			}

			@Override
			public void onActivityStopped(Activity activity) {
				activities.put(activity, 0);
			}

			@Override
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {
			}

			@Override
			public void onActivityDestroyed(Activity activity) {
				// Destroyed activities drop out, so letGo never runs their lifecycle a second
				// time.
				activities.remove(activity);
			}
		});
	}

	@After
	public void letGo() throws Exception {
		// the open screens close as a user leaving them would: their timers, players and receivers stop
		List<Object> owners = new ArrayList<>();
		// This is a copy, because performDestroy removes entries through onActivityDestroyed while
		// the loop runs.
		List<Activity> open = new ArrayList<>(activities.keySet());
		// The newest activities close first.
		Collections.reverse(open);
		for (Activity activity : open) {
			// The state is read afresh, because closing a later activity may already have
			// destroyed this one.
			Integer state = activities.get(activity);
			if (state == null) {
				continue; // destroyed meanwhile
			}
			// Owners are gathered here and their work is stopped only after the shared pools below
			// are idle.
			owners.add(activity);
			if (activity instanceof FragmentActivity) {
				addFragments(owners, ((FragmentActivity) activity).getSupportFragmentManager().getFragments());
			}
			if (state == 2) {
				// Pause, stop and destroy run in lifecycle order, each only if the activity got
				// that far.
				ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performPause");
			}
			if (state >= 1) {
				// This is the framework's hidden performStop(boolean, String). Any other parameter
				// list fails the reflective call.
				ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performStop",
						ClassParameter.from(boolean.class, true), ClassParameter.from(String.class, "end of test"));
			}
			ReflectionHelpers.callInstanceMethod(Activity.class, activity, "performDestroy");
		}
		// the app's shared pools finish what they were given
		awaitIdle(ReflectionHelpers.getStaticField(Parallel.class, "esPool"));
		awaitIdle((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR);
		// The pools drain first. Anything their tasks add to an owner's queue meanwhile is still
		// cancelled by stopWork.
		for (Object owner : owners) {
			stopWork(owner);
		}
		// every usage writer of the test's app (a new one after each upload) ends its loop, as a closed writer's would
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// target is the Runnable a Thread was built with. It is null for threads that subclass
			// Thread, and those are skipped.
			Object task = ReflectionHelpers.getField(thread, "target");
			// this$0 is the enclosing UseageDataWriter instance of an inner-class runnable.
			if (task != null && task.getClass().getEnclosingClass() == UseageDataWriter.class) {
				// The flag is set before the interrupt, so the woken loop sees it and exits.
				ReflectionHelpers.setField(ReflectionHelpers.getField(task, "this$0"), "isClosed", true);
				end(thread);
			}
		}
		HttpClient downloads = ReflectionHelpers.getStaticField(IxleriaHttpClient.class, "mHttpClient");
		if (downloads != null) {
			// This closes the client's connections. The field itself is cleared through STATICS
			// below.
			downloads.getConnectionManager().shutdown();
		}
		// the app's singletons and statics go, as with a new process
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				// Final fields cannot be reset, so they are skipped.
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					// The instance's work is stopped before its only reachable reference is
					// dropped.
					if (f.get(null) != null) {
						stopWork(f.get(null));
					}
					f.set(null, null);
				}
			}
		}
		for (String[] fields : STATICS) {
			for (int i = 1; i < fields.length; i++) {
				// A listed class or field that no longer exists makes every test fail in teardown.
				ReflectionHelpers.setStaticField(Class.forName(fields[0]), fields[i], null);
			}
		}
	}

	private static void addFragments(List<Object> owners, List<Fragment> fragments) {
		for (Fragment fragment : fragments) {
			owners.add(fragment);
			// getChildFragmentManager throws for a fragment that is not attached, so only hosted
			// fragments are walked.
			if (fragment.getHost() != null) {
				addFragments(owners, fragment.getChildFragmentManager().getFragments());
			}
		}
	}

	/** Ends the work that an object holds: its Volley queues are cancelled and stopped, its thread pools shut down; waits for their threads. */
	private static void stopWork(Object owner) throws Exception {
		// The walk stops at the first class outside net.ixleria. Framework superclasses' fields
		// are never read, and an owner of another package is left alone.
		for (Class<?> c = owner.getClass(); c.getName().startsWith("net.ixleria."); c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) {
					continue;
				}
				f.setAccessible(true);
				Object value = f.get(owner);
				if (value instanceof RequestQueue) {
					RequestQueue queue = (RequestQueue) value;
					// Pending requests are cancelled before the dispatchers are told to quit.
					queue.cancelAll(request -> true);
					queue.stop();
					// A dispatcher busy when told to quit may block again on the queue, so end
					// keeps interrupting it.
					for (Thread dispatcher : (Thread[]) ReflectionHelpers.getField(queue, "mDispatchers")) {
						end(dispatcher);
					}
				} else if (value instanceof ExecutorService) {
					((ExecutorService) value).shutdownNow();
					// This fails naming the owner and field if the pool has not ended within 60 s.
					if (!((ExecutorService) value).awaitTermination(60, TimeUnit.SECONDS)) {
						throw new AssertionError(owner + "." + f.getName() + " still runs");
					}
				}
			}
		}
	}

	private static void awaitIdle(ThreadPoolExecutor pool) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		// Both are checked, because a queued task that no worker has taken yet counts as zero
		// active.
		while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError(pool + " still runs");
			}
			Thread.sleep(10);
		}
	}

	/** Interrupts a thread that is told to stop until it has: a loop that was busy when told may wait again. */
	private static void end(Thread thread) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 60000;
		while (thread.isAlive()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError(thread + " still runs");
			}
			// A thread busy when first interrupted may wait again, so interrupts repeat with 10 ms
			// joins, up to the 60 000 ms deadline.
			thread.interrupt();
			thread.join(10);
		}
	}
}
