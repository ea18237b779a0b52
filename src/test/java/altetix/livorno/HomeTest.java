/*
 * Robolectric tests of the action-bar navigation. Home's three actions each open OtherActivity,
 * whose home button returns to HomeActivity with CLEAR_TOP. A contact screen's info action opens
 * InfoCredits under its title. click is shared with ContattiTest and picks the bar's children by
 * position.
 */
package altetix.livorno;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	/** Clicks the bar's action at index (from the left, the home logo and title first) and returns the started intent. */
	static Intent click(Activity activity, int index) {
		// The title's parent is the bar itself, so its children are the home button, the title,
		// then the added actions in order.
		ViewGroup bar = (ViewGroup) activity.findViewById(android.R.id.title).getParent();
		// An index past the last child makes getChildAt return null, so the click fails with a
		// NullPointerException.
		bar.getChildAt(index).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void homeActionsOpenOtherActivityWhoseHomeActionComesBack() {
		Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		assertEquals("Home", ((TextView) home.findViewById(android.R.id.title)).getText().toString());
		ViewGroup bar = (ViewGroup) home.findViewById(R.id.actionbar2);
		// Home button, title and three actions make five children.
		assertEquals(5, bar.getChildCount());
		// Starts at 2 to skip the home button and the title.
		for (int i = 2; i < 5; i++) {
			assertEquals(OtherActivity.class.getName(), click(home, i).getComponent().getClassName());
		}

		Activity other = Robolectric.buildActivity(OtherActivity.class).setup().get();
		Intent back = click(other, 0);
		assertEquals(HomeActivity.class.getName(), back.getComponent().getClassName());
		// Masked, so any other flags in the intent don't matter here.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void infoActionOpensInfoCredits() {
		Activity contatti = Robolectric.buildActivity(TipoContattiHotel.class).setup().get();
		// Index 2 is the first added action, which on this screen is info.
		Intent info = click(contatti, 2);
		assertEquals(InfoCredits.class.getName(), info.getComponent().getClassName());
		// Built from the intent that was started, as the system would build it.
		Activity credits = Robolectric.buildActivity(InfoCredits.class, info).setup().get();
		assertEquals("Info & credits", ((TextView) credits.findViewById(android.R.id.title)).getText().toString());
	}
}
