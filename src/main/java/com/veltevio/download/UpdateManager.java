/*
 * Downloads an update package on a pool thread and opens it with the system installer. getInstance
 * keeps one manager but replaces its activity on every call, so startUpdate uses the activity from
 * the latest getInstance. DownloadTask copies the URL into the files directory and returns the
 * file, or null on an I/O failure; onPostExecute, on the UI thread, either toasts the failure text
 * or starts an ACTION_VIEW intent typed as an Android package.
 */
package com.veltevio.download;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.veltevio.utils.LanguageHelper;
import com.veltevio.utils.ResourceUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The game update: downloads the new package into the app's files, then hands it to the package
 * installer. A failed download is told to the player.
 */
public class UpdateManager {

	private static final String APK_TYPE = "application/vnd.android.package-archive";

	private static UpdateManager sInstance = null;
	private Activity mActivity;

	public static UpdateManager getInstance(Activity activity) {
		if (sInstance == null) {
			sInstance = new UpdateManager();
		}
		sInstance.mActivity = activity;
		return sInstance;
	}

	public void startUpdate(String url) {
		// THREAD_POOL_EXECUTOR runs the download alongside other AsyncTasks instead of queuing it
		// behind them on the default serial executor.
		new DownloadTask(mActivity).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
	}

	private static class DownloadTask extends AsyncTask<String, Void, File> {
		private final Activity activity;

		DownloadTask(Activity activity) {
			this.activity = activity;
		}

		@Override
		protected File doInBackground(String... params) {
			try {
				URL url = new URL(params[0]);
				String name = new File(url.getPath()).getName();
				// The file takes the last segment of the URL path; a path such as "/" gives an
				// empty name, so update.apk is used instead, and FileOutputStream overwrites any
				// file already there.
				File file = new File(activity.getFilesDir(), name.isEmpty() ? "update.apk" : name);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				InputStream in = connection.getInputStream();
				OutputStream out = new FileOutputStream(file);
				try {
					byte[] buffer = new byte[8192];
					for (int n; (n = in.read(buffer)) > 0; ) {
						out.write(buffer, 0, n);
					}
				} finally {
					out.close();
					in.close();
					connection.disconnect();
				}
				return file;
			} catch (IOException e) {
				Log.e("UpdateManager", "download failed: " + params[0], e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			if (file == null) {
				Toast.makeText(activity,
						LanguageHelper.getString(ResourceUtils.getStringId(activity, "update_download_failed")),
						Toast.LENGTH_LONG).show();
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), APK_TYPE);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			activity.startActivity(intent);
		}
	}
}
