package net.ixleria.koolearndownlodlib;

import java.io.File;
import java.nio.charset.Charset;

import net.ixleria.koolearndownlodlib.db.IxleriaDownloadM3u8LibService;

/**
 * File and text helpers of the download tasks and the ChuGuo DAOs.
 */
public class Util {

	/**
	 * The local file name of a segment or key url: the part after the last '/', without any
	 * "?query" or "#fragment". The same name is written into the local playlist and used for the
	 * saved file. For example "http://host/v/seg-1.ts?t=9" gives "seg-1.ts".
	 */
	public static String getDownLoadFileNameByUrl(String url) {
		// The query is cut before the fragment, so a '#' inside the query goes with it. For
		// example "a/b.ts?x=1#y" gives "a/b.ts".
		String name = url;
		int end = name.indexOf("?");
		if (end != -1) {
			name = name.substring(0, end);
		}
		end = name.indexOf("#");
		if (end != -1) {
			name = name.substring(0, end);
		}
		// With no '/' the whole name is kept (-1 + 1 = 0). A url ending in '/' gives "".
		return name.substring(name.lastIndexOf("/") + 1);
	}

	/**
	 * The bytes of a read buffer as UTF-8 text; null for a null buffer.
	 */
	public static String byteToString(byte[] buf) {
		if (buf == null) {
			return null;
		}
		// Invalid UTF-8 byte sequences become replacement characters rather than throwing.
		return new String(buf, Charset.forName("UTF-8"));
	}

	/**
	 * True when the text looks like an HTML page (it holds "<html" or "<!doctype" in any case),
	 * such as an error page a server sent instead of media.
	 */
	public static boolean isHtml(String s) {
		// A null text throws NullPointerException.
		String lower = s.toLowerCase();
		return lower.contains("<html") || lower.contains("<!doctype");
	}

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void RecursionDeleteFile(File file) {
		IxleriaDownloadM3u8LibService.RecursionDeleteFile(file);
	}
}
