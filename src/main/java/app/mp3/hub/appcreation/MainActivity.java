/*
 * Searches a track web service, lists the results, streams the chosen track and queues downloads.
 * A search from the button or the keyboard's search action goes through doSearch. doSearch checks
 * connectivity in the background and stores the result in the static isNet. searchDownalodDataNew
 * then fetches the JSON, builds songList and installs a new LazyAdapter. The rows call back
 * through PlayClickInterface. play resets and prepares the shared MediaPlayer on a background
 * thread, and playSong starts a handler loop that moves the seek bar. download queues the file
 * with DownloadManager. Interstitial and banner ads are requested around these actions.
 */
package app.mp3.hub.appcreation;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements View.OnClickListener,MediaPlayer.OnBufferingUpdateListener, 
MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener, PlayClickInterface{
	// UI Variables.
	EditText edSearch;
	Button btnSearch;
	SeekBar seekBar;
	TextView mStartText,mEndText;
	RelativeLayout relSeekbar,relLayoutList;
	ProgressBar mPrBar;
	ImageButton imgButtonPause;
	LazyAdapter adapter;
	
	/**
	 * Static so that LazyAdapter's click handlers can read it. It is written only by doSearch's
	 * background check.
	 */
	public static boolean isNet;
	ProgressDialog pDialog;
	TextView headerText;
	SharedPreferences preferenceManager;
	DownloadManager downloadManager;
	boolean flag;
	// Show List View.
	ListView list;
	public ArrayList<BitmapDrawable> bitmapDraArrayList;
	public ImageLoader imageMainDisplay;
	public String searchText;
	public ArrayList<HashMap<String, String>> songList;
	// ********** Playing songs variables.
	MediaPlayer player;
	String searchUrl;
	private InterstitialAd interstitialAd;
	//**********************Json Varibles.***************
	public static int oneTimeOnly = 0;
	JSONArray jArray;
	JSONObject getImages;
	String jsonCheck = null;
	/**
	 * Search results are held here; each map uses the keys read in searchDownalodDataNew, plus
	 * "isSelected".
	 */
	String jsonStringLink;
	JsonParse jsonParser=new JsonParse();
	JSONObject reader;
	// Getting images.
	ArrayList<String> imageUrlList;
	ArrayList<String> albumListName;
	ImageLoader lazyImageLoader;
	Context context;
	Handler mHandler=new Handler();
	/**
	 * Both values are in milliseconds. The seek loop and play's onPostExecute both read them.
	 */
	private double startTime = 0;
	private double finalTime = 0;
	/**
	 * The seek-bar loop that is currently running. onDestroy removes it from mHandler.
	 */
	Runnable mRunnable;
	/**
	 * Preference key under which the id of the last queued download is saved.
	 */
	String Download_ID = "DOWNLOAD_ID";
	String mGetPositionLink;
	View openedView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// ******* Various Assignments.
		Typeface face = Typeface.createFromAsset(getAssets(),
				"fonts/HelveticaNeueLTStd.otf");
		edSearch = (EditText) findViewById(R.id.mSearchEdit);
		edSearch.setTypeface(face);
		// Lets the keyboard's search key start a search, with the same space-to-plus rewrite as
		// the button.
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
	        @Override
	        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	           boolean handled = false;
	            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
	            	searchText=edSearch.getText().toString();
	            	// For example, "daft punk" becomes "daft+punk". The query encoding later
	            	// leaves the '+' as it is.
	            	if(searchText.contains(" ")){
	            		searchText=searchText.replace(" ", "+");
	            	}
	                doSearch();              
	            	handled = true;
	           }
	            return handled;}});		
		
		btnSearch = (Button) findViewById(R.id.mBtnSearch);
		btnSearch.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		seekBar=(SeekBar)findViewById(R.id.seekBarGetData);
		mStartText=(TextView) findViewById(R.id.startTime);
		mEndText=(TextView) findViewById(R.id.endTime);
		relSeekbar=(RelativeLayout) findViewById(R.id.mRelSeekBar);
		imgButtonPause=(ImageButton) findViewById(R.id.playSeekBar);
		imgButtonPause.setOnClickListener(this);
		relLayoutList=(RelativeLayout) findViewById(R.id.layoutRelList);
		mStartText.setTypeface(face);
		mEndText.setTypeface(face);
		
		// ******* Images Varibles.
		imageUrlList=new ArrayList<String>();
		albumListName=new ArrayList<String>();
		context = this;
		
		// ******** ADMOB CODE *******
				interstitialAd = new InterstitialAd(this);
				interstitialAd.setAdUnitId(getResources().getString(
						R.string.admob_fullscreen_id));
		     	// Requested right away so an ad may be ready when the first search calls
		     	// showInterstitial.
		     	loadInterstitial();
				interstitialAd.setAdListener(new AdListener() {
					
					@Override
					public void onAdLoaded() {
					}
					
					@Override
					public void onAdClosed() {
						super.onAdClosed();
					}
					
				});
				// Aquire Banners
				AdView adView2 = (AdView) findViewById(R.id.adView2);
		     	LoadBanners(adView2);
		player = new MediaPlayer();
		// Buffering updates drive the seek bar's secondary progress.
		player.setOnBufferingUpdateListener(this);
		if (player.isPlaying()) {
			player.stop();
		}
		imageMainDisplay = new ImageLoader(context);
		preferenceManager = PreferenceManager.getDefaultSharedPreferences(this);
		downloadManager=(DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		 mPrBar = (ProgressBar)findViewById(R.id.progPlaySong);
		songList = new ArrayList<HashMap<String, String>>();
		bitmapDraArrayList=new ArrayList<BitmapDrawable>();
		lazyImageLoader=new ImageLoader(MainActivity.this);
		// Releasing the thumb seeks the player to the bar's position. That position is in
		// milliseconds, because playSong sets the bar's maximum to the track duration.
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				forward();
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
			
			}
		});

	}
	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}
	@Override
	public void onClick(View v) {
	// Toggles playback. The icon shows the action the next tap will perform.
	if(v==imgButtonPause)
	{
		if(player.isPlaying()){
			imgButtonPause.setImageResource(android.R.drawable.ic_media_play);
			player.pause();
			}else{ 
				imgButtonPause.setImageResource(android.R.drawable.ic_media_pause);
				player.start();}
	}else if(v==btnSearch){
		// Empty text gets a prompt instead of a search.
		if(edSearch.getText().toString().equals("")){
			Toast.makeText(getApplicationContext(), "Enter text to search.", Toast.LENGTH_SHORT).show();
		}else{
			searchText=edSearch.getText().toString();
			
			if(searchText.contains(" ")){
				searchText=searchText.replace(" ", "+");
			}
			doSearch();
			
		}
	}
	}
	public void playMp3(String str){
		
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
	
		
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		
		// Scales the buffered percentage to the bar's range. For example, a maximum of 200000 ms
		// at 40% gives 80000. The long cast keeps max * percent from overflowing an int.
		seekBar.setSecondaryProgress((int) ((long) seekBar.getMax() * percent / 100));

		
	        if(percent != 100)
	  	     {
	  	             int currentPosition = seekBar.getProgress();
	  	     }
	
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		
		
	}
	
	/**
	 * Called from play's background thread. setDataSource and prepare block until the stream is
	 * ready. Any exception is only printed, which leaves the bar at the zero that play set.
	 */
	public void playSong(String song) {

		// mHandler was created on the main thread, so this runs there and may touch views; it
		// reposts itself every 100 ms until a later play replaces it.
		mRunnable = new Runnable() {
			public void run() {
				
				startTime = player.getCurrentPosition();
				// Minutes, then the leftover seconds. For example, 125000 ms gives 2 minutes and
				// 125 - 120 = 5 seconds, shown as "02:05".
				mStartText.setText(String.format("%02d:%02d",
						TimeUnit.MILLISECONDS.toMinutes((long) startTime),
						TimeUnit.MILLISECONDS.toSeconds((long) startTime)
								- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
										.toMinutes((long) startTime))));
				seekBar.setProgress((int)startTime);
				if (mRunnable == this) {
					mHandler.postDelayed(this, 100);
				}
			}
		};
		try {

			player.setDataSource(song);

			player.prepare();

			player.start();

			finalTime = player.getDuration();
			startTime = player.getCurrentPosition();
			// The bar's range is the track length in milliseconds, so its progress and seekTo
			// values use the same unit.
			seekBar.setMax((int) finalTime);
			seekBar.setProgress((int)startTime);
			
			mHandler.postDelayed(mRunnable, 100);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void play(String link) {
		new AsyncTask<Void, Void, Void>() {
			 
			   @Override
			   protected void onPreExecute() {
				   
				   relSeekbar.setVisibility(View.VISIBLE);
				   seekBar.setProgress(0);
				   finalTime=0;
				   startTime=0;
				   mPrBar.setVisibility(View.VISIBLE);
				    seekBar.setVisibility(View.GONE);
					mStartText.setVisibility(View.GONE);
					mEndText.setVisibility(View.GONE);
					imgButtonPause.setVisibility(View.GONE);
			    }
			 
			   @Override
			   protected Void doInBackground(Void... params) {
				   // Reset here: play tasks run one at a time, so a song still preparing is left alone.
				   player.reset();
				   playSong(link);
				   return null;
			   }
			 
			   @Override
			   protected void onPostExecute(Void result) {
					seekBar.setVisibility(View.VISIBLE);
					mStartText.setVisibility(View.VISIBLE);
					mEndText.setVisibility(View.VISIBLE);
					mPrBar.setVisibility(View.GONE);
					imgButtonPause.setVisibility(View.VISIBLE);
					mStartText.setText(String.format("%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes((long) startTime),
							TimeUnit.MILLISECONDS.toSeconds((long) startTime)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) startTime))));
					mEndText.setText(String.format("%02d:%02d",
							TimeUnit.MILLISECONDS.toMinutes((long) finalTime),
							TimeUnit.MILLISECONDS.toSeconds((long) finalTime)
									- TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS
											.toMinutes((long) finalTime))));
			   }
			  }.execute();
	}
	/**
	 * Seeks to the bar's current value, which is a position in milliseconds.
	 */
	public void forward() {
	
		int buff = seekBar.getProgress();
		player.seekTo(buff);
	}


	@Override
	public void download(String url, final String title) {
		// Queues the file with the system DownloadManager as "<title>.mp3" under MP3_HUB in the
		// public Music directory. Roaming is not allowed, and the notification stays after completion.
		Uri Download_Uri = Uri.parse(url);
		DownloadManager.Request DWrequest =
		new DownloadManager.Request(Download_Uri);
			// This folder is at the root of external storage. The request's destination, set
			// below, is a folder of the same name under the public Music directory.
			File direct = new File(Environment.getExternalStorageDirectory() + "/MP3_HUB");
		    if(!direct.exists())   direct.mkdirs();      
		    DWrequest.setTitle(title); 
			DWrequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
		DWrequest.setAllowedNetworkTypes( DownloadManager.Request.NETWORK_WIFI |
		DownloadManager.Request.NETWORK_MOBILE).setAllowedOverRoaming(false)
		.setTitle(title).setDescription("MP3 HUB Is Best")
		.setDestinationInExternalPublicDir(Environment.DIRECTORY_MUSIC, "MP3_HUB/"+toFileName(title)+".mp3");
		// enqueue returns the download's id. commit writes it to the default preferences before
		// returning.
		long download_id = downloadManager.enqueue(DWrequest);
		SharedPreferences.Editor PrefEdit = preferenceManager.edit();
		PrefEdit.putLong(Download_ID, download_id);
		PrefEdit.commit();
		Toast.makeText(getApplicationContext(), "Download Started...Please Check Notification", Toast.LENGTH_SHORT).show();
	}

	/**
	 * Replaces both kinds of slash so a title cannot add path segments. For example, "AC/DC"
	 * becomes "AC_DC". A null title becomes "null" through String.valueOf.
	 */
	private static String toFileName(String title) {
		return String.valueOf(title).replace('/', '_').replace('\\', '_');
	}
