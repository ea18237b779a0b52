/*
 * A screen titled "Altro" whose bar's home button starts the intent built by
 * HomeActivity.createIntent.
 */
package altetix.livorno;

import android.app.Activity;
import android.os.Bundle;

import com.markupartist.android.widget.ActionBar;

/**
 * The screen that the three Home actions open. Its home action goes back to HomeActivity.
 */
public class OtherActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.other);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setTitle("Altro");
		actionBar.setHomeAction(new ActionBar.IntentAction(this, HomeActivity.createIntent(this), R.drawable.menu_home));
	}

}
