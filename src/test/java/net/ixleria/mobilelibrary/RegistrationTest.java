/*
 * Walks the sign-up and password-reset screens under Robolectric against the test server: a
 * library's public account opens RegisterUI, a code is asked for a mobile and read back from
 * LoginRoutes, and submitting it registers or signs in and starts the next screen. Helpers from
 * LoginTest fill fields, wait for toasts, return the next started intent and read preferences,
 * while sentSince looks for a request received after a mark. Countdowns and delayed closing are
 * driven by idling the main looper for the seconds they last. The last test checks FormatUtil's
 * field checks and the toast each shows.
 */
package net.ixleria.mobilelibrary;

import static net.ixleria.mobilelibrary.LoginTest.fill;
import static net.ixleria.mobilelibrary.LoginTest.nextStarted;
import static net.ixleria.mobilelibrary.LoginTest.openLogin;
import static net.ixleria.mobilelibrary.LoginTest.personalLogin;
import static net.ixleria.mobilelibrary.LoginTest.prefs;
import static net.ixleria.mobilelibrary.LoginTest.sentSince;
import static net.ixleria.mobilelibrary.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;
import java.util.Collections;

import net.ixleria.mobilelibrary.bean.LibraryInfo;
import net.ixleria.mobilelibrary.ui.LoginUI;
import net.ixleria.mobilelibrary.ui.PermissionNoticeActivity;
import net.ixleria.mobilelibrary.ui.PublicLoginUI;
import net.ixleria.mobilelibrary.ui.RegisterUI;
import net.ixleria.mobilelibrary.ui.RegistrationTermsUI;
import net.ixleria.mobilelibrary.ui.ResetPasswordUI;
import net.ixleria.mobilelibrary.ui.RetrievePasswordUI;
import net.ixleria.mobilelibrary.utils.FormatUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.LoginRoutes;

/** Registration through a library's public account, and the password reset by a texted code. */
public class RegistrationTest extends AppTest {

	/** Opens RegisterUI as PublicLoginUI does, for a library. */
	static RegisterUI register(String id, String name) {
		// RegisterUI reads the library from the public_account_for_register extra, so only id and
		// name are set here.
		LibraryInfo library = new LibraryInfo();
		library.setId(id);
		library.setName(name);
		return Robolectric.buildActivity(RegisterUI.class,
				new Intent(RuntimeEnvironment.getApplication(), RegisterUI.class).putExtra("public_account_for_register", library))
				.setup().get();
	}

	/** Asks for a code for the mobile and returns the one the stand-in made for it. */
	static String askCode(RegisterUI reg, String mobile, String use) throws Exception {
		fill(reg, R.id.edt_mobile, mobile);
		reg.findViewById(R.id.tv_get_verify_code).performClick();
		// The code request is asynchronous, so this waits until the server has stored a code for
		// this mobile and use; the tests use 2 for registration, 5 for a known mobile and 1 for
		// reset.
		TestSupport.waitFor(() -> LoginRoutes.verificationCode(mobile, use) != null);
		waitForToast("获取验证码成功！");
		String code = LoginRoutes.verificationCode(mobile, use);
		assertNotNull(code);
		return code;
	}

