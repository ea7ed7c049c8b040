package net.ixleria.mobilelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.Map;
import java.util.function.Function;

import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.fragment.TabHomeFragment;
import net.ixleria.mobilelibrary.fragment.TabMineFragment;
import net.ixleria.mobilelibrary.fragment.TabMyStudyFragment;
import net.ixleria.mobilelibrary.ui.BaseWebViewUI;
import net.ixleria.mobilelibrary.ui.HelpUI;
import net.ixleria.mobilelibrary.ui.LoginUI;
import net.ixleria.mobilelibrary.ui.MainUI;
import net.ixleria.mobilelibrary.ui.PermissionNoticeActivity;
import net.ixleria.mobilelibrary.ui.SplashUI;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start and the shell: splash, guide, permission notice, main tabs, exit, invalid session. */
public class ShellTest extends AppTest {

	/**
	 * The app's preference store, read back after each step to check what the screens saved or
	 * cleared.
	 */
	private PreferencesCommons prefs() {
		return PreferencesCommons.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Builds the screen an intent names, as the system would start it. */
	static Activity open(Intent intent) throws Exception {
		// The component's class name is resolved by reflection, so any screen a test reaches can
		// be opened; setup runs create, start and resume before the test touches its views.
		return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
				intent).setup().get();
	}

	/** Runs a screen's messages (delayed ones and server replies) until it starts another screen; that intent. */
	static Intent next(Activity screen) throws InterruptedException {
		// Each round lets 100 ms of posted work run, so a delayed step or a reply handler gets its
		// turn; peek only looks, so the intent is still there to be taken below.
		TestSupport.waitFor(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			return shadowOf(screen).peekNextStartedActivity() != null;
		});
		// getNextStartedActivity consumes the intent, so a later call on the same screen sees only
		// what it starts afterwards.
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * A fresh splash screen each time; it reads the saved preferences, so the same store sends it
	 * to the guide, the lesson list, the notice or the main screen.
	 */
	static Intent start() throws Exception {
		return next(Robolectric.buildActivity(SplashUI.class).setup().get());
	}

