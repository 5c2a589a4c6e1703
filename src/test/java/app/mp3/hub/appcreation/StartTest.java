/*
 * Checks the screen a fresh MainActivity shows after setup, including its menu, and that pressing
 * Search with no text only toasts.
 */
package app.mp3.hub.appcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void startOpensTheSearchScreenWithItsMenu() {
		// setup() takes the activity through create, start and resume, so onCreate's views and
		// player already exist.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		EditText search = activity.findViewById(R.id.mSearchEdit);
		// One face from the font asset, set on each text view that onCreate styles.
		assertSame(search.getTypeface(), ((TextView) activity.findViewById(R.id.endTime)).getTypeface());
		assertTrue(activity.findViewById(R.id.list) instanceof ListView);
		assertEquals(View.GONE, activity.findViewById(R.id.mRelSeekBar).getVisibility());
		assertTrue(activity.findViewById(R.id.adView2) instanceof AdView);
		assertNotNull(activity.player);
		assertNotNull(activity.downloadManager);

		RoboMenu menu = new RoboMenu(activity);
		assertTrue(activity.onCreateOptionsMenu(menu));
		assertNotNull(menu.findItem(R.id.action_settings));
	}

	@Test
	public void emptySearchOnlyToasts() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Fails the test if the click hands any work to AsyncTask, proving an empty search starts
		// neither the connectivity check nor a fetch.
		ShadowPausedAsyncTask.overrideExecutor(command -> {
			throw new AssertionError("no network work for an empty search");
		});
		try {
			activity.findViewById(R.id.mBtnSearch).performClick();
			ShadowLooper.idleMainLooper();
		} finally {
			// Restores AsyncTask's normal executor even if the click throws, so later tests don't
			// meet the throwing one.
			ShadowPausedAsyncTask.reset();
		}
		assertEquals("Enter text to search.", ShadowToast.getTextOfLatestToast());
		// The results panel is never shown, since no search ran.
		assertEquals(View.GONE, activity.findViewById(R.id.layoutRelList).getVisibility());
	}
}
