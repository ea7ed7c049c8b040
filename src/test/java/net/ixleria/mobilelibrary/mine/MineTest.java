/*
 * Tests of the Mine tab of MainUI and of the app's version check. openMine builds a fresh MainUI
 * and taps the third tab. tap clicks a row and waits for a started activity, and tapForDialog
 * clicks a row and waits for a new showing dialog. The field main always holds the latest MainUI,
 * so every helper acts on the screen the last openMine built. installedVersion sets the version
 * the package manager reports, which drives whether an update is offered, optional or forced.
 */
package net.ixleria.mobilelibrary.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.File;

import net.ixleria.mobilelibrary.AppTest;
import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.common.CacheConfig;
import net.ixleria.mobilelibrary.common.IntentKey;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.ui.AboutUI;
import net.ixleria.mobilelibrary.ui.BaseWebViewUI;
import net.ixleria.mobilelibrary.ui.LibraryInfoUI;
import net.ixleria.mobilelibrary.ui.LoginUI;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.widget.AccountLogoutDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The "Mine" tab and the app's version check. */
public class MineTest extends AppTest {

	/**
	 * Reassigned by each openMine, which must run before tap or tapForDialog use it.
	 */
	private MainUI main;

	private PreferencesCommons prefs() {
		// The app's preference store, read to check what the screens saved.
		return PreferencesCommons.getInstance(RuntimeEnvironment.getApplication());
	}

	/** the installed app's version, as the package manager reports it */
	private static void installedVersion(String name) {
		// Writes into the shadow package manager's own package info, so the app's next version
		// read sees the new name. It must be called before the check that should see it runs.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = name;
	}

	/** opens the home screen (its start runs the version check) and taps the Mine tab, once the tab shows */
	private void openMine() throws Exception {
		main = Robolectric.buildActivity(MainUI.class).setup().get();
		// layout_tab_3 is the Mine tab. findViewById returns null for tv_name until that tab's
		// views are in place, hence the wait.
		main.findViewById(R.id.layout_tab_3).performClick();
		TestSupport.waitFor(() -> main.findViewById(R.id.tv_name) != null);
	}

