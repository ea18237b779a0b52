/*
 * Shows the thumbnails of one page's gallery in a grid and opens the slider on the tapped entry.
 * onCreate requires an "idp" extra and fetches the page details in the background with ida and
 * idp. onPostExecute turns each "dettaglio" entry into a map, with text "null" stored as an empty
 * string, and fills the list shared with the adapter. A tap sends idp, the tapped entry's gallery
 * path and its grid position to GalleryLoopForSlider.
 */
package altetix.livorno;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GridGallery extends Activity  {

	GridView gridView;
	JSONObject json;
	/**
	 * Passed to the adapter at construction and filled later in onPostExecute, before the adapter
	 * is attached to the grid.
	 */
	ArrayList<HashMap<String, String>> lista;
	HashMap<String, String> map2;
	LazyAdapter adapter;
	Intent intent;
	Bundle extras;
	String url, idApp, idp;
	ArrayList<NameValuePair> nameValuePairsParameterForUrl;
	int num;
	ProgressDialog progr_dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.grid_gallery);
		setTopBar("Gallery");
		//recupero la stringa con l'url contenente il master della gallery
		url = getStringResourceByName("url_dettaglio_pagina");
		idApp = getStringResourceByName("id_agenzia");
		
		extras = getIntent().getExtras();

		// Each check returns after finish(), so the rest of onCreate never runs without idp.
		if(extras == null){
			Toast.makeText(getApplicationContext(), "Nessun parametro di selezione passato!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		if(extras.getString("idp")==null){
			Toast.makeText(getApplicationContext(), "Manca l'id della pagina!", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		idp = extras.getString("idp");
		
		nameValuePairsParameterForUrl = new ArrayList<NameValuePair>();
		nameValuePairsParameterForUrl.add(new BasicNameValuePair("ida", idApp));
		nameValuePairsParameterForUrl.add(new BasicNameValuePair("idp",idp));
		
		gridView = (GridView) findViewById(R.id.gridViewGallery);
		lista = new ArrayList<HashMap<String, String>>();
		
		adapter = new LazyAdapter(this, lista, 8);
		
		//getJSON
		new AsyncTask<Void,Void,Void>(){
			protected Void doInBackground(Void... params) {
				try {
					json = JSONfunctions.getJSONfromURL(url,nameValuePairsParameterForUrl);
				}catch(Exception e){
					Toast.makeText(getApplicationContext(), "Errore di connessione! \n Verificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
					finish();
				}
				return null;
			}
			protected void onPostExecute(Void result)  {
				if (json==null){
					Toast.makeText(getApplicationContext(),"Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
					finish();
				}else{
					try{
						JSONArray jsonArrayLocali = json.getJSONArray("dettaglio");
						num = jsonArrayLocali.length();
						for (int i = 0; i < num; i++) {
							HashMap<String, String> map = new HashMap<String, String>(); 
							JSONObject e = jsonArrayLocali.getJSONObject(i);
							// A missing key makes getString throw JSONException. The loop then
							// stops, and the entries added so far are still shown.
							map.put("id_pagina", e.getString("id_pagina"));
							
							// The text "null" counts as absent, so the map holds an empty string
							// rather than the word.
							if(e.getString("DATA_AGGIORNAMENTO")!=null && !e.getString("DATA_AGGIORNAMENTO").equals("null"))
								map.put("DATA_AGGIORNAMENTO", e.getString("DATA_AGGIORNAMENTO"));
							else
								map.put("DATA_AGGIORNAMENTO","");
							
							// The value is stored with the "path" resource prepended and
							// unencoded. This full value is what a tap sends as "pig".
							if(e.getString("PATH_IMAGE_GALLERY")!=null && !e.getString("PATH_IMAGE_GALLERY").equals("null"))
								map.put("PATH_IMAGE_GALLERY",getStringResourceByName("path") + e.getString("PATH_IMAGE_GALLERY"));
							else
								map.put("PATH_IMAGE_GALLERY","");
							
							if(e.getString("PATH_IMAGE")!=null && !e.getString("PATH_IMAGE").equals("null"))
								map.put("PATH_IMAGE",getStringResourceByName("path") + e.getString("PATH_IMAGE"));
							else
								map.put("PATH_IMAGE","");

							lista.add(map);
						}
					}catch (JSONException e){
						Log.d("WORKING WITH JSON", e.getMessage());
					}
					
					// Attached even after a parse error, so a partly filled list is shown.
					gridView.setAdapter(adapter);
					
					gridView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
						public void onItemClick(AdapterView<?> parent, View view, final int position,long id){
							
							final HashMap<String, String> mapf = (HashMap<String, String>) adapter.getItem(position);

							progr_dialog = ProgressDialog.show(GridGallery.this,"","Caricamento in corso...", true);
							
							Thread myThread = new Thread() {
								@Override
								public void run() {
									try{
										Intent intent = new Intent(getApplicationContext(),GalleryLoopForSlider.class);
										intent.putExtra("idp", idp);
										intent.putExtra("pig", mapf.get("PATH_IMAGE_GALLERY"));
										Log.d("IMMAGINE", mapf.get("PATH_IMAGE_GALLERY"));
										// Grid position; the slider lowers it past entries that
										// have no gallery image.
										intent.putExtra("pos", position);
										startActivity(intent);
									}catch(Exception e){}
									// Reached whether or not startActivity threw, since that
									// exception is ignored.
									progr_dialog.dismiss();
								}
							};
							myThread.start();
						}//ONCLICK
					});
					

				}
			}
		}.execute();
		
	}
	
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.grid_gallery, menu);
		return true;
	}

	/**
	 * Looks the string up by name at runtime; an unknown name gives ID 0, and getString then
	 * throws Resources.NotFoundException.
	 */
	private String getStringResourceByName(String name) {
		String packageName = getPackageName();
		int resId = getResources().getIdentifier(name, "string", packageName);
		return getString(resId);
	}
	
	/**
	 * The home action uses FLAG_ACTIVITY_CLEAR_TOP, so an existing HomeActivity comes to the front
	 * and the activities above it are closed.
	 */
	@SuppressWarnings("deprecation")
	private void setTopBar(String title){
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar1);
		actionBar.setTitle(title);
		actionBar.setHomeLogo(R.drawable.menu_home);
		 
		Intent homeIntent = new Intent(Intent.ACTION_VIEW);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		homeIntent.setClassName(getApplicationContext(), HomeActivity.class.getName());
		actionBar.setHomeAction(new ActionBar.IntentAction(this, homeIntent, R.drawable.menu_home));
	}

}
