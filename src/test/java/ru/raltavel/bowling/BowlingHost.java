package ru.raltavel.bowling;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;

import ru.raltavel.anogl.SceneView;
import ru.raltavel.bowlingonline3d.R;

/**
 * The device's part for BowlingActivity under Robolectric: starts it as the launcher does, gives
 * its SceneView a GL surface and frames on a GL thread of its own, moving Robolectric's clock one
 * frame interval before each frame, runs the main looper, and tells the media player the length
 * of the music, and holds the device's Google accounts. {@link #screen()} tells which screen
 * shows and its texts; the other helpers touch it as a user does.
 */
public class BowlingHost {

	static {
		// BowlingActivity reads the game server's address once: unless it is given, one free
		// loopback port serves the whole JVM
		if (System.getProperty("bowling.server") == null) {
			try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
				System.setProperty("bowling.server", "http://127.0.0.1:" + socket.getLocalPort());
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * The port of the game server's address, where the tests start the stand-in.
	 */
	public static final int SERVER_PORT = URI.create(System.getProperty("bowling.server")).getPort();

	/**
	 * One frame interval: the longest a BowlingScene waits between frames (25 fps).
	 */
	public static final long FRAME_MS = 40;

	public final ActivityController<BowlingActivity> controller;
	public final BowlingActivity activity;
	private final ExecutorService glThread = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "GLThread");
		thread.setDaemon(true);
		return thread;
	});

	private static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClass(RuntimeEnvironment.getApplication(), BowlingActivity.class);
	}

	public BowlingHost() {
		this(launcherIntent());
	}

	public BowlingHost(Intent intent) {
		String theme = "android.resource://" + RuntimeEnvironment.getApplication().getPackageName()
				+ "/" + R.raw.theme;
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(theme),
				new ShadowMediaPlayer.MediaInfo(musicLengthMs(), 0));
		controller = Robolectric.buildActivity(BowlingActivity.class, intent).setup();
		activity = controller.get();
		createSurface();
	}

	/**
	 * Resumes the activity; as after any pause the GL surface is made anew.
	 */
	public void resume() {
		controller.resume();
		createSurface();
	}

	/**
	 * Draws count frames, the clock moved one frame interval before each. A scene's first frame
	 * takes the clock as its start and waits one interval from there, so while a frame is not
	 * drawn the clock goes on by one interval at a time, as it does on a device.
	 */
	public void frames(int count) {
		final SceneView view = sceneView();
		for (int i = 0; i < count; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(FRAME_MS));
			Future<?> frame = glThread.submit(() -> view.onDrawFrame(null));
			while (!done(frame)) {
				ShadowSystemClock.advanceBy(Duration.ofMillis(FRAME_MS));
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Which screen shows (loading, menu, game, top scores), the dialogs and the visible texts.
	 */
	public String screen() {
		View root = activity.getWindow().getDecorView();
		String name = shown(root, ru.raltavel.angam.R.id.logo) ? "loading"
				: shown(root, R.id.singleGame) ? "menu"
				: shown(root, R.id.playFrame) ? "game"
				: shown(root, R.id.scoresTable) ? "top scores" : "?";
		StringBuilder out = new StringBuilder("screen: " + name + "\n");
		texts(root, out);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				out.append("\ndialog:");
				texts(dialog.getWindow().getDecorView(), out);
			}
		}
		return out.toString();
	}

	/**
	 * Adds a Google account to the device; the account manager hands out the token for the game
	 * server, or refuses without one.
	 */
	public Account addAccount(String name, String token) {
		Account account = new Account(name, "com.google");
		AccountManager accounts = AccountManager.get(activity);
		shadowOf(accounts).addAccount(account);
		if (token != null) {
			accounts.setAuthToken(account, "ah", token);
		}
		return account;
	}

	public boolean shown(int id) {
		View view = activity.findViewById(id);
		return view != null && view.isShown();
	}

	public String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	public void click(int id) {
		assertTrue(screen(), shown(id));
		activity.findViewById(id).performClick();
		frames(1);
	}

	/**
	 * Draws frames until the view shows, at most 300.
	 */
	public void waitFor(int id) {
		for (int i = 0; i < 300 && !shown(id); i++) {
			frames(1);
		}
		assertTrue(screen(), shown(id));
	}

	/**
	 * The view of the dialog fragment with the tag, after a frame.
	 */
	public View dialog(String tag) {
		frames(1);
		return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	/**
	 * For work on the app's other threads: waits up to 30 s, running the main looper but
	 * drawing no frames.
	 */
	public void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(screen(), done.getAsBoolean());
	}

	/**
	 * A finger on the screen from (x0, y0) to (x1, y1), in parts of its width and height.
	 */
	public void swipe(float x0, float y0, float x1, float y1) {
		View root = activity.getWindow().getDecorView();
		float w = root.getWidth();
		float h = root.getHeight();
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x0 * w, y0 * h);
		for (int i = 1; i <= 8; i++) {
			frames(1);
			touch(down, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 8) * w, (y0 + (y1 - y0) * i / 8) * h);
		}
		touch(down, MotionEvent.ACTION_UP, x1 * w, y1 * h);
		frames(1);
	}

	private void touch(long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private void createSurface() {
		final SceneView view = sceneView();
		Future<?> surface = glThread.submit(() -> {
			view.onSurfaceCreated(null, null);
			view.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		});
		while (!done(surface)) {
			// the asset manager is loading
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	SceneView sceneView() {
		ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
		return (SceneView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
	}

	/**
	 * Waits up to 20 ms for the GL thread to do the task.
	 */
	private static boolean done(Future<?> frame) {
		try {
			frame.get(20, TimeUnit.MILLISECONDS);
			return true;
		} catch (TimeoutException e) {
			return false;
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} catch (ExecutionException e) {
			throw new RuntimeException(e.getCause());
		}
	}

	private static boolean shown(View root, int id) {
		return root.findViewById(id) != null;
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append(" [").append(((TextView) view).getText()).append("]");
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/**
	 * The length of raw/theme, a PCM wave: data size / bytes per second.
	 */
	private static int musicLengthMs() {
		try (InputStream in = RuntimeEnvironment.getApplication().getResources()
				.openRawResource(R.raw.theme)) {
			byte[] header = new byte[44];
			new DataInputStream(in).readFully(header);
			return (int) (1000L * readLittleEndian(header, 40) / readLittleEndian(header, 28));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static long readLittleEndian(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16
				| (long) (b[at + 3] & 0xff) << 24;
	}
}
