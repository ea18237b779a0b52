/*
 * Home screen: sets the action bar title and adds three actions with different icons that all open
 * OtherActivity. It also offers a clear-top intent for returning home and builds a plain-text
 * share chooser.
 */
package altetix.livorno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.markupartist.android.widget.ActionBar;

public class HomeActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mainmain);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar2);
		actionBar.setTitle("Home");

		// All three actions start the same OtherActivity and differ only in icon.
		ActionBar.Action otherAction = new ActionBar.IntentAction(this, new Intent(this, OtherActivity.class), R.drawable.menu_deejays);
		actionBar.addAction(otherAction);
		
		ActionBar.Action otherAction2 = new ActionBar.IntentAction(this, new Intent(this, OtherActivity.class), R.drawable.menu_contatti);
		actionBar.addAction(otherAction2);
		
		ActionBar.Action otherAction3 = new ActionBar.IntentAction(this, new Intent(this, OtherActivity.class), R.drawable.menu_dove_siamo);
		actionBar.addAction(otherAction3);
	}

	/**
	 * Clear-top intent so callers can return to an existing HomeActivity.
	 */
	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, HomeActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	/**
	 * Wraps a text/plain ACTION_SEND in a chooser titled "Share".
	 */
	private Intent createShareIntent() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, "Shared from the ActionBar widget.");
		return Intent.createChooser(intent, "Share");
	}

}
