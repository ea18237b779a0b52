/*
 * A static screen that shows the info_credits layout and sets its bar's title; it reads no extras
 * and starts nothing.
 */
package altetix.livorno;

import android.app.Activity;
import android.os.Bundle;

import com.markupartist.android.widget.ActionBar;

/**
 * Info & credits: the bar and the text of the info_credits string.
 */
public class InfoCredits extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.info_credits);
		// The bar exists only after setContentView, so this lookup must follow it.
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbarInfo);
		actionBar.setTitle("Info & credits");
	}

}
