/*
 * Backs a grid with one ImageView for each row of data, showing the image at the row's PATH_IMAGE
 * url. getView clears the cell and starts a thread that calls getBitmap, which downloads into the
 * FileCache on first use and decodes from the cached file. The bitmap is then posted to the UI
 * thread. The view's tag holds the url the cell should show now, so a late bitmap for a recycled
 * cell is dropped.
 */
package altetix.livorno;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * GridGallery's grid: one cell a row, showing the row's PATH_IMAGE thumbnail. Each thumbnail is
 * fetched off the main thread into the FileCache, and read from there once it has been fetched.
 */
public class LazyAdapter extends BaseAdapter {

	private final Activity activity;
	private final ArrayList<HashMap<String, String>> data;
	private final FileCache fileCache;

	/** tipoLista is the kind of list: GridGallery's grid (8) is the only one. */
	public LazyAdapter(Activity activity, ArrayList<HashMap<String, String>> data, int tipoLista) {
		this.activity = activity;
		this.data = data;
		fileCache = new FileCache(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused convertView must be an ImageView, and so must the root of grid_item, or the
		// cast fails.
		final ImageView image = convertView != null ? (ImageView) convertView
				: (ImageView) activity.getLayoutInflater().inflate(R.layout.grid_item, parent, false);
		final String url = data.get(position).get("PATH_IMAGE");
		image.setTag(url);
		// Cleared first so that a recycled cell doesn't keep showing the previous row's image
		// while the new one loads.
		image.setImageBitmap(null);
		// One new thread for each getView call, even when the file is already cached.
		new Thread() {
			@Override
			public void run() {
				final Bitmap bitmap = getBitmap(url);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A recycled cell may show another row by now.
						if (url.equals(image.getTag())) image.setImageBitmap(bitmap);
					}
				});
			}
		}.start();
		return image;
	}

	/**
	 * Synchronized on the adapter, so downloads and decodes run one at a time and two cells with
	 * the same url never write its file together.
	 */
	private synchronized Bitmap getBitmap(String url) {
		File f = fileCache.getFile(url);
		try {
			if (!f.exists()) {
				// Only spaces are escaped: "a b.png" becomes "a%20b.png".
				InputStream is = new URL(url.replaceAll(" ", "%20")).openStream();
				OutputStream os = new FileOutputStream(f);
				// CopyStream closes both streams itself.
				Utils.CopyStream(is, os);
			}
			InputStream in = new FileInputStream(f);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			// Any exception deletes the file, so the next request downloads it again instead of
			// reading what was left.
			f.delete();
			return null;
		}
	}

}
