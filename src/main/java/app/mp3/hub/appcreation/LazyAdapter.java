/*
 * Binds search results, one string map per song, to list rows, and sends button taps back to the
 * host through PlayClickInterface. getView reuses row views through a ViewHolder stored as the
 * view's tag. It fills in the title, the size in megabytes and the artwork, and shows the Play and
 * Download buttons only for rows whose "isSelected" value is "1". Tapping a row flips that flag in
 * the shared list, so the choice survives view recycling. Button taps read "stream_url" and
 * "title" from the same list at tap time and pass them to the host.
 */
package app.mp3.hub.appcreation;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class LazyAdapter extends BaseAdapter {
	int index=-1;
	/**
	 * Built on the application context rather than the activity.
	 */
	public ImageLoader imageLoader;

	
	private Activity activity;
	static class ViewHolder{
		TextView title;
		TextView artist;
		ImageView thumb_image;
		Button bPlaying;
		Button bDownloading;
		View view;
		int position;
	}
	
	/**
	 * Static, so it is shared by every adapter, and each new adapter replaces it.
	 */
	private static LayoutInflater inflater=null;
	/**
	 * The caller's list, used directly. Row taps change the "isSelected" entry of its maps in
	 * place.
	 */
	private ArrayList<HashMap<String, String>> data;
	PlayClickInterface playClickInterface;
	public LazyAdapter(Activity a, ArrayList<HashMap<String, String>> d,
			PlayClickInterface playClickInterface) {
		activity = a;
		data=d;
		inflater = (LayoutInflater)activity.
								getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());
		this.playClickInterface=playClickInterface;
	}

	public int getCount() {
		return data.size();
	}

	/**
	 * Returns the position itself, not the song map.
	 */
	public Object getItem(int position) {
	
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
		ViewHolder holder;
		// A recycled row already carries its holder as a tag, so it needs no new inflation or view
		// lookups.
		if(convertView==null){
			vi = inflater.inflate(R.layout.list_row, null);
			holder = new ViewHolder();
			holder.title = (TextView)vi.findViewById(R.id.title); 
		    holder.artist = (TextView)vi.findViewById(R.id.artist); 
		    holder.thumb_image = (ImageView)vi.findViewById(R.id.list_image); 
		    holder.bPlaying=(Button) vi.findViewById(R.id.btnPlay);
		    holder.bDownloading=(Button) vi.findViewById(R.id.btnDownload);
		    vi.setTag(holder);
		}else
			holder=(ViewHolder) vi.getTag();

		final HashMap<String, String> song;
		// Setting all values in listview
		song = data.get(position);
		Typeface face = Typeface.createFromAsset(activity.getAssets(),
				"fonts/HelveticaNeueLTStd.otf");
		holder.title.setText(song.get("title"));
		holder.title.setTypeface(face);
		
		// Must be a numeric byte count: Double.parseDouble is used and nothing catches its
		// exception.
		String  str=song.get("original_content_size");
		
		// Bytes to megabytes, for example 3670016 / 1024 / 1024 = 3.5, shown as "3.5mb". With the
		// "##.##" pattern, 5242880 gives "5mb".
		double  d = Double.parseDouble(str)/1024/1024;
		
		DecimalFormat fw = new DecimalFormat("##.##");
		
		
			holder.artist.setText(fw.format(d)+"mb");
		
		
		
		String img=song.get("artwork_url");
		holder.artist.setTypeface(face);
		imageLoader.DisplayImage(img, holder.thumb_image);
		// Every map needs an "isSelected" entry. The search task sets it to "0" for each song.
		if(song.get("isSelected").equals("1")){
			holder.bPlaying.setVisibility(View.VISIBLE);
			holder.bDownloading.setVisibility(View.VISIBLE);
		}else{
			holder.bPlaying.setVisibility(View.GONE);
			holder.bDownloading.setVisibility(View.GONE);
		}
		
		// Flips the row between selected and unselected. The buttons change at once, and the new
		// flag is written to the map so a later getView for this position shows the same state.
		vi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(song.get("isSelected").equals("0")){
					holder.bPlaying.setVisibility(View.VISIBLE);
					holder.bDownloading.setVisibility(View.VISIBLE);
					song.put("isSelected", "1");
					// The map has already been updated in place, so removing it and adding it back
					// at the same index leaves the list's contents and order as they were.
					data.remove(position);
					data.add(position, song);
				}else{
					holder.bPlaying.setVisibility(View.GONE);
					holder.bDownloading.setVisibility(View.GONE);
					song.put("isSelected", "0");
					data.remove(position);
					data.add(position, song);
				}
			}
		});
		
		
		
		holder.bPlaying.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				 // Static flag set by MainActivity's connectivity check when a search runs. It
				 // stays false until a check succeeds.
				 if(MainActivity.isNet){
					 playClickInterface.loadInterstitial();
			        // The link is read from the list when the tap happens, with a client_id query
			        // parameter added.
			        String mGetPositionLink=data.get(position).get("stream_url")+"?client_id=YOUR_CLIENT_ID";
			        Log.e("mGetPositionLink", ""+mGetPositionLink);
							          playClickInterface.play(mGetPositionLink);
							           playClickInterface.showInterstitial();
							         }
							         else{
							        	 Toast.makeText(activity,"No Internet Connection Try Again...", Toast.LENGTH_SHORT).show();
							        	 }
				
			}
		});
		
		holder.bDownloading.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 
			        if(MainActivity.isNet){

			               playClickInterface.loadInterstitial();
			        // Built the same way as the play link. The title is sent along and becomes the
			        // downloaded file's name.
			        String mGetPositionLink=data.get(position).get("stream_url")+"?client_id=YOUR_CLIENT_ID";
			        Log.e("mGetPositionLink", ""+mGetPositionLink);
			        String mTitle=data.get(position).get("title");
			            playClickInterface.showInterstitial();
			            playClickInterface.download(mGetPositionLink, mTitle);
			         }
			         else{
			        	 Toast.makeText(activity,"No Internet Connection Try Again...", Toast.LENGTH_SHORT).show();
			        	 }
				
			}
		});
		// Plays the push-in animation on the row each time it is bound, including when a recycled
		// row is rebound.
		Animation animation = AnimationUtils.loadAnimation(activity, R.anim.listpushin);
		vi.startAnimation(animation);
		animation.setDuration(500);
		
		return vi;
	}


}
