package ru.raltavel.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
		// too short, then flat: no throw
		swipe(0.5f, 0.9f, 0.5f, 0.89f);
		swipe(0.2f, 0.9f, 0.8f, 0.9f);
		assertEquals(GameState.WAIT_THROW_BALL, game().getState());
		throwBall();
		assertFalse(((TextView) frame(1).findViewById(R.id.throwResult1)).getText().toString().isEmpty());
		while (!shown(R.id.gameOverButtons)) {
			throwBall();
		}
		System.out.println(host.screen());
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

	private BowlingScene scene() {
		return ReflectionHelpers.getField(host.activity, "bowlingScene");
	}

	private Game game() {
		return scene().getGame();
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
		if (shown(R.id.playFrame)) {
			click(R.id.playFrame);
		}
		waitFor(R.id.takeBall);
		click(R.id.takeBall);
		host.frames(2);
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
