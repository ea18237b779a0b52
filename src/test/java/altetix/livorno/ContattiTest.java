package altetix.livorno;

import static altetix.livorno.HomeTest.click;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import altetix.livorno.db.DatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class ContattiTest {

	private static void agencyRow(String cellulare, String telefono, String web) {
		// Each test starts with a fresh application, so the database here begins as the single
		// empty row from onCreate.
		DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// With no WHERE this updates every row, which on a fresh database is just that one row.
		dbh.getWritableDatabase().execSQL("UPDATE anagrafica SET cellulare=?, telefono=?, web=?",
				new Object[] { cellulare, telefono, web });
		dbh.close();
	}

	private static Intent press(Activity activity, int button) {
		activity.findViewById(button).performClick();
		// getNextStartedActivity takes the oldest intent not yet read, so each press must start
		// exactly one activity for the checks to line up.
		return shadowOf(activity).getNextStartedActivity();
	}

	/** Runs every button of the screen and checks the intent that each starts. */
	private static void assertScreen(Class<? extends Activity> screen, Class<?> booking, String tel, String site) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		Intent dial = press(activity, R.id.buttonChiama);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The expected text has a space after "tel:", as the screen builds it.
		assertEquals("tel: " + tel, dial.getData().toString());
		Intent view = press(activity, R.id.buttonVaiAlSito);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(site, view.getData().toString());
		assertEquals(booking.getName(), press(activity, R.id.buttonPrenota).getComponent().getClassName());
		// Bar index 0 is the home button, 1 the title and 2 the first added action, here info.
		Intent home = click(activity, 0);
		assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
		// Compares the whole flag set: CLEAR_TOP and nothing else, unlike HomeTest, which masks
		// it.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertEquals(InfoCredits.class.getName(), click(activity, 2).getComponent().getClassName());
	}

	@Test
	public void tavoloUsesTheAgencyRow() {
		agencyRow("3471112223", "0586123456", "www.agenzia-livorno.it");
		assertScreen(TipoContattiTavolo.class, PrenotazioniBase.class, "3471112223", "http://www.agenzia-livorno.it");
	}

	@Test
	public void hotelFallsBackToTheResourcesOnTheNewRow() {
		// No agencyRow call: the new row is all null, so both values come from the resources.
		assertScreen(TipoContattiHotel.class, HotelPrenotazioni.class, "3330000000", "http://www.example.com");
	}

	@Test
	public void withoutTheRowBothScreensUseTheResources() {
		DatabaseHelper dbh = new DatabaseHelper(RuntimeEnvironment.getApplication());
		// Deleting the row leaves the cursor empty, and both screens must still fall back to the
		// resources.
		dbh.getWritableDatabase().execSQL("DELETE FROM anagrafica");
		dbh.close();
		assertScreen(TipoContattiTavolo.class, PrenotazioniBase.class, "3330000000", "http://www.example.com");
		assertScreen(TipoContattiHotel.class, HotelPrenotazioni.class, "3330000000", "http://www.example.com");
	}

	@Test
	public void emptyMobileFallsBackToThePhoneAndASchemeIsKept() {
		// An empty mobile counts as missing, so the phone is dialed; an https site is left as it
		// is.
		agencyRow("", "0586123456", "https://agenzia.example.org");
		assertScreen(TipoContattiHotel.class, HotelPrenotazioni.class, "0586123456", "https://agenzia.example.org");
	}
}
