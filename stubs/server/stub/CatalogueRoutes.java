package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/** The stand-in's catalogue (stubs/server/data/catalogue.json): libraries, categories, products. */
public class CatalogueRoutes {

	static final JsonObject CATALOGUE = StandInServer.data("catalogue.json").getAsJsonObject();

	static void install(StandInServer server) {
		// the first-level categories, without their sub-categories
		server.route("/etrain/zx/category-one", p -> {
			JsonArray out = new JsonArray();
			for (JsonElement c : CATALOGUE.getAsJsonArray("categories")) {
				JsonObject one = new JsonObject();
				one.add("categoryId", c.getAsJsonObject().get("categoryId"));
				one.add("categoryName", c.getAsJsonObject().get("categoryName"));
				out.add(one);
			}
			return StandInServer.reply(0, "", "data", out);
		});
	}
}
