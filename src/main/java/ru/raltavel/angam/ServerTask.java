/*
 * Runs one HTTP request per pass on an AsyncTask worker. Each pass opens getUrl, sets headers,
 * timeouts and redirect policy from the protected fields, and lets the subclass turn the response
 * into a ServerTaskResult. A REPEAT result loops with spacing, and any other result ends the task.
 * On the UI thread, onPostDone always runs first, then the hook matching the result. Subclasses
 * set the fields before execute.
 */
package ru.raltavel.angam;

import android.os.AsyncTask;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.apache.http.client.ClientProtocolException;

public abstract class ServerTask<Params, Progress> extends AsyncTask<Params, Progress, ServerTaskResult> {

	private static final String TAG = "ServerTask";

	static {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// Applies process-wide, since it sets a system property and not a per-connection
			// option.
			System.setProperty("http.keepAlive", "false");
		}
	}
	
	/**
	 * Milliseconds between the starts of repeated requests, compared against uptimeMillis.
	 */
	protected long repeatInterval;
	/**
	 * Passed straight to HttpURLConnection in milliseconds; the default 0 means no timeout there.
	 */
	protected int connectTimeout;
	protected int readTimeout;
	protected String userAgent;
	protected boolean followRedirects;
	
	@Override
	protected final ServerTaskResult doInBackground(Params... params) {
		while (!isCancelled()) {
			long executeTime = SystemClock.uptimeMillis();
			ServerTaskResult result = doServerRequest(params);
			if (isCancelled()) {
				return ServerTaskResult.CANCEL;
			}
			if (result == ServerTaskResult.REPEAT) {
				long responseTime = SystemClock.uptimeMillis();
				// Example: with repeatInterval 1000 and a request taking 300, the loop sleeps 700;
				// a request taking 1200 gives a negative delay and no sleep.
				long delay = repeatInterval - (responseTime - executeTime);
				if (delay > 0) {
					SystemClock.sleep(delay);
				}
			}
			if (result != ServerTaskResult.REPEAT) {
				return result;
			}
		}
		return ServerTaskResult.CANCEL;
	}

	private ServerTaskResult doServerRequest(Params... params) {
		ServerTaskResult result;
		HttpURLConnection client = null;
		try {
			URL url = getUrl();
			client = (HttpURLConnection)url.openConnection();
			if (isCancelled()) {
				result = ServerTaskResult.CANCEL;
			} else {
				client.setRequestProperty("Accept-Encoding", "identity");
				client.setRequestProperty("User-Agent", getFullUserAgent());
				client.setConnectTimeout(connectTimeout);
				client.setReadTimeout(readTimeout);
				client.setInstanceFollowRedirects(followRedirects);
				result = processServerResponse(client, params);
			}
		} catch (ClientProtocolException e) {
			Log.e(TAG, "doInBackground", e);
			result = ServerTaskResult.SERVER_ERROR;
		} catch (SocketTimeoutException e) {
			Log.e(TAG, "doInBackground", e);
			result = ServerTaskResult.CONNECTION_ERROR;
		} catch (IOException e) {
			Log.e(TAG, "doInBackground", e);
			result = ServerTaskResult.CONNECTION_ERROR;
		} catch (Throwable e) {
			Log.e(TAG, "doInBackground", e);
			result = ServerTaskResult.SERVER_ERROR;
		} finally {
			if (client != null) {
				client.disconnect();
			}
		}
		return result;
	}
	
	@Override
	protected final void onPostExecute(ServerTaskResult result) {
		onPostDone();
		// AsyncTask calls onPostExecute only for tasks that were not cancelled, so CANCEL, and
		// REPEAT which the loop consumes, should not arrive here.
		switch (result) {
		case SUCCESS:
			onPostSuccess();
			break;
		case CONNECTION_ERROR:
			onPostConnectionError();
			break;
		case SERVER_ERROR:
			onPostServerError();
			break;
		case CANCEL:
		case REPEAT:
			assert false : "Impossible!";
			break;
		default:
			break;
		}
	}
	
	private String getFullUserAgent() {
		// Example: userAgent "Game" gives "Game/" followed by the device model; null gives the
		// model alone.
		return userAgent == null ? android.os.Build.MODEL : userAgent + '/' + android.os.Build.MODEL;
	}
	
	protected abstract URL getUrl() throws MalformedURLException;
	
	protected abstract ServerTaskResult processServerResponse(HttpURLConnection client, Params... params) throws IOException;
	
	protected abstract void onPostDone();

	protected abstract void onPostSuccess();
	
	protected abstract void onPostConnectionError();

	protected abstract void onPostServerError();
	
}
