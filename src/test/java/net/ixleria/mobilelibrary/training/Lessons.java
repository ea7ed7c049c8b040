package net.ixleria.mobilelibrary.training;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.ixleria.mobilelibrary.R;
import net.ixleria.mobilelibrary.TestSupport;
import net.ixleria.mobilelibrary.bean.Knowledge;
import net.ixleria.mobilelibrary.bean.Product;

import org.robolectric.shadows.ShadowDialog;

import stub.StandInServer;

/** The stand-in's lessons and products as the app's beans, and the small steps the tests share. */
final class Lessons {

	private Lessons() {
	}

	/** A knowledge point of stubs/server/data/knowledge.json. */
	static Knowledge knowledge(int productId, String id) {
		// knowledge.json keys its arrays by the product id as a string.
		for (JsonElement k : StandInServer.data("knowledge.json").getAsJsonObject().getAsJsonArray(String.valueOf(productId))) {
			if (k.getAsJsonObject().get("id").getAsString().equals(id)) {
				return new Gson().fromJson(k, Knowledge.class);
			}
		}
		// An unknown id fails at once, with the id as the message.
		throw new IllegalArgumentException(id);
	}

	/** A catalogue product as a product page hands it on (its subCategoryId as the page has it). */
	static Product product(int id, String subCategoryId) {
		Product product = new Product();
		product.setId(id);
		product.setSubCategoryId(subCategoryId);
		return product;
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** The message of the latest CustomAlertDialogNoTitle, then a tap on its left (true) or right button. */
	static String answerDialog(boolean left) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The message is read before the tap, since the tap may dismiss the dialog.
		String message = ((TextView) dialog.findViewById(R.id.dlg_message)).getText().toString();
		View button = dialog.findViewById(left ? R.id.left_btn : R.id.right_btn);
		button.performClick();
		return message;
	}

	/** The form values of the request to a path that an action of the app makes. */
	static Map<String, String> posted(StandInServer server, String path, Runnable action) throws InterruptedException {
		Map<String, String> before = server.last(path);
		action.run();
		// Compares by reference, so any new request to the path counts, even one posting the same
		// values as the last.
		TestSupport.waitFor(() -> server.last(path) != before);
		return server.last(path);
	}

	/** A GET to the stand-in, as the WebView would load the page. */
	static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// read gives -1 at the end of the stream, which ends the loop.
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			// The content type, a newline, then the body decoded as UTF-8.
			return c.getContentType() + "\n" + new String(out.toByteArray(), StandardCharsets.UTF_8);
		}
	}
}
