package net.ixleria.mobilelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;

import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.sidbar.CharacterSortModel;
import net.ixleria.mobilelibrary.ui.BaseWebViewUI;
import net.ixleria.mobilelibrary.ui.LoginUI;
import net.ixleria.mobilelibrary.ui.PermissionNoticeActivity;
import net.ixleria.mobilelibrary.ui.PublicLoginUI;
import net.ixleria.mobilelibrary.ui.SchoolSelectActivity;
import net.ixleria.mobilelibrary.utils.UrlHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** LoginUI: the personal account, the library card with its school picker, the agreement links. */
public class LoginTest extends AppTest {

	/**
	 * Each call builds a new LoginUI, which reads the remembered account when created.
	 */
	static LoginUI openLogin() {
		return Robolectric.buildActivity(LoginUI.class).setup().get();
	}

	static void fill(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Types the account and password, ticks the agreement and taps login. */
	static void personalLogin(LoginUI login, String account, String password) {
		fill(login, R.id.edt_account, account);
		fill(login, R.id.edt_password, password);
		((CheckBox) login.findViewById(R.id.cb_clause)).setChecked(true);
		// The agreement box is ticked every time, since login is refused without it.
		login.findViewById(R.id.btn_login).performClick();
	}

	/** Waits for the next activity the app starts and takes it off the queue. */
	static Intent nextStarted(Activity a) throws InterruptedException {
		// Peeks first so that waiting does not take the intent off the queue; only the final get
		// removes it.
		TestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	static void waitForToast(String text) throws InterruptedException {
		// Waits for the toast, then asserts it, so a timeout still fails with the toast actually
		// shown.
		TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(text, ShadowToast.getTextOfLatestToast());
	}

	/** The form values of the first request to a path after the mark (a count of server.received), or null. */
	static Map<String, String> sentSince(stub.StandInServer server, int mark, String path) {
		// Locks server.received while scanning it, as CourseSupport.count does. With mark 5 and
		// eight recorded requests, only indexes 5, 6 and 7 are checked, earliest first.
		synchronized (server.received) {
			for (int i = mark; i < server.received.size(); i++) {
				if (server.received.get(i).getKey().equals(path)) {
					return server.received.get(i).getValue();
				}
			}
		}
		// Null when no request to the path came after the mark.
		return null;
	}

	static PreferencesCommons prefs() {
		return PreferencesCommons.getInstance(RuntimeEnvironment.getApplication());
	}

	@Test
	public void personalLoginKeepsTheSessionAndRemembersTheAccount() throws Exception {
		server.setLibraryValid("15117", true);
		LoginUI login = openLogin();
		personalLogin(login, "reader1", "123456");
		assertEquals(PermissionNoticeActivity.class.getName(), nextStarted(login).getComponent().getClassName());
		// A successful login starts PermissionNoticeActivity and finishes the login screen.
		assertTrue(login.isFinishing());
		// the session, the library found by the sid (its shown name from the library check), the expiry check
		assertEquals("u1", server.sessionUser(Collections.singletonMap("sid", prefs().getSid())));
		assertEquals("15117", prefs().getLibraryId());
		assertEquals("示范阅览馆", prefs().getLibraryInfo().getShowName());
		assertEquals("15117", server.last("/etrain/zx/expire").get("libraryId"));
		// remembered: the next login screen is filled in
		LoginUI again = openLogin();
		assertEquals("reader1", ((EditText) again.findViewById(R.id.edt_account)).getText().toString());
		assertEquals("123456", ((EditText) again.findViewById(R.id.edt_password)).getText().toString());
		// not remembered after the row's box is cleared
		again.findViewById(R.id.login_chkb_save_account_ll).performClick();
		personalLogin(again, "reader1", "123456");
		assertNotNull(nextStarted(again));
		LoginUI third = openLogin();
		assertEquals("", ((EditText) third.findViewById(R.id.edt_account)).getText().toString());
		assertFalse(((CheckBox) third.findViewById(R.id.check_box_save_account_and_pass)).isChecked());
	}

	@Test
	public void theWireCarriesBase64PasswordAndTheSignOfTheSortedValues() throws Exception {
		server.setLibraryValid("15117", true);
		// Taken before the screen opens, so earlier requests cannot match.
		int mark = server.received.size();
		LoginUI login = openLogin();
		personalLogin(login, "reader1", "123456");
		TestSupport.waitFor(() -> sentSince(server, mark, "/common/baselogin") != null);
		// A TreeMap sorts the form values by key, the order the sign is computed in.
		Map<String, String> sent = new TreeMap<>(sentSince(server, mark, "/common/baselogin"));
		assertEquals("MTIzNDU2", sent.get("password"));
		// The sign is taken out, since it is not part of its own input.
		String sign = sent.remove("sign");
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> e : sent.entrySet()) {
			// Pairs are joined as key=value with no separator, in key order: app_id, then
			// password, then username, and the security key is added at the end.
			text.append(e.getKey()).append('=').append(e.getValue());
		}
		text.append(UrlHelper.getInstance().getSecurityKey());
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"))) {
			// %02x writes each digest byte as two lowercase hex digits, keeping the leading zero,
			// so 0x0a becomes "0a".
			md5.append(String.format("%02x", b));
		}
		// Exactly these three keys besides the sign, so no other value is signed or left out.
		assertEquals("[app_id, password, username]", sent.keySet().toString());
		assertEquals(md5.toString(), sign);
	}

