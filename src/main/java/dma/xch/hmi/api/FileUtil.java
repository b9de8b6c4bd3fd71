package dma.xch.hmi.api;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers for LogoAPI.
 */
public class FileUtil {

	/**
	 * Copies the file at from to to, replacing it; false when from is missing or the copy fails.
	 */
	public boolean copyFile(String from, String to) {
		File src = new File(from);
		// Missing sources and directories are refused before the destination is opened, so no
		// empty file is created.
		if (!src.isFile()) {
			return false;
		}
		// Both streams are closed on success and on failure.
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(to)) {
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
