package ru.raltavel.bowling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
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
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.raltavel.bowling.common.ChatMessage;
import ru.raltavel.bowling.common.CloseFrameResult;
import ru.raltavel.bowling.common.FrameResult;
import ru.raltavel.bowling.common.GameInfo;
import ru.raltavel.bowling.common.GameSummary;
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

	private static final int PORT = serverPort();

	private static HttpServer server;
	private static GameServer gameServer;
	/** Answers instead of the stand-in while set. */
	private static volatile HttpHandler answer;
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
	public void stop() {
		host.controller.pause().stop().destroy();
		server.stop(0);
		answer = null;
		requests.clear();
	}

	@Test
	public void loginAsksForAccountOnceThenExchangesToken() {
		searchDefaultGroup();
		assertEquals(string(R.string.message_account_not_found), info());
		account("ann", "ann");
		Account carl = account("carl", null);
		searchDefaultGroup();
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(Arrays.asList("ann@example.com", "carl@example.com"),
				Arrays.asList(shadowOf(chooser).getItems()));
		shadowOf(chooser).clickOnItem(1);
		waitUntil(() -> string(R.string.message_authentication_error).equals(info()));
		dialog("info").findViewById(R.id.infoDialogOk).performClick();
		// the choice is remembered: no chooser, the stale token is refused, the fresh one too
		accounts().setAuthToken(carl, "ah", "stale");
		List<String> tokens = new ArrayList<>();
		answer = exchange -> {
			tokens.add(exchange.getRequestURI().getQuery().replaceAll(".*auth=", ""));
			accounts().setAuthToken(carl, "ah", "fresh");
			exchange.sendResponseHeaders(500, -1);
			exchange.close();
		};
		searchDefaultGroup();
		waitUntil(() -> string(R.string.message_server_error).equals(info()));
		assertEquals(chooser, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(Arrays.asList("stale", "fresh"), tokens);
		answer = null;
		searchDefaultGroup();
		waitUntil(() -> requests.contains("/searchOpponent3"));
		assertEquals(string(R.string.progress_searching_opponent), dialogText("progress", R.id.progressDialogText));
	}

	@Test
	public void onlineGameWithChatToDefeat() throws Exception {
		remember(account("ann", "ann"));
		searchDefaultGroup();
		waitUntil(() -> Collections.frequency(requests, "/searchOpponent3") > 1);
		Client bob = new Client("bob");
		GameInfo game = bob.search(null);
		assertEquals("ann", game.getNetworkPlayerName());
		waitFor(R.id.playFrame);
		assertEquals("bob", text(scoresRow(1).findViewById(R.id.playerName)));
		assertTrue(text(host.activity.findViewById(R.id.timer)).matches("0[12]:\\d\\d"));
		click(R.id.chatSwitch);
		((TextView) host.activity.findViewById(R.id.chatTypeText)).setText("Hello bob");
		click(R.id.chatSendButton);
		assertEquals(string(R.string.chat_me) + ": Hello bob", text(host.activity.findViewById(R.id.chatTalkText)));
		click(R.id.chatSwitch);
		bob.post("/chat", game.getGameId(), 0L, Arrays.asList("Hi ann"));
		throwUntil(R.id.closeFrameGroup);
		// bob has not thrown yet: the app asks again, without frames so that its frame time stays
		waitUntil(() -> Collections.frequency(requests, "/closeFrame4") > 1);
		host.frames(1);
		assertEquals(string(R.string.progress_waiting_opponent), text(host.activity.findViewById(R.id.closeFrameInfo)));
		for (int n = 1; n <= 10; n++) {
			bob.post("/closeFrame4", game.getGameId(), frame(n, 30 * n, n < 10 ? 1 : 3));
		}
		throwUntil(R.id.gameOverButtons);
		assertEquals("300", text(scoresRow(1).findViewById(R.id.frame10).findViewById(R.id.frameResult)));
		assertEquals(string(R.string.message_game_defeat) + "\n" + string(R.string.game_over_wins_count)
				+ ": 0\n" + string(R.string.game_over_fails_count) + ": 1",
				dialogText("game_over", R.id.gameOverDialogText));
		assertFalse(shown(R.id.submit));
		// the chat goes every 15 s
		TextView chatSwitch = (TextView) host.activity.findViewById(R.id.chatSwitch);
		waitUntil(() -> chatSwitch.getBackground() instanceof AnimationDrawable);
		click(R.id.chatSwitch);
		assertEquals(string(R.string.game_scores), text(chatSwitch));
		assertTrue(text(host.activity.findViewById(R.id.chatTalkText)).endsWith("bob: Hi ann"));
		List<?> chat = (List<?>) bob.post("/chat", game.getGameId(), 0L, null).readObject();
		assertEquals("ann", ((ChatMessage) chat.get(1)).getUserName());
		assertEquals("Hello bob", ((ChatMessage) chat.get(1)).getText());
	}

	@Test
	public void customGroupGameLostRetriedThenAborted() throws Exception {
		remember(account("ann", "ann"));
		click(R.id.onlineGame);
		dialog("select_group").findViewById(R.id.selectGroupDialogCustom).performClick();
		dialog("custom_group").findViewById(R.id.customGroupDialogSearch).performClick();
		assertEquals(string(R.string.message_invalid_custom_group_name), info());
		((TextView) dialog("custom_group").findViewById(R.id.customGroupDialogName)).setText("Friends");
		dialog("custom_group").findViewById(R.id.customGroupDialogInform).performClick();
		Intent mail = shadowOf(host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains(
				"http://bowling-group.example/android/bowlingonline3d/group?name=Friends"));
		click(R.id.onlineGame);
		dialog("select_group").findViewById(R.id.selectGroupDialogCustom).performClick();
		dialog("custom_group").findViewById(R.id.customGroupDialogSearch).performClick();
		waitUntil(() -> requests.contains("/searchOpponent3"));
		Client bob = new Client("bob");
		assertNull(bob.search(null));
		GameInfo game = bob.search("Friends");
		waitFor(R.id.playFrame);
		// bob's time is up; then the server is gone while ann closes her frame
		assertEquals(CloseFrameResult.GAME_OVER, bob.post("/closeFrame4", game.getGameId(), timeOut()).readObject());
		server.stop(0);
		throwUntil(R.id.restoreConnection);
		assertEquals(string(R.string.message_connection_error), info());
		startServer();
		click(R.id.restoreConnection);
		waitFor(R.id.gameOverButtons);
		assertEquals(string(R.string.message_game_lost), info());
		assertTrue(shown(R.id.finish));
		click(R.id.restart);
		dialog("restart_game").findViewById(R.id.restartDialogYes).performClick();
		waitUntil(() -> Collections.frequency(requests, "/searchOpponent3") > 4);
		game = bob.search("Friends");
		waitFor(R.id.playFrame);
		host.activity.onBackPressed();
		assertEquals(string(R.string.question_finish_online_game), dialogText("finish_game", R.id.finishDialogText));
		dialog("finish_game").findViewById(R.id.finishDialogYes).performClick();
		waitUntil(() -> requests.contains("/abortGame3"));
		ObjectInputStream answer = bob.post("/closeFrame4", game.getGameId(), frame(1, 0, 0));
		assertEquals(CloseFrameResult.GAME_OVER, answer.readObject());
		answer.readObject();
		GameSummary summary = (GameSummary) answer.readObject();
		assertTrue(summary.isGameAborted() && summary.isWinner("bob"));
		waitFor(R.id.singleGame);
	}

	@Test
	public void topScoresRatingAndSubmittedScore() throws Exception {
		remember(account("ann", "ann"));
		click(R.id.topScores);
		waitFor(R.id.scoresTable);
		assertEquals("<" + string(R.string.empty_list) + ">", row(0));
		click(R.id.globalRatingButton);
		waitUntil(() -> !host.activity.findViewById(R.id.globalRatingButton).isEnabled());
		assertEquals("<" + string(R.string.empty_list) + ">", row(0));
		host.activity.onBackPressed();
		waitFor(R.id.singleGame);
		// bob and carl finish a game: bob 100, carl 50
		Client bob = new Client("bob");
		Client carl = new Client("carl");
		bob.search(null);
		long gameId = carl.search(null).getGameId();
		bob.post("/closeFrame4", gameId, frame(10, 100, 0));
		carl.post("/closeFrame4", gameId, frame(10, 50, 0));
		click(R.id.singleGame);
		throwUntil(R.id.gameOverButtons);
		int score = scene().getGame().getScores().getTotalScore(scene().getGame().getScores().getPlayers()[0]);
		click(R.id.submit);
		waitUntil(() -> string(R.string.message_submitting_success).equals(info()));
		assertFalse(shown(R.id.submit));
		host.activity.onBackPressed();
		dialog("finish_game").findViewById(R.id.finishDialogYes).performClick();
		waitFor(R.id.topScores);
		click(R.id.topScores);
		waitFor(R.id.scoresTable);
		assertEquals("1. ann " + score, row(0));
		click(R.id.globalRatingButton);
		waitUntil(() -> !host.activity.findViewById(R.id.globalRatingButton).isEnabled());
		assertEquals(string(R.string.player_name) + " " + string(R.string.player_wins_count) + " "
				+ string(R.string.player_fails_count), row(0));
		assertEquals("1. bob 1 0", row(1));
		assertEquals("2. carl 0 1", row(2));
		host.activity.onBackPressed();
		waitFor(R.id.singleGame);
	}

	@Test
	public void unavailableOrAbsentServer() {
		answer = exchange -> {
			exchange.sendResponseHeaders(503, -1);
			exchange.close();
		};
		click(R.id.topScores);
		waitUntil(() -> string(R.string.message_service_unavailable).equals(info()));
		server.stop(0);
		click(R.id.topScores);
		waitUntil(() -> string(R.string.message_connection_error).equals(info()));
		assertTrue(shown(R.id.singleGame));
	}

	/**
	 * A free loopback port for the stand-in; BowlingActivity reads its address once.
	 */
	private static int serverPort() {
		try (ServerSocket socket = new ServerSocket(0, 0, InetAddress.getLoopbackAddress())) {
			System.setProperty("bowling.server", "http://127.0.0.1:" + socket.getLocalPort());
			return socket.getLocalPort();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	private static void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange.getRequestURI().getPath());
			if (answer != null) {
				answer.handle(exchange);
				return;
			}
			try {
				Method handle = GameServer.class.getDeclaredMethod("handle", HttpExchange.class);
				handle.setAccessible(true);
				handle.invoke(gameServer, exchange);
			} catch (ReflectiveOperationException e) {
				throw new IOException(e);
			}
		});
		server.start();
	}

	/**
	 * The opponent: logs in with its token as its name and posts as the app does.
	 */
	private static class Client {
		private final String cookie;

		Client(String token) throws IOException {
			HttpURLConnection login = open("/_ah/login?continue=http://localhost/&auth=" + token);
			login.setInstanceFollowRedirects(false);
			cookie = login.getHeaderField("Set-Cookie").split(";")[0];
		}

		ObjectInputStream post(String path, Object... objects) throws IOException {
			HttpURLConnection connection = open(path);
			connection.setRequestProperty("Cookie", cookie);
			connection.setDoOutput(true);
			ObjectOutputStream out = new ObjectOutputStream(
					CipherUtils.getEncryptStreamInstance(connection.getOutputStream()));
			for (Object object : objects) {
				out.writeObject(object);
			}
			out.close();
			return new ObjectInputStream(connection.getInputStream());
		}

		GameInfo search(String group) throws Exception {
			ObjectInputStream in = post("/searchOpponent3?room=4", 11, group);
			return in.readObject() == SearchOpponentResult.OPPONENT_FOUND ? (GameInfo) in.readObject() : null;
		}

		private static HttpURLConnection open(String path) throws IOException {
			return (HttpURLConnection) new URL("http://127.0.0.1:" + PORT + path).openConnection();
		}
	}

	/**
	 * A frame of strikes (or none), as the opponent's client sends it.
	 */
	private static FrameResult frame(int number, int totalScore, int strikes) {
		FrameResult frame = new FrameResult();
		frame.setFrameNumber(number);
		frame.setTotalScore(totalScore);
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

	private static FrameResult timeOut() {
		FrameResult frame = frame(1, 0, 0);
		frame.setTimeOut(true);
		return frame;
	}

	private ShadowAccountManager accounts() {
		return shadowOf(AccountManager.get(host.activity));
	}

	private Account account(String name, String token) {
		Account account = new Account(name + "@example.com", "com.google");
		accounts().addAccount(account);
		if (token != null) {
			accounts().setAuthToken(account, "ah", token);
		}
		return account;
	}

	private void remember(Account account) {
		host.activity.getSharedPreferences("DefPref", 0).edit().putString("accountName", account.name).commit();
	}

	private void searchDefaultGroup() {
		click(R.id.onlineGame);
		dialog("select_group").findViewById(R.id.selectGroupDialogDefault).performClick();
		host.frames(1);
	}

	private BowlingScene scene() {
		return org.robolectric.util.ReflectionHelpers.getField(host.activity, "bowlingScene");
	}

	private View scoresRow(int player) {
		ViewGroup parent = (ViewGroup) host.activity.findViewById(R.id.gameScoresParent);
		return ((ViewGroup) parent.getChildAt(0)).getChildAt(player);
	}

	private String row(int index) {
		ViewGroup row = (ViewGroup) ((ViewGroup) host.activity.findViewById(R.id.scoresTable)).getChildAt(index);
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < row.getChildCount(); i++) {
			out.append(i > 0 ? " " : "").append(text(row.getChildAt(i)));
		}
		return out.toString().trim();
	}

	/**
	 * Throws balls (after Play frame if asked) until the view shows.
	 */
	private void throwUntil(int id) {
		while (!shown(id)) {
			if (shown(R.id.playFrame)) {
				click(R.id.playFrame);
			}
			waitFor(R.id.takeBall);
			click(R.id.takeBall);
			host.frames(2);
			swipe(0.5f, 0.9f, 0.5f, 0.5f);
			for (int i = 0; i < 2000 && !shown(id) && !shown(R.id.takeBall) && !shown(R.id.playFrame); i++) {
				host.frames(1);
			}
		}
	}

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

	/**
	 * For the server tasks' threads: waits up to 30 s, running the main looper, no frames drawn.
	 */
	private void waitUntil(BooleanSupplier done) {
		for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
			SystemClock.sleep(0);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(host.screen(), done.getAsBoolean());
	}

	private String info() {
		DialogFragment info = (DialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag("info");
		return info == null || info.getView() == null ? null
				: text(info.getView().findViewById(R.id.infoDialogText));
	}

	private String dialogText(String tag, int id) {
		return text(dialog(tag).findViewById(id));
	}

	private View dialog(String tag) {
		host.frames(1);
		return ((DialogFragment) host.activity.getSupportFragmentManager().findFragmentByTag(tag)).getView();
	}

	private String string(int id) {
		return host.activity.getString(id);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private boolean shown(int id) {
		View view = host.activity.findViewById(id);
		return view != null && view.isShown();
	}

	private void click(int id) {
		assertTrue(host.screen(), shown(id));
		host.activity.findViewById(id).performClick();
		host.frames(1);
	}

	private void waitFor(int id) {
		for (int i = 0; i < 300 && !shown(id); i++) {
			host.frames(1);
		}
		assertTrue(host.screen(), shown(id));
	}
}