	static String screen(Intent intent) {
		// The short name is relative to the app package, e.g. .ui.HelpUI; a null intent gives
		// null, so a check against a screen name fails as a plain mismatch.
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	/** The guide page shown at a position (the pager also keeps its neighbours). */
	private static View page(ViewPager pager, int position) {
		// false jumps without the smooth scroll, so one short idle is enough for the layout.
		pager.setCurrentItem(position, false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // a frame lays the pages out
		// The neighbours are attached too, so a child's index need not match the page position;
		// the shown page is the child whose left edge equals the pager's scroll offset.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View child = pager.getChildAt(i);
			if (child.getLeft() == pager.getScrollX()) {
				return child;
			}
		}
		// Reached when no child has been laid out at the scroll offset.
		throw new AssertionError("no page " + position);
	}

	@Test
	public void firstRunShowsGuideWhoseSkipLeadsToLoginOnce() throws Exception {
		// No flags are seeded, so the splash treats this as a first run.
		Intent guide = start();
		assertEquals(".ui.HelpUI", screen(guide));
		HelpUI help = (HelpUI) open(guide);
		ViewPager pager = help.findViewById(R.id.viewPager);
		// Four guide pages, with one dot per page.
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(4, ((ViewGroup) help.findViewById(R.id.dots_ll)).getChildCount());
		help.findViewById(R.id.tv_skip).performClick();
		assertEquals(".ui.LoginUI", screen(shadowOf(help).getNextStartedActivity()));
		assertTrue(help.isFinishing());
		// Skipping clears the first-run flag, and that flag is what keeps the guide from showing
		// on the next start.
		assertFalse(prefs().getFirstRun());
		// the next start shows no guide; without a session it opens the lesson list to try
		assertEquals(".ui.ExperienceLessonListUI", screen(start()));
	}

	@Test
	public void lastGuidePageOffersLoginAndExperience() throws Exception {
		// Built directly, without the splash, since only the guide's own behaviour is checked.
		HelpUI help = Robolectric.buildActivity(HelpUI.class).setup().get();
		ViewPager pager = help.findViewById(R.id.viewPager);
		// Only the last page shows the login choice, and the skip link hides once it appears.
		assertEquals(View.INVISIBLE, page(pager, 2).findViewById(R.id.layout_login).getVisibility());
		assertEquals(View.VISIBLE, help.findViewById(R.id.tv_skip).getVisibility());
		View last = page(pager, 3);
		assertEquals(View.VISIBLE, last.findViewById(R.id.layout_login).getVisibility());
		assertEquals(View.INVISIBLE, help.findViewById(R.id.tv_skip).getVisibility());
		last.findViewById(R.id.tv_login).performClick();
		assertEquals(".ui.LoginUI", screen(shadowOf(help).getNextStartedActivity()));
		assertFalse(prefs().getFirstRun());

		// A new guide screen, since the first one went on to login; its experience choice leads to
		// the lesson list and finishes the guide.
		help = Robolectric.buildActivity(HelpUI.class).setup().get();
		page(help.findViewById(R.id.viewPager), 3).findViewById(R.id.tv_experience).performClick();
		assertEquals(".ui.ExperienceLessonListUI", screen(shadowOf(help).getNextStartedActivity()));
		assertTrue(help.isFinishing());
	}

	@Test
	public void validSessionShowsPermissionNoticeOnceThenMain() throws Exception {
		// Marks the guide seen, so the splash goes on to check the session.
		prefs().saveFirstRun();
		String sid = TestSupport.signIn(server);
		Intent notice = start();
		assertEquals(".ui.PermissionNoticeActivity", screen(notice));
		// The expiry check runs during the start and sends the saved session and the library id
		// that signIn stored.
		assertEquals(sid, server.last("/etrain/zx/expire").get("sid"));
		assertEquals("15117", server.last("/etrain/zx/expire").get("libraryId"));
		// A passing check leaves the app's flag at 2; the failed check in a later test leaves 3.
		assertEquals(2, ((MobileLibraryApp) RuntimeEnvironment.getApplication()).isLibExpire);

		PermissionNoticeActivity activity = (PermissionNoticeActivity) open(notice);
		TextView tip = activity.findViewById(R.id.tv_all_permission_tip);
		Spanned text = (Spanned) tip.getText();
		// The notice text holds exactly one link, and its start offset is pinned so a change to
		// the text shows up here.
		ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
		assertEquals(1, links.length);
		assertEquals(54, text.getSpanStart(links[0]));
		// Following the link opens the web view at the policy address but does not count as
		// agreeing.
		links[0].onClick(tip);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseWebViewUI.class.getName(), web.getComponent().getClassName());
		assertEquals(activity.getString(R.string.user_policy_url), web.getStringExtra("base_webview_url"));
		assertFalse(prefs().getPermissionNotice());

		// Only the agree button sets the flag, after which the next start goes straight to the
		// main screen.
		activity.findViewById(R.id.iv_agree_permission).performClick();
		assertEquals(".ui.MainUI", screen(shadowOf(activity).getNextStartedActivity()));
		assertTrue(prefs().getPermissionNotice());
		assertEquals(".ui.MainUI", screen(start()));
	}

	@Test
	public void expiredLibraryClearsTheSavedAccount() throws Exception {
		prefs().saveFirstRun();
		TestSupport.signIn(server);
		prefs().saveAccount("reader1");
		prefs().savePassword("123456");
		server.setLibraryValid("15117", false);
		// The start still reaches the notice, since it has not been agreed, but session, user id,
		// account, password and library are all wiped on the way.
		assertEquals(".ui.PermissionNoticeActivity", screen(start()));
		assertEquals("", prefs().getSid());
		assertEquals("", prefs().getUserId());
		assertEquals("", prefs().getAccount());
		assertEquals("", prefs().getPassword());
		assertNull(prefs().getLibraryInfo());
	}

	@Test
	public void failedExpiryCheckDoesNotStopTheStart() throws Exception {
		prefs().saveFirstRun();
		prefs().savePermissionNotice();
		TestSupport.signIn(server);
		// route returns the handler it replaced; the finally puts it back even when the assertion
		// fails.
		Function<Map<String, String>, Object> own = server.route("/etrain/zx/expire", p -> "{\"code\":1,\"message\":\"\"}");
		try {
			assertEquals(".ui.MainUI", screen(start()));
		} finally {
			server.route("/etrain/zx/expire", own);
		}
		// A reply with code 1 leaves the flag at 3 and the saved library in place, and the start
		// still reaches the main screen.
		assertEquals(3, ((MobileLibraryApp) RuntimeEnvironment.getApplication()).isLibExpire);
		assertNotNull(prefs().getLibraryInfo());
	}

