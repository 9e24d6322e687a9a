/*
 * Drives BowlingActivity through BowlingHost as a user would, with clicks, swipes and frames, and
 * reads private state by reflection: the scene, game, settings, media player and sound pool.
 * Before each test a fresh host shows the loading logo, and one frame brings the menu. throwBall
 * is shared by most tests: it brings the game to WAIT_THROW_BALL, swipes a throw and draws frames
 * until the next prompt or game over. Renaming the reflected fields or the dialog fragment tags
 * breaks these tests.
 */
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
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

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
		assertTrue(host.screen(), host.shown(ru.raltavel.angam.R.id.logo));
		// This one frame moves from the logo to the menu.
		host.frames(1);
	}

	@Test
	public void startShowsMenuOverDemoThrows() {
		assertTrue(host.screen(), host.screen().startsWith("screen: menu"));
		Ball ball = ReflectionHelpers.getField(scene(), "demoBall");
		float y = ball.getPosition().y;
		host.frames(20);
		// Twenty frames of the menu's demo throw move the ball to a larger y.
		assertTrue(ball.getPosition().y > y);
	}

	@Test
	public void singleGameToGameOver() {
		host.click(R.id.singleGame);
		host.waitFor(R.id.playFrame);
		assertEquals("Play frame 1", host.text(R.id.playFrame));
		host.click(R.id.playFrame);
		host.waitFor(R.id.takeBall);
		int ball = game().getActivePlayer().getBallNumber();
		assertEquals("Take ball " + ball, host.text(R.id.takeBall));
		host.click(R.id.nextBall);
		// The ball number stops at 16.
		ball = Math.min(ball + 1, 16);
		assertEquals("Take ball " + ball, host.text(R.id.takeBall));
		host.click(R.id.prevBall);
		host.click(R.id.takeBall);
		// Worked case: from ball 5, next gives 6 and prev gives 5 = 6 - 1; from 16, next stays 16
		// and prev gives 15.
		assertEquals(ball - 1, game().getActivePlayer().getBallNumber());
		// too short, flat, begun above the lower 40% of the screen: no throw
		host.swipe(0.5f, 0.9f, 0.5f, 0.89f);
		host.swipe(0.2f, 0.9f, 0.8f, 0.9f);
		host.swipe(0.5f, 0.55f, 0.5f, 0.1f);
		// None of the three swipes was taken as a throw.
		assertEquals(GameState.WAIT_THROW_BALL, game().getState());
		throwBall();
		assertFalse(throwResult(1).isEmpty());
		// Ends because throwBall fails the test when no prompt or game-over buttons show.
		while (!host.shown(R.id.gameOverButtons)) {
			throwBall();
		}
		assertEquals("Game over", host.text(R.id.gameInfo));
		int score = game().getScores().getTotalScore(game().getScores().getPlayers()[0]);
		// Frame 10's result shows the first player's total score.
		assertEquals(String.valueOf(score), ((TextView) frame(10).findViewById(R.id.frameResult)).getText());
		for (int id : new int[] { R.id.restart, R.id.submit, R.id.share, R.id.twitter, R.id.rate }) {
			assertTrue(host.shown(id));
		}
		assertFalse(host.shown(R.id.finish));
		SharedPreferences prefs = host.activity.getSharedPreferences("DefPref", 0);
		// One finished single game is counted, and its score stored as the best.
		assertEquals(1, prefs.getInt("numTrainingGames", 0));
		assertEquals(score, prefs.getInt("maxTrainingScore", 0));
		host.click(R.id.share);
		Intent share = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		assertEquals("I scored " + score + " points in bowling!", ((Intent) share
				.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT));
		host.click(R.id.twitter);
		assertEquals(Intent.ACTION_VIEW, shadowOf(host.activity).getNextStartedActivity().getAction());
		host.click(R.id.rate);
		assertEquals(Uri.parse("market://details?id=ru.raltavel.bowlingonline3d"),
				shadowOf(host.activity).getNextStartedActivity().getData());
		host.click(R.id.restart);
		// Restart first asks for confirmation in the restart_game dialog.
		host.dialog("restart_game").findViewById(R.id.restartDialogYes).performClick();
		host.waitFor(R.id.playFrame);
		assertEquals(GameState.WAIT_PLAY_FRAME, game().getState());
	}

	@Test
	public void localGamePlayersThrowInTurn() {
		host.click(R.id.localGame);
		View dialog = host.dialog("local_game");
		ViewGroup names = (ViewGroup) dialog.findViewById(R.id.localDialogPlayers);
		assertEquals(2, names.getChildCount());
		// Add stays visible until the limit is reached: from two names to six.
		while (dialog.findViewById(R.id.localDialogAdd).getVisibility() == View.VISIBLE) {
			dialog.findViewById(R.id.localDialogAdd).performClick();
		}
		assertEquals(6, names.getChildCount());
		// Empty names fall back to hints numbered from 1.
		assertEquals("Player 6", ((TextView) names.getChildAt(5)).getHint().toString());
		((TextView) names.getChildAt(0)).setText("Ann");
		dialog.findViewById(R.id.localDialogStart).performClick();
		host.waitFor(R.id.playFrame);
		assertEquals("Ann, your turn", host.text(R.id.gameInfo));
		// Throws until Play frame shows again, which marks the end of Ann's frame.
		do {
			throwBall();
		} while (!host.shown(R.id.playFrame));
		assertEquals("Player 2, your turn", host.text(R.id.gameInfo));
		assertEquals(6, game().getScores().getPlayers().length);
	}

	@Test
	public void gameGoesOnAfterPauseAndNewStart() {
		host.click(R.id.singleGame);
		throwBall();
		String result = throwResult(1);
		GameState state = game().getState();
		// Pause and resume keep the game; host.resume also makes the GL surface anew.
		host.controller.pause();
		host.resume();
		host.frames(2);
		assertEquals(state, game().getState());
		// After full destruction, a new activity restores the saved game straight to the game
		// screen.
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
		host.click(R.id.singleGame);
		host.waitFor(R.id.playFrame);
		host.activity.onBackPressed();
		View dialog = host.dialog("finish_game");
		assertEquals("Finish the game?", ((TextView) dialog.findViewById(R.id.finishDialogText)).getText());
		dialog.findViewById(R.id.finishDialogNo).performClick();
		host.frames(1);
		assertTrue(host.shown(R.id.playFrame));
		host.activity.onBackPressed();
		host.dialog("finish_game").findViewById(R.id.finishDialogYes).performClick();
		host.waitFor(R.id.singleGame);
		// Finishing drops the game and goes back to the menu, where back closes the activity.
		assertEquals(null, game());
		host.activity.onBackPressed();
		assertTrue(host.activity.isFinishing());
	}

	@Test
	public void themeSwitchesOnceEarned() {
		host.click(R.id.switchTrack);
		assertEquals("Score 150 or more in a game to unlock a new track.",
				((TextView) host.dialog("info").findViewById(R.id.infoDialogText)).getText().toString());
		SharedPreferences prefs = host.activity.getSharedPreferences("DefPref", 0);
		assertFalse(prefs.contains("trackTheme2"));
		// Writing the best score of 150 directly unlocks the second track without playing.
		prefs.edit().putInt("maxTrainingScore", 150).commit();
		BowlingScene demo = scene();
		host.click(R.id.switchTrack);
		host.waitFor(R.id.singleGame);
		assertEquals(2, prefs.getInt("trackTheme2", 0));
		// Switching the track builds a new scene and loads the theme's textures.
		assertTrue(scene() != demo);
		ru.raltavel.anogl.AssetManager assets =
				ReflectionHelpers.getField(host.sceneView(), "assetManager");
		assertNotNull(assets.findTexture("TrackTheme2/TrackBase.png"));
	}

	@Test
	public void settingsAreUsedOnResume() {
		host.click(R.id.settings);
		Intent intent = shadowOf(host.activity).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
		// Paused first so the resume below picks up the new preferences.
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
		// VERY_LOW turns off reflections, lamps and volume particles, runs at 25 fps and keeps no
		// framebuffers; HIGH below gives 30 fps and one.
		assertEquals(25, scene().getFps(), 0);
		assertTrue(((List<?>) ReflectionHelpers.getField(scene(), "framebuffers")).isEmpty());
		host.click(R.id.singleGame);
		throwBall();
		// With sound off a throw plays nothing in the sound pool.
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
		// Music starts on the menu from another thread, so the looper is run until the player is
		// playing.
		host.waitUntil(() -> {
			MediaPlayer music = ReflectionHelpers.getField(host.activity, "mediaPlayer");
			return music != null && music.isPlaying();
		});
		host.click(R.id.showBowlingOnline2);
		assertEquals(Uri.parse("market://details?id=ru.raltavel.bowlingonline2"),
				shadowOf(host.activity).getNextStartedActivity().getData());
		host.click(R.id.singleGame);
		host.waitFor(R.id.playFrame);
		// The media player is released once the game screen shows.
		host.waitUntil(() -> ReflectionHelpers.getField(host.activity, "mediaPlayer") == null);
		host.click(R.id.help);
		assertTrue(((TextView) host.dialog("info").findViewById(R.id.infoDialogText)).getText()
				.toString().startsWith("Start a swipe in the lower part"));
		throwBall();
		host.waitUntil(() -> !playedSounds().isEmpty());
	}

	@Test
	public void groupLinkStoresDefaultGroup() {
		// A group link given in the start intent stores its name parameter as the default group.
		host = new BowlingHost(new Intent(Intent.ACTION_VIEW,
				Uri.parse("http://bowling-group.example/android/bowlingonline3d/group?name=Friends")));
		assertEquals("Friends", host.activity.getSharedPreferences("DefPref", 0)
				.getString("defaultGroupName", null));
	}

	private List<?> playedSounds() {
		Object sounds = ReflectionHelpers.getField(host.activity, "soundManager");
		SoundPool pool = ReflectionHelpers.getField(sounds, "soundPool");
		// The list of sounds the Robolectric shadow of SoundPool records as played.
		return ReflectionHelpers.getField(shadowOf(pool), "playedSounds");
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
		// Frames are looked up by the ids frame1 to frame10 inside the first row of
		// gameScoresParent.
		return scores.getChildAt(0).findViewById(host.activity.getResources()
				.getIdentifier("frame" + number, "id", host.activity.getPackageName()));
	}

	/**
	 * Takes the ball (after Play frame if asked) and swipes it up the lane; returns once the
	 * throw is scored.
	 */
	private void throwBall() {
		// At most 200 steps: presses Play frame or Take ball when shown, otherwise draws a frame.
		for (int i = 0; i < 200 && game().getState() != GameState.WAIT_THROW_BALL; i++) {
			if (host.shown(R.id.playFrame)) {
				host.click(R.id.playFrame);
			} else if (host.shown(R.id.takeBall)) {
				host.click(R.id.takeBall);
			} else {
				host.frames(1);
			}
		}
		// Begun at 90% of the height, in the lower part, and moved up to 50%, long enough to count
		// as a throw.
		host.swipe(0.5f, 0.9f, 0.5f, 0.5f);
		host.frames(2);
		// The state has left WAIT_THROW_BALL, so the swipe was taken as a throw.
		assertFalse(game().getState() == GameState.WAIT_THROW_BALL);
		// Up to 1000 frames, each moving the clock at least 40 ms, for the ball to roll and be
		// scored.
		for (int i = 0; i < 1000; i++) {
			if (host.shown(R.id.takeBall) || host.shown(R.id.playFrame) || host.shown(R.id.gameOverButtons)) {
				return;
			}
			host.frames(1);
		}
		fail(host.screen());
	}
}
