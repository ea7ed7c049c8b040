package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The stand-in's users and ways in (stubs/server/data/users.json): personal login, library-card login,
 * the libraries' public accounts, verification codes, registration, password reset, the library of a
 * session, and the visitor courses (the catalogue's category 723). Passwords arrive as Base64 of their
 * UTF-8 bytes. Registration adds users, a bind sets a user's library, a reset changes a password.
 */
public class LoginRoutes {

	private static final JsonObject DATA = StandInServer.data("users.json").getAsJsonObject();

	/** the users by id: the file's, then those that registration adds */
	public static final Map<String, JsonObject> USERS = new LinkedHashMap<>();
	/** the sign-in settings of the libraries by id */
	static final Map<String, JsonObject> LIBRARIES = new LinkedHashMap<>();
	/** the verification codes made, by mobile + "/" + use */
	private static final Map<String, String> CODES = new LinkedHashMap<>();
	private static final Random RANDOM = new Random();
	private static final AtomicInteger NEXT_USER = new AtomicInteger(1);
	/** the products of this first-level category are the visitor's courses */
	private static final int VISITOR_CATEGORY = 723;

	static {
		for (JsonElement u : DATA.getAsJsonArray("users")) {
			USERS.put(u.getAsJsonObject().get("id").getAsString(), u.getAsJsonObject());
		}
		for (JsonElement l : DATA.getAsJsonArray("libraries")) {
			JsonObject library = l.getAsJsonObject().deepCopy();
			for (JsonElement c : CatalogueRoutes.CATALOGUE.getAsJsonArray("libraries")) {
				if (c.getAsJsonObject().get("id").equals(library.get("id"))) {
					for (Map.Entry<String, JsonElement> e : c.getAsJsonObject().entrySet()) {
						library.add(e.getKey(), e.getValue());
					}
				}
			}
			LIBRARIES.put(library.get("id").getAsString(), library);
		}
	}

	/** The last code the stand-in made for a mobile and use (the text message a reader would get), or null. */
	public static synchronized String verificationCode(String mobile, String use) {
		return CODES.get(mobile + "/" + use);
	}

	static void install(StandInServer s) {
		s.route("/common/baselogin", p -> login(s, p));
		s.route("/etrain/loginforappcard/v2", p -> cardLogin(s, p));
		s.route("/b2b/common/app/verify-library", p -> verifyLibrary(s, p));
		s.route("/etrain/getlibrarybyuserid/v2", p -> libraryOfSession(s, p));
		s.route("/etrain/getappcardliblist/v2", p -> schools());
		s.route("/etrain/baseloginlibrary/v2", p -> publicLogin(p));
		s.route("/b2b/common/app/register-send-vcode", p -> registerUse(p));
		s.route("/common/send_vcode", p -> sendCode(p));
		s.route("/ci/quick_register", p -> quickRegister(s, p));
		s.route("/ci/quick_login", p -> quickLogin(s, p));
		s.route("/b2b/common/app/register-bind-library", p -> bindLibrary(s, p));
		s.route("/common/verify_code", p -> checkCode(p));
		s.route("/findpwd/basemobile", p -> resetPassword(p));
		s.route("/etrain/visitor/pro/list/v2", p -> visitorCourses());
		s.route("/etrain/visitor/know/list/v2", p -> visitorLessons(p));
	}

	private static synchronized Object login(StandInServer s, Map<String, String> p) {
		JsonObject user = null;
		for (JsonObject u : USERS.values()) {
			if (!u.has("cardNo") && (p.get("username").equals(string(u, "name")) || p.get("username").equals(string(u, "mobile")))) {
				user = u;
			}
		}
		if (user == null) {
			return StandInServer.reply(9702, "用户不存在", "obj", new JsonObject());
		}
		if (!string(user, "password").equals(decode(p.get("password")))) {
			return StandInServer.reply(9706, "用户名或密码错误", "obj", new JsonObject());
		}
		if (user.has("maxDevices") && user.get("boundDevices").getAsInt() >= user.get("maxDevices").getAsInt()) {
			return StandInServer.reply(9705, "用户登陆的设备数超过最大值", "obj", new JsonObject());
		}
		return StandInServer.reply(0, "", "obj", session(s, user));
	}

	private static synchronized Object cardLogin(StandInServer s, Map<String, String> p) {
		JsonObject library = LIBRARIES.get(p.get("library_id"));
		JsonObject user = null;
		for (JsonObject u : USERS.values()) {
			if (p.get("appCardNo").equals(string(u, "cardNo")) && p.get("library_id").equals(string(u, "library"))) {
				user = u;
			}
		}
		if (library == null || user == null) {
			return StandInServer.reply(9702, "借阅证号不存在", "obj", new JsonObject());
		}
		if (library.get("stuLoginType").getAsInt() != 2 && !string(user, "password").equals(decode(p.get("password")))) {
			return StandInServer.reply(9706, "借阅证号或密码错误", "obj", new JsonObject());
		}
		return StandInServer.reply(0, "", "obj", session(s, user));
	}

	private static synchronized Object verifyLibrary(StandInServer s, Map<String, String> p) {
		JsonObject library = libraryOf(s, p);
		if (library == null) {
			return s.sessionUser(p) == null ? StandInServer.SESSION_INVALID : StandInServer.reply(9714, "该用户未绑定图书馆", null, null);
		}
		JsonObject data = new JsonObject();
		data.add("showName", library.get("showName"));
		return StandInServer.reply(0, "", "data", data);
	}

	private static synchronized Object libraryOfSession(StandInServer s, Map<String, String> p) {
		JsonObject library = libraryOf(s, p);
		if (library == null) {
			return s.sessionUser(p) == null ? StandInServer.SESSION_INVALID : StandInServer.reply(9714, "该用户未绑定图书馆", null, null);
		}
		JsonObject obj = new JsonObject();
		for (String key : new String[] {"id", "name", "showName"}) {
			obj.add(key, library.get(key));
		}
		return StandInServer.reply(0, "", "obj", obj);
	}

	private static synchronized Object schools() {
		JsonArray list = new JsonArray();
		for (JsonObject library : LIBRARIES.values()) {
			JsonObject school = new JsonObject();
			for (String key : new String[] {"id", "name", "showName", "stuLoginType", "allowRegUserNum", "message"}) {
				school.add(key, library.get(key));
			}
			int registered = 0;
			for (JsonObject u : USERS.values()) {
				registered += library.get("id").getAsString().equals(string(u, "library")) ? 1 : 0;
			}
			school.addProperty("alreadyRegUserNum", registered);
			list.add(school);
		}
		return StandInServer.reply(0, "", "obj", list);
	}

	private static synchronized Object publicLogin(Map<String, String> p) {
		for (JsonObject library : LIBRARIES.values()) {
			if (string(library, "publicAccount").equals(p.get("username"))) {
				if (!string(library, "publicPassword").equals(decode(p.get("password")))) {
					return StandInServer.reply(9706, "用户名或密码错误", null, null);
				}
				JsonObject obj = new JsonObject();
				obj.addProperty("code", "0");
				for (String key : new String[] {"id", "name", "showName"}) {
					obj.add(key, library.get(key));
				}
				return StandInServer.reply(0, "", "obj", obj);
			}
		}
		return StandInServer.reply(9702, "用户不存在", null, null);
	}

	/** A mobile that has an account signs in with its code (use 5); a new one registers (use 2). */
	private static synchronized Object registerUse(Map<String, String> p) {
		boolean known = false;
		for (JsonObject library : LIBRARIES.values()) {
			known |= string(library, "name").equals(p.get("libraryName"));
		}
		if (!known) {
			return StandInServer.reply(-1, "图书馆不存在", null, null);
		}
		JsonObject data = new JsonObject();
		data.addProperty("use", byMobile(p.get("mobile")) == null ? 2 : 5);
		return StandInServer.reply(0, "", "data", data);
	}

	/** Makes a code for the mobile and use: use 2 needs a new mobile, uses 1 and 5 a registered one. */
	private static synchronized Object sendCode(Map<String, String> p) {
		String use = p.get("use");
		JsonObject user = byMobile(p.get("mobile"));
		if ("2".equals(use) && user != null) {
			return StandInServer.reply(9716, "手机号已存在", null, null);
		}
		if (!"2".equals(use) && user == null) {
			return StandInServer.reply(9717, "手机号不存在", null, null);
		}
		CODES.put(p.get("mobile") + "/" + use, String.format("%06d", RANDOM.nextInt(1000000)));
		return StandInServer.reply(0, "", null, null);
	}

	private static synchronized Object quickRegister(StandInServer s, Map<String, String> p) {
		if (!codeMatches(p.get("mobile"), p.get("use"), p.get("verifyCode"))) {
			return StandInServer.reply(9709, "验证码无效", null, null);
		}
		if (byMobile(p.get("mobile")) != null) {
			return StandInServer.reply(9716, "手机号已存在", null, null);
		}
		CODES.remove(p.get("mobile") + "/" + p.get("use"));
		JsonObject user = new JsonObject();
		user.addProperty("id", "r" + NEXT_USER.getAndIncrement());
		user.addProperty("name", p.get("mobile"));
		user.addProperty("mobile", p.get("mobile"));
		USERS.put(user.get("id").getAsString(), user);
		return StandInServer.reply(0, "", "obj", registered(s, user));
	}

	private static synchronized Object quickLogin(StandInServer s, Map<String, String> p) {
		JsonObject user = byMobile(p.get("mobile"));
		if (!codeMatches(p.get("mobile"), p.get("use"), p.get("verifyCode")) || user == null) {
			return StandInServer.reply(9709, "验证码无效", null, null);
		}
		CODES.remove(p.get("mobile") + "/" + p.get("use"));
		return StandInServer.reply(0, "", "obj", registered(s, user));
	}

	private static synchronized Object bindLibrary(StandInServer s, Map<String, String> p) {
		String userId = s.sessionUser(p);
		if (userId == null) {
			return StandInServer.SESSION_INVALID;
		}
		JsonObject library = LIBRARIES.get(p.get("libraryId"));
		if (library == null) {
			return StandInServer.reply(-1, "图书馆不存在", null, null);
		}
		USERS.get(userId).addProperty("library", p.get("libraryId"));
		JsonObject data = new JsonObject();
		data.add("showName", library.get("showName"));
		return StandInServer.reply(0, "", "data", data);
	}

	private static synchronized Object checkCode(Map<String, String> p) {
		return codeMatches(p.get("mobile"), p.get("use"), p.get("verify_code"))
				? StandInServer.reply(0, "", null, null) : StandInServer.reply(9709, "验证码无效", null, null);
	}

	/** The code made for use 1 sets the password of the mobile's account, once. */
	private static synchronized Object resetPassword(Map<String, String> p) {
		JsonObject user = byMobile(p.get("mobile"));
		if (user == null) {
			return StandInServer.reply(9717, "手机号不存在", null, null);
		}
		if (!codeMatches(p.get("mobile"), "1", p.get("verify_code"))) {
			return StandInServer.reply(9709, "验证码无效", null, null);
		}
		CODES.remove(p.get("mobile") + "/1");
		user.addProperty("password", decode(p.get("password")));
		return StandInServer.reply(0, "", null, null);
	}

	private static Object visitorCourses() {
		JsonObject obj = new JsonObject();
		obj.add("productList", visitorProducts());
		return StandInServer.reply(0, "", "obj", obj);
	}

	/** The lessons of a visitor course, with the unit under "unitId" as the visitor list has it. */
	private static Object visitorLessons(Map<String, String> p) {
		JsonArray lessons = new JsonArray();
		JsonObject knowledge = StandInServer.data("knowledge.json").getAsJsonObject();
		for (JsonElement c : visitorProducts()) {
			if (c.getAsJsonObject().get("id").getAsString().equals(p.get("productId")) && knowledge.has(p.get("productId"))) {
				for (JsonElement k : knowledge.getAsJsonArray(p.get("productId"))) {
					JsonObject lesson = k.getAsJsonObject();
					if (lesson.has("unit_id")) {
						lesson.add("unitId", lesson.get("unit_id"));
					}
					lessons.add(lesson);
				}
			}
		}
		return StandInServer.reply(0, "", "obj", lessons);
	}

	/** the catalogue's products of the visitor category, with the product id also under "id" */
	private static JsonArray visitorProducts() {
		JsonArray list = new JsonArray();
		for (JsonElement e : CatalogueRoutes.CATALOGUE.getAsJsonArray("products")) {
			JsonObject product = e.getAsJsonObject();
			if (product.get("oneCategoryId").getAsInt() == VISITOR_CATEGORY) {
				JsonObject course = product.deepCopy();
				course.add("id", product.get("productId"));
				list.add(course);
			}
		}
		return list;
	}

	private static JsonObject session(StandInServer s, JsonObject user) {
		JsonObject obj = new JsonObject();
		obj.addProperty("sid", s.openSession(string(user, "id")));
		obj.add("userId", user.get("id"));
		obj.add("userName", user.get("name"));
		obj.add("mobile", user.get("mobile"));
		return obj;
	}

	private static JsonObject registered(StandInServer s, JsonObject user) {
		JsonObject obj = new JsonObject();
		obj.addProperty("sid", s.openSession(string(user, "id")));
		obj.add("user_id", user.get("id"));
		obj.add("user_name", user.get("name"));
		obj.add("binding_mobile", user.get("mobile"));
		return obj;
	}

	private static JsonObject libraryOf(StandInServer s, Map<String, String> p) {
		String userId = s.sessionUser(p);
		return userId == null ? null : LIBRARIES.get(string(USERS.get(userId), "library"));
	}

	private static JsonObject byMobile(String mobile) {
		for (JsonObject u : USERS.values()) {
			if (mobile != null && mobile.equals(string(u, "mobile"))) {
				return u;
			}
		}
		return null;
	}

	private static boolean codeMatches(String mobile, String use, String code) {
		String made = CODES.get(mobile + "/" + use);
		return made != null && made.equals(code);
	}

	private static String string(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	/** The text of a Base64 password, or null when it is none. */
	private static String decode(String base64) {
		try {
			return new String(Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
		} catch (RuntimeException e) {
			return null;
		}
	}
}
