/*
 * Runs the whole bowling game screen. It inflates three screens (menu, game and top scores) and
 * swaps between them according to ActivityState. On every resume it builds a fresh BowlingScene,
 * either around the Game kept from before, one loaded from a private file, or no game at all for a
 * demo scene. Game events come back through a GameListener that drives abUpdateGameUI, the single
 * place that sets the visibility of every game control. Online play goes through ServerTask
 * subclasses for searching, closing frames, chat polling, aborting and score lists, and they share
 * the chat lists under chatLock. onPause cancels those tasks and saves the game, and onResume
 * loads it back before the scene is activated.
 */
package ru.raltavel.bowling;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import ru.raltavel.angam.GameActivity;
import ru.raltavel.angam.LoginListener;
import ru.raltavel.angam.ServerTask;
import ru.raltavel.angam.ServerTaskResult;
import ru.raltavel.angam.SoundManager;
import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Mesh;
import ru.raltavel.anogl.SceneView;
import ru.raltavel.anogl.Texture;
import ru.raltavel.anogl.TextureParams;
import ru.raltavel.anogl.TextureWrap;
import ru.raltavel.bowling.common.ChatMessage;
import ru.raltavel.bowling.common.CloseFrameResult;
import ru.raltavel.bowling.common.FrameResult;
import ru.raltavel.bowling.common.GameInfo;
import ru.raltavel.bowling.common.GameSummary;
import ru.raltavel.bowling.common.Rating;
import ru.raltavel.bowling.common.SearchOpponentResult;
import ru.raltavel.bowling.common.TopScore;
import ru.raltavel.bowling.gui.CustomGroupDialog;
import ru.raltavel.bowling.gui.FinishGameDialog;
import ru.raltavel.bowling.gui.GameOverDialog;
import ru.raltavel.bowling.gui.InfoDialog;
import ru.raltavel.bowling.gui.LocalGameDialog;
import ru.raltavel.bowling.gui.ProgressDialog;
import ru.raltavel.bowling.gui.RestartGameDialog;
import ru.raltavel.bowling.gui.ScoresView;
import ru.raltavel.bowling.gui.SelectGroupDialog;
import ru.raltavel.bowling.gui.VBOConfirmDialog;
import ru.raltavel.bowling.model.Game;
import ru.raltavel.bowling.model.GameListener;
import ru.raltavel.bowling.model.Player;
import ru.raltavel.bowling.model.Scores;
import ru.raltavel.bowling.model.Track;
import ru.raltavel.bowling.utils.CipherUtils;
import ru.raltavel.bowling.view.ViewConst;
import ru.raltavel.bowlingonline3d.R;

public class BowlingActivity extends GameActivity {

	private static final String TAG = "BowlingActivity";
	
	/**
	 * The server base address comes from the bowling.server system property when that property is
	 * set, otherwise from the fallback given here, and every ServerTask URL is built on it.
	 */
	private static final String SERVER_URI =
		System.getProperty("bowling.server", "http://bowling-server.example");
	
	/**
	 * Set as userAgent by each ServerTask constructor below, so every request to the server
	 * carries the same agent string.
	 */
	private static final String USER_AGENT = "Version-" + 11;
	
	private static final String ANALYTICS_ID =
		"YOUR_ANALYTICS_ID";
	
	private static final String TWITTER_URL =
		"https://twitter.com/" + "example_dev"; 

	private static final String BO2_PACKAGE = 
			"ru.raltavel.bowlingonline2";
	
	/**
	 * Sent as the room query parameter of the opponent search request, so only players in the same
	 * room are matched.
	 */
	private static final String ONLINE_GAME_ROOM = "4";

	/**
	 * Private file written by abSaveGame and read by abLoadGame; the two must agree on the order
	 * of objects inside it.
	 */
	private static final String SAVE_GAME_FILE = "Game_v1";
	
	/**
	 * Written first in the opponent search request; the server can answer OBSOLETE_CLIENT, which
	 * shows the obsolete client message.
	 */
	private static final int CLIENT_VERSION = 11;
	
	/**
	 * The score and rating tables are padded with blank rows up to this count, so a short list
	 * still fills the scroll view.
	 */
	private static final int MIN_SCORES_ROWS_COUNT = 40;

	private static final int LONG_CONNECT_TIMEOUT_MS = 60000;

	private static final int LONG_READ_TIMEOUT_MS = 60000;

	private static final int SEARCH_CONNECT_TIMEOUT_MS = 30000;

	private static final int SEARCH_READ_TIMEOUT_MS = 30000;

	/**
	 * Set as repeatInterval only on the search and close frame tasks, the two whose responses can
	 * return ServerTaskResult.REPEAT.
	 */
	private static final long SEARCH_REQUEST_REPEAT_INTERVAL_MS = 10000;

	private static final int FRAME_CONNECT_TIMEOUT_MS = 20000;

	private static final int FRAME_READ_TIMEOUT_MS = 20000;

	private static final long FRAME_REQUEST_REPEAT_INTERVAL_MS = 10000;

	private static final int CHAT_CONNECT_TIMEOUT_MS = 30000;

	private static final int CHAT_READ_TIMEOUT_MS = 30000;

	private static final long CHAT_REQUEST_REPEAT_INTERVAL_MS = 15000;

	/**
	 * Reaching this total in a game unlocks the track switch; abCheckPlayerAwards shows the award
	 * only on the first game that crosses it.
	 */
	private static final int UNLOCK_TRACK_MAX_SCORE = 150;

	/**
	 * Number of games scoring 100 or more that unlocks the balls switch.
	 */
	private static final int UNLOCK_BALLS_NUM_100PGAMES = 5;

	/**
	 * Number of finished games that unlocks the pins switch.
	 */
	private static final int UNLOCK_PINS_NUM_GAMES = 10;

	private static final int ATTRACT_USER_VIBRATE_MS = 20;

	private static final int SHOW_LAST_CHAT_MESSAGE_DELAY_MS = 1000;
	
	/**
	 * Host and path that abGetLaunchParams accepts from a VIEW intent, and from which
	 * abCustomGroupInform builds the link it shares.
	 */
	private static final String LAUNCH_PARAMS_HOST = "bowling-group.example";

	private static final String LAUNCH_PARAM_GROUP_PATH =
			"/android/bowlingonline3d/group";
	
	/**
	 * Complete invite link prefix; the group name is appended URI-encoded, and abGetLaunchParams
	 * later reads it back from the name parameter.
	 */
	private static final String LAUNCH_PARAM_GROUP_URI =
			"http://" + LAUNCH_PARAMS_HOST + LAUNCH_PARAM_GROUP_PATH + "?name=";

	private View menuView;
	private View singleGameButton;
	private View onlineGameButton;
	private View localGameButton;
	private View topScoresButton;
	private View settingsView;
	private View switchTrack;
	private View switchBalls;
	private View switchPins;
	private View showBowlingOnline2;
	private View gameView;
	private View closeFrameGroup;
	private TextView closeFrameInfo;
	private View selectBallGroup;
	private ViewGroup gameScoresChatGroup;
	private ViewGroup gameScoresGroup;
	private ViewGroup gameScoresParent;
	private ViewGroup chatGroup;
	private View prevBallButton;
	private TextView takeBallButton;
	private View nextBallButton;
	private TextView playFrameButton;
	private View helpButton;
	private TextView chatSwitchButton;
	private TextView timerView;
	private ScrollView chatTalkScroll;
	private TextView chatTalkText;
	private TextView chatTypeText;
	private View chatSendButton;
	private View restoreConnectionButton;
	private TextView gameInfoText;
	private View gameOverButtons;
	private View finishButton;
	private View restartButton;
	private View submitButton;
	private View shareButton;
	private View twitterButton;
	private View rateButton;
	private AdView adView;
	private View scoresView;
	private Button dailyTopScoresButton;
	private Button globalRatingButton;
	private TableLayout topScoresTable;
	private ScrollView topScoresScrollView;
	private VBOConfirmDialog vboConfirmDialog;
	private SelectGroupDialog selectGroupDialog;
	private CustomGroupDialog customGroupDialog;
	private RestartGameDialog restartGameDialog;
	private FinishGameDialog finishGameDialog;
	/**
	 * Current top-level screen; abChangeState is the only writer and it also picks the visible
	 * root view and the music.
	 */
	private ActivityState state;
	/**
	 * Which kind of game is running; it decides the restart behaviour, whether chat is restored,
	 * and which game-over buttons are shown.
	 */
	private GameType gameType = GameType.NONE;
	private Theme theme = new Theme();
	private Settings settings = new Settings();
	private SoundManager soundManager;
	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;
	private BowlingScene bowlingScene;
	/**
	 * Server description of the current online game, used for the local player name in chat;
	 * cleared whenever a single, local or demo game starts.
	 */
	private GameInfo onlineGameInfo;
	/**
	 * Group passed to the last opponent search, kept so an online restart searches the same group
	 * again.
	 */
	private String onlineGameGroup;
	/**
	 * Non-null only during an online game that is still being played; many checks use it to tell
	 * online play from offline play, and abFinishGameLocally clears it.
	 */
	private Player networkPlayer;
	/**
	 * Opponent throw taken from the last closed frame; waitThrowBall replays it when the network
	 * player's turn comes, and it is cleared once the local frame is sent.
	 */
	private PlayerMovement networkPlayerMovement;
	private CloseFrameTask closeFrameTask;
	/**
	 * Session cookie from agLogin; every server task needs it, so each caller logs in first when
	 * it is still null.
	 */
	private String loginCookie;
	private ChatTask chatTask;
	/**
	 * Messages received from the server, in order, including the local player's own echoes; the
	 * last message's index tells the server where to continue.
	 */
	private List<ChatMessage> chatMessages;
	/**
	 * Local messages not yet acknowledged by the server; ChatTask sends a snapshot of them and
	 * removes only the ones it sent.
	 */
	private List<String> localChatMessages;
	/**
	 * Guards both chat lists, because ChatTask.processServerResponse reads them while UI code may
	 * be appending.
	 */
	private Object chatLock = new Object();
	/**
	 * Handle of the single pending delayed chat poll, so it can be cancelled on pause, finish or
	 * restart.
	 */
	private ScheduledFuture<?> chatTaskSchedule; 
	/**
	 * Sender of the last line shown in the chat view; a run of messages from the same sender shows
	 * the name only once.
	 */
	private String lastChatterName;
	/**
	 * Ball number shown by the select-ball controls, kept between Track.BALL_NUMBER_MIN and
	 * Track.BALL_NUMBER_MAX by the prev and next buttons.
	 */
	private int currentBallNumber;
	/**
	 * True while a network message has arrived that the user has not seen; it keeps the chat
	 * switch blinking until the chat panel is opened.
	 */
	private boolean showChatSignal;
	/**
	 * Set when a network message arrives and cleared by abUpdateGameUI, which then scrolls the
	 * chat to the end if the panel is showing.
	 */
	private boolean newNetworkChatMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The analytics session is started before the first page view is tracked, and the sound,
		// vibrator and views are all ready before abUpdateTheme sets the theme previews.
		super.onCreate(savedInstanceState);
		
		agStartAnalyticsSession(ANALYTICS_ID);
		agTrackPageView("/");
		
