package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The "my study" and "Mine" tabs' calls (stubs/server/data/mine.json): the user's study records and
 * collections as the course pages stored them, the library's module states and the app version.
 */
public class MineRoutes {

	static final JsonObject MINE = StandInServer.data("mine.json").getAsJsonObject();
	static final JsonObject KNOWLEDGE = StandInServer.data("knowledge.json").getAsJsonObject();

	static void install(StandInServer s) {
		// the products the user studied in the library, the latest first, each once
		s.route("/etrain/zx/my-learn-record", p -> {
			String user = s.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			List<Map<String, String>> records;
			synchronized (s.learnRecords) {
				records = new ArrayList<>(s.learnRecords);
			}
			JsonArray out = new JsonArray();
			Set<String> seen = new HashSet<>();
			for (int i = records.size() - 1; i >= 0; i--) {
				Map<String, String> r = records.get(i);
				JsonObject product = product(r.get("lib_product_id"));
				if (user.equals(r.get("user_id")) && String.valueOf(p.get("libraryId")).equals(r.get("mobile_id"))
						&& product != null && seen.add(r.get("lib_product_id"))) {
					JsonObject e = new JsonObject();
					for (String key : new String[] {"productId", "productName", "oneCategoryId", "iconFile", "listStyle"}) {
						e.add(key, product.get(key));
					}
					if ("1".equals(p.get("showCategory"))) {
						e.add("oneCategoryName", category(product.get("oneCategoryId").getAsInt()).get("categoryName"));
						e.add("twoCategoryName", category(product.get("twoCategoryId").getAsInt()).get("categoryName"));
					}
					out.add(e);
				}
			}
			return StandInServer.reply(0, "", "data", out);
		});

		// the user's collections in the library whose product is in the first-level category asked for
		s.route("/etrain/get_collection/v3", p -> {
			String user = s.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			List<Map.Entry<Integer, Map<String, String>>> all;
			synchronized (s.collections) {
				all = new ArrayList<>(s.collections.entrySet());
			}
			JsonArray out = new JsonArray();
			for (int i = all.size() - 1; i >= 0; i--) {
				Map<String, String> c = all.get(i).getValue();
				JsonObject product = product(c.get("lib_product_id"));
				if (!user.equals(c.get("user_id")) || !String.valueOf(p.get("mobile_id")).equals(c.get("mobile_id"))
						|| product == null || !product.get("oneCategoryId").getAsString().equals(p.get("category_pids"))) {
					continue;
				}
				JsonObject one = category(product.get("oneCategoryId").getAsInt());
				JsonObject e = new JsonObject();
				e.addProperty("id", all.get(i).getKey());
				e.addProperty("mobile_id", c.get("mobile_id"));
				e.addProperty("user_id", user);
				e.add("category_id", product.get("twoCategoryId"));
				e.addProperty("type", Integer.parseInt(c.getOrDefault("type", "0")));
				e.add("category_pid", one.get("categoryId"));
				e.add("category_pname", one.get("categoryName"));
				e.add("product_name", product.get("productName"));
				e.addProperty("knowledge_id", c.get("knowledge_id"));
				e.addProperty("lib_product_id", c.get("lib_product_id"));
				for (JsonElement k : KNOWLEDGE.getAsJsonArray(c.get("lib_product_id"))) {
					if (k.getAsJsonObject().get("id").getAsString().equals(c.get("knowledge_id"))) {
						JsonObject knowledge = k.getAsJsonObject().deepCopy();
						knowledge.addProperty("collectionId", all.get(i).getKey());
						e.add("knowledge", knowledge);
					}
				}
				out.add(e);
			}
			return StandInServer.reply(0, "", "obj", out);
		});

		// which of the library's pages the Mine tab offers
		s.route("/etrain/getmoduleinfo/v2", p -> {
			JsonElement states = MINE.getAsJsonObject("modules").get(String.valueOf(p.get("library_id")));
			return states == null ? StandInServer.reply(1, "no such library", null, null)
					: StandInServer.reply(0, "", "obj", states);
		});

		// the latest release when the installed version is older ("obj"); forced below the minimum version
		s.route("/app/latest_ver", p -> {
			JsonObject app = MINE.getAsJsonObject("app");
			String version = p.get("version");
			if (version == null || compare(version, app.get("versionName").getAsString()) >= 0) {
				return StandInServer.reply(0, "", null, null);
			}
			JsonObject obj = app.deepCopy();
			obj.addProperty("forceUpdateStatus", compare(version, app.get("minVersion").getAsString()) < 0 ? 2 : 1);
			return StandInServer.reply(0, "", "obj", obj);
		});
	}

	/** Compares dotted versions number by number: "1.10" is after "1.9", "1.0" equals "1.0.0". */
	static int compare(String a, String b) {
		String[] x = a.split("\\.");
		String[] y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	static JsonObject product(String id) {
		for (JsonElement e : CatalogueRoutes.CATALOGUE.getAsJsonArray("products")) {
			if (e.getAsJsonObject().get("productId").getAsString().equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** a first- or second-level category of the catalogue by id */
	static JsonObject category(int id) {
		for (JsonElement e : CatalogueRoutes.CATALOGUE.getAsJsonArray("categories")) {
			JsonObject c = e.getAsJsonObject();
			if (c.get("categoryId").getAsInt() == id) {
				return c;
			}
			for (JsonElement sub : c.getAsJsonArray("subCategoryList")) {
				if (sub.getAsJsonObject().get("categoryId").getAsInt() == id) {
					return sub.getAsJsonObject();
				}
			}
		}
		return null;
	}
}
