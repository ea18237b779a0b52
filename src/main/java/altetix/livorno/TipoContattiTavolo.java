/*
 * Works out a phone number and a web address once in onCreate and wires three buttons that dial,
 * open the table booking form and browse. The number comes from the first anagrafica row, columns
 * 3 then 14, when they hold text, and otherwise from the "cellulare" or "telefono" string
 * resource. The address comes from column 15 or the "web" resource. The listeners only read the
 * two fields, and the database helper and cursor are released in onDestroy.
 */
package altetix.livorno;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import altetix.livorno.db.DatabaseHelper;

/**
 * Contact screen for table bookings. It reuses the hotel contacts layout and menu, but the booking
 * button opens PrenotazioniBase.
 */
public class TipoContattiTavolo extends Activity {
	
	Button prenota,vaisito,chiama;
	String telefono;
	String web;
	DatabaseHelper dbh;
	Cursor cursor; 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tipo_contatti_hotel);
		final ActionBar actionBar = (ActionBar)findViewById(R.id.actionbarPaok21);
		actionBar.setTitle("Contatti prenotazioni");
		
		//INFO & CREDITS
		ActionBar.Action infoAction = new ActionBar.IntentAction(this, new Intent(this, InfoCredits.class), R.drawable.menu_info);
		actionBar.addAction(infoAction);
        
        //HOME BUTTON        
        actionBar.setHomeLogo(R.drawable.menu_home);
        Intent indietroIntent=new Intent(Intent.ACTION_VIEW);	
		indietroIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		indietroIntent.setClassName(getApplicationContext(), HomeActivity.class.getName());
        actionBar.setHomeAction(new ActionBar.IntentAction(this, indietroIntent, R.drawable.menu_home));
		
		chiama=(Button)findViewById(R.id.buttonChiama);
		prenota=(Button)findViewById(R.id.buttonPrenota);
		vaisito=(Button)findViewById(R.id.buttonVaiAlSito);
		dbh=new DatabaseHelper(getApplicationContext());
		cursor=dbh.get_anagrafica();
		// riga is false when the cursor is null or has no rows; because every check below begins
		// with it, no column is read then.
		boolean riga=cursor!=null&&cursor.moveToFirst();
		
		// isNull is tested before getString, so equals is never called on a null value; an empty
		// column counts as missing and the next source is tried.
		if(riga&&!cursor.isNull(3)&&!cursor.getString(3).equals("")){//cellulare
			telefono=cursor.getString(3);
			Log.d("cellulare db",telefono);
		}else if(riga&&!cursor.isNull(14)&&!cursor.getString(14).equals("")){//telefono
			telefono=cursor.getString(14);
			Log.d("telefono db","telefono db");
		}else if(!getStringResourceByName("cellulare").equals("")){
			 telefono=getStringResourceByName("cellulare");
			}else{ telefono=getStringResourceByName("telefono"); }
		
		// Column 15 wins only when non-null and non-empty; otherwise the "web" resource is used.
		if(riga&&!cursor.isNull(15)&&!cursor.getString(15).equals("")){//web
			web=cursor.getString(15);
		}else{
			web=getStringResourceByName("web");}
        
		//chiama il numero relativo ai contatti
    	chiama.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // ACTION_DIAL only fills in the dialer and places no call;
				 // ActivityNotFoundException, raised when no app handles it, is turned into the
				 // toast.
				 try {  startActivityForResult(
						new Intent(Intent.ACTION_DIAL, 
								Uri.parse("tel: "+telefono)), 
						1);
			        } catch (ActivityNotFoundException e) { 
			         Toast.makeText(TipoContattiTavolo.this, 
			           "Numero non rilasciato!", 
			           Toast.LENGTH_SHORT).show();
			        }
				
			}
		});
    	
    	//apri Activity Prenota Tavolo
		prenota.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//apro il menu delle prenotazioni 
				Intent intent = new Intent(getApplicationContext(),PrenotazioniBase.class);
	   		    startActivity(intent);
			}
		});
		
		
    	//BOTTONE VAI AL SITO
		vaisito.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String site=web;
				if(!site.startsWith("http://")&&!site.startsWith("https://")){
					site="http://"+site;
				}
				Uri sitoWeb = Uri.parse(site);
				// Any exception from starting the viewer, such as no app for the link, is caught
				// and shown as the connection toast.
				try{
					Intent i = new Intent(Intent.ACTION_VIEW, sitoWeb);
					startActivity(i);
				}catch(Exception e){
					 Toast.makeText(getApplicationContext(), "Errore di connessione, accertarsi di essere collegati ad internet",Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.tipo_contatti_hotel, menu);
		return true;
	}
	
	 /**
	  * Resolves a string resource by name; an unknown name makes getIdentifier return 0 and
	  * getString throw Resources.NotFoundException.
	  */
	 private String getStringResourceByName(String name)
	 {
	   String packageName = getPackageName();
	   int resId = getResources().getIdentifier(name, "string", packageName);
	   return getString(resId);
	 }
	 @Override
	 protected void onDestroy() {
	 // Releases the helper and the cursor that onCreate kept open; the null checks cover an
	 // onCreate that ended before creating them.
	 if(dbh!=null){ dbh.close(); }
	 if(cursor!=null){ cursor.close(); }
	 super.onDestroy();
	 }
	 
}