	@Test
	public void registrationWithTheTextedCodeBindsTheLibraryAndEntersTheApp() throws Exception {
		server.setLibraryValid("15117", true);
		LoginUI login = openLogin();
		login.findViewById(R.id.btn_goto_register).performClick();
		// The register button starts PublicLoginUI, built here from the intent LoginUI recorded.
		PublicLoginUI pub = Robolectric.buildActivity(PublicLoginUI.class, shadowOf(login).getNextStartedActivity()).setup().get();
		fill(pub, R.id.edt_account, "sdtsgzx");
		fill(pub, R.id.edt_password, "gx15117");
		pub.findViewById(R.id.btn_login).performClick();
		// Signing in with the public account starts RegisterUI carrying library 15117.
		Intent toRegister = nextStarted(pub);
		assertEquals("15117", ((LibraryInfo) toRegister.getSerializableExtra("public_account_for_register")).getId());
		RegisterUI reg = Robolectric.buildActivity(RegisterUI.class, toRegister).setup().get();
		reg.findViewById(R.id.text_register_terms).performClick();
		assertEquals(RegistrationTermsUI.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		// Builds the terms screen to show it sets up without error.
		Robolectric.buildActivity(RegistrationTermsUI.class).setup();

		String code = askCode(reg, "13900000011", "2");
		// the 60 s countdown; a tap while it runs asks for nothing
		TextView button = (TextView) reg.findViewById(R.id.tv_get_verify_code);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("60秒后重新获取", button.getText().toString());
		assertEquals(Color.parseColor("#ff6600"), button.getCurrentTextColor());
		// Marks how many requests the server has seen, so sentSince can show the tap during the
		// countdown asked for no new code.
		int mark = server.received.size();
		button.performClick();
		// After sixty seconds the label and its other colour return.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals("获取验证码", button.getText().toString());
		assertEquals(Color.parseColor("#339900"), button.getCurrentTextColor());
		assertNull(sentSince(server, mark, "/b2b/common/app/register-send-vcode"));

		// A wrong code is any six digits other than the real one: 111111 if the code happens to be
		// 000000, else 000000.
		fill(reg, R.id.edt_sms_code, code.equals("000000") ? "111111" : "000000");
		reg.findViewById(R.id.tv_complete_reg).performClick();
		waitForToast("验证码无效,请重新输入正确的验证码");
		fill(reg, R.id.edt_sms_code, code);
		reg.findViewById(R.id.tv_complete_reg).performClick();
		// Success starts the permission notice and finishes RegisterUI.
		assertEquals(PermissionNoticeActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		assertTrue(reg.isFinishing());
		// Looks up the user of the saved sid and checks the account was created with the mobile
		// and bound to library 15117.
		String userId = server.sessionUser(Collections.singletonMap("sid", prefs().getSid()));
		assertEquals("13900000011", LoginRoutes.USERS.get(userId).get("mobile").getAsString());
		assertEquals("15117", LoginRoutes.USERS.get(userId).get("library").getAsString());
		assertEquals("13900000011", prefs().getAccount());
		assertEquals("示范阅览馆", prefs().getLibraryInfo().getShowName());
	}

	@Test
	public void aKnownMobileSignsInWithItsCodeAndAnExpiredLibraryClosesTheApp() throws Exception {
		// use 5: the mobile has an account, so the code signs it in (quick login)
		server.setLibraryValid("15117", true);
		RegisterUI reg = register("15117", "sdtsgzx");
		String code = askCode(reg, "13800000002", "5");
		fill(reg, R.id.edt_sms_code, code);
		reg.findViewById(R.id.tv_complete_reg).performClick();
		assertNotNull(nextStarted(reg));
		// The known mobile signs in as the existing user u2 through quick_login.
		assertEquals("u2", server.sessionUser(Collections.singletonMap("sid", prefs().getSid())));
		assertEquals("13800000002", server.last("/ci/quick_login").get("mobile"));
		// a library that is not valid: the app says so and closes after 5 s
		RegisterUI expired = register("15300", "bhsy");
		fill(expired, R.id.edt_sms_code, askCode(expired, "13900000012", "2"));
		expired.findViewById(R.id.tv_complete_reg).performClick();
		waitForToast(expired.getString(R.string.exit_app_of_time));
		// The activity stays open until five seconds pass, then finishes without starting another
		// screen.
		assertFalse(expired.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertTrue(expired.isFinishing());
		assertNull(shadowOf(expired).getNextStartedActivity());
	}

	@Test
	public void passwordResetByTextedCodeChangesWhichPasswordLogsIn() throws Exception {
		server.setLibraryValid("15117", true);
		LoginUI login = openLogin();
		login.findViewById(R.id.btn_retrieve_password).performClick();
		RetrievePasswordUI retrieve = Robolectric.buildActivity(RetrievePasswordUI.class,
				shadowOf(login).getNextStartedActivity()).setup().get();
		TextView getCode = (TextView) retrieve.findViewById(R.id.tv_get_verify_code);
		// an unregistered mobile
		fill(retrieve, R.id.edt_mobile, "13999999999");
		// The button is enabled before the server has checked the mobile.
		assertTrue(getCode.isEnabled());
		getCode.performClick();
		waitForToast("该手机尚未注册");
		// the account's mobile: a code for use 1, then the 30 s countdown
		fill(retrieve, R.id.edt_mobile, "13800000004");
		getCode.performClick();
		// The button turning disabled shows the countdown started after the code was sent.
		TestSupport.waitFor(() -> !getCode.isEnabled());
		String code = LoginRoutes.verificationCode("13800000004", "1");
		assertNotNull(code);
		fill(retrieve, R.id.edt_verify_code, code.equals("000000") ? "111111" : "000000");
		retrieve.findViewById(R.id.tv_submit_verify_code).performClick();
		waitForToast("验证码错误");
		fill(retrieve, R.id.edt_verify_code, code);
		retrieve.findViewById(R.id.tv_submit_verify_code).performClick();
		Intent toReset = nextStarted(retrieve);
		assertEquals(ResetPasswordUI.class.getName(), toReset.getComponent().getClassName());
		ResetPasswordUI reset = Robolectric.buildActivity(ResetPasswordUI.class, toReset).setup().get();
		fill(reset, R.id.edt_new_password, "abc12345");
		fill(reset, R.id.edt_confirm_password, "abc12345");
		reset.findViewById(R.id.tv_confirm).performClick();
		assertEquals(LoginUI.class.getName(), nextStarted(reset).getComponent().getClassName());
		// The success toast accompanies the return to LoginUI.
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// RetrievePasswordUI closes too once the reset completes.
		TestSupport.waitFor(retrieve::isFinishing);
		assertTrue(retrieve.isFinishing());
		// the old password is refused (the dialog that offers registration), the new one logs in
		LoginUI again = openLogin();
		personalLogin(again, "reader4", "246810");
		// Waits for a dialog with a right button, which the old password brings up to offer
		// registration.
		TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.right_btn) != null);
		assertEquals(again.getString(R.string.dlg_register_msg),
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dlg_message)).getText().toString());
		personalLogin(again, "reader4", "abc12345");
		assertNotNull(nextStarted(again));
		assertEquals("u4", server.sessionUser(Collections.singletonMap("sid", prefs().getSid())));
	}

	@Test
	public void formChecksOfTheSignInScreens() {
		android.content.Context c = RuntimeEnvironment.getApplication();
		assertTrue(FormatUtil.phoneFormat("13800000001"));
		// The second number fails on its leading digit, the third has ten digits.
		assertFalse(FormatUtil.phoneFormat("23800000001"));
		assertFalse(FormatUtil.phoneFormat("1380000000"));
		// the mobile check of registration takes a mobile only, despite its name
		assertFalse(FormatUtil.verifyMobileOrEmail(c, "reader@example.org"));
		assertEquals("请输入正确手机号", ShadowToast.getTextOfLatestToast());
		// A code of spaces alone is refused as empty.
		assertFalse(FormatUtil.verifySmsCode(c, "   "));
		assertEquals("请输入短信验证码", ShadowToast.getTextOfLatestToast());
		assertFalse(FormatUtil.verifyPass(c, ""));
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		// A single space passes the password check while the empty string does not, so this check
		// does not trim.
		assertTrue(FormatUtil.verifyPass(c, " "));
	}
}
