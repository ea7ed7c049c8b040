package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The stand-in's catalogue (stubs/server/data/catalogue.json): libraries, categories, products; and the
 * home tab's other data (home.json): hot words, library introductions and floors. The user's subscriptions
 * live in the server's shared store.
 */
public class CatalogueRoutes {

	static final JsonObject CATALOGUE = StandInServer.data("catalogue.json").getAsJsonObject();
	static final JsonObject HOME = StandInServer.data("home.json").getAsJsonObject();

	static void install(StandInServer server) {
		// the first-level categories, without their sub-categories
		server.route("/etrain/zx/category-one", p -> {
			if (server.sessionUser(p) == null) {
				return StandInServer.SESSION_INVALID;
			}
			JsonArray out = new JsonArray();
			for (JsonElement c : CATALOGUE.getAsJsonArray("categories")) {
				JsonObject one = new JsonObject();
				one.add("categoryId", c.getAsJsonObject().get("categoryId"));
				one.add("categoryName", c.getAsJsonObject().get("categoryName"));
				out.add(one);
			}
			return StandInServer.reply(0, "", "data", out);
		});
		// the sub-categories of one first-level category
		server.route("/etrain/zx/category-two", p -> {
			if (server.sessionUser(p) == null) {
				return StandInServer.SESSION_INVALID;
			}
			JsonObject c = category(p.get("oneCategoryId"));
			return StandInServer.reply(0, "", "data", c == null ? new JsonArray() : c.getAsJsonArray("subCategoryList"));
		});
		// every category with its sub-categories
		server.route("/etrain/zx/category-all", p -> {
			if (server.sessionUser(p) == null) {
				return StandInServer.SESSION_INVALID;
			}
			return StandInServer.reply(0, "", "data", CATALOGUE.getAsJsonArray("categories"));
		});
		// the products of a category, first- or second-level
		server.route("/etrain/zx/product-list", p -> {
			if (server.sessionUser(p) == null) {
				return StandInServer.SESSION_INVALID;
			}
			JsonArray out = new JsonArray();
			for (JsonObject product : products()) {
				if (product.get("twoCategoryId").getAsString().equals(p.get("categoryId"))
						|| product.get("oneCategoryId").getAsString().equals(p.get("categoryId"))) {
					out.add(entity(product));
				}
			}
			return StandInServer.reply(0, "", "data", out);
		});
		// the products marked as recommended
		server.route("/etrain/zx/recommend-product", p -> {
			if (server.sessionUser(p) == null) {
				return StandInServer.SESSION_INVALID;
			}
			JsonArray out = new JsonArray();
			for (JsonObject product : products()) {
				if (product.has("recommended") && product.get("recommended").getAsBoolean()) {
					out.add(entity(product));
				}
			}
			return StandInServer.reply(0, "", "data", out);
		});
		// num products drawn at random, each at most once
		server.route("/etrain/zx/random-product", p -> {
			if (server.sessionUser(p) == null) {
				return StandInServer.SESSION_INVALID;
			}
			List<JsonObject> all = products();
			Collections.shuffle(all);
			JsonArray out = new JsonArray();
			int num = Integer.parseInt(p.getOrDefault("num", "1"));
			for (int i = 0; i < num && i < all.size(); i++) {
				out.add(entity(all.get(i)));
			}
			return StandInServer.reply(0, "", "data", out);
		});
		// the library's products by category and sub-category, flagged when the user subscribed to them
		server.route("/etrain/get_orderproductlist/v2", p -> {
			String user = server.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			List<String> subscribed = subscribedIds(server, user, null);
			JsonArray out = new JsonArray();
			for (JsonElement c : CATALOGUE.getAsJsonArray("categories")) {
				JsonObject one = c.getAsJsonObject();
				JsonObject category = new JsonObject();
				category.addProperty("id", one.get("categoryId").getAsString());
				category.add("name", one.get("categoryName"));
				category.addProperty("type", "1246".equals(one.get("categoryId").getAsString()) ? "1" : "0");
				category.addProperty("parentid", "0");
				category.addProperty("haveChild", true);
				JsonArray subs = new JsonArray();
				for (JsonElement s : one.getAsJsonArray("subCategoryList")) {
					JsonObject sub = new JsonObject();
					sub.addProperty("id", s.getAsJsonObject().get("categoryId").getAsString());
					sub.add("name", s.getAsJsonObject().get("categoryName"));
					sub.addProperty("parentid", category.get("id").getAsString());
					JsonArray list = new JsonArray();
					for (JsonObject product : products()) {
						if (product.get("twoCategoryId").equals(s.getAsJsonObject().get("categoryId"))) {
							list.add(product(product, subscribed.contains(product.get("productId").getAsString())));
						}
					}
					sub.add("productList", list);
					subs.add(sub);
				}
				category.add("subCategoryList", subs);
				out.add(category);
			}
			return StandInServer.reply(0, "", "obj", out);
		});
		// the user's subscribed products of one category
		server.route("/etrain/getsubscribelist/v2", p -> {
			String user = server.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			List<String> ids = subscribedIds(server, user, p.get("category_id"));
			JsonArray list = new JsonArray();
			for (JsonObject product : products()) {
				if (ids.contains(product.get("productId").getAsString())) {
					list.add(product(product, true));
				}
			}
			return StandInServer.reply(0, "", "obj", productList(list));
		});
		server.route("/etrain/insertusertakeproduct/v2", p -> {
			String user = server.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			Map<String, String> subscription = new HashMap<>(p);
			subscription.put("user_id", user);
			server.subscriptions.add(subscription);
			return StandInServer.reply(0, "", null, null);
		});
		server.route("/etrain/deleteusertakeproduct/v2", p -> {
			String user = server.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			synchronized (server.subscriptions) {
				server.subscriptions.removeIf(s -> user.equals(s.get("user_id"))
						&& String.valueOf(s.get("lib_product_id")).endsWith("_" + p.get("lib_product_ids")));
			}
			return StandInServer.reply(0, "", null, null);
		});
		// product names containing the typed key, for the search's drop-down
		server.route("/etrain/getprolistforkey/v2", p -> StandInServer.reply(0, "", "obj", productList(matching(p.get("key_word")))));
		// products whose name contains the search word
		server.route("/etrain/getsearchprolist/v2", p -> {
			if (server.sessionUser(p) == null) {
				return StandInServer.SESSION_INVALID;
			}
			return StandInServer.reply(0, "", "obj", productList(matching(p.get("search_name"))));
		});
		server.route("/etrain/gethotwordlist/v2", p -> {
			JsonArray words = new JsonArray();
			for (JsonElement w : HOME.getAsJsonArray("hotWords")) {
				JsonObject word = new JsonObject();
				word.add("name", w);
				words.add(word);
			}
			JsonObject obj = new JsonObject();
			obj.add("hotWordList", words);
			obj.addProperty("sum", words.size());
			return StandInServer.reply(0, "", "obj", obj);
		});
		// the library's introduction with its floors
		server.route("/etrain/getlibinfo/v2", p -> {
			JsonObject library = HOME.getAsJsonObject("libraries").getAsJsonObject(String.valueOf(p.get("library_id")));
			if (library == null) {
				return StandInServer.reply(1, "no such library", null, null);
			}
			JsonObject info = new JsonObject();
			info.addProperty("id", Integer.parseInt(p.get("library_id")));
			for (String key : new String[] {"libName", "libConten", "libPicUrl", "libAudio"}) {
				info.add(key, library.get(key));
			}
			JsonArray floors = new JsonArray();
			for (JsonElement f : library.getAsJsonArray("floors")) {
				JsonObject floor = new JsonObject();
				floor.add("id", f.getAsJsonObject().get("id"));
				floor.add("floorName", f.getAsJsonObject().get("floorName"));
				floors.add(floor);
			}
			info.add("floorList", floors);
			info.addProperty("floorSum", floors.size());
			JsonObject obj = new JsonObject();
			obj.add("libInfo", info);
			return StandInServer.reply(0, "", "obj", obj);
		});
		server.route("/etrain/getfloorinfo/v2", p -> {
			for (Map.Entry<String, JsonElement> library : HOME.getAsJsonObject("libraries").entrySet()) {
				for (JsonElement f : library.getValue().getAsJsonObject().getAsJsonArray("floors")) {
					JsonObject floor = f.getAsJsonObject();
					if (floor.get("id").getAsString().equals(p.get("floor_id"))) {
						JsonObject obj = new JsonObject();
						obj.add("content", floor.get("content"));
						obj.add("picBigUrl", floor.get("picBigUrl"));
						return StandInServer.reply(0, "", "obj", obj);
					}
				}
			}
			return StandInServer.reply(1, "no such floor", null, null);
		});
		// the placeholder picture of every product, library and floor, and the library's audio
		server.route("/images/cover.png", p -> file("cover.png"));
		server.route("/audio/intro.wav", p -> file("intro.wav"));
	}

