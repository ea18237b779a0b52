/*
 * Loads the details of one page in the background and shows that page's gallery images in a
 * Gallery, with a caption and a "current/total" counter. The JSON response is turned into two
 * parallel vectors of image URLs and captions, and the tapped grid position is remapped onto them.
 * Only after that is the adapter set. The adapter then loads each image through getBitmap, which
 * reads the file cache first and downloads on a miss, then decodes a downsampled bitmap. Selecting
 * an item updates the caption and counter from the same vectors.
 */
package altetix.livorno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Vector;

import altetix.livorno.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class GalleryLoopForSlider extends Activity {

	JSONObject json, json2;
	Gallery ga;
	Context cont;
	FileCache fileCache;
	/**
	 * Grid index of the tapped entry, read from the "pos" extra; onPostExecute lowers it so that
	 * it indexes the filtered vectors instead.
	 */
	int pos;
	TextView didascalia, numPagine;
	String comune, riferimento, indirizzo,tmp, pig,
			ag_comune, ag_indirizzo, ag_telefono, ag_mail, ag_nome, ag_logo, uri_twitter, uri_facebook, uri_youtube, str2, idp;
	String ide, ida, descrizione;
	double latitud;
	int tipologia_lista;
	Double ag_latitud, ag_longitud;
	double longitud;
	ProgressDialog progr_dialog;

	/**
	 * Filled together, so the same index gives an image URL and its caption and both vectors
	 * always have the same size.
	 */
	Vector <String> pathImageGalleryVector, didascaliaVector;
	Intent intent;
	ImageView imageView;
	ImageView imageViews[];
	Integer pagina;
	LazyAdapter adapter;

	ArrayList<NameValuePair> nameValuePairs;
	int lunghezza_json, lunghezza_json2;

	String urlDettaglio, urlEtichette;
	DatabaseHelper dbh;


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.loopgallery);

		cont = this;

		dbh = new DatabaseHelper(this.getApplicationContext());

		Bundle extras = getIntent().getExtras(); 

		Log.d("fino a qui bene","fino a qui bene");
		pathImageGalleryVector = new Vector <String>();
		didascaliaVector = new Vector <String>();

		// Without extras, idp and pig stay null, and idp + "" below then sends the text "null".
		if(extras !=null)
		{
			idp =  extras.getString("idp");
			pos = extras.getInt("pos");
			pig = extras.getString("pig");
		}

		fileCache = new FileCache(this);

		didascalia = (TextView) findViewById(R.id.didascalia);
		numPagine = (TextView) findViewById(R.id.numPagine);




		ida = this.getResources().getString(R.string.id_agenzia);
		nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("ida", ida + ""));
		nameValuePairs.add(new BasicNameValuePair("idp", idp + ""));
		nameValuePairs.add(new BasicNameValuePair("pig", pig));






		urlDettaglio = this.getResources().getString(R.string.url_dettaglio_pagina);



		try {

			ga  = (Gallery) findViewById(R.id.gallerykonko);
			ga.setSpacing(10);


	

			new AsyncTask<Void,Void,Void>(){
				@Override
				protected Void doInBackground(Void... params) {
					try {

						// Any failure is swallowed, leaving json null, which onPostExecute reports
						// and then closes the activity.
						json = JSONfunctions.getJSONfromURL(urlDettaglio, nameValuePairs);

					}
					catch(Exception e){  }
					return null;

				}
				protected void onPostExecute(Void result)  {

					if (json==null){
						Toast.makeText(getApplicationContext(),"Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
						finish();
					}
					else{
						try {
							JSONArray dettaglio = json.getJSONArray("dettaglio");
							lunghezza_json = dettaglio.length();
							// Keeps the original tap position, because pos itself is lowered
							// inside the loop and can't serve as the bound.
							int posGriglia = pos;

							for (int i = 0; i < lunghezza_json; i++) {
								JSONObject e = dettaglio.getJSONObject(i);

								// Empty paths and the literal string "null" are skipped with their
								// captions. Spaces become %20, so the value is usable as a URL.
								if((e.getString("PATH_IMAGE_GALLERY").length()!=0)&&!e.getString("PATH_IMAGE_GALLERY").equals("null")){
									pathImageGalleryVector.add(getResources().getString(R.string.path)+e.getString("PATH_IMAGE_GALLERY").replace(" ", "%20"));
									didascaliaVector.add(e.getString("DIDASCALIA"));
								}else if(i<=posGriglia&&pos>0){
									// pos counts the grid's entries: it moves back over each one
									// skipped up to the tapped one, which then shows the image
									// before it (the next one when none is before it).
									pos--;
								}

							}

						} catch (Exception e) {
							Log.e("log_tag", "Error parsing data "+e.toString());
							Toast.makeText(getApplicationContext(),"Errore parsing data", Toast.LENGTH_SHORT).show();
							finish();
						}
						// finish() does not return from this method, so after a parse error
						// whatever was added to the vectors still reaches this check. With no
						// usable image, no adapter is set.
						if(pathImageGalleryVector.size()>0){
							ga.setAdapter(new ImageAdapter(cont));

							// Example: entries 0–3 with entry 1 empty and pos 3. Entry 1 lowers
							// pos to 2, and the vectors hold entries 0, 2 and 3 at indices 0–2, so
							// index 2 shows entry 3.
							ga.setSelection(pos, true);

							// Set here because the selection listener below updates the texts only
							// when there is more than one image.
							didascalia.setText(didascaliaVector.get(pos));
							numPagine.setText((pos+1)+"/"+didascaliaVector.size());

							ga.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {

									if(pathImageGalleryVector.size()>1)
										Log.e("Gallery Event", "ON_ITEM_CLICK " + position);


								}

							});

							ga.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
								@Override
								public void onItemSelected(AdapterView<?> parent, View view,
										int position, long id) {
									if(pathImageGalleryVector.size()>1){

										didascalia.setText(didascaliaVector.get(position));
										numPagine.setText((position+1)+"/"+didascaliaVector.size());

										Log.e("Gallery Event", "ON_ITEM_SELECTED " + position);
									}
								}
								@Override
								public void onNothingSelected(AdapterView<?> parent) {

								}			
							});

						}

					}
				}
			}.execute();


		}

		catch (ActivityNotFoundException e) {
		}


	}

	@Override
	protected void onDestroy() {
		if (dbh != null)
			dbh.close();
		super.onDestroy();
	}

	/**
	 * Decodes in two passes: the first reads only the bounds, the second decodes with a
	 * power-of-two inSampleSize. It returns null on IOException, for example when the cache file
	 * does not exist yet.
	 */
	private Bitmap decodeFile(File f, int richiesta){
		Bitmap b = null;
		try {
			//Decode image size
			BitmapFactory.Options o = new BitmapFactory.Options();
			o.inJustDecodeBounds = true; 

			FileInputStream in = new FileInputStream(f);
			BitmapFactory.decodeStream(in, null, o);
			in.close();


			//Find the correct scale value. It should be the power of 2.

			int width_tmp = o.outWidth, height_tmp = o.outHeight;
			int scale = 1;
			// Halves while both halves stay at least richiesta. Example: 2000x1500 with richiesta
			// 720 gives 1000x750 and scale 2, then stops because 500 < 720. If the bounds are
			// unknown (-1), -1/2 = 0 stops at once with scale 1.
			while(true){
				if(width_tmp/2<richiesta || height_tmp/2<richiesta) 
					break; 
				width_tmp/=2;
				height_tmp/=2;
				scale*=2;
			}


			//Decode with inSampleSize

			BitmapFactory.Options o2 = new BitmapFactory.Options();
			o2.inSampleSize = scale;

			in = new FileInputStream(f);
			b = BitmapFactory.decodeStream(in, null, o2);
			in.close();

		} catch (IOException e) {}
		return b;
	}
	private Bitmap getBitmap(String url, int richiesta) 
	{
		// The cache file for this URL is checked first; decodeFile returns null when it is absent
		// or unreadable.
		File f=fileCache.getFile(url);

		//from SD cache
		Bitmap b = decodeFile(f,richiesta);

		if(b!=null)
			return b;

		//from web
		try {
			URL imageUrl = new URL(url.replaceAll(" ", "%20"));
			HttpURLConnection conn = (HttpURLConnection)imageUrl.openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			conn.setRequestProperty("User-agent","Mozilla/4.0");
			conn.setInstanceFollowRedirects(true);
			InputStream is = conn.getInputStream();

			// The download goes into the cache file and is decoded from there, so the next request
			// for this URL is served from disk.
			OutputStream os = new FileOutputStream(f);
			Utils.CopyStream(is, os);
			return decodeFile(f, richiesta);
		} catch (Exception ex){
			ex.printStackTrace();
			// Any network or file error yields null, and the ImageView is then given no bitmap.
			return null;
		}
	}



	/**
	 * Serves one ImageView per entry of pathImageGalleryVector, whose size gives the item count.
	 */
	public class ImageAdapter extends BaseAdapter {
		int imageBackground;
		private Context ctx;

		public ImageAdapter(Context c) {
			ctx = c;
			// Reads Gallery1's galleryItemBackground, with 1 as the value when it is not set. The
			// TypedArray must be recycled after use.
			TypedArray ta = obtainStyledAttributes(R.styleable.Gallery1);
			imageBackground = ta.getResourceId(R.styleable.Gallery1_android_galleryItemBackground, 1);
			ta.recycle();

		}

		@Override
		public int getCount() {
			return pathImageGalleryVector.size();
		}

		@Override
		public Object getItem(int position) {

			// Items and IDs are just the position; getView reads the vectors directly.
			return position;
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh view is built on every call and convertView is ignored, so each call goes
			// through getBitmap again.
			ImageView v = new ImageView(ctx);
			// 480dp is converted to pixels and used as the minimum side for downsampling.
			v.setImageBitmap(getBitmap(pathImageGalleryVector.get(position),getPixels(480)));
			v.setScaleType(ImageView.ScaleType.FIT_XY);
			v.setAdjustViewBounds(true);
			v.setLayoutParams(new Gallery.LayoutParams(getPixels(480), getPixels(360)));

			return v;
		}

	}


	/**
	 * Converts dp to pixels with the display density; for example, 480dp at density 2.0 gives 960.
	 */
	private int getPixels(int dipValue) {
		Resources r = cont.getResources();
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r.getDisplayMetrics());
	} 


}