	private Intent tap(int id) throws Exception {
		main.findViewById(id).performClick();
		// peekNextStartedActivity leaves the intent queued while waiting. getNextStartedActivity
		// then removes it, so the next tap waits for a newly started one.
		TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** taps a row that opens a dialog, once a new dialog shows */
	private void tapForDialog(int id) throws Exception {
		// Remembering the current latest dialog makes the wait need a different one. Otherwise a
		// dialog already showing, such as the update offer, would satisfy it at once.
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(id).performClick();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	private static void press(Dialog dialog, int id) {
		dialog.findViewById(id).performClick();
	}

	@Test
	public void mineShowsTheUserAndLibraryAndSavesTheWifiOnlySwitch() throws Exception {
		TestSupport.signIn(server);
		openMine();
		assertEquals("用户名：reader1", ((TextView) main.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("示范阅览馆", ((TextView) main.findViewById(R.id.tv_libname)).getText().toString());

		CompoundButton wifiOnly = (CompoundButton) main.findViewById(R.id.btn_only_wifi);
		// The switch starts on, and with the device on the mobile network downloads are refused.
		assertTrue(wifiOnly.isChecked());
		assertFalse("on the mobile network", prefs().canDownload());
		// One click turns wifi-only off and saves it at once, so downloads become allowed without
		// any other step.
		wifiOnly.performClick();
		assertFalse(prefs().checkOnlyByWiFi());
		assertTrue(prefs().canDownload());
	}

	@Test
	public void moduleStatesDecideTheLibraryRows() throws Exception {
		TestSupport.signIn(server);
		openMine();
		// The query row becoming visible shows the module reply for the signed-in library has been
		// handled.
		TestSupport.waitFor(() -> main.findViewById(R.id.rl_mobile_query).getVisibility() == View.VISIBLE);
		assertEquals("15117", server.last("/etrain/getmoduleinfo/v2").get("library_id"));
		// For this library the intro row opens the web view with the nav URL rather than
		// LibraryInfoUI.
		Intent intro = tap(R.id.rl_library_intro1);
		assertEquals(BaseWebViewUI.class.getName(), intro.getComponent().getClassName());
		assertEquals(main.getString(R.string.webview_url_nav), intro.getStringExtra(IntentKey.BASE_WEBVIEW_URL));
		Intent query = tap(R.id.rl_mobile_query);
		assertEquals(main.getString(R.string.webview_url_mobile_query_library), query.getStringExtra(IntentKey.BASE_WEBVIEW_URL));

		// state "3": the intro row opens the library's own page; no phone query
		server.setLibraryValid("15200", true);
		LibraryInfo other = prefs().getLibraryInfo();
		other.setId("15200");
		prefs().saveLibraryInfo(other);
		// The saved library's id is changed and a fresh MainUI is built, so the module request is
		// made again for the new id.
		openMine();
		TestSupport.waitFor(() -> main.findViewById(R.id.rl_library_intro1).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, main.findViewById(R.id.rl_mobile_query).getVisibility());
		assertEquals(LibraryInfoUI.class.getName(), tap(R.id.rl_library_intro1).getComponent().getClassName());

		// a library the server does not know: no rows, a toast
		other.setId("99999");
		prefs().saveLibraryInfo(other);
		openMine();
		// Matching the string resource waits for the failure toast itself rather than any earlier
		// toast.
		TestSupport.waitFor(() -> main.getString(R.string.load_failed).equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, main.findViewById(R.id.rl_library_intro1).getVisibility());
		assertEquals(main.getString(R.string.load_failed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void cleanCacheMailAboutAndAccountCancel() throws Exception {
		TestSupport.signIn(server);
		openMine();
		File cached = new File(CacheConfig.getCachePath(main), "old.json");
		// createNewFile returns false if the file already existed. Requiring true makes the later
		// check that it is gone meaningful.
		assertTrue(cached.createNewFile());
		tapForDialog(R.id.layout_clean_cache);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定要清除缓存吗？", text(confirm, R.id.dlg_message));
		// In this dialog the left button confirms clearing, which the toast and the deleted file
		// then confirm.
		press(confirm, R.id.left_btn);
		TestSupport.waitFor(() -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cached.exists());

		// The mail row starts a chooser that wraps a SENDTO intent, found in EXTRA_INTENT. The
		// feedback row below uses the same form with its own subject.
		Intent chooser = tap(R.id.layout_mail_to_teacher);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@app.example", mail.getDataString());
		assertEquals("联系老师", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		mail = tap(R.id.layout_feedback).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("意见反馈", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		Intent about = tap(R.id.layout_about);
		// About is built from the started intent and shows the installed version name.
		AboutUI aboutUI = Robolectric.buildActivity(AboutUI.class, about).setup().get();
		assertEquals("1.0.0", ((TextView) aboutUI.findViewById(R.id.text_version)).getText().toString());

		tapForDialog(R.id.layout_account_logout);
		Dialog cancel = ShadowDialog.getLatestDialog();
		// The account-cancel dialog is only checked for its type and message. No button is
		// pressed.
		assertTrue(cancel instanceof AccountLogoutDialog && cancel.isShowing());
		assertEquals(main.getString(R.string.account_logout_message), text(cancel, R.id.dlg_message));
	}

	@Test
	public void logoutClearsTheSessionAndOpensLogin() throws Exception {
		TestSupport.signIn(server);
		openMine();
		tapForDialog(R.id.tv_logout);
		// The left button confirms the logout. The app then starts login, finishes MainUI and
		// empties the saved sid and library id.
		press(ShadowDialog.getLatestDialog(), R.id.left_btn);
		assertEquals(LoginUI.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertEquals("", prefs().getSid());
		assertEquals("", prefs().getLibraryId());
	}

	@Test
	public void aNewerVersionIsOfferedAtStartAndFromTheUpdateRow() throws Exception {
		TestSupport.signIn(server);
		// 0.9.5 is older than the latest version the server reports. It is set before openMine
		// because the check runs as the home screen starts.
		installedVersion("0.9.5");
		openMine();
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		Dialog offer = ShadowDialog.getLatestDialog();
		assertTrue("shown at the home start", offer.isShowing());
		assertEquals("版本更新", text(offer, R.id.dlg_title));
		assertEquals("1.0.0：新增我的学习页，修复若干问题", text(offer, R.id.dlg_message));
		// The right button declines an optional update: the dialog closes and MainUI stays open.
		press(offer, R.id.right_btn);
		assertFalse(offer.isShowing());
		assertFalse("not forced", main.isFinishing());

		tapForDialog(R.id.layout_update);
		// The update row sends the installed version to the server, so the reply can compare
		// against 0.9.5.
		assertEquals("0.9.5", server.last("/app/latest_ver").get("version"));
		offer = ShadowDialog.getLatestDialog();
		// Here the left button accepts, which starts an ACTION_VIEW intent for the download page
		// without closing the app.
		press(offer, R.id.left_btn);
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://app.example/zhuanti/lib", browser.getDataString());
		assertFalse(main.isFinishing());
	}

	@Test
	public void theSameVersionIsNewestAndAnUnsupportedOneMustUpdate() throws Exception {
		TestSupport.signIn(server);
		openMine();
		// Kept to prove that no new dialog appears when the version is already the newest, only a
		// toast.
		Dialog before = ShadowDialog.getLatestDialog();
		main.findViewById(R.id.layout_update).performClick();
		TestSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals(before, ShadowDialog.getLatestDialog());

		// 0.8.9 is old enough that the server requires an update. Declining with the right button
		// then finishes MainUI.
		installedVersion("0.8.9");
		tapForDialog(R.id.layout_update);
		press(ShadowDialog.getLatestDialog(), R.id.right_btn);
		assertTrue("a forced update closes the app", main.isFinishing());
	}
}
