/*
 * DisplayImage records the url each view now wants, then either uses a cached bitmap at once or
 * starts a thread-pool AsyncTask whose getBitmap downloads, decodes and caches the image. Back on
 * the main thread, the result is set only if the view still maps to that url.
 */
package app.mp3.hub.appcreation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Loads images from their urls off the main thread and keeps them in a memory cache. Until an
 * image is there, and when it can't be had, the view shows R.drawable.no_image.
 */
public class ImageLoader {
	private static final int STUB_ID = R.drawable.no_image;
	/**
	 * Holds bitmaps up to an eighth of the maximum heap, counted in bytes. For example, a 256 MB
	 * heap allows 32 MB, and a 64x64 bitmap at four bytes a pixel costs 16384.
	 */
	private final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String url, Bitmap bitmap) {
			return bitmap.getByteCount();
		}
	};
	/** The url each view waits for; rows are recycled, so a late image may be no longer wanted. */
	private final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded first, so a task still running for this view's previous url fails its check.
		imageViews.put(imageView, url);
		// LruCache rejects null keys, so a null url skips the cache; its task then fails in
		// getBitmap and the placeholder stays.
		Bitmap cached = url == null ? null : memoryCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageResource(STUB_ID);
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return getBitmap(url);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// The bitmap is checked first, so a null url, which always yields null, never
				// reaches url.equals.
				if (bitmap != null && url.equals(imageViews.get(imageView))) {
					imageView.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** Null when the url can't be read or holds no image; the search API sends "null" for none. */
	private Bitmap getBitmap(String url) {
		try {
			InputStream is = new URL(url).openStream();
			try {
				Bitmap bitmap = BitmapFactory.decodeStream(is);
				if (bitmap != null) {
					memoryCache.put(url, bitmap);
				}
				return bitmap;
			} finally {
				is.close();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
