/*
 * Shows remote pictures in ImageViews. A cached bitmap is shown at once. Otherwise the stub is
 * shown while one of three pool threads downloads and decodes the picture, and the result is
 * posted to the main thread. views records the latest URL asked for each view, so a late download
 * does not overwrite a reused view.
 */
package com.AlroBex.lazylist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.AlroBex.R;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads pictures from their URLs in the background into ImageViews, keeping them in memory; a view
 * shows the stub picture until its own picture arrives.
 */
public class ImageLoader {
	/**
	 * Grows until clearCache; every picture loaded stays in memory.
	 */
	private final Map<String, Bitmap> cache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
	/**
	 * Weak keys, so an entry goes away once its ImageView is no longer referenced elsewhere.
	 */
	private final Map<ImageView, String> views = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler handler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context) {
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// String.valueOf maps null to "null", so a null URL and the text "null" share a key.
		views.put(imageView, String.valueOf(url));
		Bitmap bitmap = cache.get(String.valueOf(url));
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		imageView.setImageResource(R.drawable.stub);
		// Empty and missing URLs stay on the stub and start no download.
		if (url == null || url.equals("") || url.equals("null"))
			return;
		executor.submit(new Runnable() {
			public void run() {
				final Bitmap loaded = load(url);
				if (loaded == null)
					return;
				// Cached even if the view has moved on, so the next request for this URL is served
				// at once.
				cache.put(url, loaded);
				handler.post(new Runnable() {
					public void run() {
						// the view may have been reused for another picture meanwhile
						if (url.equals(views.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private Bitmap load(String url) {
		// Any failure, or data BitmapFactory cannot decode, gives null, so nothing is cached and
		// the stub stays.
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public void clearCache() {
		cache.clear();
	}
}
