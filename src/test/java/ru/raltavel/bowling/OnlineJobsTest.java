/*
 * Drives BowlingActivity through its networked paths under Robolectric: login and account choice,
 * opponent search, a full online game with chat, custom groups, aborted and lost games, top scores
 * and rating, and server failures. Before each test a new GameServer is put behind a JDK
 * HttpServer on the loopback address at BowlingHost.SERVER_PORT. Every request path is logged in
 * requests, and setting answer replaces the game server's handling with a canned reply. The nested
 * Client plays the opponent over the same encrypted object-stream protocol as the app. Tests
 * interleave app steps, made through BowlingHost, with opponent posts, then wait on the request
 * log or on text shown on screen.
 */
package ru.raltavel.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.raltavel.bowling.common.ChatMessage;
import ru.raltavel.bowling.common.CloseFrameResult;
import ru.raltavel.bowling.common.FrameResult;
import ru.raltavel.bowling.common.GameInfo;
import ru.raltavel.bowling.common.SearchOpponentResult;
import ru.raltavel.bowling.common.ThrowParams;
import ru.raltavel.bowling.server.GameServer;
import ru.raltavel.bowling.utils.CipherUtils;
import ru.raltavel.bowlingonline3d.R;

/**
 * The online jobs of BowlingActivity against the game server stand-in; the opponent is a second
 * client that speaks the app's protocol.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineJobsTest {

	/**
	 * Created again by startServer before each test and whenever a test brings the connection
	 * back; while it is stopped, the app's requests cannot connect.
	 */
	private static HttpServer server;
	/**
	 * Replaced with a new instance in start() before each test; a restart inside a test keeps the
	 * same instance, so games survive the outage.
	 */
	private static GameServer gameServer;
	/** Answers instead of the stand-in while set. */
	private static volatile HttpHandler answer;
	/**
	 * Paths, without query, of every request in arrival order, canned answers included. It is
	 * filled on the server's thread and read by waitUntil lambdas on the test thread. Tests count
	 * repeats: more than one /searchOpponent3 means the app has searched again after its first
	 * request was answered.
	 */
	private static final List<String> requests = Collections.synchronizedList(new ArrayList<>());

	private BowlingHost host;

	@Before
	public void start() throws IOException {
		gameServer = new GameServer();
		startServer();
		host = new BowlingHost();
		host.frames(1);
	}

	@After
	public void stop() throws InterruptedException {
		// The activity is torn down before the latch task is queued, so any request the app queues
		// while pausing, stopping or being destroyed sits ahead of the latch.
		host.controller.pause().stop().destroy();
		// the server goes once the app's last request (AsyncTasks run one after another) is served
		CountDownLatch served = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(served::countDown);
		// The wait is bounded; if it times out, the result is ignored and the server is stopped
		// anyway.
		served.await(30, TimeUnit.SECONDS);
		server.stop(0);
		// answer and requests are static and outlive the test instance, so they are reset here;
		// otherwise the next test would see this one's canned handler and logged paths.
		answer = null;
		requests.clear();
	}

	@Test
	public void loginAsksForAccountOnceThenExchangesToken() {
		searchDefaultGroup();
		// With no account the app reports that none was found; the two accounts added next must
		// appear in the chooser in the order they were added.
		waitShown(R.string.message_account_not_found);
		host.addAccount("ann@example.com", "ann");
		Account carl = host.addAccount("carl@example.com", null);
		searchDefaultGroup();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("ann@example.com", "carl@example.com"),
				Arrays.asList(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(1);
		// The second account is added with null and leads to the authentication error once chosen.
		waitShown(R.string.message_authentication_error);
		host.dialog("info").findViewById(R.id.infoDialogOk).performClick();
		// remembered, no chooser: the server refuses the login, the retry with a fresh token too
		AccountManager.get(host.activity).setAuthToken(carl, "ah", "stale");
		List<String> tokens = new ArrayList<>();
		answer = exchange -> {
			tokens.add(exchange.getRequestURI().getQuery().replaceAll(".*auth=", ""));
			AccountManager.get(host.activity).setAuthToken(carl, "ah", "fresh");
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		};
		searchDefaultGroup();
		waitShown(R.string.message_server_error);
		// The chooser is still the latest dialog, so the remembered account was used without
		// asking again.
		assertEquals(chooser, ShadowAlertDialog.getLatestAlertDialog());
		// Exactly two logins, the stale token then the fresh one, show the app retried once before
		// giving up with the server error.
		assertEquals(Arrays.asList("stale", "fresh"), tokens);
		answer = null;
		// With the canned handler gone, the login succeeds and the app goes on to the opponent
		// search.
		searchDefaultGroup();
		host.waitUntil(() -> requests.contains("/searchOpponent3"));
		waitShown(R.string.progress_searching_opponent);
	}

	@Test
	public void approvedAccountAccessGoesOnWithTheLogin() {
		shadowOf(AccountManager.get(host.activity)).addAuthenticator("com.google");
		Account ann = host.addAccount("ann@example.com", null);
		host.activity.getSharedPreferences("DefPref", 0).edit()
				.putString("accountName", "ann@example.com").commit();
		searchDefaultGroup();
		// The account has no token yet, so the app is expected to start an approval activity for
		// result.
		host.waitUntil(() -> shadowOf(host.activity).peekNextStartedActivityForResult() != null);
		Intent approval = shadowOf(host.activity).getNextStartedActivityForResult().intent;
		AccountManager.get(host.activity).setAuthToken(ann, "ah", "ann");
		// The result is delivered while paused and followed by a resume, the order an activity
		// sees when another activity returns to it.
		host.controller.pause();
		shadowOf(host.activity).receiveResult(approval, Activity.RESULT_OK, null);
		host.resume();
		host.waitUntil(() -> requests.contains("/searchOpponent3"));
	}

	@Test
	public void onlineGameWithChatToDefeat() throws Exception {
		signIn();
		searchDefaultGroup();
		// A second search request means the first one was answered, so the app's search is known
		// to the server before the opponent searches and pairs with it.
		host.waitUntil(() -> Collections.frequency(requests, "/searchOpponent3") > 1);
		Client bob = new Client("bob");
		GameInfo game = bob.search(null);
		assertEquals("ann", game.getNetworkPlayerName());
		paired();
		Vibrator vibrator = (Vibrator) host.activity.getSystemService(Context.VIBRATOR_SERVICE);
		host.waitUntil(() -> shadowOf(vibrator).getMilliseconds() == 20);
		// Row 1 of the scores table is the opponent. The regex accepts a clock of 01:xx or 02:xx,
		// e.g. 01:58.
		assertEquals("bob", text(scoresRow(1).findViewById(R.id.playerName)));
		assertTrue(host.text(R.id.timer).matches("0[12]:\\d\\d"));
		host.click(R.id.chatSwitch);
		((TextView) host.activity.findViewById(R.id.chatTypeText)).setText("Hello bob");
		host.click(R.id.chatSendButton);
		// The app shows its own line prefixed with the chat_me string, not with the player's name.
		assertEquals(string(R.string.chat_me) + ": Hello bob", host.text(R.id.chatTalkText));
		host.click(R.id.chatSwitch);
		// Index 0 asks for every message after index 0; the opponent's line reaches the app only
		// on the app's next chat request.
		bob.post("/chat", game.getGameId(), 0L, Arrays.asList("Hi ann"));
		// the ball taken, the frame's clock shows on after a pause
		host.click(R.id.playFrame);
		host.waitFor(R.id.takeBall);
		host.click(R.id.takeBall);
		host.frames(2);
		host.controller.pause();
		host.resume();
		host.frames(2);
		assertTrue(host.screen(), host.shown(R.id.timer));
		// An upward swipe from 90% to 50% of the height throws the ball.
		host.swipe(0.5f, 0.9f, 0.5f, 0.5f);
		throwUntil(R.id.closeFrameGroup);
		// bob has not thrown yet: the app asks again, without frames so that its frame time stays
		host.waitUntil(() -> Collections.frequency(requests, "/closeFrame4") > 1);
		host.frames(1);
		assertEquals(string(R.string.progress_waiting_opponent), host.text(R.id.closeFrameInfo));
		for (int n = 1; n <= 10; n++) {
			// Every frame is posted as strikes: frame n carries total 30*n with one strike, e.g.
			// frame 4 posts 120. Frame 10 carries three strikes and 300.
			bob.post("/closeFrame4", game.getGameId(), frame(n, 30 * n, n < 10 ? 1 : 3));
		}
		throwUntil(R.id.gameOverButtons);
		assertEquals("300", text(scoresRow(1).findViewById(R.id.frame10).findViewById(R.id.frameResult)));
		// The app's player is expected to lose: 0 wins and 1 fail. No submit button is offered
		// after an online game.
		assertGameOver(R.string.message_game_defeat, 0, 1);
		assertFalse(host.shown(R.id.submit));
		// the chat goes every 15 s
		TextView chatSwitch = (TextView) host.activity.findViewById(R.id.chatSwitch);
		// The test takes the animated background on the chat switch as the sign that new messages
		// have arrived.
		host.waitUntil(() -> chatSwitch.getBackground() instanceof AnimationDrawable);
		host.click(R.id.chatSwitch);
		assertEquals(string(R.string.game_scores), text(chatSwitch));
		assertTrue(host.text(R.id.chatTalkText).endsWith("bob: Hi ann"));
		// Null messages with index 0 only read the chat. The app's line is expected second, though
		// it was typed first, because it reaches the server only with the app's later chat
		// request, after the opponent's post.
		List<?> chat = (List<?>) bob.post("/chat", game.getGameId(), 0L, null).readObject();
		assertEquals("ann", ((ChatMessage) chat.get(1)).getUserName());
		assertEquals("Hello bob", ((ChatMessage) chat.get(1)).getText());
	}

	@Test
	public void customGroupGamesAbortedLostAndLeft() throws Exception {
		signIn();
		host.click(R.id.onlineGame);
		host.dialog("select_group").findViewById(R.id.selectGroupDialogCustom).performClick();
		host.dialog("custom_group").findViewById(R.id.customGroupDialogSearch).performClick();
		// Searching with no name entered shows the invalid-name message.
		waitShown(R.string.message_invalid_custom_group_name);
		((TextView) host.dialog("custom_group").findViewById(R.id.customGroupDialogName)).setText("Friends");
		host.dialog("custom_group").findViewById(R.id.customGroupDialogInform).performClick();
		// The inform button starts a chooser whose wrapped EXTRA_INTENT is a SENDTO mail carrying
		// the group link with the name as a query parameter.
		Intent mail = shadowOf(host.activity).getNextStartedActivity()
				.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(
				"http://bowling-group.example/android/bowlingonline3d/group?name=Friends"));
		host.click(R.id.onlineGame);
		host.dialog("select_group").findViewById(R.id.selectGroupDialogCustom).performClick();
		host.dialog("custom_group").findViewById(R.id.customGroupDialogSearch).performClick();
		host.waitUntil(() -> requests.contains("/searchOpponent3"));
		Client bob = new Client("bob");
		// The opponent finds nobody with a null group, since the app searches in Friends; the same
		// search in Friends pairs them.
		assertNull(bob.search(null));
		GameInfo game = bob.search("Friends");
		paired();
		// bob leaves; the server is gone while ann closes her frame, then back for the retry
		bob.post("/abortGame3", game.getGameId()).close();
		server.stop(0);
		// With the server down, the app's close-frame request cannot connect, and the app offers
		// restoreConnection. The server started next reuses the same gameServer, so the game and
		// the opponent's abort are still there.
		throwUntil(R.id.restoreConnection);
		waitShown(R.string.message_connection_error);
		startServer();
		host.click(R.id.restoreConnection);
		host.waitFor(R.id.gameOverButtons);
		// The opponent's abort gives the app's player the win: 1 win, 0 fails.
		assertGameOver(R.string.message_game_abort_victory, 1, 0);
		// bob's time is up before ann closes her frame
		game = restart(bob);
		// A frame 1 with no throws and a zero score, marked timed out while the app has not yet
		// closed its frame 1. The opponent is answered GAME_OVER at once, and the app's next
		// close-frame request ends in the lost message.
		FrameResult late = frame(1, 0, 0);
		late.setTimeOut(true);
		assertEquals(CloseFrameResult.GAME_OVER,
				bob.post("/closeFrame4", game.getGameId(), late).readObject());
		throwUntil(R.id.gameOverButtons);
		waitShown(R.string.message_game_lost);
		assertTrue(host.shown(R.id.finish));
		// ann leaves
		restart(bob);
		// Back asks whether to finish; confirming sends a second /abortGame3, the first being the
		// opponent's, and returns to the menu.
		host.activity.onBackPressed();
		waitShown(R.string.question_finish_online_game);
		host.dialog("finish_game").findViewById(R.id.finishDialogYes).performClick();
		host.waitUntil(() -> Collections.frequency(requests, "/abortGame3") > 1);
		host.waitFor(R.id.singleGame);
	}

	@Test
	public void topScoresRatingAndSubmittedScore() throws Exception {
		signIn();
		host.click(R.id.topScores);
		host.waitUntil(() -> host.shown(R.id.scoresTable));
		// An empty table is expected in screen() as one cell holding the empty_list string.
		String empty = "[<" + string(R.string.empty_list) + ">]";
		assertTrue(host.screen().contains(empty));
		host.click(R.id.globalRatingButton);
		// The test takes the disabled rating button as the sign that the rating has been loaded.
		host.waitUntil(() -> !host.activity.findViewById(R.id.globalRatingButton).isEnabled());
		assertTrue(host.screen().contains(empty));
		host.activity.onBackPressed();
		host.waitFor(R.id.singleGame);
		// bob and carl finish a game: bob 100, carl 50
		Client bob = new Client("bob");
		Client carl = new Client("carl");
		// The first search waits and the second pairs them, so the id returned to carl is the game
		// of both. Each posts only frame 10, which ends the game at once: 100 beats 50.
		bob.search(null);
		long gameId = carl.search(null).getGameId();
		bob.post("/closeFrame4", gameId, frame(10, 100, 0));
		carl.post("/closeFrame4", gameId, frame(10, 50, 0));
		host.click(R.id.singleGame);
		throwUntil(R.id.gameOverButtons);
		// The app's own total in frame 10 is read before submitting, then expected as entry 1 of
		// the daily list.
		String score = text(scoresRow(0).findViewById(R.id.frame10).findViewById(R.id.frameResult));
		host.click(R.id.submit);
		waitShown(R.string.message_submitting_success);
		assertFalse(host.shown(R.id.submit));
		host.activity.onBackPressed();
		host.dialog("finish_game").findViewById(R.id.finishDialogYes).performClick();
		host.waitFor(R.id.topScores);
		host.click(R.id.topScores);
		host.waitUntil(() -> host.shown(R.id.scoresTable));
		assertTrue(host.screen().contains("[1. ann] [" + score + "]"));
		host.click(R.id.globalRatingButton);
		host.waitUntil(() -> !host.activity.findViewById(R.id.globalRatingButton).isEnabled());
		// Rating rows are expected ordered by wins: bob with 1 win and 0 fails, then carl with 0
		// and 1. The app's player has played no online game here and sits between neither.
		assertTrue(host.screen().contains("[" + string(R.string.player_name) + "] ["
				+ string(R.string.player_wins_count) + "] [" + string(R.string.player_fails_count)
				+ "] [1. bob] [1] [0] [2. carl] [0] [1]"));
		host.activity.onBackPressed();
		host.waitFor(R.id.singleGame);
	}

	@Test
	public void unavailableOrAbsentServer() {
		// A 503 must give the service-unavailable message and a refused connection the connection
		// error; either way the menu stays.
		answer = exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		};
		host.click(R.id.topScores);
		waitShown(R.string.message_service_unavailable);
		server.stop(0);
		host.click(R.id.topScores);
		waitShown(R.string.message_connection_error);
		assertTrue(host.shown(R.id.singleGame));
	}

	private static void startServer() throws IOException {
		// Backlog 0 means the system default. Each path is logged before dispatch, so canned
		// answers are counted too.
		server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), BowlingHost.SERVER_PORT), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			if (answer != null) {
				answer.handle(exchange);
				return;
			}
			try {
				// handle is private, so it is called by reflection. A failure to find or call it
				// comes out as IOException. An exception thrown inside handle arrives as
				// InvocationTargetException, which is also a ReflectiveOperationException.
				Method handle = GameServer.class.getDeclaredMethod("handle", HttpExchange.class);
				handle.setAccessible(true);
				handle.invoke(gameServer, exchange);
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
		});
		// No executor is set, so the JDK runs each handler on the server's dispatcher thread, one
		// request at a time.
		server.start();
	}

	/**
	 * The opponent: logs in with its token as its name and posts as the app does.
	 */
	private static class Client {
		/**
		 * Only the name=value part of the login's Set-Cookie, e.g. "ACSID=2" from "ACSID=2;
		 * Path=/; HttpOnly".
		 */
		private final String cookie;

		Client(String token) throws IOException {
			HttpURLConnection login = open("/_ah/login?continue=http://localhost/&auth=" + token);
			// Redirects are not followed, so the 302's own Set-Cookie is read; getHeaderField
			// sends the request. A reply without that header ends in a NullPointerException.
			login.setInstanceFollowRedirects(false);
			cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		}

		/**
		 * Writes each object through the app's encrypting stream and reads the reply as a plain
		 * object stream, in the order the server wrote it. A reply status of 400 or more makes
		 * getInputStream throw IOException.
		 */
		ObjectInputStream post(String path, Object... objects) throws IOException {
			HttpURLConnection connection = open(path);
			connection.setRequestProperty("Cookie", cookie);
			connection.setDoOutput(true);
			ObjectOutputStream out = new ObjectOutputStream(
					CipherUtils.getEncryptStreamInstance(connection.getOutputStream()));
			for (Object object : objects) {
				out.writeObject(object);
			}
			// Closing ends the request body; the reply is read only after that.
			out.close();
			return new ObjectInputStream(connection.getInputStream());
		}

		GameInfo search(String group) throws Exception {
			// The arguments follow the order the server reads them: a number, then the group,
			// where null is the default group.
			ObjectInputStream in = post("/searchOpponent3?room=4", 11, group);
			// Deserialized enum constants resolve to the same instance, so == works. Any result
			// other than OPPONENT_FOUND gives null.
			return in.readObject() == SearchOpponentResult.OPPONENT_FOUND ? (GameInfo) in.readObject() : null;
		}

		private static HttpURLConnection open(String path) throws IOException {
			// The base URL comes from the bowling.server system property; without it the string
			// starts with "null", and URL creation fails with MalformedURLException.
			return (HttpURLConnection) new URL(System.getProperty("bowling.server") + path).openConnection();
		}
	}

	/**
	 * A frame of strikes (or none), as the opponent's client sends it.
	 */
	private static FrameResult frame(int number, int totalScore, int strikes) {
		FrameResult frame = new FrameResult();
		frame.setFrameNumber(number);
		frame.setTotalScore(totalScore);
		// Each strike is one throw of 10 beaten pins with no pin left standing, and velocity and
		// ball number are fixed. With 0 strikes, e.g. frame(1, 0, 0), the frame has no throws.
		for (int i = 0; i < strikes; i++) {
			ThrowParams throwParams = new ThrowParams();
			throwParams.setVelocity(70);
			throwParams.setBallNumber(10);
			throwParams.setBeatenPins(10);
			throwParams.setStayedPins(new HashSet<Integer>());
			frame.addThrowParams(throwParams);
		}
		return frame;
	}

	/**
	 * Ann's account, chosen before.
	 */
	private void signIn() {
		host.addAccount("ann@example.com", "ann");
		// Storing the name under accountName in DefPref makes the app skip the chooser.
		host.activity.getSharedPreferences("DefPref", 0).edit()
				.putString("accountName", "ann@example.com").commit();
	}

	private void searchDefaultGroup() {
		host.click(R.id.onlineGame);
		host.dialog("select_group").findViewById(R.id.selectGroupDialogDefault).performClick();
		host.frames(1);
	}

	/**
	 * Restarts the online game over: the app searches in its group again, bob joins it.
	 */
	private GameInfo restart(Client bob) throws Exception {
		host.click(R.id.restart);
		// Counted before confirming, so the wait below needs a search newer than any made so far.
		int searches = Collections.frequency(requests, "/searchOpponent3");
		host.dialog("restart_game").findViewById(R.id.restartDialogYes).performClick();
		host.waitUntil(() -> Collections.frequency(requests, "/searchOpponent3") > searches);
		// Always searches in Friends, so it fits only games started in that group.
		GameInfo game = bob.search("Friends");
		paired();
		return game;
	}

	/**
	 * Waits for the app's search to end, then for its game.
	 */
	private void paired() {
		host.frames(1);
		host.waitUntil(() -> host.activity.getSupportFragmentManager().findFragmentByTag("progress") == null);
		host.waitFor(R.id.playFrame);
	}

	private View scoresRow(int player) {
		ViewGroup parent = (ViewGroup) host.activity.findViewById(R.id.gameScoresParent);
		// The first child of gameScoresParent holds one row per player: 0 is the app's player, 1
		// the opponent.
		return ((ViewGroup) parent.getChildAt(0)).getChildAt(player);
	}

	/**
	 * Throws balls (after Play frame if asked) until the view shows.
	 */
	private void throwUntil(int id) {
		while (true) {
			// Each round advances up to 2000 frames, stopping early once the target or a button
			// that starts the next throw shows.
			for (int i = 0; i < 2000 && !host.shown(id) && !host.shown(R.id.takeBall)
					&& !host.shown(R.id.playFrame); i++) {
				host.frames(1);
			}
			if (host.shown(id)) {
				return;
			}
			// Play frame comes first when a new frame must be started. Then the ball is taken, two
			// frames pass and an upward swipe throws.
			if (host.shown(R.id.playFrame)) {
				host.click(R.id.playFrame);
				host.waitFor(R.id.takeBall);
			}
			host.click(R.id.takeBall);
			host.frames(2);
			host.swipe(0.5f, 0.9f, 0.5f, 0.5f);
		}
	}

	/**
	 * The game over message of an online game: the outcome, then ann's victories and defeats.
	 */
	private void assertGameOver(int message, int wins, int fails) {
		// E.g. a defeat expects the outcome string, then the wins label with ": 0" and the fails
		// label with ": 1", on three lines inside one [..] cell of screen().
		String text = string(message) + "\n" + string(R.string.game_over_wins_count) + ": " + wins + "\n"
				+ string(R.string.game_over_fails_count) + ": " + fails;
		host.waitUntil(() -> host.screen().contains("[" + text + "]"));
	}

	/**
	 * Waits until the string shows on the screen or in a dialog.
	 */
	private void waitShown(int id) {
		host.waitUntil(() -> host.screen().contains(string(id)));
	}

	private String string(int id) {
		return host.activity.getString(id);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}
}
