/*
 * Copies a stream in 8 KB chunks until read returns -1, taking over both streams: they are closed
 * afterwards whether the copy succeeds or fails.
 */
package altetix.livorno;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Utils {

	/** Copies the whole stream, then closes both, also when the copy fails. */
	public static void CopyStream(InputStream is, OutputStream os) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int count;
			while ((count = is.read(buffer)) != -1) {
				os.write(buffer, 0, count);
			}
		} finally {
			os.close();
			is.close();
		}
	}

}