/**
 * Makes a network call, so it must run off the main thread. It returns true only when a network is
 * reported and a request to a fixed web address answers 200 within the 3-second connect timeout.
 * Any exception gives false.
 */
public boolean hasActiveInternetConnection() {
    if (isNetworkAvailable()) {
        try {
            HttpURLConnection urlc = (HttpURLConnection) (new URL("http://www.google.com").openConnection());
            urlc.setRequestProperty("User-Agent", "Test");
            urlc.setRequestProperty("Connection", "close");
            urlc.setConnectTimeout(3000);
            urlc.connect();
            return (urlc.getResponseCode() == 200);
        } catch (Exception e) {
        }
    }
    return false;
}

/**
 * Counts as available whenever the system reports an active network. Its connected state is not
 * checked.
 */
private boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null;
}
	
		/**
		 * Shows an interstitial if one is loaded, then requests the next one. It reveals the list
		 * area, hides the keyboard, and checks connectivity in the background. If there is a
		 * connection it starts the fetch task; if not, it closes the screen. The progress dialog
		 * created here is dismissed by whichever branch runs.
		 */
		private void doSearch(){
			showInterstitial();
			loadInterstitial();
		 relLayoutList.setVisibility(View.VISIBLE);
		 InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected void onPreExecute() {
					pDialog = new ProgressDialog(MainActivity.this);
					pDialog.setMessage("Loading ..");
					pDialog.setIndeterminate(false);
					pDialog.setCancelable(false);
					pDialog.show();
				}
				@Override
				protected Void doInBackground(Void... params) {
				
					 isNet=hasActiveInternetConnection();
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
				if(isNet){
					// A new list for the fetch task to fill in the background; the shown rows keep
					// the old one until its adapter is replaced.
					songList = new ArrayList<HashMap<String, String>>();
					new searchDownalodDataNew().execute();
				}else{
					Toast.makeText(getApplicationContext(), "No Internet Connection Try Again...", Toast.LENGTH_SHORT).show();
					pDialog.dismiss();
					// With no connection the activity is closed rather than left waiting.
					finish();
				}		
				}
			}.execute();

			
		}
		
		/**
		 * Fetches and parses the search results in the background, then shows them on the main
		 * thread. It must start after doSearch has created pDialog, because onPostExecute
		 * dismisses it.
		 */
		class searchDownalodDataNew extends AsyncTask<Void, Void,Void>{
			String message;

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				JSONArray json=null;
				
				JSONObject c=null;
				// Encodes the query but leaves '+' as it is, so the spaces turned into '+' reach
				// the server as '+'.
				String jsonData=jsonParser.getJSON("https://api.sndcdn.com/tracks.json?q="+Uri.encode(searchText, "+")+"&client_id=YOUR_CLIENT_ID");
				try {
					json=new JSONArray(jsonData);
				} catch (JSONException e2) {
					e2.printStackTrace();
				}
				// No parsable response: leave the song list empty
				if (json == null) {
					return null;
				}
				for (int i = 0; i < json.length(); i++) {
					try {
						 // getString throws if a key is missing, so an element must have all six
						 // fields to be listed.
						 c = json.getJSONObject(i);
						String duration=c.getString("duration");
						String streamable=c.getString("streamable");
						String title=c.getString("title");
						String original_content_size=c.getString("original_content_size");
						String stream_url=c.getString("stream_url");
						String artwork_url=c.getString("artwork_url");
						HashMap<String, String> mapSong = new HashMap<String, String>();
						mapSong.put("duration", duration);
						mapSong.put("streamable", streamable);
						mapSong.put("title", title);
						mapSong.put("original_content_size", original_content_size);
						mapSong.put("stream_url", stream_url);
						mapSong.put("artwork_url", artwork_url);
						// Each song starts with its buttons hidden.
						mapSong.put("isSelected", "0");
						songList.add(mapSong);

					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
			// A new adapter for each search, over the list that search filled.
			adapter=new LazyAdapter(MainActivity.this, songList,MainActivity.this);
				list.setAdapter(adapter);
				// Closes the dialog that doSearch opened, now that the list is on screen.
				pDialog.dismiss();
					   }
		}
		@Override
		public void onBackPressed() {
			finish();
		}

		@Override
		protected void onDestroy() {
			// No song plays on, and no seek bar loop runs, once the screen is gone.
			mHandler.removeCallbacks(mRunnable);
			// Frees the player after the seek loop is stopped, so no later tick reads a released
			// player.
			player.release();
			super.onDestroy();
		}
	

	private void LoadBanners(AdView adView) {
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

	}
	/**
	 * Requests a new interstitial. showInterstitial shows one only once it has loaded; otherwise
	 * it does nothing.
	 */
	@Override
	public void loadInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();
		interstitialAd.loadAd(adRequest);
	}
	@Override
	public void showInterstitial() {
		if (interstitialAd.isLoaded()) {
			interstitialAd.show();
		}		
	}
}
