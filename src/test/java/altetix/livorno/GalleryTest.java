/*
 * Robolectric tests for GridGallery and GalleryLoopForSlider against a service on localhost:
 * AgencyService for page 1, or a one-off HttpServer with a crafted reply. Native graphics mode
 * gives decoded images real sizes and lets Start.save draw screenshots. Replies and images arrive
 * from background threads, so waitFor repeatedly drains the main looper until the screen reaches
 * the expected state.
 */
package altetix.livorno;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import agency.AgencyService;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

	/**
	 * The url the service builds for page 1's Sala image; its hashCode names the cached file.
	 */
	private static final String SALA = "http://localhost:18765/pages/1/Sala.png";

	/**
	 * A fresh folder for each test keeps each mailbox apart.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer service;

	private void startService() throws Exception {
		service = AgencyService.start(AgencyService.PORT, folder.getRoot().toPath().resolve("mailbox.txt"));
	}

	/**
	 * Frees the port for the next test; in tests that start no service the field stays null.
	 */
	@After
	public void stopService() {
		if (service != null) service.stop(0);
	}

	/** Runs the main looper until condition holds, for ten seconds at most. */
	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// 200 rounds with a 50 ms sleep make the ten seconds.
		for (int i = 0; i < 200; i++) {
			// Runs the tasks posted to the main thread, such as LazyAdapter's image callbacks.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			Thread.sleep(50);
		}
		fail("timed out");
	}

	private static boolean shown(GridView grid, int cell) {
		// A cell counts as shown only once its drawable reports a positive width.
		return ((ImageView) grid.getChildAt(cell)).getDrawable().getIntrinsicWidth() > 0;
	}

	private static GridGallery grid(Intent intent) {
		// setup runs the lifecycle through resume, so onCreate's checks and its request have
		// started by the time this returns.
		return Robolectric.buildActivity(GridGallery.class, intent).setup().get();
	}

	/**
	 * A null idp is still put as an extra, so the intent has extras but no idp value.
	 */
	private static Intent page(String idp) {
		return new Intent(RuntimeEnvironment.getApplication(), GridGallery.class).putExtra("idp", idp);
	}

	@Test
	public void gridShowsThePageAndATapOpensTheSlider() throws Exception {
		startService();
		GridGallery activity = grid(page("1"));
		GridView grid = (GridView) activity.findViewById(R.id.gridViewGallery);
		// Page 1 is expected to hold three images, so all three cells must be laid out and
		// decoded.
		waitFor(() -> grid.getChildCount() == 3 && shown(grid, 0) && shown(grid, 1) && shown(grid, 2));
		// Writes target/grid.png, so the target folder must exist.
		Start.save(activity, "grid");

		// Taps the second cell: position 1, id 1.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		Intent[] slider = new Intent[1];
		// The array lets the lambda keep the intent it polls for, so a start that is posted later
		// is still caught.
		waitFor(() -> (slider[0] = shadowOf(activity).getNextStartedActivity()) != null);
		assertEquals(GalleryLoopForSlider.class.getName(), slider[0].getComponent().getClassName());
		assertEquals("1", slider[0].getStringExtra("idp"));
		// pig carries the tapped image's full url, and pos its index in the page.
		assertEquals(SALA, slider[0].getStringExtra("pig"));
		assertEquals(1, slider[0].getIntExtra("pos", -1));
	}

	@Test
	public void sliderShowsCaptionAndCounterAndFollowsTheSelection() throws Exception {
		startService();
		// Opens the slider directly at image 2 of 3, with the extras a grid tap sends.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryLoopForSlider.class)
				.putExtra("idp", "1").putExtra("pig", SALA).putExtra("pos", 1);
		GalleryLoopForSlider activity = Robolectric.buildActivity(GalleryLoopForSlider.class, intent).setup().get();
		TextView caption = (TextView) activity.findViewById(R.id.didascalia);
		TextView counter = (TextView) activity.findViewById(R.id.numPagine);
		// The counter shows position + 1 over the count, e.g. 1 + 1 over 3 gives "2/3"; it is set
		// only after the page reply has arrived.
		waitFor(() -> "2/3".contentEquals(counter.getText()));
		assertEquals("Sala", caption.getText().toString());
		Start.save(activity, "slider");
		// The shown image went through FileCache, so a file exists under the url's hash.
		assertTrue(new FileCache(activity).getFile(SALA).exists());

		((Gallery) activity.findViewById(R.id.gallerykonko)).setSelection(2);
		// Selecting the third image updates the counter and the caption from that row.
		waitFor(() -> "3/3".contentEquals(counter.getText()));
		assertEquals("Terrazza", caption.getText().toString());
	}

	@Test
	public void sliderLeavesOutAnEntryWithoutImageAndItsCaption() throws Exception {
		// Two rows, the first with an empty image path; the slider must drop that row along with
		// its caption, leaving Sala alone as "1/1".
		byte[] page = ("{\"dettaglio\":[{\"PATH_IMAGE_GALLERY\":\"\",\"DIDASCALIA\":\"Ingresso\"},"
				+ "{\"PATH_IMAGE_GALLERY\":\"pages/1/Sala.png\",\"DIDASCALIA\":\"Sala\"}]}").getBytes(StandardCharsets.UTF_8);
		// Binds the same port that the app's urls point to, instead of AgencyService; stopService
		// still stops it.
		service = HttpServer.create(new InetSocketAddress("localhost", AgencyService.PORT), 0);
		// Answers every post to /dettaglio_pagina with page, whatever idp is sent. No /pages/
		// handler is registered, so only the text is checked.
		service.createContext("/dettaglio_pagina", exchange -> {
			exchange.sendResponseHeaders(200, page.length);
			exchange.getResponseBody().write(page);
			exchange.close();
		});
		service.start();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GalleryLoopForSlider.class)
				.putExtra("idp", "1").putExtra("pig", SALA).putExtra("pos", 1);
		GalleryLoopForSlider activity = Robolectric.buildActivity(GalleryLoopForSlider.class, intent).setup().get();
		TextView counter = (TextView) activity.findViewById(R.id.numPagine);
		waitFor(() -> "1/1".contentEquals(counter.getText()));
		assertEquals("Sala", ((TextView) activity.findViewById(R.id.didascalia)).getText().toString());
	}

	@Test
	public void gridWithoutExtrasOrIdpCloses() {
		// No extras at all: the toast says that no parameter was passed, and the activity
		// finishes.
		GridGallery noExtras = grid(new Intent(RuntimeEnvironment.getApplication(), GridGallery.class));
		assertEquals("Nessun parametro di selezione passato!", ShadowToast.getTextOfLatestToast());
		assertTrue(noExtras.isFinishing());

		// Extras are present but idp is null: a different toast, and the request's pairs are never
		// set.
		GridGallery noIdp = grid(page(null));
		assertEquals("Manca l'id della pagina!", ShadowToast.getTextOfLatestToast());
		assertTrue(noIdp.isFinishing());
		assertNull(noIdp.nameValuePairsParameterForUrl);
	}

	@Test
	public void gridWithoutReplyCloses() throws Exception {
		// No service is started, so the connection fails and the grid finishes after the network
		// error toast.
		GridGallery activity = grid(page("1"));
		waitFor(activity::isFinishing);
		assertEquals("Errore di connessione!\nVerificare di essere collegati alla rete.", ShadowToast.getTextOfLatestToast());
	}
}
