/*
 * Maps each url to a file in the app's cache folder named by the url's hashCode, so the same url
 * always gives the same file, and urls with equal hashes share one.
 */
package altetix.livorno;

import android.content.Context;

import java.io.File;

/**
 * Downloaded images, one file a url in the app's cache folder.
 */
public class FileCache {

	private final File cacheDir;

	public FileCache(Context context) {
		cacheDir = context.getCacheDir();
	}

	public File getFile(String url) {
		return new File(cacheDir, String.valueOf(url.hashCode()));
	}

}
