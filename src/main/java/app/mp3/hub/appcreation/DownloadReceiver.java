/*
 * Opens the system downloads list when a download notification is tapped; other broadcast actions
 * are ignored.
 */
package app.mp3.hub.appcreation;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DownloadReceiver extends BroadcastReceiver {

	 
	   @Override
	   public void onReceive(Context context, Intent intent) {
	      String action = intent.getAction();
	      if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
	         Intent dm = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
	         // A receiver's context has no activity task, so starting an activity from it needs
	         // the new-task flag.
	         dm.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	         context.startActivity(dm);
	      }

	    }
	}
