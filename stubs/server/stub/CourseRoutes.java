package stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The stand-in's course pages (stubs/server/data/knowledge.json, course.json): knowledge points with the
 * user's study and collection marks, product texts, video addresses, AES-128 HLS playlists with their key
 * and segments, study records and collections.
 */
public class CourseRoutes {

	static final JsonObject KNOWLEDGE = StandInServer.data("knowledge.json").getAsJsonObject();
	static final JsonObject COURSE = StandInServer.data("course.json").getAsJsonObject();

	static final String PLAYLIST = "/class/video/get/m3u8/v2";
	static final String KEY = "/class/video/key/v2";

	static void install(StandInServer s) {
		// the product's knowledge points, each marked studied (recordFlag) and collected (collectionId) for the user
		s.route("/etrain/getknowledgelist/v2", p -> {
			String user = s.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			JsonObject obj = new JsonObject();
			String productId = p.get("lib_product_id");
			if (productId != null && KNOWLEDGE.has(productId)) {
				JsonArray list = KNOWLEDGE.getAsJsonArray(productId).deepCopy();
				for (JsonElement e : list) {
					JsonObject k = e.getAsJsonObject();
					String id = k.get("id").getAsString();
					k.addProperty("recordFlag", studied(s, user, id) ? 1 : 0);
					k.addProperty("collectionId", collectionOf(s, user, id));
				}
				obj.add(productId, list);
			}
			return StandInServer.reply(0, "", "obj", obj);
		});
		s.route("/etrain/zx/product-ext-info", p -> {
			JsonElement text = COURSE.getAsJsonObject("introductions").get(String.valueOf(p.get("productId")));
			if (text == null) {
				return StandInServer.reply(1, "产品不存在", null, null);
			}
			Map<String, Object> data = new LinkedHashMap<>();
			data.put("introduction", text.getAsString());
			return StandInServer.reply(0, "", "data", data);
		});
		// the source address of a unit's video; a visitor (no sid) may ask too
		s.route("/etrain/mp4/url/v2", p -> {
			if (p.containsKey("sid") && s.sessionUser(p) == null) {
				return StandInServer.SESSION_INVALID;
			}
			if (!isVideo(p.get("unitId"))) {
				return StandInServer.reply(1, "视频不存在", null, null);
			}
			Map<String, Object> obj = new LinkedHashMap<>();
			obj.put("url", host() + "/media/" + p.get("unitId") + ".mp4");
			obj.put("timestamp", String.valueOf(System.currentTimeMillis()));
			return StandInServer.reply(0, "", "obj", obj);
		});
		s.route(PLAYLIST, p -> playlist(s, p));
		s.route(KEY, p -> isVideo(p.get("unitId")) ? key(p.get("unitId")) : StandInServer.reply(1, "视频不存在", null, null));
		int segments = COURSE.getAsJsonObject("video").get("segments").getAsInt();
		for (Map.Entry<String, JsonElement> product : KNOWLEDGE.entrySet()) {
			for (JsonElement e : product.getValue().getAsJsonArray()) {
				if (e.getAsJsonObject().has("unit_id")) {
					String unit = e.getAsJsonObject().get("unit_id").getAsString();
					for (int i = 0; i < segments; i++) {
						final int seq = i;
						s.route(segmentPath(unit, i), p -> encrypt(unit, seq, segment(unit, seq)));
					}
				}
			}
		}
		s.route("/etrain/insert_userlearnrecord/v2", p -> {
			String user = s.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			Map<String, String> record = new LinkedHashMap<>(p);
			record.put("user_id", user);
			s.learnRecords.add(record);
			return StandInServer.reply(0, "", null, null);
		});
		s.route("/etrain/insert_usercollectionone/v2", p -> {
			String user = s.sessionUser(p);
			if (user == null) {
				return StandInServer.SESSION_INVALID;
			}
			int id = s.nextCollectionId.getAndIncrement();
			Map<String, String> collection = new LinkedHashMap<>(p);
			collection.put("user_id", user);
			s.collections.put(id, collection);
			Map<String, Object> obj = new LinkedHashMap<>();
			obj.put("id", id);
			obj.put("user_id", user);
			obj.put("mobile_id", p.get("mobile_id"));
			obj.put("lib_product_id", p.get("lib_product_id"));
			obj.put("knowledge_id", p.get("knowledge_id"));
			obj.put("type", -1);
			obj.put("begin_time", System.currentTimeMillis());
			return StandInServer.reply(0, "", "obj", obj);
		});
		s.route("/etrain/delete_collection/v2", p -> {
			boolean removed = false;
			for (String id : String.valueOf(p.get("collection_ids")).split(",")) {
				try {
					removed |= s.collections.remove(Integer.valueOf(id.trim())) != null;
				} catch (NumberFormatException e) {
					// not an id: nothing to remove
				}
			}
			return removed ? StandInServer.reply(0, "", null, null) : StandInServer.reply(1, "收藏不存在", null, null);
		});
	}

	static boolean studied(StandInServer s, String user, String knowledgeId) {
		synchronized (s.learnRecords) {
			for (Map<String, String> r : s.learnRecords) {
				if (user.equals(r.get("user_id")) && knowledgeId.equals(r.get("knowledge_id"))) {
					return true;
				}
			}
		}
		return false;
	}

	static int collectionOf(StandInServer s, String user, String knowledgeId) {
		int found = 0;
		synchronized (s.collections) {
			for (Map.Entry<Integer, Map<String, String>> c : s.collections.entrySet()) {
				if (user.equals(c.getValue().get("user_id")) && knowledgeId.equals(c.getValue().get("knowledge_id"))) {
					found = c.getKey();
				}
			}
		}
		return found;
	}

