package ru.raltavel.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import ru.raltavel.bowling.model.Ball;
import ru.raltavel.bowling.model.Game;
import ru.raltavel.bowling.model.GameState;
import ru.raltavel.bowlingonline3d.R;

/**
 * The offline jobs of BowlingActivity, each from the start the host gives.
 */
@RunWith(RobolectricTestRunner.class)
public class BowlingJobsTest {

	private BowlingHost host;

	@Before
	public void start() {
		host = new BowlingHost();
		assertTrue(host.screen(), shown(ru.raltavel.angam.R.id.logo));
		host.frames(1);
	}

	@Test
	public void startShowsMenuOverDemoThrows() {
		assertTrue(host.screen(), host.screen().startsWith("screen: menu"));
		Ball ball = ReflectionHelpers.getField(scene(), "demoBall");
		float y = ball.getPosition().y;
		host.frames(20);
		assertTrue(ball.getPosition().y > y);
	}

	@Test
	public void singleGameToGameOver() {
		click(R.id.singleGame);
		waitFor(R.id.playFrame);
		assertEquals("Play frame 1", text(R.id.playFrame));
		click(R.id.playFrame);
		waitFor(R.id.takeBall);
		int ball = game().getActivePlayer().getBallNumber();
		assertEquals("Take ball " + ball, text(R.id.takeBall));
		click(R.id.nextBall);
		ball = Math.min(ball + 1, 16);
		assertEquals("Take ball " + ball, text(R.id.takeBall));
		click(R.id.prevBall);
		click(R.id.takeBall);
		assertEquals(ball - 1, game().getActivePlayer().getBallNumber());
		// too short, flat, begun above the lower 40% of the screen: no throw
		swipe(0.5f, 0.9f, 0.5f, 0.89f);
		swipe(0.2f, 0.9f, 0.8f, 0.9f);
		swipe(0.5f, 0.55f, 0.5f, 0.1f);
		assertEquals(GameState.WAIT_THROW_BALL, game().getState());
		throwBall();
		assertFalse(throwResult(1).isEmpty());
		while (!shown(R.id.gameOverButtons)) {
			throwBall();
		}
		assertEquals("Game over", text(R.id.gameInfo));
		int score = game().getScores().getTotalScore(game().getScores().getPlayers()[0]);
		assertEquals(String.valueOf(score), ((TextView) frame(10).findViewById(R.id.frameResult)).getText());
		for (int id : new int[] { R.id.restart, R.id.submit, R.id.share, R.id.twitter, R.id.rate }) {
			assertTrue(shown(id));
		}
		assertFalse(shown(R.id.finish));
		SharedPreferences prefs = host.activity.getSharedPreferences("DefPref", 0);
		assertEquals(1, prefs.getInt("numTrainingGames", 0));
		assertEquals(score, prefs.getInt("maxTrainingScore", 0));
		click(R.id.share);
		Intent share = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("I scored " + score + " points in bowling!", ((Intent) share
				.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		click(R.id.twitter);
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
		click(R.id.rate);
		assertEquals(Uri.parse("market://details?id=ru.raltavel.bowlingonline3d"),
				shadowOf(host.activity).getNextStartedActivity().getData());
		click(R.id.restart);
		dialog("restart_game").findViewById(R.id.restartDialogYes).performClick();
		waitFor(R.id.playFrame);
		assertEquals(GameState.WAIT_PLAY_FRAME, game().getState());
	}

	@Test
	public void localGamePlayersThrowInTurn() {
		click(R.id.localGame);
		View dialog = dialog("local_game");
		ViewGroup names = (ViewGroup) dialog.findViewById(R.id.localDialogPlayers);
		assertEquals(2, names.getChildCount());
		while (dialog.findViewById(R.id.localDialogAdd).getVisibility() == View.VISIBLE) {
			dialog.findViewById(R.id.localDialogAdd).performClick();
		}
		assertEquals(6, names.getChildCount());
		assertEquals("Player 6", ((TextView) names.getChildAt(5)).getHint().toString());
		((TextView) names.getChildAt(0)).setText("Ann");
		dialog.findViewById(R.id.localDialogStart).performClick();
		waitFor(R.id.playFrame);
		assertEquals("Ann, your turn", text(R.id.gameInfo));
		do {
			throwBall();
		} while (!shown(R.id.playFrame));
		assertEquals("Player 2, your turn", text(R.id.gameInfo));
		assertEquals(6, game().getScores().getPlayers().length);
	}

	@Test
	public void gameGoesOnAfterPauseAndNewStart() {
		click(R.id.singleGame);
		throwBall();
		String result = throwResult(1);
		GameState state = game().getState();
		host.controller.pause();
		host.resume();
		host.frames(2);
		assertEquals(state, game().getState());
		host.controller.pause().stop().destroy();
		host = new BowlingHost();
		host.frames(1);
		assertTrue(host.screen(), host.screen().startsWith("screen: game"));
		host.frames(2);
		assertEquals(result, throwResult(1));
		assertEquals(state, game().getState());
	}

	@Test
	public void backInGameAsksThenFinishes() {
		click(R.id.singleGame);
		waitFor(R.id.playFrame);
		host.activity.onBackPressed();
		View dialog = dialog("finish_game");
		assertEquals("Finish the game?", ((TextView) dialog.findViewById(R.id.finishDialogText)).getText());
		dialog.findViewById(R.id.finishDialogNo).performClick();
		host.frames(1);
		assertTrue(shown(R.id.playFrame));
		host.activity.onBackPressed();
		dialog("finish_game").findViewById(R.id.finishDialogYes).performClick();
		waitFor(R.id.singleGame);
		assertEquals(null, game());
		host.activity.onBackPressed();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void themeSwitchesOnceEarned() {
		click(R.id.switchTrack);
		assertEquals("Score 150 or more in a game to unlock a new track.",
				((TextView) dialog("info").findViewById(R.id.infoDialogText)).getText().toString());
		SharedPreferences prefs = host.activity.getSharedPreferences("DefPref", 0);
		assertFalse(prefs.contains("trackTheme2"));
		prefs.edit().putInt("maxTrainingScore", 150).commit();
		BowlingScene demo = scene();
		click(R.id.switchTrack);
		waitFor(R.id.singleGame);
		assertEquals(2, prefs.getInt("trackTheme2", 0));
		assertTrue(scene() != demo);
		ru.raltavel.anogl.AssetManager assets =
				ReflectionHelpers.getField(host.sceneView(), "assetManager");
		assertNotNull(assets.findTexture("TrackTheme2/TrackBase.png"));
	}

	@Test
	public void settingsAreUsedOnResume() {
		click(R.id.settings);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		host.controller.pause();
		SettingsActivity screen = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
		((ListPreference) screen.findPreference("quality")).setValue("VERY_LOW");
		for (String key : new String[] { "music2", "sound", "vibration" }) {
			((CheckBoxPreference) screen.findPreference(key)).setChecked(false);
		}
		Settings stored = SettingsActivity.getSettings(host.activity);
		assertEquals(Quality.VERY_LOW, stored.quality);
		assertFalse(stored.music || stored.sound || stored.vibration);
		host.resume();
		host.frames(1);
		Settings used = ReflectionHelpers.getField(scene(), "settings");
		assertFalse(used.reflections || used.lamps || used.volumeParticles || used.music);
		assertEquals(25, scene().getFps(), 0);
		assertTrue(((List<?>) ReflectionHelpers.getField(scene(), "framebuffers")).isEmpty());
		click(R.id.singleGame);
		throwBall();
		assertTrue(playedSounds().isEmpty());
		host.controller.pause();
		((ListPreference) screen.findPreference("quality")).setValue("HIGH");
		host.resume();
		host.frames(1);
		assertEquals(30, scene().getFps(), 0);
		assertEquals(1, ((List<?>) ReflectionHelpers.getField(scene(), "framebuffers")).size());
	}

	@Test
	public void helpIntentsMusicAndSounds() {
		waitUntil(() -> {
			MediaPlayer music = ReflectionHelpers.getField(host.activity, "mediaPlayer");
			return music != null && music.isPlaying();
		});
		click(R.id.showBowlingOnline2);
		assertEquals(Uri.parse("market://details?id=ru.raltavel.bowlingonline2"),
				shadowOf(host.activity).getNextStartedActivity().getData());
		click(R.id.singleGame);
		waitFor(R.id.playFrame);
		waitUntil(() -> ReflectionHelpers.getField(host.activity, "mediaPlayer") == null);
		click(R.id.help);
		assertTrue(((TextView) dialog("info").findViewById(R.id.infoDialogText)).getText()
				.toString().startsWith("Start a swipe in the lower part"));
		throwBall();
		waitUntil(() -> !playedSounds().isEmpty());
	}

	@Test
	public void groupLinkStoresDefaultGroup() {
		host = new BowlingHost(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://bowling-group.example/android/bowlingonline3d/group?name=Friends")));
		assertEquals("Friends", host.activity.getSharedPreferences("DefPref", 0)
				.getString("defaultGroupName", null));
	}

	private List<?> playedSounds() {
		Object sounds = ReflectionHelpers.getField(host.activity, "soundManager");
		SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
		return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
	}

	/**
	 * For work of the app's background thread: waits up to two seconds, running the main looper.
	 */
	private void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}

	private BowlingScene scene() {
		return ReflectionHelpers.getField(host.activity, "bowlingScene");
	}

	private Game game() {
		return scene().getGame();
	}

	private String throwResult(int frame) {
		return ((TextView) frame(frame).findViewById(R.id.throwResult1)).getText().toString();
	}

	private View frame(int number) {
		ViewGroup scores = (ViewGroup) host.activity.findViewById(R.id.gameScoresParent);
		return scores.getChildAt(0).findViewById(host.activity.getResources()
				.getIdentifier("frame" + number, "id", host.activity.getPackageName()));
	}

	/**
	 * Takes the ball (after Play frame if asked) and swipes it up the lane; returns once the
	 * throw is scored.
	 */
	private void throwBall() {
		for (int i = 0; i < 200 && game().getState() != GameState.WAIT_THROW_BALL; i++) {
			if (shown(R.id.playFrame)) {
				click(R.id.playFrame);
			} else if (shown(R.id.takeBall)) {
				click(R.id.takeBall);
			} else {
				host.frames(1);
			}
		}
		swipe(0.5f, 0.9f, 0.5f, 0.5f);
		host.frames(2);
		assertFalse(game().getState() == GameState.WAIT_THROW_BALL);
		for (int i = 0; i < 1000; i++) {
			if (shown(R.id.takeBall) || shown(R.id.playFrame) || shown(R.id.gameOverButtons)) {
				return;
			}
			host.frames(1);
		}
		fail(host.screen());
	}

	/**
	 * A finger on the screen from (x0, y0) to (x1, y1), in parts of its width and height.
	 */
	private void swipe(float x0, float y0, float x1, float y1) {
		View root = host.activity.getWindow().getDecorView();
		float w = root.getWidth();
		float h = root.getHeight();
		long down = SystemClock.uptimeMillis();
		touch(down, MotionEvent.ACTION_DOWN, x0 * w, y0 * h);
		for (int i = 1; i <= 8; i++) {
			host.frames(1);
			touch(down, MotionEvent.ACTION_MOVE, (x0 + (x1 - x0) * i / 8) * w, (y0 + (y1 - y0) * i / 8) * h);
		}
		touch(down, MotionEvent.ACTION_UP, x1 * w, y1 * h);
		host.frames(1);
	}

	private void touch(long down, int action, float x, float y) {
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		host.activity.dispatchTouchEvent(event);
		event.recycle();
	}

	private View dialog(String tag) {
		host.frames(1);
		return ((DialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	private boolean shown(int id) {
		View view = host.activity.findViewById(id);
		return view != null && view.isShown();
	}

	private String text(int id) {
		return ((TextView) host.activity.findViewById(id)).getText().toString();
	}

	private void click(int id) {
		assertTrue(host.screen(), shown(id));
		host.activity.findViewById(id).performClick();
		host.frames(1);
	}

	private void waitFor(int id) {
		for (int i = 0; i < 200 && !shown(id); i++) {
			host.frames(1);
		}
		assertTrue(host.screen(), shown(id));
	}
}
