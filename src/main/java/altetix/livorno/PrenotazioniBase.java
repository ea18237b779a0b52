/*
 * Takes a table booking from a form and sends it by SMS, by posting it to a mail service, or both.
 * onCreate reads the contact mobile from the first anagrafica row, wires the action bar and looks
 * up the form views. The booking button's listener picks the target number, checks every field and
 * builds the message text from the date and time pickers. It then calls sendSMS and sendEmail, in
 * that order, depending on the two checkboxes. The database helper and the cursor opened in
 * onCreate stay open until onDestroy closes them.
 */
package altetix.livorno;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.markupartist.android.widget.ActionBar;

import java.util.ArrayList;

import altetix.livorno.db.DatabaseHelper;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class PrenotazioniBase extends Activity {
	EditText ETNumeroPizze, ETnome, ETcognome,ETmail,ETNote;
	DatePicker SMSDatePicker;
	TimePicker SMSTimePicker;
	Button SMSButton;
	CheckBox CheckBoxPrivacy,checkBoxEmail,checkBoxSms;
	/**
	 * cellulare holds the number read from the database, or null; phoneNo is worked out again on
	 * every tap from it or from the string resource.
	 */
	String cellulare,phoneNo;
	DatabaseHelper dbh;
	/**
	 * Kept open for the whole life of the activity and closed in onDestroy.
	 */
	Cursor cursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prenotazioni_base);
		final ActionBar actionBar = (ActionBar)findViewById(R.id.actionbarPaok211);
		actionBar.setTitle("Prenota tavolo");
        
		//recupero il cellulare salvato nel database
        dbh=new DatabaseHelper(getApplicationContext());
        // The mobile number is read from column 3 of the first row of the anagrafica data. Without
        // that row it stays null, and the "cellulare" resource is used.
        cursor=dbh.get_anagrafica();
        // riga is true only when a cursor exists and has at least one row; the test below starts
        // with it, so short-circuit && keeps a null or empty cursor from being read.
        boolean riga=cursor!=null&&cursor.moveToFirst();
		if (cursor==null){Log.d("CURSOR","NULL");}
		//cellulare
		if(riga&&!cursor.isNull(3)){
			// A read error is only logged and leaves cellulare null, so the resource fallback at
			// click time still applies.
			try {
				cellulare=cursor.getString(3);
				}catch(Exception e){ Log.d("cursor",e.getMessage());}
		}
        
		//INFO & CREDITS
		ActionBar.Action infoAction = new ActionBar.IntentAction(this, new Intent(this, InfoCredits.class), 
		        R.drawable.menu_info);
		    	actionBar.addAction(infoAction);
        
        //HOME BUTTON        
        actionBar.setHomeLogo(R.drawable.menu_home);
        
        // FLAG_ACTIVITY_CLEAR_TOP makes the home action return to a HomeActivity already in the
        // task and close the screens above it, instead of stacking another copy; setFlags replaces
        // any other flags.
        Intent indietroIntent=new Intent(Intent.ACTION_VIEW);	
		indietroIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		indietroIntent.setClassName(getApplicationContext(), HomeActivity.class.getName());
        actionBar.setHomeAction(new ActionBar.IntentAction(this, indietroIntent, R.drawable.menu_home));

        ETnome=(EditText)findViewById(R.id.SMSNome1);
        ETcognome=(EditText)findViewById(R.id.SMSCognome1);
        ETmail=(EditText)findViewById(R.id.SMSEmail1);
        ETNote=(EditText)findViewById(R.id.SMSNote);
        CheckBoxPrivacy=(CheckBox)findViewById(R.id.SMSAutorizzo1);
        SMSDatePicker=(DatePicker)findViewById(R.id.SMSdatePicker1);
        SMSTimePicker=(TimePicker)findViewById(R.id.SMStimePicker1);
        SMSTimePicker.setIs24HourView(true);
        checkBoxEmail=(CheckBox)findViewById(R.id.checkMail);
        checkBoxSms=(CheckBox)findViewById(R.id.checkSms);
        
        //BOTTONE PRENOTAZIONE INVIA SMS
        SMSButton = (Button) findViewById(R.id.SMSButton1);
        SMSButton.setOnClickListener(new View.OnClickListener() {  	
        	@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
        		 // validate
                Boolean form_completato=true;
                      // A database number is used only when it is non-null and non-empty;
                      // otherwise the "cellulare" string resource is looked up on each tap.
                      if (cellulare!=null&&!cellulare.equals("")){
                	 phoneNo=cellulare;
                	 }else{
                	 phoneNo=getStringResourceByName("cellulare");
        	  }
        	// Validation never returns early, so one tap marks every empty field at once; each
        	// failed rule only clears form_completato. All four text fields, the notes too, are
        	// required.
        	String nome=ETnome.getText().toString();
        	if (nome.length()<=0){
        		form_completato=false;
        		ETnome.setError("campo obbligatorio");
        	}
        	String cognome=ETcognome.getText().toString();
        	if (cognome.length()<=0){
        		form_completato=false;
        		ETcognome.setError("campo obbligatorio");
        	}
        	String email=ETmail.getText().toString();
        	if (email.length()<=0){
        		form_completato=false;
        		ETmail.setError("campo obbligatorio");
        	}
        	String note=ETNote.getText().toString();
        	if (note.length()<=0){
        		form_completato=false;
        		ETNote.setError("campo obbligatorio");
        	}
        	if(!CheckBoxPrivacy.isChecked()){
        		form_completato=false;
        		CheckBoxPrivacy.setError("devi spuntare questa casella");
        	}
        	//un utente deve per forza scegliere tra invio email e invio sms, almeno uno dei due.
        	if(!checkBoxSms.isChecked()&&!checkBoxEmail.isChecked()){
        		// At least one delivery channel must be ticked, but the error mark is placed on
        		// the SMS box only.
        		form_completato=false;
        		checkBoxSms.setError("Devi selezionare almeno una delle due modalità di invio: Email o Sms");
        	}
        	String year = Integer.toString(SMSDatePicker.getYear());
        	// DatePicker months are 0-based, so March reads as 2 and is sent as "3"; day and month
        	// get no leading zero, so the fifth of March becomes "5/3".
        	String month = Integer.toString(SMSDatePicker.getMonth()+1);
        	String day = Integer.toString(SMSDatePicker.getDayOfMonth());
        	String ore = Integer.toString(SMSTimePicker.getCurrentHour());
        	// The hour is in 24-hour form because of setIs24HourView above. Minutes take two
        	// digits, so 9:05 is sent as "9:05".
        	String minute = String.format("%02d", SMSTimePicker.getCurrentMinute());
        	if(form_completato){
        		// The SMS goes only if its box is ticked and the number is non-empty; an empty
        		// number skips it without a message. Its text holds every field, e.g.
        		// "PRENOTAZIONE: nome cognome, email, giorno d/m/y alle 20:30. Note:...".
        		if(checkBoxSms.isChecked()&&phoneNo.length()>0){	
        			String messaggio_finale="PRENOTAZIONE: "+nome+" "+cognome+", "+email+", giorno "+day+"/"+month+"/"+year+" alle "+ore+":"+minute+". Note:"+note;
        			sendSMS(phoneNo,messaggio_finale);
        			// The toast is shown right after the send call and does not wait for the send
        			// result.
        			Toast.makeText(getBaseContext(), "Sms inviato correttamente",Toast.LENGTH_SHORT).show();
        		}
        		// When both boxes are ticked this runs after the SMS, so one tap sends both. The
        		// email text leaves out name and address because sendEmail passes them as separate
        		// parameters.
        		if(checkBoxEmail.isChecked()){
        			String messaggio_finale="PRENOTAZIONE: "+" giorno "+day+"/"+month+"/"+year+" alle "+ore+":"+minute+". Note:"+note;
        			sendEmail(nome, cognome,email, messaggio_finale);
        		}
        	}else{
            		//se l'utente non ha compilato tutto il form, lo avvisiamo con un toast
        			Toast.makeText(getBaseContext(), "ATTENZIONE: non hai compilato correttamente tutti i campi!",Toast.LENGTH_SHORT).show();
        	}
			}
        });
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.prenota_tavolo_sm, menu);
		// Returning true makes the inflated menu appear.
		return true;
	}
	/*INVIO MESSAGGIO SMS */
	 private void sendSMS(String phoneNumber, String message)
	    {
	        // Passed as the sent intent, so when the system finishes trying to send the message it
	        // starts HomeActivity; no delivery report is asked for, since the last argument is
	        // null.
	        PendingIntent pi = PendingIntent.getActivity(this, 0,new Intent(this, HomeActivity.class), 0);                
	        SmsManager sms = SmsManager.getDefault();
	        sms.sendTextMessage(phoneNumber, null, message, pi, null);                
	    }
	 
	 /* INVIO EMAIL */
	 private void sendEmail(String nome, String cognome, String mail, String message)
	    {
		//costruzione struttura parametri di chiamata
	        String url=getResources().getString(R.string.url_invio_mail);
	        if(url!=null)Log.e("URL", url);
	        	// The request carries six name/value pairs: an id from the id_agenzia resource,
	        	// the three form fields, the message text and a fixed "indice" of "3".
	        	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();  		
	    	    nameValuePairs.add(new BasicNameValuePair("ida",getString(R.string.id_agenzia)));
	    	    nameValuePairs.add(new BasicNameValuePair("nome", nome));
	    	    nameValuePairs.add(new BasicNameValuePair("cognome", cognome));
	    	    nameValuePairs.add(new BasicNameValuePair("email", mail));
	    	    nameValuePairs.add(new BasicNameValuePair("messaggio", message));
	    	    nameValuePairs.add(new BasicNameValuePair("indice", "3"));
	    	    //chiamo la funzione getJSONfromURL() in JSONfunctions
	            JSONObject json = JSONfunctions.getJSONfromURL(url,nameValuePairs);
	            // After the toast the activity closes, so what was typed in the form is lost.
	            if(json==null){
	            	Toast.makeText(getApplicationContext(), "Errore di connessione!\nVerificare di essere collegati alla rete.", Toast.LENGTH_SHORT).show();
	            	finish();
	            	
	            }else{
	            	try{
	            		//recupero il valore del parametro RESULT contenuto nel JSON
	            		JSONArray resMail = json.getJSONArray("res_mail");
	            		int numero_di_elementi =  resMail.length();  
	            		Log.e("URL numero_di_elementi", numero_di_elementi+"");
	            		// Each array element shows its own toast. A RESULT of "1" means success
	            		// and closes the activity; any other value reports a problem and leaves
	            		// the form open. An empty array shows nothing and keeps the screen.
	            		for(int i=0; i<numero_di_elementi;i++){
	            		JSONObject e = resMail.getJSONObject(i);
	            		if(e.getString("RESULT")!=null){
	            			if(!e.getString("RESULT").equals("1")){
	            				Toast.makeText(getApplicationContext(), "Si è verificato un problema nell'invio della mail!" , Toast.LENGTH_SHORT).show();
	            			}else{
	            				Toast.makeText(getApplicationContext(), "Email inviata correttamente!" , Toast.LENGTH_SHORT).show();
	            				finish();
	            			}
	            		}else{
	            			Toast.makeText(getApplicationContext(), "Si è verificato un problema nell'invio della mail!" , Toast.LENGTH_SHORT).show();
	            		}
	            	
	            	}
	            	}
	            	
	            	catch(Exception e){
	            		 // A missing res_mail key, a non-object element or a missing RESULT throws
	            		 // from the org.json getters and ends here, which also closes the
	            		 // activity.
	            		 Log.e("log_tag", "Error parsing data "+e.toString());
	            		Toast.makeText(getApplicationContext(), "Errore parsing data" , Toast.LENGTH_SHORT).show();
	            		finish();
	            	}
	            	
	            }
	        }
	 
	 /**
	  * Finds a string resource by name at run time; if no resource has that name, getIdentifier
	  * returns 0 and getString throws Resources.NotFoundException.
	  */
	 private String getStringResourceByName(String name)
	 {
	   String packageName = getPackageName();
	   int resId = getResources().getIdentifier(name, "string", packageName);
	   return getString(resId);
	 }
	 @Override
	 protected void onDestroy() {
	 // Releases the helper and the cursor made in onCreate; the null checks cover an onCreate that
	 // stopped before creating them.
	 if(dbh!=null){ dbh.close(); }
	 if(cursor!=null){ cursor.close(); }
	 super.onDestroy();
	 }

}
