/*
 * Gives full-screen game activities a shared dialog slot and a Google-account login flow. login
 * picks the saved or user-chosen account. AuthTokenTask then fetches a token through
 * AccountManager, and LoginTask sends it to the server and passes the returned session cookie to
 * the LoginListener. Every dialog, including the progress dialog, goes through the single
 * alertDialog field, so showing one closes the previous one. The two task fields hold the running
 * tasks so that a new login, a cancelled progress dialog or onPause can stop them. A server error
 * is retried once with a fresh token.
 */
package ru.raltavel.angam;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import ru.raltavel.anogl.SceneViewOld;

public abstract class GameActivityOld extends Activity {

	private static final String TAG = "GameActivityOld";
	
	private static final String DEF_PREF = "DefPref";
	private static final int REQUEST_AUTHENTICATE = 0;
	private static final String ACCOUNT_TYPE = "com.google";

	/**
	 * The one dialog currently shown, or null; each show method dismisses the old one before
	 * storing its own.
	 */
	protected AlertDialog alertDialog;
	
	/**
	 * Set in each task's onPreExecute and cleared when it finishes or is cancelled, so non-null
	 * means that task may still be running.
	 */
	private AuthTokenTask authTokenTask;
	private LoginTask loginTask;
	private LoginListener loginListener;
	private AccountManager accountManager;
	
	/**
	 * Kept after login returns so onActivityResult can restart the same login and LoginTask can
	 * build its URL and report its result.
	 */
	private String serverUri;
	private Account account;
	private String authToken;
	/**
	 * Limits LoginTask to one retry with a fresh token; login resets it and the retry path does
	 * not.
	 */
	private boolean secondLoginAttempt;
	
	public GameActivityOld() { }
	
