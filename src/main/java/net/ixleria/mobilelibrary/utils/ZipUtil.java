/*
 * Extracts a zip archive into a folder, creating the folder and any needed subfolders and copying
 * each file entry through one shared 8 KB buffer. Each entry name is resolved against the folder's
 * canonical path, and one that lands outside it stops the extraction with an IOException, while
 * files already extracted stay.
 */
package net.ixleria.mobilelibrary.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 解压工具
 */
public class ZipUtil {

	/**
	 * Extracts every entry of the zip file into destDir (created when missing), keeping the
	 * folder structure and overwriting files that exist.
	 *
	 * @param zipPath path of the zip file
	 * @param destDir folder to extract into
	 */
	public static void unzip(String zipPath, String destDir) throws Exception {
		File dest = new File(destDir);
		if (!dest.exists() && !dest.mkdirs()) {
			throw new IOException("cannot create " + destDir);
		}
		ZipFile zipFile = new ZipFile(zipPath);
		try {
			byte[] buffer = new byte[8 * 1024];
			String destPath = dest.getCanonicalPath();
			Enumeration<? extends ZipEntry> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				ZipEntry entry = entries.nextElement();
				File target = new File(dest, entry.getName());
				String targetPath = target.getCanonicalPath();
				// Comparing canonical paths catches names such as ../x; adding the separator keeps
				// a sibling such as /out2 from passing as inside /out.
				if (!targetPath.equals(destPath) && !targetPath.startsWith(destPath + File.separator)) {
					throw new IOException("entry outside destination: " + entry.getName());
				}
				if (entry.isDirectory()) {
					if (!target.isDirectory() && !target.mkdirs()) {
						throw new IOException("cannot create " + target);
					}
					continue;
				}
				// Parents are made here too, since a file entry may come without a directory entry
				// before it.
				File parent = target.getParentFile();
				if (!parent.isDirectory() && !parent.mkdirs()) {
					throw new IOException("cannot create " + parent);
				}
				InputStream in = zipFile.getInputStream(entry);
				OutputStream out = new FileOutputStream(target);
				try {
					int len;
					while ((len = in.read(buffer)) != -1) {
						out.write(buffer, 0, len);
					}
				} finally {
					in.close();
					out.close();
				}
			}
		} finally {
			zipFile.close();
		}
	}
}