		abCreateSoundManager();
		abCreateVibrator();
		abCreateGUI();
		abUpdateTheme();
	}
	
	@Override
	protected SceneView agOnCreateSceneView() {
		// The factory reads the settings again when the assets are created, so texture filtering
		// follows whatever was last saved in SettingsActivity.
		SceneView sceneView = new SceneView(this,
		    new SceneView.AssetManagerFactory() {
				public AssetManager createAssetManager() {
					Settings settings =
						SettingsActivity.getSettings(BowlingActivity.this);
					// This is a static switch, so it affects every Mesh, and it is set before any
					// mesh is loaded.
					Mesh.useVBO = false;
					Texture.useAnisotropy = settings.anisotropy;
					TextureParams textureParams =
						new TextureParams(
							settings.minFilter,
							settings.magFilter,
							TextureWrap.REPEAT,
							TextureWrap.REPEAT);
					AssetManager assetManager =
						new AssetManager(BowlingActivity.this, textureParams);
					// Texture folders are named by theme number; for example, theme.track 2 loads
					// TrackTheme2, and its SideLamp.png is fetched on its own with REPEAT wrapping
					// before the rest of the folder is loaded with CLAMP.
					String trackTexturePrefix = "TrackTheme" + theme.track;
					assetManager.getTexture(trackTexturePrefix + "/SideLamp.png",
							TextureParams.REPEAT);
					assetManager.loadTextures(trackTexturePrefix,
                            TextureParams.CLAMP);
					assetManager.loadTextures("BallsTheme" + theme.balls,
							TextureParams.CLAMP);
					assetManager.loadTextures("PinsTheme" + theme.pins,
							TextureParams.REPEAT);
					assetManager.loadMeshes("Meshes");
					return assetManager;
				}
			});
		// Touch input becomes a throw path: down begins it, move extends it and up ends it. Screen
		// dpi and event time go with each point so the scene can measure physical distance and
		// speed.
		sceneView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Read once into a local variable because bowlingScene is replaced whenever a
				// scene is activated.
				BowlingScene scene = bowlingScene;
				if (scene != null) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						DisplayMetrics displayMetrics =
							getResources().getDisplayMetrics();
						scene.beginThrowPath(event.getX(), event.getY(),
								displayMetrics.xdpi, displayMetrics.ydpi,
								event.getEventTime());
						// Returning true on ACTION_DOWN is what makes Android deliver the
						// following MOVE and UP events to this listener.
						return true;
					}
					if (event.getAction() == MotionEvent.ACTION_MOVE) {
						DisplayMetrics displayMetrics =
							getResources().getDisplayMetrics();
						scene.addThrowPath(event.getX(), event.getY(),
								displayMetrics.xdpi, displayMetrics.ydpi,
								event.getEventTime());
						return true;
					}
					if (event.getAction() == MotionEvent.ACTION_UP) {
						scene.endThrowPath();
						return true;
					}
				}
				// Touches are not consumed while there is no scene or for other actions.
				return false;
			}
		});
		return sceneView;
	}

	
	@Override
	protected void onDestroy() {
		// The ad view is destroyed and the field cleared, so abUpdateGameUI would look it up and
		// load it again.
		if (adView != null) {
			adView.destroy();
			adView = null;
		}
		abReleaseSoundManager();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Launch parameters are read before the settings, and the settings are refreshed before
		// abResumeScene because the new BowlingScene is built with them.
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		abGetLaunchParams();
		abUpdateSettings();
		abResumeScene();
	}

	@Override
	protected void onPause() {
		// Network tasks are cancelled and dialogs dismissed before the game is saved, so nothing
		// acts on the scene after its state has been written.
		super.onPause();
		if (adView != null) {
			adView.pause();
		}
		abCancelCloseFrameTask();
		abCancelChatTaskSchedule();
		abCancelChatTask();
		abDismissFinishGameDialog();
		abDismissVBOConfirmDialog();
		abDismissSelectGroupDialog();
		abDismissCustomGroupDialog();
		abDismissRestartGameDialog();
		abPauseScene();
		abReleaseMediaPlayer();
	}
	
	@Override
	public void onBackPressed() {
		// LOADING and MENU both leave the app. In GAME the finish dialog is told whether play is
		// online and whether the game is over, and TOP_SCORES returns to the menu.
		switch (state) {
			case LOADING: // fall through
			case MENU:
				abExitApp();
				break;

			case GAME: {
				BowlingScene scene = bowlingScene;
				if ((scene != null) && (scene.getGame() != null)) {
					abShowFinishGameDialog(networkPlayer != null,
							scene.getGame().isGameOver());
				}
				break;
			}

			case TOP_SCORES:
				abChangeState(ActivityState.MENU);
				break;
		}
	}

	/**
	 * If SoundManager cannot be created the error is only logged; soundManager stays null and
	 * abPlaySound then plays nothing.
	 */
	private void abCreateSoundManager() {
		agExecuteBackgroundTask(new Runnable() {
			public void run() {
				try {
					soundManager = new SoundManager(BowlingActivity.this, "Sounds");
				} catch (Throwable throwable) {
					Log.e(TAG, "createSoundManager", throwable);
				}
			}
		});
	}

	/**
	 * Does nothing when sound is turned off in settings or the sound manager is not ready.
	 */
	private void abPlaySound(final String soundName) {
		agExecuteBackgroundTask(new Runnable() {
			public void run() {
				if (settings.sound && (soundManager != null)) {
					soundManager.play(soundName);
				}
			}
		});
	}

	/**
	 * The field is cleared after release, so a late abPlaySound sees null and skips.
	 */
	private void abReleaseSoundManager() {
		agExecuteBackgroundTask(new Runnable() {
			public void run() {
				if (soundManager != null) {
					soundManager.release();
					soundManager = null;
				}
			}
		});
	}

	private void abCreateVibrator() {
		agExecuteBackgroundTask(new Runnable() {
			public void run() {
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			}
		});
	}

	/**
	 * Does nothing when vibration is off in settings or the vibrator service was not obtained.
	 */
	private void abVibrate(final long milliseconds) {
		agExecuteBackgroundTask(new Runnable() {
			public void run() {
				if (settings.vibration && (vibrator != null)) {
					vibrator.vibrate(milliseconds);
				}
			}
		});
	}
	
	private void abCreateGUI() {
		// A failure to initialise AppBrain is swallowed, so ads never stop the screen from being
		// built.
		try {
			AppBrain.init(this);
		} catch (Throwable throwable) {
		}
		
		// The three roots are inflated with no parent and are only attached later, when
		// abChangeState passes one of them to agSetGui.
		menuView = getLayoutInflater().inflate(R.layout.menu, null);
		singleGameButton = menuView.findViewById(R.id.singleGame);
		onlineGameButton = menuView.findViewById(R.id.onlineGame);
		localGameButton = menuView.findViewById(R.id.localGame);
		topScoresButton = menuView.findViewById(R.id.topScores);
		settingsView = menuView.findViewById(R.id.settings);
		switchTrack = menuView.findViewById(R.id.switchTrack);
		switchBalls = menuView.findViewById(R.id.switchBalls);
		switchPins = menuView.findViewById(R.id.switchPins);
		showBowlingOnline2 = menuView.findViewById(R.id.showBowlingOnline2);

		gameView = getLayoutInflater().inflate(R.layout.game, null);

		closeFrameGroup = gameView.findViewById(R.id.closeFrameGroup);
		closeFrameInfo = (TextView) gameView.findViewById(R.id.closeFrameInfo);
		
		selectBallGroup = gameView.findViewById(R.id.selectBallGroup);

		gameScoresChatGroup =
			(ViewGroup) gameView.findViewById(R.id.gameScoresChatGroup);
		gameScoresGroup = (ViewGroup) gameView.findViewById(R.id.gameScoresGroup);
		gameScoresParent = (ViewGroup) gameView.findViewById(R.id.gameScoresParent);

		chatGroup = (ViewGroup) gameView.findViewById(R.id.chatGroup);
		
		prevBallButton = gameView.findViewById(R.id.prevBall);
		takeBallButton = (TextView) gameView.findViewById(R.id.takeBall);
		nextBallButton = gameView.findViewById(R.id.nextBall);
		playFrameButton = (TextView) gameView.findViewById(R.id.playFrame);
		helpButton = gameView.findViewById(R.id.help);
		chatSwitchButton = (TextView) gameView.findViewById(R.id.chatSwitch);
		timerView = (TextView) gameView.findViewById(R.id.timer);
		chatTalkScroll = (ScrollView) gameView.findViewById(R.id.chatTalkScroll);
		chatTalkText = (TextView) gameView.findViewById(R.id.chatTalkText);
		chatTypeText = (TextView) gameView.findViewById(R.id.chatTypeText);
		chatSendButton = gameView.findViewById(R.id.chatSendButton);

		restoreConnectionButton = gameView.findViewById(R.id.restoreConnection);
		gameInfoText = (TextView) gameView.findViewById(R.id.gameInfo);

		gameOverButtons = gameView.findViewById(R.id.gameOverButtons);
		finishButton = gameView.findViewById(R.id.finish);
		restartButton = gameView.findViewById(R.id.restart);
		submitButton = gameView.findViewById(R.id.submit);
		shareButton = gameView.findViewById(R.id.share);
		twitterButton = gameView.findViewById(R.id.twitter);
		rateButton = gameView.findViewById(R.id.rate);

		scoresView = getLayoutInflater().inflate(R.layout.scores, null);
		topScoresTable = (TableLayout) scoresView.findViewById(R.id.scoresTable);
		topScoresScrollView = (ScrollView) scoresView.findViewById(R.id.scoresScrollView);
		dailyTopScoresButton = (Button) scoresView.findViewById(R.id.dailyScoresButton);
		globalRatingButton = (Button) scoresView.findViewById(R.id.globalRatingButton);

		// Listeners are bound last, after every view reference above is set.
		abBindInputEvents();
	}
	
	/**
	 * Accepts only an ACTION_VIEW intent whose host and path match the group link. For example, a
	 * link to LAUNCH_PARAM_GROUP_PATH with name=club saves "club" as the default name in the
	 * custom group dialog.
	 */
	private void abGetLaunchParams() {
		Intent intent = getIntent();
		String action = intent.getAction();
		if (Intent.ACTION_VIEW.equals(action)) {
			Uri uri = intent.getData();
			if ((uri != null) && LAUNCH_PARAMS_HOST.equals(uri.getHost())) {
				String path = uri.getPath();
				if (path != null) {
					if (LAUNCH_PARAM_GROUP_PATH.equals(path)) {
						String defaultGroupName = uri.getQueryParameter("name");
						if (defaultGroupName != null) {
							abSaveDefaultGroupName(defaultGroupName);
						}
					}
				}
			}
		}
	}

	private void abUpdateSettings() {
		settings = SettingsActivity.getSettings(this);
	}
	
	/**
	 * Missing preferences fall back to the ViewConst defaults. The preview update is posted to the
	 * UI thread because the views may only be touched there.
	 */
	private void abUpdateTheme() {
		final SharedPreferences settings = agGetDefaultPreferences();
		theme.track = settings.getInt("trackTheme2", ViewConst.DEFAULT_TRACK_THEME);
		theme.balls = settings.getInt("ballsTheme", ViewConst.DEFAULT_BALLS_THEME);
		theme.pins = settings.getInt("pinsTheme", ViewConst.DEFAULT_PINS_THEME);
		runOnUiThread(new Runnable() {
			public void run() {
				abUpdateTrackThemeView();
				abUpdateBallsThemeView();
				abUpdatePinsThemeView();
			};
		});
	}

	/**
	 * Resuming always builds a new BowlingScene. It reuses the game of the previous scene when the
	 * activity survived the pause; otherwise it loads the game from the file.
	 */
	private void abResumeScene() {
		abChangeState(ActivityState.LOADING);
		abUpdateGameUI(GameUIState.EMPTY);
		boolean gameLoaded = false;
		Game game;
		if (bowlingScene != null) {
			game = bowlingScene.getGame();
		} else {
			// Only a game loaded from the file gets a new listener here; a game taken from the
			// previous scene still has the listener bound when it started.
			game = abLoadGame();
			if (game != null) {
				gameLoaded = true;
				agTrackPageView("/loadedGame");
				abBindGameEvents(game);
			}
		}
		if (game != null) {
			bowlingScene = new BowlingScene(settings, game, theme);
			bowlingScene.startGame();
			if (gameType == GameType.ONLINE) {
				// The chat text view is rebuilt only for a loaded game; after a plain pause the
				// text view still holds its content.
				if (gameLoaded) {
					abRestoreChat();
				}
				// Polling resumes only while the online game is still live; after
				// abFinishGameLocally networkPlayer is null and the chat stays stopped.
				if (networkPlayer != null) {
					abScheduleChatTask();
				}
			}
			if (game.isGameOver()) {
				abUpdateGameUI(GameUIState.GAME_OVER);
			}
		} else {
			bowlingScene = new BowlingScene(settings, theme);
		}
		// The screen switches to GAME or MENU only once the scene is active, and the loading
		// screen is shown until then.
		agActivateScene(bowlingScene, true, new Runnable() {
			public void run() {
				if (bowlingScene.getGame() != null) {
					abChangeState(ActivityState.GAME);
				} else {
					abChangeState(ActivityState.MENU);
				}
			}
		});
	}

	/**
	 * With no game, null is written and the next abLoadGame returns null, so the menu with the
	 * demo scene comes back.
	 */
	private void abPauseScene() {
		abSaveGame(bowlingScene.getGame());
	}

	private void abChangeState(ActivityState state) {
		this.state = state;
		switch (this.state) {
			case LOADING:
				agShowLoadingScreen();
				break;
	
			case MENU:
				agSetGui(menuView);
				break;
	
			case GAME:
				agSetGui(gameView);
				break;

			case TOP_SCORES:
				agSetGui(scoresView);
				break;
		}

		// Theme music plays only on the menu and score screens; every other state releases the
		// player.
		if ((state == ActivityState.MENU) ||
				(state == ActivityState.TOP_SCORES)) {
			abStartThemeMusic();
		} else {
			abReleaseMediaPlayer();
		}
	}
	
	/**
	 * Objects are written in a fixed order that abLoadGame reads back one by one: game, network
	 * player, movement, game type, game info, group, then the chat data from abSaveChatInfo.
	 */
	private void abSaveGame(Game game) {
		FileOutputStream fos = null;
		try {
			fos = openFileOutput(SAVE_GAME_FILE, MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(game);
			oos.writeObject(networkPlayer);
			oos.writeObject(networkPlayerMovement);
			oos.writeObject(gameType);
			oos.writeObject(onlineGameInfo);
			oos.writeObject(onlineGameGroup);
			abSaveChatInfo(oos);
		} catch (Throwable throwable) {
			Log.i(TAG, "Exception while saving game");
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException exception) {
				}
			}
		}
	}
	
	/**
	 * Returns null when there is no saved file or it cannot be read. As a side effect it restores
	 * networkPlayer, gameType, the online info and the chat fields from the file.
	 */
	private Game abLoadGame() {
		Game game = null;
		FileInputStream fis = null;
		try {
			fis = openFileInput(SAVE_GAME_FILE);
			ObjectInputStream ois = new ObjectInputStream(fis);
			game = (Game) ois.readObject();
			networkPlayer = (Player) ois.readObject();
			networkPlayerMovement = (PlayerMovement) ois.readObject();
			gameType = (GameType) ois.readObject();
			onlineGameInfo = (GameInfo) ois.readObject();
			onlineGameGroup = (String) ois.readObject();
			abLoadChatInfo(ois);
		} catch (FileNotFoundException exception) {
			Log.i(TAG, "Saved game not found");
		} catch (Throwable throwable) {
			Log.e(TAG, "Exception while loading game", throwable);
			game = null;
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException exception) {
				}
			}
		}
		return game;
	}
	
	private void abStartThemeMusic() {
		agExecuteBackgroundTask(new Runnable() {
			public void run() {
				// Starts only when music is enabled and no player exists, so repeated MENU and
				// TOP_SCORES transitions do not stack players.
				if (settings.music && (mediaPlayer == null)) {
					mediaPlayer = MediaPlayer.create(BowlingActivity.this, R.raw.theme);
					if (mediaPlayer != null) {
						mediaPlayer.start();
					}
				}
			}
		});
	}
	
	private void abReleaseMediaPlayer() {
		agExecuteBackgroundTask(new Runnable() {
			public void run() {
				if (mediaPlayer != null) {
					mediaPlayer.release();
					mediaPlayer = null;
				}
			}
		});
	}

	private void abBindInputEvents() {
		singleGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abStartSingleGame();
			}
		});

		onlineGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShowSelectGroupDialog();
			}
		});
		
		localGameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShowLocalGameDialog();
			}
		});

		topScoresButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShowDailyTopScores();
			}
		});
		
		settingsView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(BowlingActivity.this, SettingsActivity.class);
				startActivity(intent);
			}
		});
		
		switchTrack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abSwitchTrackTheme();
			}
		});
		
		switchBalls.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abSwitchBallsTheme();
			}
		});
		
		switchPins.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abSwitchPinsTheme();
			}
		});
		
		showBowlingOnline2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShowBowlingOnline2();
			}
		});

		// The ball number changes by one and is clamped at the Track limits; for example, pressing
		// prev at BALL_NUMBER_MIN does nothing.
		prevBallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentBallNumber > Track.BALL_NUMBER_MIN) {
					currentBallNumber--;
					abUpdateSelectBallView();
				}
			}
		});
		
		// Only selects the number currently shown; the scene decides what happens next.
		takeBallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bowlingScene.selectBall(currentBallNumber);
			}
		});

		nextBallButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentBallNumber < Track.BALL_NUMBER_MAX) {
					currentBallNumber++;
					abUpdateSelectBallView();
				}
			}
		});
		
		playFrameButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bowlingScene.playFrame();
			}
		});
		
		helpButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShowHelp();
			}
		});
		
		chatSwitchButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abSwitchGameScoresChat();
			}
		});
		
		chatSendButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abSendChatMessage();
			}
		});

		restoreConnectionButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				bowlingScene.retryCloseFrame();
			}
		});
		
		finishButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abFinishGameLocally();
			}
		});

		restartButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShowRestartGameDialog();
			}
		});
		
		submitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Submit and share both use the best total among the local players that are not
				// rejected.
				abSubmitScore(abGetBestLocalPlayerScore());
			}
		});
		
		shareButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShareScore(abGetBestLocalPlayerScore());
			}
		});
		
		twitterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abJoinTwitter();
			}
		});
		
		rateButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abRateGame();
			}
		});

		dailyTopScoresButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShowDailyTopScores();
			}
		});

		globalRatingButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				abShowGlobalRating();
			}
		});
	}
	
	/**
	 * Connects the game to the UI. Most callbacks hand their work to runOnUiThread because views
	 * and bowlingScene are touched there, while the sound-only callbacks call abPlaySound
	 * directly.
	 */
	private void abBindGameEvents(final Game game) {
		game.addListener(new GameListener() {
			@Override
			public void scoresCreated(final Scores scores) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Each new Scores object gets a fresh ScoresView that replaces the old one
						// and listens to it. The panel also switches back from chat to scores.
						abShowGameScores();
						gameScoresParent.removeAllViews();
						ScoresView scoresView = new ScoresView(BowlingActivity.this);
						gameScoresParent.addView(scoresView);
						scores.addListener(scoresView);
					}
				});
			}

			@Override
			public void ballSelectionStarted(final Player player) {
				runOnUiThread(new Runnable() {
					public void run() {
						// Ball selection is shown only for players on this device; a remote player
						// reaching this point throws.
						if (! player.isLocalPlayer()) {
							throw new RuntimeException(
									"Ball selection only for local player"); 
						}
						currentBallNumber = player.getBallNumber();
						abUpdateGameUI(GameUIState.SELECT_BALL);
						abUpdateSelectBallView();
					}
				});
			}

			@Override
			public void waitThrowBall(final Player player) {
				runOnUiThread(new Runnable() {
					public void run() {
						// When the opponent's turn comes, the throw received from the server is
						// replayed through the scene instead of waiting for touch input.
						if (player == networkPlayer) {
							bowlingScene.nextPlayerMovement(networkPlayerMovement);
						}
						abUpdateGameUI(GameUIState.WAIT_THROW_BALL);
					}
				});
			}

			@Override
			public void ballThrowed() {
				// The sound is queued before the UI update is posted.
				abPlaySound("BallThrow");
				runOnUiThread(new Runnable() {
					public void run() {
						abUpdateGameUI(GameUIState.THROW_BALL);
					}
				});
			}

			@Override
			public void startPinsBeaten(int pinsCount) {
				// The sound follows the number of pins in the first hit: 3 or more plays
				// StrikeMax, 2 plays StrikeMid, 1 plays StrikeSingle, and 0 plays nothing.
				if (pinsCount > 2) {
					abPlaySound("StrikeMax");
				} else if (pinsCount > 1) {
					abPlaySound("StrikeMid");
				} else if (pinsCount == 1) {
					abPlaySound("StrikeSingle");
				}
			}

			@Override
			public void startStrikePause() {
				bowlingScene.showStrikeStars();
				abPlaySound("StrikeCoda");
			}

			@Override
			public void frameTimeUpdated(Player player, final int remainTime) {
				// The timer is only shown in online play. Remaining seconds become mm:ss; for
				// example, 125 gives minutes 2 and seconds 5, shown as 02:05.
				if (networkPlayer != null) {
					runOnUiThread(new Runnable() {
						public void run() {
							int minutes = remainTime / 60;
							int seconds = remainTime - (minutes * 60);
							timerView.setText(String.format("%02d:%02d", minutes, seconds));
						}
					});
				}
			};

			@Override
			public void waitCloseFrame(final Player player,
					final FrameResult frameResult) {
				runOnUiThread(new Runnable() {
					public void run() {
						// In online play the local frame is sent to the server and the scene waits
						// for the answer. Otherwise the frame is closed at once, which covers
						// offline games and the opponent's frame, whose result is already known.
						if ((networkPlayer != null) && player.isLocalPlayer()) {
							// The old opponent throw is dropped here, so only the one from the
							// coming close frame result can be replayed.
							networkPlayerMovement = null;
							abCloseFrame(frameResult);
							abUpdateGameUI(GameUIState.CLOSE_FRAME);
						} else {
							bowlingScene.closeFrame();
						}
					}
				});
			}

			@Override
			public void waitOpponent() {
				runOnUiThread(new Runnable() {
					public void run() {
						abUpdateGameUI(GameUIState.CLOSE_FRAME);
					}
				});
			}
			
			@Override
			public void retryCloseFrame() {
				runOnUiThread(new Runnable() {
                    public void run() {
                    	abUpdateGameUI(GameUIState.RETRY_CLOSE_FRAME);
					}
				});
			}
			
			@Override
			public void waitPlayFrame(final Player player, final int frameNumber) {
				runOnUiThread(new Runnable() {
					public void run() {
						// A local player must press the play button; a remote player's frame
						// starts on its own.
						if (player.isLocalPlayer()) {
							abUpdateGameUI(GameUIState.PLAY_FRAME);
							abUpdatePlayFrameView(frameNumber);
						} else {
							bowlingScene.playFrame();
						}
					}
				});
			}

			@Override
			public void gameOver(final GameSummary gameSummary) {
				runOnUiThread(new Runnable() {
					public void run() {
						// In an online game that ended normally the game is marked as submitted,
						// so the GAME_OVER state hides the submit button. A forced game over
						// leaves the flag unchanged.
						if ((networkPlayer != null) && (gameSummary != null) &&
								! gameSummary.isForcedGameOver()) {
							bowlingScene.getGame().setSubmitted(true);
						}
						abUpdateGameUI(GameUIState.GAME_OVER);
						// Awards are checked against the best local score; the dialog appears only
						// when there is a summary.
						abCheckPlayerAwards(abGetBestLocalPlayerScore());
						if (gameSummary != null) {
							abShowGameOverDialog(gameSummary);
						}
					}
				});
			}
		});
	}

	/**
	 * Every flag starts false and each case turns on its own controls, so EMPTY and any unlisted
	 * state hide all of them. The flags are then applied to every view in one pass.
	 */
	private void abUpdateGameUI(GameUIState state) {
		boolean shadeBackground = false;
		boolean showCloseFrameInfo = false;
		boolean showSelectBall = false;
		boolean showPlayFrame = false;
		boolean showGameScoresChat = false;
		boolean showChatSwitch = false;
		boolean showTimer = false;
		boolean showRestoreConnection = false;
		boolean showGameOverButtons = false;
		boolean showFinish = false;
		boolean showRestart = false;
		boolean showSubmit = false;
		boolean showShare = false;
		boolean showTwitter = false;
		boolean showRate = false;
		boolean showGameInfo = false;
		switch (state) {
			case SELECT_BALL:
				showSelectBall = true;
				showTimer = true;
				break;

			case WAIT_THROW_BALL:
				showTimer = true;
				break;
				
			case THROW_BALL:
				showTimer = true;
				break;

			case CLOSE_FRAME: {
				shadeBackground = true;
				showCloseFrameInfo = true;
				showGameScoresChat = true;
				showChatSwitch = true;
				showTimer = true;
				// The message tells waiting for the opponent apart from sending this device's
				// frame.
				Game game = bowlingScene.getGame();
				if (game != null) {
					if (game.isWaitOpponent()) {
						closeFrameInfo.setText(R.string.progress_waiting_opponent);
					} else {
						closeFrameInfo.setText(R.string.progress_submitting_data);
					}
				}
				break;
			}

			case RETRY_CLOSE_FRAME:
				shadeBackground = true;
				showRestoreConnection = true;
				showGameScoresChat = true;
				showChatSwitch = true;
				showTimer = true;
				break;

			case PLAY_FRAME:
				shadeBackground = true;
				showPlayFrame = true;
				showGameScoresChat = true;
				showChatSwitch = true;
				showTimer = true;
				// Only a local multi-player game names whose turn it is, from the current player
				// in Scores.
				if (gameType == GameType.LOCAL) {
					showGameInfo = true;
					gameInfoText.setText(
							bowlingScene.getGame().getScores().getCurrentPlayer().
								getPlayerName() + getString(R.string.your_turn));
				}
				break;

			case GAME_OVER: {
				shadeBackground = true;
				showGameScoresChat = true;
				showChatSwitch = true;
				boolean gameOver = bowlingScene.getGame().getScores().isGameOver();
				// Submit and share need a finished game that is not local and a positive best
				// score. Finish appears only in an unfinished online game, for example after the
				// connection was lost.
				if (gameOver) {
					if ((gameType != GameType.LOCAL) &&
							(abGetBestLocalPlayerScore() > 0)) {
						if (! bowlingScene.getGame().isSubmitted()) {
							showSubmit = true;
						} else {
							showSubmit = false;
						}
						showShare = true;
					}
				} else {
					if (gameType == GameType.ONLINE) {
						showFinish = true;
					}
				}
				showRestart = true;
				showTwitter = true;
				showRate = true;
				showGameOverButtons = true;
				showGameInfo = true;
				gameInfoText.setText(R.string.game_over);
				break;
			}
		}
		// Offline games never show the timer or the chat switch, whatever the state asked for.
		if (networkPlayer == null) {
			showTimer = false;
			showChatSwitch = false;
		} else if (newNetworkChatMessage && showGameScoresChat) {
			if (chatGroup.getVisibility() == View.VISIBLE) {
				abShowLastChatMessage(true);
			}
			newNetworkChatMessage = false;
		}
		gameView.setBackgroundColor(shadeBackground ?
				getResources().getColor(R.color.transparency) : Color.TRANSPARENT);
		closeFrameGroup.setVisibility(showCloseFrameInfo ?
				View.VISIBLE : View.GONE);
		selectBallGroup.setVisibility(showSelectBall ?
				View.VISIBLE : View.GONE);
		playFrameButton.setVisibility(showPlayFrame ?
				View.VISIBLE : View.GONE);
		// Help is tied to the shaded background, so it is visible exactly in the overlay states.
		helpButton.setVisibility(shadeBackground ?
				View.VISIBLE : View.GONE);
		chatSwitchButton.setVisibility(showChatSwitch ?
				View.VISIBLE : View.GONE);
		gameScoresChatGroup.setVisibility(showGameScoresChat ?
				View.VISIBLE : View.GONE);
		timerView.setVisibility(showTimer ?
				View.VISIBLE : View.GONE);
		restoreConnectionButton.setVisibility(showRestoreConnection ?
				View.VISIBLE : View.GONE);
		gameInfoText.setVisibility(showGameInfo ?
				View.VISIBLE : View.GONE);
		gameOverButtons.setVisibility(showGameOverButtons ?
				View.VISIBLE : View.GONE);
		finishButton.setVisibility(showFinish ?
				View.VISIBLE : View.GONE);
		restartButton.setVisibility(showRestart ?
				View.VISIBLE : View.GONE);
		submitButton.setVisibility(showSubmit ?
				View.VISIBLE : View.GONE);
		shareButton.setVisibility(showShare ?
				View.VISIBLE : View.GONE);
		twitterButton.setVisibility(showTwitter ?
				View.VISIBLE : View.GONE);
		rateButton.setVisibility(showRate ?
				View.VISIBLE : View.GONE);

		// The ad view is looked up and loaded only the first time a shaded state appears; later
		// calls only toggle its visibility.
		if (shadeBackground && (adView == null)) {
			adView = (AdView) gameView.findViewById(R.id.adView);
			if (Build.VERSION.SDK_INT > 8) { // ads are not loaded on API level 8 and below
				AdRequest adRequest = new AdRequest.Builder().build();
				adView.loadAd(adRequest);
			}
		}

		if (adView != null) {
			adView.setVisibility(shadeBackground ?
					View.VISIBLE : View.GONE);
		}
	}
	
	private void abUpdateSelectBallView() {
		takeBallButton.setText(getString(R.string.take_ball) + currentBallNumber);
		bowlingScene.updateBallSelection(currentBallNumber);
	}

	private void abUpdatePlayFrameView(int frameNumber) {
		playFrameButton.setText(getString(R.string.play_frame) + frameNumber);
	}

	/**
	 * Builds a scene with no game and shows the menu once it is active.
	 */
	private void abActivateDemoScene() {
		bowlingScene = new BowlingScene(settings, theme);
		agActivateScene(bowlingScene, true, new Runnable() {
			public void run() {
				abUpdateGameUI(GameUIState.EMPTY);
				abChangeState(ActivityState.MENU);
			}
		});
	}

	/**
	 * The game screen is set only after the scene is active, so the loading screen covers the
	 * switch.
	 */
	private void abActivateGameScene(Game game) {
		bowlingScene = new BowlingScene(settings, game, theme);
		agActivateScene(bowlingScene, true, new Runnable() {
			public void run() {
				abChangeState(ActivityState.GAME);
			}
		});
	}

	private void abStartSingleGame() {
		agTrackPageView("/singleGame");
		// The previous local player is read before anything is reset, so the new player keeps the
		// ball number chosen in the last game.
		Player prevLocalPlayer = abGetFirstLocalPlayer();
		gameType = GameType.SINGLE;
		onlineGameInfo = null;
		networkPlayer = null;
		Player localPlayer = new Player(getString(R.string.player), true);
		if (prevLocalPlayer != null) {
			localPlayer.setBallNumber(prevLocalPlayer.getBallNumber());
		}
		Game game = new Game(new Player[] { localPlayer });
		abBindGameEvents(game);
		abActivateGameScene(game);
	}
	
	public void abStartLocalGame(String[] playerNames) {
		// Needs at least two names and throws otherwise. Every player is local, and no server is
		// involved.
		if (playerNames.length < 2) {
			throw new RuntimeException("Player count must be equal or greater to 2");
		}
		agTrackPageView("/localGame");
		gameType = GameType.LOCAL;
		onlineGameInfo = null;
		networkPlayer = null;
		Player[] players = new Player[playerNames.length];
		for (int i = 0; i < players.length; i++) {
			players[i] = new Player(playerNames[i], true);
		}
		Game game = new Game(players);
		abBindGameEvents(game);
		abActivateGameScene(game);
	}

	private void abStartOnlineGame(GameInfo gameInfo) {
		agTrackPageView("/onlineGame");
		// Checked before onlineGameInfo is replaced; playing the same opponent again keeps the
		// chat history.
		boolean sameOpponent = (onlineGameInfo != null) &&
				onlineGameInfo.isSameNetworkPlayer(gameInfo);
		Player prevLocalPlayer = abGetFirstLocalPlayer();
		gameType = GameType.ONLINE;
		onlineGameInfo = gameInfo;
		networkPlayer = new Player(gameInfo.getNetworkPlayerName(), false);
		Player localPlayer = new Player(gameInfo.getLocalPlayerName(), true);
		if (prevLocalPlayer != null) {
			localPlayer.setBallNumber(prevLocalPlayer.getBallNumber());
		}
		Game game = new Game(gameInfo.getGameId(),
				new Player[] { localPlayer, networkPlayer });
		if (! sameOpponent) {
			abClearChat();
		}
		// Makes sure both chat lists exist before the first poll; abAppendLocalChatMessage and
		// abAppendNetworkChatMessages drop messages while they are null.
		abPrepareChat();
		abBindGameEvents(game);
		abActivateGameScene(game);
		abScheduleChatTask();
	}

	/**
	 * Stops all pending work and clears chat. If an online game is left unfinished, the server is
	 * told to abort it, and that result is only logged. Then all online state is reset and the
	 * demo scene is activated.
	 */
	public void abFinishGame() {
		agCancelForegroundTask();
		abCancelCloseFrameTask();
		abCancelChatTaskSchedule();
		abCancelChatTask();
		abClearChat();
		if ((networkPlayer != null) && (loginCookie != null) &&
				! bowlingScene.getGame().isGameOver()) {
			new AbortGameTask(loginCookie, bowlingScene.getGame().getGameId()).
				execute();
		}
		gameType = GameType.NONE;
		onlineGameInfo = null;
		networkPlayer = null;
		abActivateDemoScene();
	}

	public void abRestartGame() {
		agCancelForegroundTask();
		switch (gameType) {
			case SINGLE:
				abStartSingleGame();
				break;

			// An online restart stops this game's network tasks and searches again in the same
			// group; the new game starts only once an opponent is found.
			case ONLINE:
				abCancelCloseFrameTask();
				abCancelChatTaskSchedule();
				abCancelChatTask();
				abSearchOpponent(onlineGameGroup);
				break;

			// A local restart starts a new game with the same player names in the same order.
			case LOCAL: {
				Player[] players = bowlingScene.getGame().getScores().getPlayers();
				String[] playerNames = new String[players.length];
				for (int i = 0; i < playerNames.length; i++) {
					playerNames[i] = players[i].getPlayerName();
				}
				abStartLocalGame(playerNames);
				break;
			}
		}
	}

	/**
	 * The game ends on the device only. No abort is sent, and clearing networkPlayer makes the UI
	 * and callbacks treat the rest as offline.
	 */
	private void abFinishGameLocally() {
		bowlingScene.finishGameLocally();
		abCancelChatTaskSchedule();
		abCancelChatTask();
		networkPlayer = null;
	}

	public void abSearchOpponent() {
		abSearchOpponent(null);
	}

	public void abSearchOpponent(final String group) {
		onlineGameGroup = group;
		// Without a cookie the user is logged in first, and the search starts from the login
		// callback with the new cookie.
		if (loginCookie != null) {
			agExecuteForegroundTask(
			R.string.progress_searching_opponent,
			new SearchOpponentTask(loginCookie, group));
		} else {
			agLogin(SERVER_URI, new LoginListener() {
            	public void onLogin(String loginCookie) {
            		BowlingActivity.this.loginCookie = loginCookie;
                    agExecuteForegroundTask(
            		R.string.progress_searching_opponent,
            		new SearchOpponentTask(loginCookie, group));
            	}
            });
		}
	}

	/**
	 * Any earlier close frame task is cancelled first, so only one answer can close the frame.
	 * Without a cookie the scene is put into retry mode, and after login the frame is sent again
	 * through retryCloseFrame.
	 */
	private void abCloseFrame(FrameResult frameResult) {
		abCancelCloseFrameTask();
		if (loginCookie != null) {
			closeFrameTask =
				new CloseFrameTask(loginCookie, bowlingScene.getGame().getGameId(),
						frameResult);
			closeFrameTask.execute();
		} else {
			bowlingScene.allowRetryCloseFrame();
			agLogin(SERVER_URI, new LoginListener() {
            	public void onLogin(String loginCookie) {
            		BowlingActivity.this.loginCookie = loginCookie;
            		bowlingScene.retryCloseFrame();
            	}
            });
		}
	}
	
	private void abCancelCloseFrameTask() {
		// cancel(false) does not interrupt a request already in progress; the field is cleared
		// anyway, and CloseFrameTask.onPostDone only clears it if it is still the current task.
		if ((closeFrameTask != null) && ! closeFrameTask.isCancelled()) {
			if (! closeFrameTask.cancel(false)) {
				Log.w(TAG, "Cannot cancel close frame task");
			}
		}
		closeFrameTask = null;
	}
	
	private void abSubmitScore(final int score) {
		agTrackPageView("/submitScore");
		// Like the search, it logs in first when there is no cookie and submits the best local
		// score from the login callback.
		if (loginCookie != null) {
			agExecuteForegroundTask(
			R.string.progress_submitting_score,
			new SubmitScoreTask(loginCookie, bowlingScene.getGame(), score));
		} else {
			agLogin(SERVER_URI, new LoginListener() {
            	public void onLogin(String loginCookie) {
            		BowlingActivity.this.loginCookie = loginCookie;
                    agExecuteForegroundTask(
            		R.string.progress_submitting_score,
            		new SubmitScoreTask(loginCookie, bowlingScene.getGame(), score));
            	}
            });
		}
	}

	/**
	 * Schedules one poll after CHAT_REQUEST_REPEAT_INTERVAL_MS. It repeats only because
	 * ChatTask.onPostDone, or the branch without a cookie, schedules the next one. The check runs
	 * on the UI thread and skips the poll when the game is not online or the activity is paused.
	 */
	private void abScheduleChatTask() {
		chatTaskSchedule = agScheduleBackgroundTask(new Runnable() {
			public void run() {
				runOnUiThread(new Runnable() {
					public void run() {
						if ((gameType == GameType.ONLINE) && ! agIsPaused()) {
							if (loginCookie != null) {
								// Any chat request still running is cancelled, so at most one is
								// active.
								abCancelChatTask();
								chatTask =
									new ChatTask(loginCookie, bowlingScene.getGame().
											getGameId());
								chatTask.execute();
							} else {
								Log.e(TAG, "Chat request canceled: no login cookie");
								abScheduleChatTask();
							}
						}
					}
				});
			}
		}, CHAT_REQUEST_REPEAT_INTERVAL_MS, TimeUnit.MILLISECONDS);
	}

	private void abCancelChatTask() {
		if ((chatTask != null) && ! chatTask.isCancelled()) {
			if (! chatTask.cancel(false)) {
				Log.w(TAG, "Cannot cancel chat task");
			}
		}
		chatTask = null;
	}

	private void abCancelChatTaskSchedule() {
		if ((chatTaskSchedule != null) && ! chatTaskSchedule.isCancelled()) {
			if (! chatTaskSchedule.cancel(false)) {
				Log.w(TAG, "Cannot cancel chat task schedule");
			}
		}
		chatTaskSchedule = null;
	}
	
	/**
	 * Whitespace-only input is ignored. Otherwise the field is cleared, the keyboard hidden, and
	 * the message queued for the next poll and shown at once.
	 */
	private void abSendChatMessage() {
		String message = chatTypeText.getText().toString().trim();
		if (message.length() > 0) {
			chatTypeText.setText("");
			InputMethodManager imm = 
				(InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		    imm.hideSoftInputFromWindow(chatTypeText.getWindowToken(), 0);
			abAppendLocalChatMessage(message);
		}
	}
	
	/**
	 * Both lists become null, which stops appending until abPrepareChat runs again.
	 */
	private void abClearChat() {
		synchronized (chatLock) {
			localChatMessages = null;
			chatMessages = null;
		}
		lastChatterName = null;
		showChatSignal = false;
		newNetworkChatMessage = false;
		chatTypeText.setText("");
		chatTalkText.setText("");
	}
	
	private void abPrepareChat() {
		synchronized (chatLock) {
			if (localChatMessages == null) {
				localChatMessages = new ArrayList<String>();
			}
			if (chatMessages == null) {
				chatMessages = new ArrayList<ChatMessage>();
			}
		}
	}
	
	/**
	 * Rebuilds the chat view from the stored lists: every received message first, own echoes
	 * included, then local messages not yet sent, under the local player's name.
	 */
	private void abRestoreChat() {
		lastChatterName = null;
		newNetworkChatMessage = false;
		chatTypeText.setText("");
		chatTalkText.setText("");
		synchronized (chatLock) {
			if (chatMessages != null) {
				for (ChatMessage chatMessage : chatMessages) {
					abAppendChatMessage(chatMessage.getUserName(), chatMessage.getText());
				}
			}
			if ((localChatMessages != null) && (onlineGameInfo != null)) {
				String localPlayerName = onlineGameInfo.getLocalPlayerName();
				for (String message : localChatMessages) {
					abAppendChatMessage(localPlayerName, message);
				}
			}
		}
	}
	
	/**
	 * Written in the same order that abLoadChatInfo reads: the two lists, then the last chatter,
	 * the blink flag and the new-message flag.
	 */
	private void abSaveChatInfo(ObjectOutputStream oos) throws IOException {
		synchronized (chatLock) {
			oos.writeObject(localChatMessages);
			oos.writeObject(chatMessages);
		}
		oos.writeObject(lastChatterName);
		oos.writeObject(showChatSignal);
		oos.writeObject(newNetworkChatMessage);
	}

	@SuppressWarnings("unchecked")
	private void abLoadChatInfo(ObjectInputStream ois)
			throws IOException, ClassNotFoundException {
		synchronized (chatLock) {
			localChatMessages = (List<String>) ois.readObject();
			chatMessages = (List<ChatMessage>) ois.readObject();
		}
		lastChatterName = (String) ois.readObject();
		showChatSignal = (Boolean) ois.readObject();
		newNetworkChatMessage = (Boolean) ois.readObject();
	}

	/**
	 * A message typed when no chat is prepared, for example outside online play, is dropped
	 * without being shown.
	 */
	private void abAppendLocalChatMessage(String message) {
		synchronized (chatLock) {
			if (localChatMessages == null) {
				return;
			}
			localChatMessages.add(message);
		}
		if (onlineGameInfo != null) { 
			abAppendChatMessage(onlineGameInfo.getLocalPlayerName(), message);
		}
	}
	
	/**
	 * All received messages are stored, because the last index drives the next poll. Only messages
	 * from other senders are shown, since local ones were shown when typed, and the signal fires
	 * once per batch.
	 */
	private void abAppendNetworkChatMessages(List<ChatMessage> messages) {
		synchronized (chatLock) {
			if (chatMessages == null) {
				return;
			}
			chatMessages.addAll(messages);
		}
		if (onlineGameInfo != null) {
			boolean hasNetworkMessage = false;
			for (ChatMessage message : messages) {
				if (! message.getUserName().equals(onlineGameInfo.getLocalPlayerName())) {
					abAppendChatMessage(message.getUserName(), message.getText());
					hasNetworkMessage = true;
				}
			}
			if (hasNetworkMessage) {
				abSignalNewNetworkChatMessage();
			}
		}
	}
	
	/**
	 * The text is HTML-escaped and its newlines become breaks. The sender's name is added in bold
	 * only when it changes; for example, two messages in a row from the same opponent show the
	 * name once, and the local player appears as chat_me.
	 */
	private void abAppendChatMessage(String userName, String message) {
		// user text is escaped before it is embedded into the HTML markup
		message = TextUtils.htmlEncode(message).replace("\n", "<br/>");
		boolean chatterLocal = userName.equals(onlineGameInfo.getLocalPlayerName());
		String chatterName = null;
		if (! userName.equals(lastChatterName)) {
			if (chatterLocal) {
				chatterName = getString(R.string.chat_me);
			} else {
				chatterName = userName;
			}
		}
		if (chatterName != null) {
			message = "<b>" + TextUtils.htmlEncode(chatterName) + ":</b> " + message;
		}
		// A break goes before the message only when the view already has text, so the first line
		// has no empty line above it.
		boolean newLine = chatTalkText.getText().toString().length() > 0;
		if (newLine) {
			message = "<br/>" + message;
		}
		chatTalkText.append(Html.fromHtml(message));
		abShowLastChatMessage(false);
		lastChatterName = userName;
	}
	
	/**
	 * The scroll is posted so that it runs after the appended text has been laid out; the delayed
	 * form waits SHOW_LAST_CHAT_MESSAGE_DELAY_MS, which gives a panel that has just appeared time
	 * to lay out.
	 */
	private void abShowLastChatMessage(boolean delayed) {
		Runnable scrollTask = new Runnable() {
			public void run() {
				chatTalkScroll.fullScroll(View.FOCUS_DOWN);
			}
		};
		if (delayed) {
			chatTalkScroll.postDelayed(scrollTask, SHOW_LAST_CHAT_MESSAGE_DELAY_MS);
		} else {
			chatTalkScroll.post(scrollTask);
		}
	}

	private void abSignalNewNetworkChatMessage() {
		abPlaySound("ChatSignal");
		// The switch blinks only when the chat panel is hidden; the sound always plays.
		if (chatGroup.getVisibility() == View.GONE) {
			abBlinkChatSwitchButton(true);
			showChatSignal = true;
		}
		newNetworkChatMessage = true;
	}

	private void abBlinkChatSwitchButton(boolean blinking) {
		if (blinking) {
		    chatSwitchButton.setBackgroundResource(R.drawable.blinking_text_frame);
			AnimationDrawable drawable =
			    (AnimationDrawable) chatSwitchButton.getBackground();
			// Stopping before starting restarts the blink animation from its first frame.
			drawable.stop();
			drawable.start();
		} else {
		    chatSwitchButton.setBackgroundResource(R.drawable.text_frame);
		}
	}
	
	private void abExitApp() {
		try {
			// Failures of the interstitial are ignored, so leaving the app does not depend on the
			// ad.
			AppBrain.getAds().maybeShowInterstitial(BowlingActivity.this);
		} catch (Throwable throwable) {
		}
		finish();
	}

	@Override
	public DialogFragment agShowInfoDialog(String message) {
		FragmentManager fm = getSupportFragmentManager();
	    InfoDialog infoDialog = new InfoDialog(message);
	    infoDialog.show(fm, "info");
	    return infoDialog;
	}

	@Override
	protected DialogFragment agShowProgressDialog(String message, 
			DialogInterface.OnCancelListener cancelListener) {
		FragmentManager fm = getSupportFragmentManager();
		// The search dialog is recognised by comparing its message with the search progress
		// string, and it is built in a special mode for that search.
		boolean searchingOpponentDialog = 
			message.equals(getString(R.string.progress_searching_opponent));
		ProgressDialog progressDialog =
			new ProgressDialog(message, cancelListener, searchingOpponentDialog);
	    progressDialog.show(fm, "progress");
	    return progressDialog;
	}
	
	private DialogFragment abShowGameOverDialog(String message) {
		FragmentManager fm = getSupportFragmentManager();
	    GameOverDialog gameOverDialog = new GameOverDialog(message);
	    gameOverDialog.show(fm, "game_over");
	    return gameOverDialog;
	}

	private DialogFragment abShowLocalGameDialog() {
		FragmentManager fm = getSupportFragmentManager();
	    LocalGameDialog localGameDialog = new LocalGameDialog();
	    localGameDialog.show(fm, "local_game");
	    return localGameDialog;
	}

	/**
	 * Each show method dismisses the previous dialog of its kind first; the dismiss methods act
	 * only when the fragment is added and clear the field only then.
	 */
	private void abShowVBOConfirmDialog() {
		abDismissVBOConfirmDialog();
		FragmentManager fm = getSupportFragmentManager();
	    vboConfirmDialog = new VBOConfirmDialog();
	    vboConfirmDialog.show(fm, "vbo_confirm");
	}
	
	private void abDismissVBOConfirmDialog() {
		if (vboConfirmDialog != null && vboConfirmDialog.isAdded()) {
			vboConfirmDialog.dismiss();
		    vboConfirmDialog = null;
		}
	}
	
	private void abShowSelectGroupDialog() {
		abDismissSelectGroupDialog();
		FragmentManager fm = getSupportFragmentManager();
        selectGroupDialog = new SelectGroupDialog();
	    selectGroupDialog.show(fm, "select_group");
	}

	private void abDismissSelectGroupDialog() {
		if (selectGroupDialog != null && selectGroupDialog.isAdded()) {
			selectGroupDialog.dismiss();
		    selectGroupDialog = null;
		}
	}

	public void abShowCustomGroupDialog() {
		abDismissCustomGroupDialog();
		String defaultGroupName = agGetDefaultPreferences().getString("defaultGroupName", "");
		FragmentManager fm = getSupportFragmentManager();
        customGroupDialog = new CustomGroupDialog(defaultGroupName);
	    customGroupDialog.show(fm, "custom_group");
	}

	private void abDismissCustomGroupDialog() {
		if (customGroupDialog != null && customGroupDialog.isAdded()) {
			customGroupDialog.dismiss();
		    customGroupDialog = null;
		}
	}
	
	private void abShowRestartGameDialog() {
		abDismissRestartGameDialog();
		FragmentManager fm = getSupportFragmentManager();
        restartGameDialog = new RestartGameDialog();
	    restartGameDialog.show(fm, "restart_game");
	}

	private void abDismissRestartGameDialog() {
		if (restartGameDialog != null && restartGameDialog.isAdded()) {
			restartGameDialog.dismiss();
		    restartGameDialog = null;
		}
	}
	
	/**
	 * Counters live in default preferences. The track award fires only when the stored best is
	 * below 150 and this score reaches it. The balls award fires exactly on the 5th game of 100 or
	 * more, and the pins award on the 10th game. For example, a score of 150 after a best of 140
	 * shows the track award and stores 150. Everything is committed once at the end.
	 */
	private void abCheckPlayerAwards(int score) {
		SharedPreferences settings = agGetDefaultPreferences();
		int maxScore = settings.getInt("maxTrainingScore", 0);
		int num100PGames = settings.getInt("numTraining100PGames", 0);
		int numGames = settings.getInt("numTrainingGames", 0);
		SharedPreferences.Editor editor = settings.edit();
		
		if ((maxScore < UNLOCK_TRACK_MAX_SCORE) && (score >= UNLOCK_TRACK_MAX_SCORE)) {
			agShowInfoDialog(R.string.message_track_award);
		}
		if (score > maxScore) {
			editor.putInt("maxTrainingScore", score);
		}
		if (score >= 100) {
			num100PGames++;
			editor.putInt("numTraining100PGames", num100PGames);
			if (num100PGames == UNLOCK_BALLS_NUM_100PGAMES) {
				agShowInfoDialog(R.string.message_balls_award);
			}
		}
		numGames++;
		editor.putInt("numTrainingGames", numGames);
		if (numGames == UNLOCK_PINS_NUM_GAMES) {
			agShowInfoDialog(R.string.message_pins_award);
		}
		editor.commit();
	}
	
	/**
	 * Once the stored best score reaches the threshold, canSwitchTrack is saved, so the switch
	 * stays unlocked. Each press moves to the next theme, stores it, updates the preview and
	 * finishes the current game, which returns to the demo scene.
	 */
	private void abSwitchTrackTheme() {
		SharedPreferences settings = agGetDefaultPreferences(); 
		boolean canSwitchTrack = settings.getBoolean("canSwitchTrack", false);
		if (! canSwitchTrack) {
			int maxScore = settings.getInt("maxTrainingScore", 0);
			if (maxScore < UNLOCK_TRACK_MAX_SCORE) {
				agShowInfoDialog(
						getString(R.string.message_switch_track_condition, 
								UNLOCK_TRACK_MAX_SCORE));
				return;
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("canSwitchTrack", true);
			editor.commit();
		}
		theme.switchTrack();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("trackTheme2", theme.track);
		editor.commit();
		abUpdateTrackThemeView();
		abFinishGame();
	}
	
	/**
	 * Same unlock pattern as the track, using the count of games scoring 100 or more.
	 */
	private void abSwitchBallsTheme() {
		SharedPreferences settings = agGetDefaultPreferences(); 
		boolean canSwitchBalls = settings.getBoolean("canSwitchBalls", false);
		if (! canSwitchBalls) {
			int num100PGames = settings.getInt("numTraining100PGames", 0);
			if (num100PGames < UNLOCK_BALLS_NUM_100PGAMES) {
				agShowInfoDialog(
						getString(R.string.message_switch_balls_condition, 
								UNLOCK_BALLS_NUM_100PGAMES));
				return;
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("canSwitchBalls", true);
			editor.commit();
		}
		theme.switchBalls();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("ballsTheme", theme.balls);
		editor.commit();
		abUpdateBallsThemeView();
		abFinishGame();
	}
	
	/**
	 * Same unlock pattern, using the total count of games.
	 */
	private void abSwitchPinsTheme() {
		SharedPreferences settings = agGetDefaultPreferences(); 
		boolean canSwitchPins = settings.getBoolean("canSwitchPins", false);
		if (! canSwitchPins) {
			int numGames = settings.getInt("numTrainingGames", 0);
			if (numGames < UNLOCK_PINS_NUM_GAMES) {
				agShowInfoDialog(
						getString(R.string.message_switch_pins_condition, 
								UNLOCK_PINS_NUM_GAMES));
				return;
			}
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("canSwitchPins", true);
			editor.commit();
		}
		theme.switchPins();
		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("pinsTheme", theme.pins);
		editor.commit();
		abUpdatePinsThemeView();
		abFinishGame();
	}
	
	private void abShowBowlingOnline2() {
		agTrackPageView("/showBowlingOnline2");
		try {
	        // Tries the store app first; if no activity can handle a market URI, it opens the web
	        // page of the same package.
	        Uri uri = Uri.parse("market://details?id=" + BO2_PACKAGE);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			intent.addFlags(
				Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET | 
				Intent.FLAG_ACTIVITY_NO_HISTORY | 
				Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
			Log.i(TAG, "Market not found. Go to app page using http protocol...");
	        Uri uri = Uri.parse("http://play.google.com/store/apps/details?id=" + BO2_PACKAGE);
	        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
	        startActivity(intent);
	    }
	}
	
	private void abUpdateTrackThemeView() {
		int trackThemeResId;
		// Maps the theme number to its preview image: 1 shows track_theme_2, 2 shows
		// track_theme_3, and 3 or any other value shows track_theme_1.
		switch (theme.track) {
			case 1:
				trackThemeResId = R.drawable.track_theme_2;
				break;

			case 2:
				trackThemeResId = R.drawable.track_theme_3;
				break;

			case 3:
				trackThemeResId = R.drawable.track_theme_1;
				break;
				
			default:
				trackThemeResId = R.drawable.track_theme_1;
				break;
		}
		switchTrack.setBackgroundResource(trackThemeResId);
	}

	private void abUpdateBallsThemeView() {
		int ballsThemeResId;
		// 1 shows balls_theme_2; 2 or any other value shows balls_theme_1.
		switch (theme.balls) {
			case 1:
				ballsThemeResId = R.drawable.balls_theme_2;
				break;

			case 2:
				ballsThemeResId = R.drawable.balls_theme_1;
				break;
				
			default:
				ballsThemeResId = R.drawable.balls_theme_1;
				break;
		}
		switchBalls.setBackgroundResource(ballsThemeResId);
	}

	private void abUpdatePinsThemeView() {
		int pinsThemeResId;
		// 1 shows pins_theme_2; 2 or any other value shows pins_theme_1.
		switch (theme.pins) {
			case 1:
				pinsThemeResId = R.drawable.pins_theme_2;
				break;

			case 2:
				pinsThemeResId = R.drawable.pins_theme_1;
				break;
				
			default:
				pinsThemeResId = R.drawable.pins_theme_1;
				break;
		}
		switchPins.setBackgroundResource(pinsThemeResId);
	}

	private void abShareScore(int score) {
		agTrackPageView("/shareScore");
		// Sends plain text through the system chooser, with the score placed into the share_text
		// string.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT,
        		getString(R.string.share_subject));
        intent.putExtra(android.content.Intent.EXTRA_TEXT,
        		getString(R.string.share_text, score));
        startActivity(Intent.createChooser(intent, getString(R.string.share_title)));
	}

	private void abJoinTwitter() {
		agTrackPageView("/joinTwitter");
		Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(TWITTER_URL));
        startActivity(intent);
	}
	
	private void abRateGame() {
		agTrackPageView("/rateGame");
		Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens this app's own store page, found by its package name.
        intent.setData(Uri.parse("market://details?id=" + getPackageName()));
        startActivity(intent);
	}

	/**
	 * Both lists are fetched as foreground tasks, and each switches to the TOP_SCORES screen only
	 * after a successful reply.
	 */
	private void abShowDailyTopScores() {
		agExecuteForegroundTask(
				R.string.progress_receiving_data,
				new ReceiveDailyTopScoresTask());
	}
	
	private void abShowGlobalRating() {
		agExecuteForegroundTask(
				R.string.progress_receiving_data,
				new ReceiveGlobalRatingTask());
	}
	
	private void abShowHelp() {
		agShowInfoDialog(R.string.message_help);
	}
	
	/**
	 * Always returns the panel to scores, and the blink follows showChatSignal, so an unread
	 * message keeps the chat switch blinking.
	 */
	private void abShowGameScores() {
		gameScoresGroup.setVisibility(View.VISIBLE);
		chatGroup.setVisibility(View.GONE);
		chatSwitchButton.setText(R.string.game_chat);
		abBlinkChatSwitchButton(showChatSignal);
	}
	
	/**
	 * Opening the chat scrolls it to the end and clears the unread signal; returning to scores
	 * leaves the signal as it is.
	 */
	private void abSwitchGameScoresChat() {
		if (gameScoresGroup.getVisibility() == View.VISIBLE) {
			gameScoresGroup.setVisibility(View.GONE);
			chatGroup.setVisibility(View.VISIBLE);
			chatSwitchButton.setText(R.string.game_scores);
			abShowLastChatMessage(false);
			showChatSignal = false;
		} else {
			gameScoresGroup.setVisibility(View.VISIBLE);
			chatGroup.setVisibility(View.GONE);
			chatSwitchButton.setText(R.string.game_chat);
		}
		abBlinkChatSwitchButton(showChatSignal);
	}
	
	private void abShowGameOverDialog(GameSummary gameSummary) {
		String message;
		// Online play compares totals. When they differ, the opponent is found by name on side 1
		// or side 2, and the other side's result and win and fail counts belong to the local
		// player. For example, with the opponent as player 1 and totals 120 to 150, the local
		// player has won.
		if (networkPlayer != null) {
			if (gameSummary.getTotalScore1() == gameSummary.getTotalScore2()) {
				message = getString(R.string.drawn_game);
			} else {
				boolean youHaveWon;
				int winsCount, failsCount;
				if (gameSummary.getPlayerName1().equals(networkPlayer.getPlayerName())) {
					youHaveWon = gameSummary.getTotalScore2() > gameSummary.getTotalScore1();
					winsCount = gameSummary.getWinsCount2();
					failsCount = gameSummary.getFailsCount2();
				} else
				if (gameSummary.getPlayerName2().equals(networkPlayer.getPlayerName())) {
					youHaveWon = gameSummary.getTotalScore1() > gameSummary.getTotalScore2();
					winsCount = gameSummary.getWinsCount1();
					failsCount = gameSummary.getFailsCount1();
				} else {
					throw new RuntimeException("Network player '" + networkPlayer.getPlayerName() + "' " +
							"does not match player1 '" + gameSummary.getPlayerName1() + "' or player2 '" +
							gameSummary.getPlayerName2() + "'");
				}
				// An aborted game is reported only to the winner; a losing player here is only
				// logged, and no dialog is shown.
				if (gameSummary.isGameAborted()) {
					if (! youHaveWon) {
						Log.e(TAG, "Aborted player can not receive game over message");
						return;
					}
					message = getString(R.string.message_game_abort_victory);
				} else 
				if (gameSummary.isGameTimeout()) {
					message = getString(youHaveWon ?
							R.string.message_game_forced_victory :
							R.string.message_game_forced_defeat);
				} else {
					message = getString(youHaveWon ?
							R.string.message_game_victory :
							R.string.message_game_defeat);
				}
				message += "\n" + getString(R.string.game_over_wins_count) + ": " + winsCount;
				message += "\n" + getString(R.string.game_over_fails_count) + ": " + failsCount;
				if (youHaveWon) {
					abPlaySound("Applause");
				}
			}
		} else {
			// Offline, a null first name means a draw; otherwise the first name is the winner.
			if (gameSummary.getPlayerName1() == null) {
				message = getString(R.string.drawn_game);
			} else {
				message = gameSummary.getPlayerName1() + " " + getString(R.string.wins) + "!";
				abPlaySound("Applause");
			}
		}
		abShowGameOverDialog(message);
	}
	
	private void abShowFinishGameDialog(boolean online, boolean gameOver) {
		abDismissFinishGameDialog();
		FragmentManager fm = getSupportFragmentManager();
        finishGameDialog = new FinishGameDialog(online, gameOver);
        finishGameDialog.show(fm, "finish_game");
	}
	
	private void abDismissFinishGameDialog() {
		if (finishGameDialog != null && finishGameDialog.isAdded()) {
			finishGameDialog.dismiss();
		    finishGameDialog = null;
		}
	}
	
	private void abShowServiceUnavailableDialog() {
		agShowInfoDialog(R.string.message_service_unavailable);
	}
	
	/**
	 * Returns the first local player that is not rejected, or null when there is no scene, no game
	 * or no such player.
	 */
	private Player abGetFirstLocalPlayer() {
		if ((bowlingScene != null) && (bowlingScene.getGame() != null)) {
			Scores scores = bowlingScene.getGame().getScores();
			for (Player player : scores.getPlayers()) {
				if (player.isLocalPlayer() && ! player.isRejected()) {
					return player;
				}
			}
		}
		return null;
	}
	
	/**
	 * Returns the highest total among local players that are not rejected, and 0 when there are
	 * none.
	 */
	private int abGetBestLocalPlayerScore() {
		int bestScore = 0;
		if ((bowlingScene != null) && (bowlingScene.getGame() != null)) {
			Scores scores = bowlingScene.getGame().getScores();
			for (Player player : scores.getPlayers()) {
				if (player.isLocalPlayer() && ! player.isRejected()) {
					int score = scores.getTotalScore(player);
					if (score > bestScore) {
						bestScore = score;
					}
				}
			}
		}
		return bestScore;
	}

	private boolean abIsVBOConfirmed() {
		return agGetDefaultPreferences().getBoolean("vboConfirmed", false);
	}
	
	private void abSetVBOConfirmed() {
		SharedPreferences settings = agGetDefaultPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("vboConfirmed", true);
		editor.commit();
	}

	private void abCheckVBOConfirmation() {
		if (! abIsVBOConfirmed()) {
    		abShowVBOConfirmDialog();
    	}
	}
	
	/**
	 * Either answer saves vboConfirmed, so abCheckVBOConfirmation asks only once.
	 */
	public void abVBOConfirmYes() {
		abSetVBOConfirmed();
		vboConfirmDialog = null;
		agTrackPageView("/vboConfirmYes");
	}

	public void abVBOConfirmNo() {
		abSetVBOConfirmed();
		vboConfirmDialog = null;
		agTrackPageView("/vboConfirmNo");
		// The settings are read and written back unchanged before the activity restarts.
		Settings settings = SettingsActivity.getSettings(this);
		SettingsActivity.setSettings(this, settings);
		abRestartActivity();
	}
	
	private void abRestartActivity() {
		// The restart is posted to a Handler so it runs after the current callback returns.
		// Zeroing the transitions on both sides of finish keeps the relaunch from animating.
		new Handler().post(new Runnable() {
			public void run() {
				Intent intent = getIntent();
				intent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | 
					Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					Intent.FLAG_ACTIVITY_NO_ANIMATION);
				overridePendingTransition(0, 0);
				finish();
				overridePendingTransition(0, 0);
				startActivity(intent);
			}
		});
	}

	/**
	 * Saves the group as the default and opens a mail chooser. The link is the prefix plus the
	 * encoded name; for example, "my group" is appended as my%20group, and abGetLaunchParams
	 * decodes it back.
	 */
	public void abCustomGroupInform(String groupName) {
		abSaveDefaultGroupName(groupName);
		Intent intent = new Intent(
				Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		intent.putExtra(Intent.EXTRA_SUBJECT,
				getString(R.string.custom_group_inform_friends_subject, groupName));
		String groupUri = LAUNCH_PARAM_GROUP_URI + Uri.encode(groupName);
		String text = getString(R.string.custom_group_inform_friends_text, groupUri, groupName);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(
				intent, getString(R.string.custom_group_inform_friends_title)));
	}
	
	/**
	 * Saves the name as the default for the custom group dialog, then searches in that group.
	 */
	public void abCustomGroupSearch(String groupName) {
		abSaveDefaultGroupName(groupName);
		abSearchOpponent(groupName);
	}
	
	private void abSaveDefaultGroupName(String groupName) {
		SharedPreferences settings = agGetDefaultPreferences();
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("defaultGroupName", groupName);
		editor.commit();
	}
	
	/**
	 * Asks the server for an opponent. The encrypted request carries the client version and the
	 * group, and the reply is a SearchOpponentResult, followed by the GameInfo when an opponent
	 * was found.
	 */
	public class SearchOpponentTask extends ServerTask<Void, Void> {

		private String loginCookie;
		private String group;
		private SearchOpponentResult searchOpponentResult;
		private GameInfo gameInfo;
		/**
		 * Set only on an HTTP 503 reply, so onPostServerError can show the service unavailable
		 * message instead of the general error.
		 */
		private boolean serviceUnavailable;

		public SearchOpponentTask(String loginCookie, String group) {
			this.loginCookie = loginCookie;
			this.group = group;
			userAgent = USER_AGENT;
			connectTimeout = SEARCH_CONNECT_TIMEOUT_MS;
			readTimeout = SEARCH_READ_TIMEOUT_MS;
			repeatInterval = SEARCH_REQUEST_REPEAT_INTERVAL_MS;
		}

		protected URL getUrl()
				throws MalformedURLException {
			return new URL(
					SERVER_URI + "/searchOpponent3?room=" + ONLINE_GAME_ROOM);
		}

		@SuppressWarnings("resource")
		protected ServerTaskResult processServerResponse(
				HttpURLConnection connection, Void... parameters)
				throws IOException {
			connection.setRequestProperty("Cookie", loginCookie);
			connection.setDoOutput(true);
			ObjectOutputStream oos = new ObjectOutputStream(
					CipherUtils.getEncryptStreamInstance(
							connection.getOutputStream()));
			oos.writeObject(CLIENT_VERSION);
			oos.writeObject(group);
			oos.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
					serviceUnavailable = true;
				}
				return ServerTaskResult.SERVER_ERROR;				
			}
			ObjectInputStream ois = new ServerObjectInputStream(
					connection.getInputStream());
			try {
				SearchOpponentResult searchOpponentResult =
						(SearchOpponentResult) ois.readObject();
				// No opponent yet is not an error: REPEAT is returned and the result is not
				// stored.
				if (searchOpponentResult == SearchOpponentResult.OPPONENT_NOT_FOUND) {
					return ServerTaskResult.REPEAT;
				}
				if (searchOpponentResult == SearchOpponentResult.OPPONENT_FOUND) {
					gameInfo = (GameInfo) ois.readObject();
				}
				this.searchOpponentResult = searchOpponentResult;
				return ServerTaskResult.SUCCESS;
			} catch (ClassNotFoundException exception) {
				Log.e(TAG, "SearchOpponentTask.processServerResponse", exception);
				return ServerTaskResult.SERVER_ERROR;
			} finally {
				ois.close();
			}
		}

		/**
		 * The foreground task ends and the phone vibrates briefly in every outcome, to draw the
		 * user back after a wait that may have been long.
		 */
		protected void onPostDone() {
			agEndForegroundTask(this);
			abVibrate(ATTRACT_USER_VIBRATE_MS);
		}
		
		protected void onPostSuccess() {
			switch (searchOpponentResult) {
				case OPPONENT_FOUND:
					// Returns directly, since the new game replaces the progress UI; the other
					// results only show a message.
					abStartOnlineGame(gameInfo);
					return;
	
				case OBSOLETE_CLIENT:
					agShowInfoDialog(R.string.message_obsolete_client);
					break;
					
				case NO_TICKET:
					agShowInfoDialog(R.string.message_no_ticket);
					break;
					
				case CHEATER:
					agShowInfoDialog(R.string.message_cheater);
					break;
					
				case SERVER_QUOTAS_EXCEEDED:
					agShowInfoDialog(R.string.message_server_quotas_exceeded);
					break;
	
				// Never reached, because processServerResponse returns REPEAT for this result and
				// does not store it.
				case OPPONENT_NOT_FOUND:
					assert false : "Impossible!";						
			}
		}
		
		protected void onPostConnectionError() {
			agShowConnectionErrorDialog();
		}

		protected void onPostServerError() {
			if (serviceUnavailable) {
				abShowServiceUnavailableDialog();
			} else {
				agShowServerErrorDialog();
			}
		}
	}

	/**
	 * Sends the local frame result of an online game and gets back the opponent's frame, the
	 * end-of-game summary, or word that the game is lost. WAITING_OPPONENT makes the scene show
	 * the waiting message and returns REPEAT.
	 */
	private class CloseFrameTask extends ServerTask<Void, Void> {

		private String loginCookie;
		private long gameId;
		private FrameResult localFrameResult;
		private FrameResult opponentFrameResult;
		private GameSummary gameSummary;
		/**
		 * Set by a GAME_LOST reply; onPostSuccess then ends the game on this device instead of
		 * closing the frame.
		 */
		private boolean gameLost;
		private boolean serviceUnavailable;

		public CloseFrameTask(String loginCookie, long gameId,  
				FrameResult localFrameResult) {
			this.loginCookie = loginCookie;
			this.gameId = gameId;
			this.localFrameResult = localFrameResult;
			userAgent = USER_AGENT;
			connectTimeout = FRAME_CONNECT_TIMEOUT_MS;
			readTimeout = FRAME_READ_TIMEOUT_MS;
			repeatInterval = FRAME_REQUEST_REPEAT_INTERVAL_MS;
		}

		protected URL getUrl()
				throws MalformedURLException {
			return new URL(SERVER_URI + "/closeFrame4");
		}

		@SuppressWarnings("resource")
		protected ServerTaskResult processServerResponse(
				HttpURLConnection connection, Void... parameters)
				throws IOException {
			connection.setRequestProperty("Cookie", loginCookie);
			connection.setDoOutput(true);
			ObjectOutputStream oos = new ObjectOutputStream(
					CipherUtils.getEncryptStreamInstance(
							connection.getOutputStream()));
			oos.writeObject(gameId);
			oos.writeObject(localFrameResult);
			oos.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
					serviceUnavailable = true;
				}
				return ServerTaskResult.SERVER_ERROR;				
			}
			ObjectInputStream ois = new ServerObjectInputStream(
					connection.getInputStream());
			try {
				CloseFrameResult closeFrameResult = 
						(CloseFrameResult) ois.readObject();
				// Only a FRAME_CLOSED or GAME_OVER reply carries the opponent frame, and only
				// GAME_OVER adds the summary; any other value is a server error.
				switch (closeFrameResult) {
					case WAITING_OPPONENT: {
						bowlingScene.waitOpponent();
						return ServerTaskResult.REPEAT;
					}

					case FRAME_CLOSED: {
						opponentFrameResult = (FrameResult) ois.readObject();
						return ServerTaskResult.SUCCESS;
					}

					case GAME_OVER: {
						opponentFrameResult = (FrameResult) ois.readObject();
						gameSummary = (GameSummary) ois.readObject();
						return ServerTaskResult.SUCCESS;
					}

					case GAME_LOST: {
						gameLost = true;
						return ServerTaskResult.SUCCESS;
					}

					default:
						return ServerTaskResult.SERVER_ERROR;				
				}
			} catch (ClassNotFoundException exception) {
				Log.e(TAG, "CloseFrameTask.processServerResponse", exception);
				return ServerTaskResult.SERVER_ERROR;
			} finally {
				ois.close();
			}
		}

		protected void onPostDone() {
			// Clears the field only when it still points here, because abCloseFrame may already
			// have started a newer task.
			if (closeFrameTask == this) {
				closeFrameTask = null;
			}
			abVibrate(ATTRACT_USER_VIBRATE_MS);
		}
		
		protected void onPostSuccess() {
			if (! gameLost) {
				// The opponent throw is stored before the frame closes, so waitThrowBall can
				// replay it on the opponent's turn.
				if (opponentFrameResult != null) {
					networkPlayerMovement = new PlayerMovement(
							networkPlayer, opponentFrameResult.getThrowParams());
				}
				if (gameSummary != null) {
					bowlingScene.setGameSummary(gameSummary);
				}
				bowlingScene.closeFrame();
			} else {
				bowlingScene.terminateGame();
				agShowInfoDialog(R.string.message_game_lost);
			}
		}

		/**
		 * Both failure paths put the scene into retry mode, which leads to the restore connection
		 * button.
		 */
		protected void onPostConnectionError() {
			bowlingScene.allowRetryCloseFrame();
			agShowConnectionErrorDialog();
		}

		protected void onPostServerError() {
			bowlingScene.allowRetryCloseFrame();
			if (serviceUnavailable) {
				abShowServiceUnavailableDialog();
			} else {
				agShowServerErrorDialog();
			}
		}
	}
	
	/**
	 * Sends only the score. The game is kept so a success can mark it as submitted and hide the
	 * submit button.
	 */
	private class SubmitScoreTask extends ServerTask<Void, Void> {

		private String loginCookie;
		private Game game;
		private int score;
		private boolean serviceUnavailable;

		public SubmitScoreTask(String loginCookie, Game game, int score) {
			this.loginCookie = loginCookie;
			this.game = game;
			this.score = score;
			userAgent = USER_AGENT;
			connectTimeout = LONG_CONNECT_TIMEOUT_MS;
			readTimeout = LONG_READ_TIMEOUT_MS;
		}

		protected URL getUrl()
				throws MalformedURLException {
			return new URL(SERVER_URI + "/submitScore3");
		}

		@SuppressWarnings("resource")
		protected ServerTaskResult processServerResponse(
				HttpURLConnection connection, Void... parameters)
				throws IOException {
			connection.setRequestProperty("Cookie", loginCookie);
			connection.setDoOutput(true);
			ObjectOutputStream oos = new ObjectOutputStream(
					CipherUtils.getEncryptStreamInstance(
							connection.getOutputStream()));
			oos.writeObject(score);
			oos.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
					serviceUnavailable = true;
				}
				return ServerTaskResult.SERVER_ERROR;				
			}
			return ServerTaskResult.SUCCESS;
		}

		protected void onPostDone() {
			agEndForegroundTask(this);
		}
		
		protected void onPostSuccess() {
			game.setSubmitted(true);
			submitButton.setVisibility(View.GONE);
			agShowInfoDialog(R.string.message_submitting_success);
		}

		protected void onPostConnectionError() {
			agShowConnectionErrorDialog();
		}

		protected void onPostServerError() {
			if (serviceUnavailable) {
				abShowServiceUnavailableDialog();
			} else {
				agShowServerErrorDialog();
			}
		}
	}

	/**
	 * One chat poll. It sends the index of the last received message (0 when none) and a snapshot
	 * of the unsent local messages, and gets back the newer messages.
	 */
	private class ChatTask extends ServerTask<Void, Void> {

		private String loginCookie;
		private long gameId;
		private List<ChatMessage> networkMessages;
		/**
		 * How many local messages the snapshot held, so that on success exactly those are removed
		 * even if more were typed while the request was running.
		 */
		private int sentMessageCount;

		public ChatTask(String loginCookie, long gameId) {
			this.loginCookie = loginCookie;
			this.gameId = gameId;
			userAgent = USER_AGENT;
			connectTimeout = CHAT_CONNECT_TIMEOUT_MS;
			readTimeout = CHAT_READ_TIMEOUT_MS;
		}

		protected URL getUrl()
				throws MalformedURLException {
			return new URL(SERVER_URI + "/chat");
		}

		@SuppressWarnings({ "resource", "unchecked" })
		protected ServerTaskResult processServerResponse(
				HttpURLConnection connection, Void... parameters)
				throws IOException {
			connection.setRequestProperty("Cookie", loginCookie);
			long index = 0;
			List<String> localMessages = null;
			// The index and the snapshot are taken together under the lock, so they describe one
			// moment of the chat state.
			synchronized (chatLock) {
				if ((chatMessages != null) && (chatMessages.size() > 0)) {
					index = chatMessages.get(chatMessages.size() - 1).getIndex();
				}
				if ((localChatMessages != null) && ! localChatMessages.isEmpty()) {
					localMessages = new ArrayList<String>(localChatMessages);
					sentMessageCount = localChatMessages.size();
				}
			}
			connection.setDoOutput(true);
			ObjectOutputStream oos = new ObjectOutputStream(
					CipherUtils.getEncryptStreamInstance(
							connection.getOutputStream()));
			oos.writeObject(gameId);
			oos.writeObject(index);
			oos.writeObject(localMessages);
			oos.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return ServerTaskResult.SERVER_ERROR;				
			}
			ObjectInputStream ois = new ServerObjectInputStream(
					connection.getInputStream());
			try {
				networkMessages = (List<ChatMessage>) ois.readObject();
				return ServerTaskResult.SUCCESS;
			} catch (ClassNotFoundException exception) {
				Log.e(TAG, "ChatTask.processServerResponse", exception);
				return ServerTaskResult.SERVER_ERROR;
			} finally {
				ois.close();
			}
		}

		/**
		 * Schedules the next poll after every outcome, including errors, so polling goes on until
		 * it is cancelled.
		 */
		protected void onPostDone() {
			if (chatTask == this) {
				chatTask = null;
			}
			abScheduleChatTask();
		}
		
		protected void onPostSuccess() {
			if (sentMessageCount > 0) {
				synchronized (chatLock) {
					if (localChatMessages != null) {
						// For example, 3 messages were sent and 1 more was typed meanwhile: the
						// first 3 are dropped and 1 remains for the next poll.
						if (localChatMessages.size() > sentMessageCount) {
							localChatMessages =
								new ArrayList<String>(localChatMessages.subList(
										sentMessageCount, localChatMessages.size()));
						} else {
							localChatMessages.clear();
						}
					}
				}
			}
			if ((networkMessages != null) && ! networkMessages.isEmpty()) {
				abAppendNetworkChatMessages(networkMessages);
			}
		}

		protected void onPostConnectionError() {
			Log.e(TAG, "Chat request failed: connection error");
		}

		protected void onPostServerError() {
			Log.e(TAG, "Chat request failed: server error");
		}
	}

	/**
	 * Tells the server that this player left an unfinished game; every outcome is only logged.
	 */
	private class AbortGameTask extends ServerTask<Void, Void> {

		private String loginCookie;
		private long gameId;

		public AbortGameTask(String loginCookie, long gameId) {
			this.loginCookie = loginCookie;
			this.gameId = gameId;
			userAgent = USER_AGENT;
			connectTimeout = LONG_CONNECT_TIMEOUT_MS;
			readTimeout = LONG_READ_TIMEOUT_MS;
		}

		protected URL getUrl()
				throws MalformedURLException {
			return new URL(SERVER_URI + "/abortGame3");
		}

		@SuppressWarnings("resource")
		protected ServerTaskResult processServerResponse(
				HttpURLConnection connection, Void... parameters)
				throws IOException {
			connection.setRequestProperty("Cookie", loginCookie);
			connection.setDoOutput(true);
			ObjectOutputStream oos = new ObjectOutputStream(
					CipherUtils.getEncryptStreamInstance(
							connection.getOutputStream()));
			oos.writeObject(gameId);
			oos.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return ServerTaskResult.SERVER_ERROR;				
			}
			return ServerTaskResult.SUCCESS;
		}

		protected void onPostDone() {
		}
		
		protected void onPostSuccess() {
			Log.i(TAG, "Game aborted");
		}

		protected void onPostConnectionError() {
			Log.e(TAG, "Game not aborted: connection error");
		}

		protected void onPostServerError() {
			Log.e(TAG, "Game not aborted: server error");
		}
	}

	/**
	 * Fetches the daily top scores with a plain request that needs no cookie, and fills the shared
	 * table with them.
	 */
	private class ReceiveDailyTopScoresTask extends ServerTask<Void, Void> {

		private List<TopScore> topScores;
		private boolean serviceUnavailable;

		public ReceiveDailyTopScoresTask() {
			userAgent = USER_AGENT;
			connectTimeout = LONG_CONNECT_TIMEOUT_MS;
			readTimeout = LONG_READ_TIMEOUT_MS;
		}

		protected URL getUrl()
				throws MalformedURLException {
			return new URL(SERVER_URI + "/dailyTopScores");
		}

		@SuppressWarnings({ "resource", "unchecked" })
		protected ServerTaskResult processServerResponse(
				HttpURLConnection connection, Void... parameters)
				throws IOException {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
					serviceUnavailable = true;
				}
				return ServerTaskResult.SERVER_ERROR;				
			}
			ObjectInputStream ois = new ServerObjectInputStream(
					connection.getInputStream());
			try {
				topScores = (List<TopScore>) ois.readObject();
			} catch (ClassNotFoundException exception) {
				Log.e(TAG, "ReceiveDailyTopScoresTask.processServerResponse", exception);
				return ServerTaskResult.SERVER_ERROR;
			} finally {
				ois.close();
			}
			return ServerTaskResult.SUCCESS;
		}

		protected void onPostDone() {
			agEndForegroundTask(this);
		}
		
		protected void onPostSuccess() {
			// A null list is reported as the quotas-exceeded message, not as an empty table.
			if (topScores == null) {
				agShowInfoDialog(R.string.message_server_quotas_exceeded);
			} else {
				LayoutInflater inflater = getLayoutInflater();
				topScoresTable.removeAllViews();
				int rowCount = topScores.size();
				// Rows alternate two layouts by index parity and go up to at least
				// MIN_SCORES_ROWS_COUNT; for example, 12 scores give 12 filled rows and 28 blank
				// ones. An empty list shows the placeholder in row 0.
				int rowLimit = Math.max(MIN_SCORES_ROWS_COUNT, rowCount);
				for (int i = 0; i < rowLimit; i++) {
					int resource;
					if ((i & 0x1) == 0) {
						resource = R.layout.daily_scores_row0;
					} else {
						resource = R.layout.daily_scores_row1;
					}
					ViewGroup row = (ViewGroup) inflater.inflate(resource, null);
					TextView name = (TextView) row.findViewById(R.id.scoresRowName);
					TextView score = (TextView) row.findViewById(R.id.scoresRowScore);
					if ((i == 0) && (rowCount == 0)) {
						name.setGravity(Gravity.CENTER_HORIZONTAL);
						name.setText("<" + getString(R.string.empty_list) + ">");
					} else if (i < rowCount) {
						TopScore topScore = topScores.get(i);
						name.setText(
								(i + 1) + ". " + topScore.getPlayerName());
						score.setText(
								String.valueOf(topScore.getScore()));
					}
					topScoresTable.addView(row);
				}
				// The button of the list on screen is disabled and bold, and the other one is
				// enabled, so the buttons act as tabs.
				dailyTopScoresButton.setEnabled(false);
				dailyTopScoresButton.setTypeface(Typeface.DEFAULT_BOLD);
				globalRatingButton.setEnabled(true);
				globalRatingButton.setTypeface(Typeface.DEFAULT);
				topScoresScrollView.scrollTo(0, 0);
				abChangeState(ActivityState.TOP_SCORES);
			}
		}

		protected void onPostConnectionError() {
			agShowConnectionErrorDialog();
		}

		protected void onPostServerError() {
			if (serviceUnavailable) {
				abShowServiceUnavailableDialog();
			} else {
				agShowServerErrorDialog();
			}
		}
	}

	/**
	 * Fetches the global win and fail rating into the same table as the daily scores.
	 */
	private class ReceiveGlobalRatingTask extends ServerTask<Void, Void> {

		private List<Rating> ratings;
		private boolean serviceUnavailable;

		public ReceiveGlobalRatingTask() {
			userAgent = USER_AGENT;
			connectTimeout = LONG_CONNECT_TIMEOUT_MS;
			readTimeout = LONG_READ_TIMEOUT_MS;
		}

		protected URL getUrl()
				throws MalformedURLException {
			return new URL(SERVER_URI + "/globalRating");
		}

		@SuppressWarnings({ "resource", "unchecked" })
		protected ServerTaskResult processServerResponse(
				HttpURLConnection connection, Void... parameters)
				throws IOException {
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				if (connection.getResponseCode() == HttpURLConnection.HTTP_UNAVAILABLE) {
					serviceUnavailable = true;
				}
				return ServerTaskResult.SERVER_ERROR;				
			}
			ObjectInputStream ois = new ServerObjectInputStream(
					connection.getInputStream());
			try {
				ratings = (List<Rating>) ois.readObject();
			} catch (ClassNotFoundException exception) {
				Log.e(TAG, "ReceiveGlobalRatingTask.processServerResponse", exception);
				return ServerTaskResult.SERVER_ERROR;
			} finally {
				ois.close();
			}
			return ServerTaskResult.SUCCESS;
		}

		protected void onPostDone() {
			agEndForegroundTask(this);
		}
		
		protected void onPostSuccess() {
			if (ratings == null) {
				agShowInfoDialog(R.string.message_server_quotas_exceeded);
			} else {
				LayoutInflater inflater = getLayoutInflater();
				topScoresTable.removeAllViews();
				int rowCount = ratings.size();
				int rowLimit = Math.max(MIN_SCORES_ROWS_COUNT, rowCount);
				// The loop starts at -1 only when there are ratings, and that pass inflates the
				// header row; an empty list gets no header, only the placeholder row.
				int firstIndex = rowCount > 0 ? -1 : 0;
				for (int i = firstIndex; i < rowLimit; i++) {
					int resource;
					if (i == -1) {
						resource = R.layout.rating_scores_header;
					} else if ((i & 0x1) == 0) {
						resource = R.layout.rating_scores_row0;
					} else {
						resource = R.layout.rating_scores_row1;
					}
					ViewGroup row =
							(ViewGroup) inflater.inflate(resource, null);
					if (i > -1) {
						TextView name = (TextView) row.findViewById(R.id.scoresRowName);
						TextView winsCount = (TextView) row.findViewById(R.id.scoresRowWinsCount);
						TextView failsCount = (TextView) row.findViewById(R.id.scoresRowFailsCount);
						if ((i == 0) && (rowCount == 0)) {
							name.setGravity(Gravity.CENTER_HORIZONTAL);
							name.setText("<" + getString(R.string.empty_list) + ">");
						} else if (i < rowCount) {
							Rating rating = ratings.get(i);
							name.setText(
									(i + 1) + ". " + rating.getPlayerName());
							winsCount.setText(
									String.valueOf(rating.getWinsCount()));
							failsCount.setText(
									String.valueOf(rating.getFailsCount()));
						}
					}
					topScoresTable.addView(row);
				}
				dailyTopScoresButton.setEnabled(true);
				dailyTopScoresButton.setTypeface(Typeface.DEFAULT);
				globalRatingButton.setEnabled(false);
				globalRatingButton.setTypeface(Typeface.DEFAULT_BOLD);
				topScoresScrollView.scrollTo(0, 0);
				abChangeState(ActivityState.TOP_SCORES);
			}
		}

		protected void onPostConnectionError() {
			agShowConnectionErrorDialog();
		}

		protected void onPostServerError() {
			if (serviceUnavailable) {
				abShowServiceUnavailableDialog();
			} else {
				agShowServerErrorDialog();
			}
		}
	}

	/**
	 * Reads a server reply, resolving only the classes that the replies are made of.
	 */
	private static class ServerObjectInputStream extends ObjectInputStream {
		/**
		 * Fully qualified names of the JDK classes, besides the shared common package, that a
		 * server reply may contain.
		 */
		private static final List<String> REPLY_CLASSES = Arrays.asList("java.util.ArrayList",
				"java.util.HashSet", "java.lang.Integer", "java.lang.Number", "java.lang.Enum");

		ServerObjectInputStream(InputStream in) throws IOException {
			super(in);
		}

		@Override
		protected Class<?> resolveClass(ObjectStreamClass desc)
				throws IOException, ClassNotFoundException {
			String name = desc.getName();
			// Names in the common package pass by prefix and the listed JDK classes by exact
			// match. Any other class fails with InvalidClassException, an IOException, which
			// leaves processServerResponse through its throws clause because only
			// ClassNotFoundException is caught there.
			if (!name.startsWith("ru.raltavel.bowling.common.") && !REPLY_CLASSES.contains(name)) {
				throw new InvalidClassException(name, "not in a server reply");
			}
			return super.resolveClass(desc);
		}
	}
}