	@Test
	public void refusedLoginsGetTheirMessages() throws Exception {
		// Marks the request count so the null check below covers only this test's requests.
		int mark = server.received.size();
		LoginUI login = openLogin();
		// the agreement box first
		fill(login, R.id.edt_account, "reader1");
		fill(login, R.id.edt_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		assertEquals(login.getString(R.string.policy_agreement_check_tip), ShadowToast.getTextOfLatestToast());
		// With the box unticked, no login request is sent at all.
		assertNull(sentSince(server, mark, "/common/baselogin"));
		// the bind limit (9705)
		personalLogin(login, "reader2", "123456");
		waitForToast(login.getString(R.string.personal_login_max_bind));
		// a wrong password (9706) and an unknown user (9702): the dialog that offers registration
		for (String[] refused : new String[][] {{"reader1", "wrong"}, {"nobody", "123456"}}) {
			// Reset so the latest dialog can only be the one this attempt opens.
			ShadowDialog.reset();
			personalLogin(login, refused[0], refused[1]);
			// Waits for the dialog with its right button laid out, since its content can appear
			// after it shows.
			TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
					&& ShadowDialog.getLatestDialog().findViewById(R.id.right_btn) != null);
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertEquals(login.getString(R.string.dlg_register_msg),
					((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString());
		}
		// The right button of the last refusal dialog opens PublicLoginUI.
		ShadowDialog.getLatestDialog().findViewById(R.id.right_btn).performClick();
		assertEquals(PublicLoginUI.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		// No refused login leaves a session behind.
		assertEquals("", prefs().getSid());
	}

	@Test
	public void anExpiredLibraryClearsTheLogin() throws Exception {
		server.setLibraryValid("15200", false);
		LoginUI login = openLogin();
		personalLogin(login, "13800000003", "654321");
		waitForToast("图书馆信息已经过期请重新绑定");
		assertEquals("15200", server.last("/etrain/zx/expire").get("libraryId"));
		assertEquals("", prefs().getSid());
		assertEquals("", prefs().getLibraryId());
		// No next screen is started after the expiry toast.
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	/** Picks a school in SchoolSelectActivity and hands the result back to the login screen. */
	static void pickSchool(LoginUI login, String search, String showName) throws Exception {
		// Switches to the library-card form, whose school row opens the picker.
		login.findViewById(R.id.tv_switch_login).performClick();
		login.findViewById(R.id.login_school_select_rl).performClick();
		Intent pick = shadowOf(login).getNextStartedActivity();
		assertEquals(SchoolSelectActivity.class.getName(), pick.getComponent().getClassName());
		SchoolSelectActivity schools = Robolectric.buildActivity(SchoolSelectActivity.class, pick).setup().get();
		ListView list = (ListView) schools.findViewById(R.id.country_lvcountry);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		fill(schools, R.id.filter_edit, search);
		// The search must narrow the list to exactly the expected school before it is picked.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(showName, ((CharacterSortModel) list.getAdapter().getItem(0)).getShowName());
		shadowOf(list).performItemClick(0);
		assertTrue(schools.isFinishing());
		// Feeds the picker's result back by hand, since Robolectric does not deliver it.
		shadowOf(login).receiveResult(pick, shadowOf(schools).getResultCode(), shadowOf(schools).getResultIntent());
		assertEquals(showName, ((TextView) login.findViewById(R.id.edt_schoolw)).getText().toString());
	}

	static void layout(View v, int width, int height) {
		// Measures with exact sizes and lays out at the origin, giving the view a size without a
		// window.
		v.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, width, height);
	}

	@Test
	public void schoolPickerSortsByLetterJumpsAndSearches() throws Exception {
		SchoolSelectActivity schools = Robolectric.buildActivity(SchoolSelectActivity.class).setup().get();
		ListView list = (ListView) schools.findViewById(R.id.country_lvcountry);
		TestSupport.waitFor(() -> list.getAdapter() != null);
		StringBuilder order = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			CharacterSortModel school = (CharacterSortModel) list.getAdapter().getItem(i);
			order.append(school.getSortLetters()).append(' ').append(school.getShowName()).append("; ");
		}
		// Schools come sorted by their sort letter, B before H before S.
		assertEquals("B 滨湖书苑; H 河东学院图书馆; S 示范阅览馆; ", order.toString());
		assertEquals(View.VISIBLE, schools.findViewById(R.id.main_ll).getVisibility());
		// the letter bar: touching "S" (the 19th of A-Z and #) scrolls the list to its first school
		layout(list, 320, 40);
		View bar = schools.findViewById(R.id.sidrbar);
		layout(bar, 30, 270);
		// The 270 px bar holds 27 entries, 10 px each, so y=185 falls in the 19th, S.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 185, 0));
		assertEquals("S", ((TextView) schools.findViewById(R.id.dialog)).getText().toString());
		// A second layout makes the list apply the jump, so its first visible row is S's school at
		// position 2.
		layout(list, 320, 40);
		assertEquals(2, list.getFirstVisiblePosition());
		// the search box: by pinyin initials and by a part of the name
		fill(schools, R.id.filter_edit, "hd");
		assertEquals("河东学院图书馆", ((CharacterSortModel) list.getAdapter().getItem(0)).getShowName());
		fill(schools, R.id.filter_edit, "书");
		// Two names contain the character searched for.
		assertEquals(2, list.getAdapter().getCount());
	}

	@Test
	public void libraryCardLoginWithAndWithoutPassword() throws Exception {
		server.setLibraryValid("15200", true);
		server.setLibraryValid("15117", true);
		// library 15200 signs in with the card number only
		LoginUI login = openLogin();
		pickSchool(login, "hd", "河东学院图书馆");
		// The password row is hidden for a library that takes the card number only.
		assertEquals(View.GONE, login.findViewById(R.id.login_psdw_ll).getVisibility());
		assertEquals("只需输入借阅证号", ((TextView) login.findViewById(R.id.tv_library_account_tip)).getText().toString());
		fill(login, R.id.edt_accountw, "B2001");
		((CheckBox) login.findViewById(R.id.cb_clause)).setChecked(true);
		login.findViewById(R.id.btn_login).performClick();
		assertNotNull(nextStarted(login));
		assertEquals("c2", server.sessionUser(Collections.singletonMap("sid", prefs().getSid())));
		assertEquals("15200", prefs().getLibraryId());
		// The saved user name is the card number typed.
		assertEquals("B2001", prefs().getUserName());
		// library 15117 needs the card's password: a wrong one gets the server's message
		LoginUI withPassword = openLogin();
		pickSchool(withPassword, "sf", "示范阅览馆");
		assertEquals(View.VISIBLE, withPassword.findViewById(R.id.login_psdw_ll).getVisibility());
		fill(withPassword, R.id.edt_accountw, "A1001");
		fill(withPassword, R.id.edt_passwordw, "000000");
		((CheckBox) withPassword.findViewById(R.id.cb_clause)).setChecked(true);
		withPassword.findViewById(R.id.btn_login).performClick();
		waitForToast("借阅证号或密码错误");
		// The password goes to the server in Base64, as on the personal login.
		assertEquals("MDAwMDAw", server.last("/etrain/loginforappcard/v2").get("password"));
		// Retries on the same screen with the right password.
		fill(withPassword, R.id.edt_passwordw, "111111");
		withPassword.findViewById(R.id.btn_login).performClick();
		assertNotNull(nextStarted(withPassword));
		assertEquals("c1", server.sessionUser(Collections.singletonMap("sid", prefs().getSid())));
	}

	@Test
	public void agreementLinksOpenTheWebPageWithTitleAndAddress() throws Exception {
		LoginUI login = openLogin();
		TextView clause = (TextView) login.findViewById(R.id.tv_clause);
		ClickableSpan[] links = ((Spanned) clause.getText()).getSpans(0, clause.getText().length(), ClickableSpan.class);
		// Three links, in the order the pages table lists them.
		assertEquals(3, links.length);
		int[][] pages = {{R.string.user_agreement, R.string.user_agreement_url}, {R.string.user_policy, R.string.user_policy_url},
				{R.string.user_kids_policy, R.string.user_kids_policy_url}};
		for (int i = 0; i < links.length; i++) {
			// Calls the span's onClick directly in place of a touch on the text.
			links[i].onClick(clause);
			Intent page = shadowOf(login).getNextStartedActivity();
			assertEquals(BaseWebViewUI.class.getName(), page.getComponent().getClassName());
			assertEquals(login.getString(pages[i][0]), page.getStringExtra("base_webview_title"));
			assertEquals(login.getString(pages[i][1]), page.getStringExtra("base_webview_url"));
			BaseWebViewUI web = Robolectric.buildActivity(BaseWebViewUI.class, page).setup().get();
			assertEquals(login.getString(pages[i][0]), ((TextView) web.findViewById(R.id.text_title)).getText().toString());
			String loaded = shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
			assertEquals(login.getString(pages[i][1]), loaded);
			// the stand-in answers the address with the page
			HttpURLConnection answer = (HttpURLConnection) new URL(loaded).openConnection();
			assertEquals(200, answer.getResponseCode());
			try (Scanner html = new Scanner(answer.getInputStream(), "UTF-8")) {
				// The \A delimiter makes the Scanner's one token the whole page body.
				assertTrue(html.useDelimiter("\\A").next().contains("<title>" + login.getString(pages[i][0]) + "</title>"));
			}
		}
	}
}
