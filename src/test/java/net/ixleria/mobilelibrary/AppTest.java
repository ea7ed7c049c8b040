package net.ixleria.mobilelibrary;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.StandInServer;

/**
 * Base of the tests: the stand-in server is up with its shared stores empty, and after each test the app's singletons are let go,
 * so that the next test's application builds them anew, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	private static final String[] SINGLETONS = {
			"net.ixleria.lib.net.NetworkManager", "net.ixleria.lib.net.ZxNetworkManager",
			"net.ixleria.mobilelibrary.db.PreferencesCommons", "net.ixleria.mobilelibrary.db.DatabaseCenter",
			"net.ixleria.mobilelibrary.IxleriaMobileSdk",
			"net.ixleria.koolearndownlodlib.db.DownloadLibDBOpenHelper",
			"net.ixleria.koolearndownlodlib.db.IxleriaCacheFileHelper", "net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService",
			"net.ixleria.koolearndownlodlib.db.ChuGuoTuoFuDao", "net.ixleria.koolearndownlodlib.db.ChuGuoYaSiDao"};

	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// each test begins with no records, collections or subscriptions on the stand-in
		server.learnRecords.clear();
		server.collections.clear();
		server.subscriptions.clear();
	}

	@After
	public void releaseSingletons() throws Exception {
		for (String name : SINGLETONS) {
			Class<?> c = Class.forName(name);
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers()) && f.getType() == c) {
					f.setAccessible(true);
					f.set(null, null);
				}
			}
		}
	}
}
