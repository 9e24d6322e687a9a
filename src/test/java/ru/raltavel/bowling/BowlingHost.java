package ru.raltavel.bowling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.DataInputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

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
 * of the music. {@link #screen()} tells which screen shows and its texts.
 */
public class BowlingHost {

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
			return (int) (1000L * le(header, 40) / le(header, 28));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private static long le(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16
				| (long) (b[at + 3] & 0xff) << 24;
	}
}
