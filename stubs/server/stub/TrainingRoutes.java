package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The stand-in's training calls (stubs/server/data/training.json): reading records, spoken
 * questions and their audio, the exam host's pages, the wrong-question book, and the web
 * courseware (its version list, a zip per module and the plain files of stubs/server/data/courseware),
 * and the web pages of stubs/server/data/page that res/values/strings_general.xml and lesson addresses name.
 */
public class TrainingRoutes {

	static final JsonObject TRAINING = StandInServer.data("training.json").getAsJsonObject();
	static final JsonObject KNOWLEDGE = StandInServer.data("knowledge.json").getAsJsonObject();
	static final Path COURSEWARE = Paths.get("stubs/server/data/courseware");

	/** the wrong-question book: user id to exam id to the ids of the questions answered wrong */
	static final Map<String, Map<String, List<Integer>>> WRONG_BOOK = new LinkedHashMap<>();

	static {
		resetWrongBook();
	}

	/** A test's own call: the wrong-question book as the data file has it. */
	public static synchronized void resetWrongBook() {
		WRONG_BOOK.clear();
		for (Map.Entry<String, JsonElement> user : TRAINING.getAsJsonObject("wrongBook").entrySet()) {
			Map<String, List<Integer>> exams = new LinkedHashMap<>();
			for (Map.Entry<String, JsonElement> exam : user.getValue().getAsJsonObject().entrySet()) {
				List<Integer> ids = new ArrayList<>();
				exam.getValue().getAsJsonArray().forEach(id -> ids.add(id.getAsInt()));
				exams.put(exam.getKey(), ids);
			}
			WRONG_BOOK.put(user.getKey(), exams);
		}
	}

