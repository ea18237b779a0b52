/*
 * Asks the package manager for the launch intent, so it follows whatever the manifest names rather
 * than a fixed class, and boots that activity with it. save is shared with GalleryTest for its
 * screenshots; it needs native graphics mode and a window that has been laid out.
 */
package altetix.livorno;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start: runs the activity that the manifest marks MAIN/LAUNCHER in Robolectric, as the
 * launcher would, saves its screen as target/start.png and prints the bar's title.
 * Run it with: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// When no activity is marked MAIN/LAUNCHER this returns null and the next line throws.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		save(activity, "start");
		// The launcher's layout must hold an ActionBar, whose title view has android.R.id.title.
		System.out.println(((TextView) activity.findViewById(android.R.id.title)).getText());
	}

	/** Draws the activity's screen into target/NAME.png. */
	static void save(Activity activity, String name) throws Exception {
		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view that setup has laid out; a zero width or height would make
		// createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory, the project root under Maven, and the target folder
		// must already exist.
		try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
