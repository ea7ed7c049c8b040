/*
 * Exercises the app's HTTP layer against the server inherited from AppTest: request signing, the
 * order in which a JSONInterpret is called back, the values a POST carries, and the DES and Base64
 * helper. Each request test records callbacks in a RecordingInterpret. It waits with
 * TestSupport.waitFor until a closing callback appears, then compares the whole call list as one
 * string. Finally it reads what the server received for the endpoint path through server.last.
 */
package net.ixleria.mobilelibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.ixleria.lib.net.JSONInterpret;
import net.ixleria.lib.net.NetworkException;
import net.ixleria.lib.net.NetworkManager;
import net.ixleria.lib.net.ZxNetworkManager;
import net.ixleria.mobilelibrary.db.PreferencesCommons;
import net.ixleria.mobilelibrary.protocol.APIProtocol;
import net.ixleria.mobilelibrary.utils.DESEncryptionAndDecryptionUtil;
import net.ixleria.mobilelibrary.utils.MapKeyComparator;
import net.ixleria.mobilelibrary.utils.UrlHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class NetworkCoreTest extends AppTest {

	/** Records the order in which the network core calls back. */
	static class RecordingInterpret extends JSONInterpret {
		/**
		 * Appended to in callback order; the tests compare its toString, e.g. "[launch,
		 * sidInvalid, cancel]", so each callback writes a fixed tag and interpret also appends the
		 * raw reply body.
		 */
		final List<String> calls = new ArrayList<>();

		@Override public void interpret(String response) { calls.add("interpret " + response); }
		@Override public void networkException(NetworkException exception) { calls.add("networkException"); }
		@Override public void noNetwork() { calls.add("noNetwork"); }
		@Override public void launchProgress() { calls.add("launch"); }
		@Override public void cancelProgress() { calls.add("cancel"); }
		@Override public void sidInvalid() { calls.add("sidInvalid"); }
	}

	@Test
	public void nativeSignEqualsJavaSign() {
		Context context = RuntimeEnvironment.getApplication();
		ZxNetworkManager zx = ZxNetworkManager.getInstance(context);
		// The map is kept in MapKeyComparator order for generateSignKey, while the list below is
		// built from a HashMap copy, so the two static generateSign variants must reach the same
		// sign from pairs arriving in another order.
		Map<String, String> map = new TreeMap<>(new MapKeyComparator());
		map.put("sid", "abc");
		map.put("app_id", UrlHelper.getInstance().getAppId());
		// A value containing '+', '/' and '=' and a non-ASCII name check that all three signers
		// encode such characters alike.
		map.put("password", "5a+/6CrN3OkK8SfR3dzIRKSyRDF9Hnp9TKFmSvP3Kvx0MKMgGzS5PDS8CExcJOOvVDE2Upl2CC==");
		map.put("name", "示范阅览馆");
		ArrayList<NameValuePair> list = new ArrayList<>();
		for (Map.Entry<String, String> e : new HashMap<>(map).entrySet()) {
			list.add(new BasicNameValuePair(e.getKey(), e.getValue()));
		}
		// Reference sign from the instance method; the same four pairs must give the same sign
		// through ZxNetworkManager's and NetworkManager's static generateSign with the security
		// key.
		String javaSign = zx.generateSignKey(map);
		assertEquals(javaSign, ZxNetworkManager.generateSign(context, list, UrlHelper.getInstance().getSecurityKey()));
		assertEquals(javaSign, NetworkManager.generateSign(context, list, UrlHelper.getInstance().getSecurityKey()));
		// Changing one character of one value must change the sign, so values and not only keys
		// enter it.
		map.put("sid", "abd");
		assertNotEquals(javaSign, zx.generateSignKey(map));
	}

	@Test
	public void postReachesInterpretBetweenLaunchAndCancel() throws Exception {
		// Library 15117 is set valid before its expiry is asked for; the reply asserted below has
		// code 0 and data true.
		server.setLibraryValid("15117", true);
		RecordingInterpret interpret = new RecordingInterpret();
		Map<String, String> params = new HashMap<>();
		params.put("sid", "s1");
		params.put("libraryId", "15117");
		// The call returns at once and callbacks come later, so the test waits for cancel, the
		// last one expected.
		NetworkManager.getInstance(RuntimeEnvironment.getApplication())
				.asyncPostRequest(APIProtocol.URL_GET_ETRAIN_EXPIRE, params, null, interpret);
		TestSupport.waitFor(() -> interpret.calls.contains("cancel"));
		// Exact order: launch first, interpret with the raw body, cancel last; any extra callback
		// such as networkException would change this string.
		assertEquals("[launch, interpret {\"code\":0,\"message\":\"\",\"data\":true}, cancel]", interpret.calls.toString());
		Map<String, String> sent = server.last("/etrain/zx/expire");
		assertEquals("15117", sent.get("libraryId"));
		// app_id was not in params, so the manager adds it to the post itself.
		assertEquals(UrlHelper.getInstance().getAppId(), sent.get("app_id"));
	}

	@Test
	public void postedValuesArriveAsTypedAndAsSigned() throws Exception {
		server.setLibraryValid("15117", true);
		Context context = RuntimeEnvironment.getApplication();
		// Saves a session id in preferences; the params below carry no sid of their own.
		PreferencesCommons.getInstance(context).saveSid("s1");
		Map<String, String> params = new HashMap<>();
		params.put("libraryId", "15117");
		// A value with '+', '&', spaces and non-ASCII text, which must reach the server unchanged
		// through the form encoding.
		params.put("note", "C++ & Java 入门");
		RecordingInterpret interpret = new RecordingInterpret();
		// Passes a copy, so whatever the manager puts into the map it is given cannot reach
		// params, which is reused for the Zx call.
		NetworkManager.getInstance(context).asyncPostRequest(APIProtocol.URL_GET_ETRAIN_EXPIRE, new HashMap<>(params), null, interpret);
		TestSupport.waitFor(() -> interpret.calls.contains("cancel"));
		assertEquals("C++ & Java 入门", server.last("/etrain/zx/expire").get("note"));
		// ZxNetworkManager signs the stored sid in when the call has none, and sends it too
		RecordingInterpret zxInterpret = new RecordingInterpret();
		ZxNetworkManager zx = ZxNetworkManager.getInstance(context);
		zx.asyncPostRequest(APIProtocol.URL_GET_ETRAIN_EXPIRE, params, null, zxInterpret);
		TestSupport.waitFor(() -> zxInterpret.calls.contains("cancel"));
		// Rebuilds the received form in MapKeyComparator order, the order generateSignKey expects.
		Map<String, String> sent = new TreeMap<>(new MapKeyComparator());
		sent.putAll(server.last("/etrain/zx/expire"));
		assertEquals("C++ & Java 入门", sent.get("note"));
		assertEquals("s1", sent.get("sid"));
		// Arguments are evaluated left to right: remove returns the sent sign and drops it before
		// re-signing, so the sign is checked over every other sent field, sid included.
		assertEquals(sent.remove("sign"), zx.generateSignKey(sent));
	}

	@Test
	public void invalidSessionReachesSidInvalid() throws Exception {
		RecordingInterpret interpret = new RecordingInterpret();
		Map<String, String> params = new HashMap<>();
		// A sid the server does not know; the reply must go to sidInvalid rather than interpret or
		// networkException.
		params.put("sid", "no-such-session");
		params.put("library_id", "15117");
		params.put("clientData", "{}");
		NetworkManager.getInstance(RuntimeEnvironment.getApplication())
				.asyncPostRequest(APIProtocol.URL_RECORD_DATA, params, null, interpret);
		TestSupport.waitFor(() -> interpret.calls.contains("sidInvalid"));
		// sidInvalid takes the place of interpret, still between launch and cancel.
		assertEquals("[launch, sidInvalid, cancel]", interpret.calls.toString());
	}

	@Test
	public void aReplyThatIsNotJsonReachesNetworkException() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		RecordingInterpret interpret = new RecordingInterpret();
		NetworkManager.getInstance(context)
				.asyncPostRequest(context.getString(R.string.user_agreement_url), new HashMap<>(), null, interpret);
		TestSupport.waitFor(() -> interpret.calls.contains("cancel"));
		// A body that cannot be parsed goes to networkException, and cancel still follows.
		assertEquals("[launch, networkException, cancel]", interpret.calls.toString());
	}

	@Test
	public void desRoundTripAndBase64() throws Exception {
		DESEncryptionAndDecryptionUtil des = new DESEncryptionAndDecryptionUtil("YOUR_DES_KEY");
		// Round trip with non-ASCII text and a space; the cipher text must differ from the input
		// and decrypt back to it.
		String secret = des.encrypt("读者 12345");
		assertNotEquals("读者 12345", secret);
		assertEquals("读者 12345", des.decrypt(secret));
		// Empty input decrypts to empty rather than throwing.
		assertEquals("", des.decrypt(""));
		assertEquals("MTIzNDU2", DESEncryptionAndDecryptionUtil.encryptBASE64("123456"));
		// null gives an empty string rather than an exception.
		assertEquals("", DESEncryptionAndDecryptionUtil.encryptBASE64(null));
	}
}
