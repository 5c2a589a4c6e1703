package app.mp3.hub.appcreation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import searchapi.SearchApiServer;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	static final List<String> DAFT_PUNK = List.of("Daft Punk - Around the World", "Daft Punk - One More Time");
	SearchApiServer api;
	MainActivity activity;

	@Before
	public void openApp() throws Exception {
		// isNet is static, so a value left by an earlier test is cleared; the search's network
		// check sets it again.
		MainActivity.isNet = false;
		api = StubNetwork.server();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Types the words, presses Search, and lets the background work and its results run. */
	static ListView search(MainActivity activity, String words) {
		((EditText) activity.findViewById(R.id.mSearchEdit)).setText(words);
		activity.findViewById(R.id.mBtnSearch).performClick();
		return showRows(activity);
	}

	static ListView showRows(MainActivity activity) {
		// Without this, onPostExecute and the list's layout, both posted to the main looper, would
		// not have run yet.
		ShadowLooper.idleMainLooper();
		return activity.findViewById(R.id.list);
	}

	static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		// getChildCount counts only the row views laid out, not the adapter's items.
		for (int i = 0; i < list.getChildCount(); i++) {
			titles.add(((TextView) list.getChildAt(i).findViewById(R.id.title)).getText().toString());
		}
		return titles;
	}

	@Test
	public void searchByButtonListsMatchingTracksWithSizeAndArtwork() {
		ListView list = search(activity, "daft punk");

		// The space in the text travels as '+'.
		assertTrue(api.requests.contains("/tracks.json?q=daft+punk&client_id=YOUR_CLIENT_ID"));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutRelList).getVisibility());
		assertEquals(DAFT_PUNK, titles(list));

		View withArt = list.getChildAt(0);
		assertEquals("3.5mb", ((TextView) withArt.findViewById(R.id.artist)).getText().toString());
		BitmapDrawable art = (BitmapDrawable) ((ImageView) withArt.findViewById(R.id.list_image)).getDrawable();
		assertEquals(64, art.getBitmap().getWidth());

		View withoutArt = list.getChildAt(1);
		assertEquals("5mb", ((TextView) withoutArt.findViewById(R.id.artist)).getText().toString());
		assertEquals(R.drawable.no_image,
				shadowOf(((ImageView) withoutArt.findViewById(R.id.list_image)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void searchTextIsEncodedIntoTheQuery() {
		search(activity, "simon & garfunkel #1 café");

		// Spaces become '+', '&' becomes %26, '#' becomes %23 and 'é' becomes its two UTF-8 bytes
		// %C3%A9, so the words can't break the query.
		assertTrue(api.requests.contains("/tracks.json?q=simon+%26+garfunkel+%231+caf%C3%A9&client_id=YOUR_CLIENT_ID"));
	}

	@Test
	public void aSecondSearchKeepsTheShownRowsUntilItsOwnArrive() {
		ListView list = search(activity, "daft punk");
		List<Runnable> background = new ArrayList<>();
		// From here tasks are only queued, so the test can run them one at a time with the main
		// looper idled in between.
		ShadowPausedAsyncTask.overrideExecutor(background::add);

		search(activity, "live");
		background.remove(0).run(); // the connectivity check
		ShadowLooper.idleMainLooper();
		background.remove(0).run(); // the fetch
		// A layout pass of the shown rows while the results are on their way.
		ReflectionHelpers.callInstanceMethod(list, "layoutChildren");
		ShadowLooper.idleMainLooper();

		// Reaching here means the layout pass above didn't throw. ListView throws when the
		// adapter's count changed without notifyDataSetChanged. The rows shown afterwards are the
		// new search's only match.
		assertEquals(List.of("AC/DC Live"), titles(list));
	}

	@Test
	public void keyboardSearchActionSearchesToo() {
		EditText edit = activity.findViewById(R.id.mSearchEdit);
		edit.setText("daft punk");
		// onEditorAction with the search action reaches the field's editor listener, as the
		// keyboard's key would.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

		// There is no click here, so showRows does the idling that search would.
		assertEquals(DAFT_PUNK, titles(showRows(activity)));
	}

	@Test
	public void tappingARowShowsThenHidesItsButtons() {
		View row = search(activity, "daft punk").getChildAt(0);
		View play = row.findViewById(R.id.btnPlay);
		View download = row.findViewById(R.id.btnDownload);
		// Row buttons start hidden.
		assertEquals(View.GONE, play.getVisibility());

		row.performClick();
		assertEquals(View.VISIBLE, play.getVisibility());
		assertEquals(View.VISIBLE, download.getVisibility());

		row.performClick();
		assertEquals(View.GONE, play.getVisibility());
		assertEquals(View.GONE, download.getVisibility());
	}

	@Test
	public void withoutNetworkItToastsAndCloses() {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connectivity check fails.
		shadowOf(cm).setActiveNetworkInfo(null);

		search(activity, "daft punk");

		assertEquals("No Internet Connection Try Again...", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.isFinishing());
		// The empty log shows the check stopped before any request, its own included.
		assertTrue(api.requests.isEmpty());
	}

	@Test
	public void answersThatCannotBeListedAreSkipped() {
		// "Live Rehearsal" lacks stream_url: only the other match is listed.
		assertEquals(List.of("AC/DC Live"), titles(search(activity, "live")));

		// An error object instead of the array of tracks.
		activity.jsonParser = new JsonParse() {
			@Override
			public String getJSON(String url) {
				return "{\"errors\":[{\"error_message\":\"401 - Unauthorized\"}]}";
			}
		};
		// getCount reads the adapter, so an unusable answer leaves no rows and throws nothing.
		assertEquals(0, search(activity, "daft punk").getCount());
	}
}
