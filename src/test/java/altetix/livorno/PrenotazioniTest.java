/*
 * Robolectric tests for the booking form PrenotazioniBase and its hotel variant. book fills every
 * field, ticks SMS, mail or both, and presses send. The SMS goes through Robolectric's SmsManager
 * shadow, and the mail through AgencyService, whose mailbox file shows what was posted. The tests
 * pin the fallback for the destination number, the texts of the SMS and of the mail, the field
 * checks on an empty form, and how a refused or missing mail reply is handled.
 */
package altetix.livorno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.telephony.SmsManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.sun.net.httpserver.HttpServer;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import agency.AgencyService;
import altetix.livorno.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class PrenotazioniTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer service;
	/**
	 * Set only by startService; only tests that started the service read it.
	 */
	private Path mailbox;

	private void startService() throws Exception {
		mailbox = folder.getRoot().toPath().resolve("mailbox.txt");
		service = AgencyService.start(AgencyService.PORT, mailbox);
	}

	@After
	public void stopService() {
		if (service != null) service.stop(0);
	}

	/** Fills the form for 16 December 2026 at 9:05, ticks the given ways and sends it. */
	private static Activity book(Class<? extends PrenotazioniBase> form, String email, boolean sms, boolean mail) {
		// Each call builds a fresh form activity.
		Activity activity = Robolectric.buildActivity(form).setup().get();
		((EditText) activity.findViewById(R.id.SMSNome1)).setText("Mario");
		((EditText) activity.findViewById(R.id.SMSCognome1)).setText("Rossi");
		((EditText) activity.findViewById(R.id.SMSEmail1)).setText(email);
		((EditText) activity.findViewById(R.id.SMSNote)).setText("Tavolo per due");
		((CheckBox) activity.findViewById(R.id.SMSAutorizzo1)).setChecked(true);
		((DatePicker) activity.findViewById(R.id.SMSdatePicker1)).updateDate(2026, 11, 16);
		// DatePicker months count from 0, so updateDate(2026, 11, 16) above is 16 December; hour 9
		// and minute 5 appear as "9:05".
		TimePicker time = (TimePicker) activity.findViewById(R.id.SMStimePicker1);
		time.setCurrentHour(9);
		time.setCurrentMinute(5);
		((CheckBox) activity.findViewById(R.id.checkSms)).setChecked(sms);
		((CheckBox) activity.findViewById(R.id.checkMail)).setChecked(mail);
		// Validation and sending happen in the click, and the tests read the results right after
		// this returns, without waiting.
		activity.findViewById(R.id.SMSButton1).performClick();
		return activity;
	}

	private static ShadowSmsManager.TextSmsParams lastSms() {
		// The shadow keeps only the last message: null before any send or after a clear.
		return shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
	}

	@Test
	public void smsGoesToTheDatabaseMobile() {
		DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Only cellulare is set; telefono and web stay null.
		dbh.getWritableDatabase().execSQL("UPDATE anagrafica SET cellulare=?", new Object[] { "3471112223" });
		dbh.close();
		book(PrenotazioniBase.class, "mario@example.com", true, false);
		assertEquals("3471112223", lastSms().getDestinationAddress());
		// The SMS text is name and surname, email, then "giorno" day/month/year "alle"
		// hour:minute, with the notes after "Note:" and no space.
		assertEquals("PRENOTAZIONE: Mario Rossi, mario@example.com, giorno 16/12/2026 alle 9:05. Note:Tavolo per due",
				lastSms().getText());
		assertEquals("Sms inviato correttamente", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void withoutTheRowTheSmsGoesToTheResourceMobile() {
		DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());
		dbh.getWritableDatabase().execSQL("DELETE FROM anagrafica");
		dbh.close();
		book(PrenotazioniBase.class, "mario@example.com", true, false);
		// With no row, the resource number 3330000000 is used.
		assertEquals("3330000000", lastSms().getDestinationAddress());
	}

	@Test
	public void hotelSendsBothWaysUnderItsTitle() throws Exception {
		startService();
		// Both ways are ticked on the hotel form, with the service running.
		Activity activity = book(HotelPrenotazioni.class, "mario@example.com", true, true);
		assertEquals("Prenota hotel", ((TextView) activity.findViewById(android.R.id.title)).getText().toString());
		// The row is still the empty new one, so the hotel form texts the resource number too.
		assertEquals("3330000000", lastSms().getDestinationAddress());
		// Uses showedToast because the later mail toast is now the latest one.
		assertTrue(ShadowToast.showedToast("Sms inviato correttamente"));
		String mail = Files.readString(mailbox);
		// The mail's messaggio keeps the PRENOTAZIONE prefix, date and notes, but not the name and
		// email, which go in their own fields; hence the two spaces.
		assertTrue(mail, mail.contains("nome: Mario\ncognome: Rossi\nemail: mario@example.com\n"
				+ "messaggio: PRENOTAZIONE:  giorno 16/12/2026 alle 9:05. Note:Tavolo per due\n"));
		assertEquals("Email inviata correttamente!", ShadowToast.getTextOfLatestToast());
		// A mail that was sent closes the form.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void incompleteFormMarksEachFieldAndSendsNothing() {
		// Cleared so that the null check below proves this press sent nothing.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		Activity activity = Robolectric.buildActivity(PrenotazioniBase.class).setup().get();
		activity.findViewById(R.id.SMSButton1).performClick();
		// The consent box is marked too, and so is checkSms, as neither way is ticked.
		for (int id : new int[] { R.id.SMSNome1, R.id.SMSCognome1, R.id.SMSEmail1, R.id.SMSNote, R.id.SMSAutorizzo1, R.id.checkSms }) {
			assertNotNull(((TextView) activity.findViewById(id)).getError());
		}
		assertEquals("ATTENZIONE: non hai compilato correttamente tutti i campi!", ShadowToast.getTextOfLatestToast());
		assertNull(lastSms());
	}

	@Test
	public void refusedMailShowsTheProblemAndKeepsTheForm() throws Exception {
		startService();
		// An address without @ makes the service answer RESULT "0": the form shows the problem and
		// stays open, and nothing reaches the mailbox.
		Activity activity = book(PrenotazioniBase.class, "mario.example.com", false, true);
		assertEquals("Si è verificato un problema nell'invio della mail!", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());
		assertFalse(Files.exists(mailbox));
	}

	@Test
	public void noReplyClosesTheForm() {
		// No service is running, so the post fails and the form closes with the network toast.
		Activity activity = book(PrenotazioniBase.class, "mario@example.com", false, true);
		assertEquals("Errore di connessione!\nVerificare di essere collegati alla rete.", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
	}
}