	public Account getAccount() { return account; };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before any content view is set, so this stays ahead of
		// subclass setup.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops both login tasks and closes any dialog so nothing is left running or shown against
		// a paused activity.
		OnCancelAllTasks();
		dismissAlertDialog();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUEST_AUTHENTICATE:
			// Only acts if login has run; on RESULT_OK the user granted access, so the whole login
			// restarts, otherwise the account list is offered again.
			if (serverUri != null && loginListener != null) {
				if (resultCode == Activity.RESULT_OK) {
					login(serverUri, loginListener);
				} else {
					showSelectAccountDialog();
				}
			}
			break;
		}
	}
	
	/**
	 * Subclasses that override this should still call super so both login tasks keep being stopped
	 * on pause.
	 */
	protected void OnCancelAllTasks() {
		cancelAuthTokenTask();
		cancelLoginTask();
	}
	
	protected SceneViewOld createSceneView() {
		return new SceneViewOld(this);
	}

	protected SharedPreferences getDefaultPreferences() {
		return getSharedPreferences(DEF_PREF, MODE_PRIVATE);
	}

	protected void dismissAlertDialog() {
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
	}
	
	protected void showInfoDialog(int messageId) {
		showInfoDialog(getString(messageId));
	}
	
	protected void showInfoDialog(String message) {
		dismissAlertDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
			.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissAlertDialog();
				}
			});
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	protected void showActionDialog(int messageId, Runnable action) {
		showActionDialog(messageId, R.string.button_yes, R.string.button_no, action);
	}
	
	protected void showActionDialog(int messageId, int positiveButtonId, int negativeButtonId, final Runnable action) {
		dismissAlertDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(messageId)
			.setPositiveButton(positiveButtonId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Dismiss comes first so that, if the action opens its own dialog, that new
					// dialog is not closed afterwards.
					dismissAlertDialog();
					action.run();
				}
			})
			.setNegativeButton(negativeButtonId, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dismissAlertDialog();
				}
			});
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	protected void showServerErrorDialog() {
		showInfoDialog(R.string.message_server_error);
	}

	protected void showConnectionErrorDialog() {
		showInfoDialog(R.string.message_connection_error);
	}

	/**
	 * Cancels running tasks and clears old state, then looks for a saved accountName among the
	 * device's com.google accounts; a match goes straight to the token step, no match shows the
	 * chooser, and no accounts at all shows the not-found dialog.
	 */
	protected void login(String serverUri, LoginListener loginListener) {
		cancelAuthTokenTask();
		cancelLoginTask();
		this.serverUri = serverUri;
		this.loginListener = loginListener;
		authToken = null;
		account = null;
		secondLoginAttempt = false;
		Account[] accounts = getAccountManager().getAccountsByType(ACCOUNT_TYPE);
		if (accounts.length > 0) {
			SharedPreferences settings = getDefaultPreferences();
			String accountName = settings.getString("accountName", null);
			if (accountName != null) {
				// This loop variable hides the field; getAuthToken is what stores the chosen
				// account in the field.
				for (Account account : accounts) {
					if (accountName.equals(account.name)) {
						getAuthToken(account, false);
						return;
					}
				}
			}
			showSelectAccountDialog();
		} else {
			showAccountNotFoundDialog();
		}
	}
	
	private AccountManager getAccountManager() {
		if (accountManager == null) {
			accountManager = AccountManager.get(this);
		}
		return accountManager;
	}
	
	private void showSelectAccountDialog() {
		dismissAlertDialog();
		// Accounts are read again here because this is also reached from onActivityResult, after
		// the list may have changed.
		final Account[] accounts = getAccountManager().getAccountsByType(ACCOUNT_TYPE);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.title_select_account);
		String[] names = new String[accounts.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = accounts[i].name;
		}
		builder.setItems(names, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				// A list dialog closes itself when an item is picked, so only the slot is cleared;
				// the name is saved so the next login skips this chooser.
				alertDialog = null;
				Account account = accounts[item];
				SharedPreferences settings = getDefaultPreferences();
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("accountName", account.name);
				editor.commit();
				getAuthToken(account, false);
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void showAccountNotFoundDialog() {
		dismissAlertDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.message_account_not_found);
		builder.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dismissAlertDialog();
			}
		});
		alertDialog = builder.create();
		alertDialog.show();
	}
	
	private void getAuthToken(Account account, boolean tokenExpired) {
		this.account = account;
		// When the server rejected the login, the cached token is invalidated so AccountManager
		// issues a new one instead of returning the same token.
		if (tokenExpired && authToken != null) {
			getAccountManager().invalidateAuthToken(ACCOUNT_TYPE, authToken);
			Log.i(TAG, "Invalidate authToken");
		}
		new AuthTokenTask().execute();
	}
	
	private void authenticatedClientLogin(String authToken) {
		this.authToken = authToken;
		new LoginTask().execute();
	}
	
	private void showAuthenticationProgressDialog() {
		dismissAlertDialog();
		// Cancelable progress dialog; backing out of it clears the slot and stops both tasks.
		alertDialog = ProgressDialog.show(this, "", getString(R.string.progress_authenticating), false, true, new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				alertDialog = null;
				cancelAuthTokenTask();
				cancelLoginTask();
			}
		});
	}
	
	private void cancelAuthTokenTask() {
		if (authTokenTask != null) {
			// cancel(false) does not interrupt the worker thread; the task notices through
			// isCancelled, and the progress dialog is closed here.
			Log.i(TAG, "Cancel AuthTokenTask: " + authTokenTask.cancel(false));
			authTokenTask = null;
			dismissAlertDialog();
		}		
	}
	
	private void cancelLoginTask() {
		if (loginTask != null) {
			Log.i(TAG, "Cancel LoginTask: " + loginTask.cancel(false));
			loginTask = null;
			dismissAlertDialog();
		}
	}

	private class AuthTokenTask extends AsyncTask<Void, Void, Bundle> {
	
		@Override
		protected void onPreExecute() {
			// Runs on the UI thread before the background work: it stops any earlier token task,
			// registers this one, then shows progress.
			cancelAuthTokenTask();
			authTokenTask = this;
			showAuthenticationProgressDialog();
		}
	
		@Override
		protected Bundle doInBackground(Void... params) {
			try {
				// getResult blocks, so it runs here off the UI thread; with notifyAuthFailure
				// false, a needed user prompt comes back as KEY_INTENT in the bundle instead of as
				// a notification.
				Bundle bundle = getAccountManager().getAuthToken(account, "ah", false, null, null).getResult();
				if (isCancelled()) {
					bundle = null;
				}
				return bundle;
			} catch (OperationCanceledException e) {
				Log.e(TAG, "AuthTokenTask", e);
			} catch (AuthenticatorException e) {
				Log.e(TAG, "AuthTokenTask", e);
			} catch (IOException e) {
				Log.e(TAG, "AuthTokenTask", e);
			}
			// Any of the three failures yields null, which onPostExecute shows as an
			// authentication error.
			return null;
		}
	
		@Override
		protected void onPostExecute(Bundle bundle) {
			authTokenTask = null;
			dismissAlertDialog();
			if (bundle != null) {
				if (bundle.containsKey(AccountManager.KEY_INTENT)) {
					Intent intent = bundle.getParcelable(AccountManager.KEY_INTENT);
					int flags = intent.getFlags();
					// Clearing FLAG_ACTIVITY_NEW_TASK lets startActivityForResult deliver the real
					// result back to onActivityResult.
					flags &= ~Intent.FLAG_ACTIVITY_NEW_TASK;
					intent.setFlags(flags);
					startActivityForResult(intent, REQUEST_AUTHENTICATE);
				} else if (bundle.containsKey(AccountManager.KEY_AUTHTOKEN)) {
					authenticatedClientLogin(bundle.getString(AccountManager.KEY_AUTHTOKEN));
				} else {
					// A bundle with neither an intent nor a token is treated as unrecoverable.
					throw new RuntimeException("Auth token not found");
				}
			} else {
				showInfoDialog(R.string.message_authentication_error);
			}
		}
		
	}
	
	private class LoginTask extends ServerTask<Void, Void> {
	
		private String loginCookie;
		
		@Override
		protected void onPreExecute() {
			// Stops any earlier login request and registers this one before the request starts.
			cancelLoginTask();
			loginTask = this;
			showAuthenticationProgressDialog();
		}
		
		@Override
		protected URL getUrl() throws MalformedURLException {
			return new URL(serverUri + "/_ah/login?continue=http://localhost/&auth=" + authToken);
		}
	
		@Override
		protected ServerTaskResult processServerResponse(HttpURLConnection client, Void... params) throws IOException {
			// Only a 302 counts as success; followRedirects stays false here, so the redirect is
			// not followed and its own code is seen.
			if (client.getResponseCode() != HttpURLConnection.HTTP_MOVED_TEMP) {
				return ServerTaskResult.SERVER_ERROR;
			}
			String cookiesHeader = client.getHeaderField("Set-Cookie");
			if (cookiesHeader != null) {
				// The first part of the Set-Cookie header that starts with ACSID or SACSID is kept
				// for onPostSuccess.
				for (String cookie : cookiesHeader.split(";")) {
					if (cookie.startsWith("ACSID") || cookie.startsWith("SACSID")) {
						loginCookie = cookie;
						return ServerTaskResult.SUCCESS;
					}
				}
			}
			return ServerTaskResult.SERVER_ERROR;
		}
	
		@Override
		protected void onPostDone() {
			loginTask = null;
			dismissAlertDialog();
		}
	
		@Override
		protected void onPostSuccess() {
			loginListener.onLogin(loginCookie);
		}
	
		@Override
		protected void onPostConnectionError() {
			showConnectionErrorDialog();
		}

		@Override
		protected void onPostServerError() {
			// Trace: the first server error sets the flag and fetches a new token, which starts
			// another LoginTask; a second server error finds the flag set and shows the dialog.
			if (!secondLoginAttempt) {
				secondLoginAttempt = true;
				getAuthToken(account, true);
			} else {
				showServerErrorDialog();
			}
		}

	}
	
}