	static JsonObject category(String id) {
		for (JsonElement c : CATALOGUE.getAsJsonArray("categories")) {
			if (c.getAsJsonObject().get("categoryId").getAsString().equals(id)) {
				return c.getAsJsonObject();
			}
		}
		return null;
	}

	static List<JsonObject> products() {
		List<JsonObject> list = new ArrayList<>();
		for (JsonElement p : CATALOGUE.getAsJsonArray("products")) {
			list.add(p.getAsJsonObject());
		}
		return list;
	}

	/** the name of a sub-category */
	static String subName(JsonObject product) {
		for (JsonElement s : category(product.get("oneCategoryId").getAsString()).getAsJsonArray("subCategoryList")) {
			if (s.getAsJsonObject().get("categoryId").equals(product.get("twoCategoryId"))) {
				return s.getAsJsonObject().get("categoryName").getAsString();
			}
		}
		return null;
	}

	/** a product as the "zx" replies carry it */
	static JsonObject entity(JsonObject product) {
		JsonObject e = new JsonObject();
		e.add("productId", product.get("productId"));
		e.add("productName", product.get("productName"));
		e.add("oneCategoryId", product.get("oneCategoryId"));
		e.add("oneCategoryName", category(product.get("oneCategoryId").getAsString()).get("categoryName"));
		e.addProperty("twoCategoryName", subName(product));
		e.add("iconFile", product.get("iconFile"));
		e.add("listStyle", product.get("listStyle"));
		e.add("content", product.get("content"));
		return e;
	}