	/**
	 * Shared setup for the main-screen tests: guide and notice done and a valid session, so the
	 * start lands on MainUI.
	 */
	private MainUI main() throws Exception {
		prefs().saveFirstRun();
		prefs().savePermissionNotice();
		TestSupport.signIn(server);
		Intent main = start();
		assertEquals(".ui.MainUI", screen(main));
		return (MainUI) open(main);
	}

	@Test
	public void mainTabsSwitchAndKeepTheirFragments() throws Exception {
		MainUI main = main();
		Fragment home = visible(main);
		assertTrue(home instanceof TabHomeFragment);
		main.findViewById(R.id.layout_tab_2).performClick();
		// The switch is posted, so the looper runs before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visible(main) instanceof TabMyStudyFragment);
		assertTrue(main.findViewById(R.id.tv_tab_2).isSelected());
		assertFalse(main.findViewById(R.id.tv_tab_1).isSelected());
		main.findViewById(R.id.layout_tab_3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visible(main) instanceof TabMineFragment);
		main.findViewById(R.id.layout_tab_1).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Coming back to the first tab shows the same fragment instance; three fragments in all
		// means each tab was added once and then only shown or hidden.
		assertSame(home, visible(main));
		assertTrue(main.findViewById(R.id.iv_tab_1).isSelected());
		assertEquals(3, main.getSupportFragmentManager().getFragments().size());
	}

	@Test
	public void aRecreatedMainScreenShowsOneCopyOfItsTabs() throws Exception {
		TestSupport.signIn(server);
		// Built directly with a session, skipping the splash.
		ActivityController<MainUI> controller = Robolectric.buildActivity(MainUI.class).setup();
		controller.get().findViewById(R.id.layout_tab_3).performClick();
		// Waits until the Mine tab's requests are answered before recreating.
		TestSupport.waitForReplies();
		MainUI main = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(visible(main) instanceof TabHomeFragment);
		// Only two fragments after recreation, so the tabs restored from saved state are not added
		// a second time.
		assertEquals(2, main.getSupportFragmentManager().getFragments().size());
	}

	private static Fragment visible(MainUI main) {
		// Fails if more than one tab is unhidden; returns null when all are hidden.
		Fragment shown = null;
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (!f.isHidden()) {
				assertNull("one tab at a time", shown);
				shown = f;
			}
		}
		return shown;
	}

	@Test
	public void backAsksBeforeExitWhichUploadsUsageAndClosesEveryScreen() throws Exception {
		// Counted before the start, since the start already uploads once.
		int started = server.usageReports.size();
		MainUI main = main();
		// the start's own upload first (a saved session starts the usage recorder)
		TestSupport.waitFor(() -> server.usageReports.size() > started);
		// A second open screen, to show that exit finishes screens beyond the main one.
		Activity other = Robolectric.buildActivity(LoginUI.class).setup().get();
		main.onBackPressed();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.dlg_exit_msg), ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString());
		// The right button cancels: the dialog closes and the main screen stays.
		dialog.findViewById(R.id.right_btn).performClick();
		assertFalse(dialog.isShowing());
		assertFalse(main.isFinishing());

		int reports = server.usageReports.size();
		main.onBackPressed();
		// The left button confirms: the usage is uploaded and every open screen, the login screen
		// too, is finishing.
		ShadowDialog.getLatestDialog().findViewById(R.id.left_btn).performClick();
		TestSupport.waitFor(() -> server.usageReports.size() > reports);
		assertTrue(server.usageReports.size() > reports);
		assertTrue(main.isFinishing());
		assertTrue(other.isFinishing());
	}

	@Test
	public void invalidSessionOnATabShowsNoticeThenLogin() throws Exception {
		prefs().saveFirstRun();
		prefs().savePermissionNotice();
		TestSupport.signIn(server);
		prefs().saveSid("signed-out-elsewhere");
		MainUI main = (MainUI) open(start());
		assertEquals(".ui.LoginUI", screen(next(main)));
		boolean noticed = false;
		// All shown dialogs are scanned, since the invalid-session notice may not be the latest
		// one.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			TextView one = d.findViewById(R.id.dlg_message_one);
			noticed |= one != null && one.getText().toString().equals(main.getString(R.string.dlg_sid_invalid_msg_one));
		}
		assertTrue(noticed);
		assertTrue(main.isFinishing());
		// The refusal also clears the saved session and library.
		assertEquals("", prefs().getSid());
		assertNull(prefs().getLibraryInfo());
	}
}
