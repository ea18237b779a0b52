/*
 * Reuses the whole PrenotazioniBase booking form and changes only its bar's title, to "Prenota
 * hotel".
 */
package altetix.livorno;

import android.os.Bundle;

import com.markupartist.android.widget.ActionBar;

/**
 * Booking form for a hotel: the base form under its own title.
 */
public class HotelPrenotazioni extends PrenotazioniBase {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The lookup comes after super.onCreate, so the bar must already be in the layout that the
		// base form sets.
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbarPaok211);
		actionBar.setTitle("Prenota hotel");
	}

}
