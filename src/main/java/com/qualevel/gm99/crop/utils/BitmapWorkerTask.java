/*
 * Opens the file named by the first execute argument on a background thread and decodes it. On the
 * UI thread, it sets the bitmap only when decoding worked and the activity is not finishing.
 */
package com.qualevel.gm99.crop.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an image file off the main thread and shows it in the ImageView.
 */
public class BitmapWorkerTask extends AsyncTask<String, Void, Bitmap> {

	private final Activity activity;
	private final ImageView imageView;

	public BitmapWorkerTask(Activity activity, ImageView imageView) {
		this.activity = activity;
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		// Try-with-resources closes the stream; a missing or unreadable file gives null.
		try (InputStream in = new FileInputStream(params[0])) {
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// Null results are skipped, including files that BitmapFactory could not decode.
		if (bitmap != null && !activity.isFinishing()) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