	/** a product as the "v2" replies carry it; flag 1 when the user subscribed to it */
	static JsonObject product(JsonObject product, boolean subscribed) {
		JsonObject e = new JsonObject();
		e.add("id", product.get("productId"));
		e.add("productId", product.get("productId"));
		e.add("categoryid", product.get("oneCategoryId"));
		e.add("productName", product.get("productName"));
		e.add("icon_file", product.get("iconFile"));
		e.add("iconFile", product.get("iconFile"));
		e.add("type", product.get("type"));
		e.add("listStyle", product.get("listStyle"));
		e.add("oneCategoryName", category(product.get("oneCategoryId").getAsString()).get("categoryName"));
		e.addProperty("twoCategoryName", subName(product));
		e.addProperty("flag", subscribed ? 1 : 0);
		return e;
	}

	static JsonArray matching(String word) {
		JsonArray list = new JsonArray();
		for (JsonObject product : products()) {
			if (word != null && !word.isEmpty() && product.get("productName").getAsString().contains(word)) {
				list.add(product(product, false));
			}
		}
		return list;
	}

	static JsonObject productList(JsonArray list) {
		JsonObject obj = new JsonObject();
		obj.add("productList", list);
		obj.addProperty("sum", list.size());
		return obj;
	}

	/** the product ids the user subscribed to, of one first-level category or (null) of all */
	static List<String> subscribedIds(StandInServer server, String user, String categoryId) {
		List<String> ids = new ArrayList<>();
		synchronized (server.subscriptions) {
			for (Map<String, String> s : server.subscriptions) {
				String pid = String.valueOf(s.get("lib_product_id"));
				if (user.equals(s.get("user_id")) && (categoryId == null || categoryId.equals(s.get("category_pids")))) {
					ids.add(pid.substring(pid.indexOf('_') + 1));
				}
			}
		}
		return ids;
	}

	static byte[] file(String name) {
		try {
			return Files.readAllBytes(Paths.get("stubs/server/data", name));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