	static void install(StandInServer server) {
		try {
			String exam = URI.create(StandInServer.setting("exam")).getPath();
			installApi(server, exam);
			installExamPages(server, exam);
			installCourseware(server, URI.create(StandInServer.setting("courseware")).getPath() + "/listen/html/app/");
			installFiles(server, Paths.get("stubs/server/data/page"), URI.create(StandInServer.setting("api")).getPath() + "/page/");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void installApi(StandInServer server, String examPrefix) {
		// the user's study records of the asked first-level categories, newest first
		server.route("/etrain/get_learnrecord_list/v2", p -> {
			String user = server.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			List<String> categories = Arrays.asList(String.valueOf(p.get("category_pids")).split(","));
			JsonArray out = new JsonArray();
			List<Map<String, String>> records;
			synchronized (server.learnRecords) {
				records = new ArrayList<>(server.learnRecords);
			}
			for (int i = records.size() - 1; i >= 0; i--) {
				Map<String, String> r = records.get(i);
				if (user.equals(r.get("user_id")) && categories.contains(r.get("category_pids"))) {
					out.add(record(i + 1, r));
				}
			}
			return StandInServer.reply(0, "", "obj", out);
		});
		// the questions of a spoken exercise, by its exam id
		server.route("/taids/get_spokencontent", p -> {
			JsonElement questions = TRAINING.getAsJsonObject("spoken").get(String.valueOf(p.get("id")));
			JsonObject obj = new JsonObject();
			obj.add("data", questions == null ? new JsonArray() : questions);
			return StandInServer.reply(0, "", "obj", obj);
		});
		// the user's wrong-question book: the products with their exams and the count wrong in each
		server.route("/etrain/geterrorbook/v2", p -> {
			String user = server.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			Map<String, JsonObject> products = new LinkedHashMap<>();
			synchronized (TrainingRoutes.class) {
				for (Map.Entry<String, List<Integer>> exam : WRONG_BOOK.getOrDefault(user, new LinkedHashMap<>()).entrySet()) {
					String productId = productOfExam(exam.getKey());
					if (productId == null || exam.getValue().isEmpty()) {
						continue;
					}
					JsonObject product = products.computeIfAbsent(productId, TrainingRoutes::product);
					JsonObject knowledge = knowledgeOfExam(productId, exam.getKey()).deepCopy();
					knowledge.addProperty("errNum", exam.getValue().size());
					product.getAsJsonArray("knowledgeList").add(knowledge);
				}
			}
			JsonArray out = new JsonArray();
			products.values().forEach(out::add);
			return StandInServer.reply(0, "", "obj", out);
		});
		// takes exams ("12,34") out of the user's wrong-question book
		server.route("/taids/deletewrong", p -> {
			String user = server.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			synchronized (TrainingRoutes.class) {
				Map<String, List<Integer>> exams = WRONG_BOOK.get(user);
				for (String examId : String.valueOf(p.get("examids")).split(",")) {
					if (exams != null) {
						exams.remove(examId);
					}
				}
			}
			return StandInServer.reply(0, "", null, null);
		});
		// the courseware modules and their versions
		server.route("/taids/courseware_version", p -> StandInServer.reply(0, "", "obj", TRAINING.get("courseware")));
		// the spoken questions' audio
		for (Map.Entry<String, JsonElement> exam : TRAINING.getAsJsonObject("spoken").entrySet()) {
			for (JsonElement q : exam.getValue().getAsJsonArray()) {
				List<String> texts = new ArrayList<>();
				texts.add(q.getAsJsonObject().get("topic").getAsString());
				q.getAsJsonObject().getAsJsonArray("questionAttachs")
						.forEach(a -> texts.add(a.getAsJsonObject().get("content").getAsString()));
				for (String text : texts) {
					String src = text.substring(text.indexOf("src=\"") + 5);
					server.route(examPrefix + src.substring(0, src.indexOf('"')), p -> silentMp3());
				}
			}
		}
	}

	/** The exam host's pages: the exam, its result and the wrong-note, for the user (uid) and exam (id). */
	private static void installExamPages(StandInServer server, String prefix) {
		server.route(prefix + "/testProcess/jsondata", p -> {
			JsonObject exam = TRAINING.getAsJsonObject("exams").getAsJsonObject(String.valueOf(p.get("id")));
			if (exam == null) {
				return page("考试", "<p>没有这套题</p>");
			}
			StringBuilder body = new StringBuilder("<p>").append("tl".equals(p.get("purp")) ? "练习" : "模拟考试")
					.append(" · 考生 ").append(p.get("uid")).append("</p><ol>");
			for (JsonElement q : exam.getAsJsonArray("questions")) {
				body.append("<li>").append(q.getAsJsonObject().get("text").getAsString()).append("</li>");
			}
			return page(exam.get("name").getAsString(), body.append("</ol>").toString());
		});
		server.route(prefix + "/testProcess/tr", p -> {
			JsonObject exam = TRAINING.getAsJsonObject("exams").getAsJsonObject(String.valueOf(p.get("id")));
			if (exam == null) {
				return page("成绩", "<p>没有这套题</p>");
			}
			int total = exam.getAsJsonArray("questions").size();
			int wrong = wrongIds(p.get("uid"), p.get("id")).size();
			return page(exam.get("name").getAsString() + " 成绩",
					"<p>考生 " + p.get("uid") + "：共" + total + "题，答对" + (total - wrong) + "题，答错" + wrong + "题</p>");
		});
		server.route(prefix + "/errorNote/meeqs", p -> {
			JsonObject exam = TRAINING.getAsJsonObject("exams").getAsJsonObject(String.valueOf(p.get("id")));
			if (exam == null) {
				return page("错题", "<p>没有这套题</p>");
			}
			List<Integer> wrong = wrongIds(p.get("uid"), p.get("id"));
			StringBuilder body = new StringBuilder("<p>考生 ").append(p.get("uid")).append(" 的错题：")
					.append(wrong.size()).append("道</p><ol>");
			for (JsonElement q : exam.getAsJsonArray("questions")) {
				if (wrong.contains(q.getAsJsonObject().get("id").getAsInt())) {
					body.append("<li>").append(q.getAsJsonObject().get("text").getAsString()).append("</li>");
				}
			}
			return page(exam.get("name").getAsString() + " 错题", body.append("</ol>").toString());
		});
	}

	/**
	 * Each module folder of the courseware: its files as they are, the module as one zip (top
	 * folder the module's name) and each lesson of its kp folder as a zip (top folder the lesson's).
	 */
	private static void installCourseware(StandInServer server, String prefix) throws IOException {
		installFiles(server, COURSEWARE, prefix);
		try (Stream<Path> modules = Files.list(COURSEWARE)) {
			for (Path module : modules.filter(Files::isDirectory).collect(Collectors.toList())) {
				String name = module.getFileName().toString();
				server.route(prefix + name + ".zip", p -> zip(module));
				Path kp = module.resolve("kp");
				if (Files.isDirectory(kp)) {
					try (Stream<Path> lessons = Files.list(kp)) {
						for (Path lesson : lessons.filter(Files::isDirectory).collect(Collectors.toList())) {
							server.route(prefix + name + "/kp/" + lesson.getFileName() + ".zip", p -> zip(lesson));
						}
					}
				}
			}
		}
	}

	/** Each file of a folder as it is, at the prefix and its path in the folder; HTML files as text. */
	static void installFiles(StandInServer server, Path dir, String prefix) throws IOException {
		try (Stream<Path> files = Files.walk(dir)) {
			for (Path file : files.filter(Files::isRegularFile).collect(Collectors.toList())) {
				String rel = dir.relativize(file).toString().replace('\\', '/');
				server.route(prefix + rel, p -> rel.endsWith(".html") ? read(file) : readBytes(file));
			}
		}
	}

	/** A study record as the app's Record reads it, with its knowledge point. */
	private static JsonObject record(int id, Map<String, String> r) {
		JsonObject out = new JsonObject();
		out.addProperty("id", String.valueOf(id));
		for (String key : new String[] {"lib_product_id", "knowledge_id", "mobile_id", "user_id", "sid"}) {
			out.addProperty(key, r.get(key));
		}
		out.addProperty("category_pid", r.get("category_pids"));
		out.addProperty("consume_time", number(r.get("consume_time")));
		out.addProperty("total_time", number(r.get("total_time")));
		out.addProperty("begin_time", number(r.get("begin_time")));
		for (JsonElement c : CatalogueRoutes.CATALOGUE.getAsJsonArray("categories")) {
			if (c.getAsJsonObject().get("categoryId").getAsString().equals(r.get("category_pids"))) {
				out.add("category_pname", c.getAsJsonObject().get("categoryName"));
			}
		}
		JsonObject product = catalogueProduct(r.get("lib_product_id"));
		if (product != null) {
			out.add("category_id", product.get("twoCategoryId"));
		}
		JsonArray points = KNOWLEDGE.getAsJsonArray(String.valueOf(r.get("lib_product_id")));
		if (points != null) {
			for (JsonElement k : points) {
				if (k.getAsJsonObject().get("id").getAsString().equals(r.get("knowledge_id"))) {
					out.add("knowledge", k);
					out.add("type", k.getAsJsonObject().get("type"));
				}
			}
		}
		return out;
	}

	private static long number(String value) {
		try {
			return value == null ? 0 : Long.parseLong(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static List<Integer> wrongIds(String user, String examId) {
		synchronized (TrainingRoutes.class) {
			List<Integer> ids = WRONG_BOOK.getOrDefault(user, new LinkedHashMap<>()).get(examId);
			return ids == null ? new ArrayList<>() : new ArrayList<>(ids);
		}
	}

	private static JsonObject catalogueProduct(String productId) {
		for (JsonElement p : CatalogueRoutes.CATALOGUE.getAsJsonArray("products")) {
			if (p.getAsJsonObject().get("productId").getAsString().equals(productId)) {
				return p.getAsJsonObject();
			}
		}
		return null;
	}

	/** A wrong-book product: the catalogue's product with an empty knowledge list. */
	private static JsonObject product(String productId) {
		JsonObject c = catalogueProduct(productId);
		JsonObject out = new JsonObject();
		out.addProperty("id", Integer.parseInt(productId));
		out.add("productName", c.get("productName"));
		out.add("categoryid", c.get("oneCategoryId"));
		out.add("knowledgeList", new JsonArray());
		return out;
	}

	private static String productOfExam(String examId) {
		for (Map.Entry<String, JsonElement> product : KNOWLEDGE.entrySet()) {
			if (knowledgeOfExam(product.getKey(), examId) != null) {
				return product.getKey();
			}
		}
		return null;
	}

	private static JsonObject knowledgeOfExam(String productId, String examId) {
		for (JsonElement k : KNOWLEDGE.getAsJsonArray(productId)) {
			JsonElement id = k.getAsJsonObject().get("examId");
			if (id != null && id.getAsString().equals(examId)) {
				return k.getAsJsonObject();
			}
		}
		return null;
	}

	private static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>"
				+ title + "</h3>" + body + "</body></html>";
	}

	/** A folder as a zip whose entries start with the folder's name, e.g. reading/index.html. */
	private static byte[] zip(Path dir) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(dir)) {
			for (Path file : files.filter(Files::isRegularFile).sorted().collect(Collectors.toList())) {
				zip.putNextEntry(new ZipEntry(dir.getFileName() + "/" + dir.relativize(file).toString().replace('\\', '/')));
				zip.write(Files.readAllBytes(file));
				zip.closeEntry();
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return bytes.toByteArray();
	}

	private static String read(Path file) {
		return new String(readBytes(file), StandardCharsets.UTF_8);
	}

	private static byte[] readBytes(Path file) {
		try {
			return Files.readAllBytes(file);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Half a second of silence: MPEG-1 layer III frames, 128 kbit/s, 44.1 kHz, mono, all-zero data. */
	private static byte[] silentMp3() {
		byte[] out = new byte[417 * 19];
		for (int i = 0; i < out.length; i += 417) {
			out[i] = (byte) 0xFF;
			out[i + 1] = (byte) 0xFB;
			out[i + 2] = (byte) 0x90;
			out[i + 3] = (byte) 0xC0;
		}
		return out;
	}
}