	static boolean isVideo(String unitId) {
		for (Map.Entry<String, JsonElement> product : KNOWLEDGE.entrySet()) {
			for (JsonElement e : product.getValue().getAsJsonArray()) {
				JsonElement unit = e.getAsJsonObject().get("unit_id");
				if (unit != null && unit.getAsString().equals(unitId)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The playlist of a signed address: the sign is md5 over the other parameters in key order, each
	 * "key=value" with the value cut to 50 characters, then the signing key (as the app's ZxNetworkManager
	 * signs). Answered with an AES-128 HLS playlist, or a JSON code where the address does not hold.
	 */
	static Object playlist(StandInServer s, Map<String, String> p) {
		Map<String, String> signed = new TreeMap<>(p);
		String sign = signed.remove("sign");
		if (sign == null || !sign.equals(sign(signed))) {
			return StandInServer.reply(1001, "签名错误", null, null);
		}
		if (!"true".equals(p.get("isTry")) && s.sessionUser(p) == null) {
			return StandInServer.SESSION_INVALID;
		}
		String unit = p.get("unitId");
		if (!isVideo(unit)) {
			return StandInServer.reply(1, "视频不存在", null, null);
		}
		JsonObject video = COURSE.getAsJsonObject("video");
		int seconds = video.get("seconds").getAsInt();
		StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:" + seconds
				+ "\n#EXT-X-MEDIA-SEQUENCE:0\n#EXT-X-KEY:METHOD=AES-128,URI=\"" + host() + KEY + "?unitId=" + unit + "\"\n");
		for (int i = 0; i < video.get("segments").getAsInt(); i++) {
			m3u8.append("#EXTINF:").append(seconds).append(".0,\n").append(host()).append(segmentPath(unit, i)).append('\n');
		}
		return m3u8.append("#EXT-X-ENDLIST\n").toString();
	}

	static String sign(Map<String, String> sorted) {
		StringBuilder b = new StringBuilder();
		for (Map.Entry<String, String> e : sorted.entrySet()) {
			String v = e.getValue();
			b.append(e.getKey()).append('=').append(v != null && v.length() > 50 ? v.substring(0, 50) : v);
		}
		return md5Hex(b.append(setting("key")).toString());
	}

	static String segmentPath(String unit, int seq) {
		return "/class/video/ts/" + unit + "/" + unit + "_" + seq + ".ts";
	}

	/** A unit's 16-byte AES key, derived from the signing key and the unit id. */
	static byte[] key(String unit) {
		return Arrays.copyOf(md5(setting("key") + "/video/" + unit), 16);
	}

	/** AES-128-CBC with PKCS7 padding; the IV is the media sequence number, as HLS takes it when the key line names none. */
	static byte[] encrypt(String unit, int seq, byte[] plain) {
		try {
			Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
			byte[] iv = ByteBuffer.allocate(16).putLong(8, seq).array();
			c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(unit), "AES"), new IvParameterSpec(iv));
			return c.doFinal(plain);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A small MPEG-TS segment: a PAT, a PMT naming one H.264 stream, then null packets. */
	static byte[] segment(String unit, int seq) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// PAT: program 1 at PID 0x1000
		out.write(packet(0x0000, section(new int[] {0x00, 0xB0, 0x0D, 0x00, 0x01, 0xC1, 0x00, 0x00, 0x00, 0x01, 0xF0, 0x00})), 0, 188);
		// PMT: PCR and one H.264 elementary stream at PID 0x100
		out.write(packet(0x1000, section(new int[] {0x02, 0xB0, 0x12, 0x00, 0x01, 0xC1, 0x00, 0x00, 0xE1, 0x00, 0xF0, 0x00,
				0x1B, 0xE1, 0x00, 0xF0, 0x00})), 0, 188);
		byte[] label = (unit + ":" + seq).getBytes(StandardCharsets.US_ASCII);
		for (int i = 0; i < 6; i++) {
			out.write(packet(0x1FFF, label), 0, 188);
		}
		return out.toByteArray();
	}

	static byte[] packet(int pid, byte[] payload) {
		byte[] p = new byte[188];
		Arrays.fill(p, (byte) 0xFF);
		p[0] = 0x47;
		p[1] = (byte) ((pid == 0x1FFF ? 0 : 0x40) | (pid >> 8));
		p[2] = (byte) pid;
		p[3] = 0x10;
		System.arraycopy(payload, 0, p, 4, payload.length);
		return p;
	}

	/** A PSI section behind a zero pointer field, closed by its MPEG-2 CRC. */
	static byte[] section(int[] bytes) {
		byte[] out = new byte[bytes.length + 5];
		for (int i = 0; i < bytes.length; i++) {
			out[i + 1] = (byte) bytes[i];
		}
		int crc = 0xFFFFFFFF;
		for (int i = 1; i <= bytes.length; i++) {
			crc ^= (out[i] & 0xFF) << 24;
			for (int b = 0; b < 8; b++) {
				crc = crc < 0 ? (crc << 1) ^ 0x04C11DB7 : crc << 1;
			}
		}
		ByteBuffer.wrap(out, bytes.length + 1, 4).putInt(crc);
		return out;
	}

	static String host() {
		return setting("api");
	}

	static String setting(String name) {
		try {
			return StandInServer.setting(name);
		} catch (java.io.IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] md5(String text) {
		try {
			return MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static String md5Hex(String text) {
		StringBuilder b = new StringBuilder();
		for (byte x : md5(text)) {
			b.append(String.format("%02x", x));
		}
		return b.toString();
	}
}
