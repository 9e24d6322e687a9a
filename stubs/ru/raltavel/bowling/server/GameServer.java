/*
 * Stand-in for the game server that BowlingActivity's server tasks and GameActivity's login talk
 * to. It keeps everything in memory and does the plain version of the server's work: login,
 * pairing opponents, exchanging frames, chat, daily top scores and the global rating.
 * Start: java ... ru.raltavel.bowling.server.GameServer PORT (listens on the loopback address).
 */
package ru.raltavel.bowling.server;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import ru.raltavel.bowling.common.ChatMessage;
import ru.raltavel.bowling.common.CloseFrameResult;
import ru.raltavel.bowling.common.FrameResult;
import ru.raltavel.bowling.common.GameInfo;
import ru.raltavel.bowling.common.GameSummary;
import ru.raltavel.bowling.common.Rating;
import ru.raltavel.bowling.common.SearchOpponentResult;
import ru.raltavel.bowling.common.TopScore;
import ru.raltavel.bowling.utils.CipherUtils;

public class GameServer {

	private static final int FRAMES_COUNT = 10;
	
	// A search ticket not renewed for this long is dropped (the client asks every 10 s)
	private static final long TICKET_LIFETIME_MS = 30000;

	private static class Game {
		long gameId;
		String[] playerNames = new String[2];
		FrameResult[][] frames = new FrameResult[2][FRAMES_COUNT + 1];
		GameSummary summary;
		// Player index that still gets the summary of a game ended by time-out or abort, -1 none
		int forcedWinner = -1;
		List<ChatMessage> chat = new ArrayList<ChatMessage>();
	}

	private final Map<String, String> sessions = new HashMap<String, String>();
	private final Map<String, String> ticketGroups = new HashMap<String, String>();
	private final Map<String, Long> ticketTimes = new HashMap<String, Long>();
	private final Map<String, GameInfo> foundGames = new HashMap<String, GameInfo>();
	private final Map<Long, Game> games = new HashMap<Long, Game>();
	private final Map<String, Rating> ratings = new HashMap<String, Rating>();
	private final List<TopScore> topScores = new ArrayList<TopScore>();
	private LocalDate topScoresDay;
	private long lastGameId;
	private long lastChatIndex;

	public static void main(String[] args) throws IOException {
		HttpServer server = HttpServer.create(
				new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
		final GameServer gameServer = new GameServer();
		server.createContext("/", exchange -> gameServer.handle(exchange));
		server.start();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/_ah/login")) {
				login(exchange);
				return;
			}
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bytes);
			if (path.equals("/dailyTopScores")) {
				oos.writeObject(new ArrayList<TopScore>(getTopScores()));
			} else if (path.equals("/globalRating")) {
				List<Rating> list = new ArrayList<Rating>(ratings.values());
				list.sort((a, b) -> a.getWinsCount() != b.getWinsCount() ?
						b.getWinsCount() - a.getWinsCount() : a.getFailsCount() - b.getFailsCount());
				oos.writeObject(list);
			} else {
				String playerName = sessions.get(getCookie(exchange));
				if (playerName == null) {
					exchange.sendResponseHeaders(403, -1);
					return;
				}
				ObjectInputStream ois = new ObjectInputStream(
						CipherUtils.getDecryptStreamInstance(exchange.getRequestBody()));
				if (path.equals("/searchOpponent3")) {
					ois.readObject();	// client version
					searchOpponent(playerName, (String) ois.readObject(), oos);
				} else if (path.equals("/closeFrame4")) {
					Game game = games.get(ois.readObject());
					closeFrame(game, playerIndex(game, playerName), (FrameResult) ois.readObject(), oos);
				} else if (path.equals("/abortGame3")) {
					Game game = games.get(ois.readObject());
					int player = playerIndex(game, playerName);
					if (game.summary == null) {
						endGame(game, 1 - player, GameSummary.ABORTED_WINNER_SCORE,
								GameSummary.ABORTED_LOOSER_SCORE);
					}
				} else if (path.equals("/submitScore3")) {
					getTopScores().add(new TopScore(playerName, (Integer) ois.readObject()));
					topScores.sort((a, b) -> b.getScore() - a.getScore());
				} else if (path.equals("/chat")) {
					Game game = games.get(ois.readObject());
					playerIndex(game, playerName);	// only players of the game chat
					long index = (Long) ois.readObject();
					@SuppressWarnings("unchecked")
					List<String> messages = (List<String>) ois.readObject();
					if (messages != null) {
						for (String text : messages) {
							game.chat.add(new ChatMessage(++lastChatIndex, playerName, text));
						}
					}
					List<ChatMessage> newMessages = new ArrayList<ChatMessage>();
					for (ChatMessage message : game.chat) {
						if (message.getIndex() > index) {
							newMessages.add(message);
						}
					}
					oos.writeObject(newMessages);
				} else {
					exchange.sendResponseHeaders(404, -1);
					return;
				}
			}
			oos.close();
			exchange.sendResponseHeaders(200, bytes.size());
			exchange.getResponseBody().write(bytes.toByteArray());
		} catch (Exception exception) {
			exception.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	/**
	 * The auth token names the player; the answer is the redirect with the session cookie.
	 */
	private void login(HttpExchange exchange) throws IOException {
		String token = null;
		String query = exchange.getRequestURI().getRawQuery();
		for (String parameter : query == null ? new String[0] : query.split("&")) {
			if (parameter.startsWith("auth=")) {
				token = URLDecoder.decode(parameter.substring(5), "UTF-8");
			}
		}
		if (token == null || token.isEmpty()) {
			exchange.sendResponseHeaders(403, -1);
			return;
		}
		String cookie = "ACSID=" + (sessions.size() + 1);
		sessions.put(cookie, token);
		exchange.getResponseHeaders().add("Set-Cookie", cookie + "; Path=/; HttpOnly");
		exchange.getResponseHeaders().add("Location", "http://localhost/");
		exchange.sendResponseHeaders(302, -1);
	}

	private static String getCookie(HttpExchange exchange) {
		String header = exchange.getRequestHeaders().getFirst("Cookie");
		if (header != null) {
			for (String cookie : header.split(";")) {
				cookie = cookie.trim();
				if (cookie.startsWith("ACSID=") || cookie.startsWith("SACSID=")) {
					return cookie;
				}
			}
		}
		return null;
	}

	private void searchOpponent(String playerName, String group, ObjectOutputStream oos)
			throws IOException {
		GameInfo gameInfo = foundGames.remove(playerName);
		if (gameInfo == null) {
			long now = System.currentTimeMillis();
			String opponentName = null;
			for (String name : ticketGroups.keySet()) {
				if (! name.equals(playerName) && Objects.equals(ticketGroups.get(name), group) &&
						now - ticketTimes.get(name) < TICKET_LIFETIME_MS) {
					opponentName = name;
					break;
				}
			}
			if (opponentName == null) {
				ticketGroups.put(playerName, group);
				ticketTimes.put(playerName, now);
				oos.writeObject(SearchOpponentResult.OPPONENT_NOT_FOUND);
				return;
			}
			ticketGroups.remove(opponentName);
			ticketGroups.remove(playerName);
			Game game = new Game();
			game.gameId = ++lastGameId;
			game.playerNames[0] = opponentName;
			game.playerNames[1] = playerName;
			games.put(game.gameId, game);
			foundGames.put(opponentName, newGameInfo(game.gameId, opponentName, playerName));
			gameInfo = newGameInfo(game.gameId, playerName, opponentName);
		}
		oos.writeObject(SearchOpponentResult.OPPONENT_FOUND);
		oos.writeObject(gameInfo);
	}

	private static GameInfo newGameInfo(long gameId, String localPlayerName, String networkPlayerName) {
		GameInfo gameInfo = new GameInfo();
		gameInfo.setGameId(gameId);
		gameInfo.setLocalPlayerName(localPlayerName);
		gameInfo.setNetworkPlayerName(networkPlayerName);
		return gameInfo;
	}

	/**
	 * A frame marked time-out tells that the sender waited for the opponent too long: the sender
	 * wins and the opponent gets GAME_LOST from then on, as an aborting player does.
	 */
	private void closeFrame(Game game, int player, FrameResult frameResult, ObjectOutputStream oos)
			throws IOException {
		int opponent = 1 - player;
		if (game.summary != null && game.summary.isForcedGameOver() ||
				game.summary == null && frameResult.isTimeOut() &&
				game.frames[opponent][frameResult.getFrameNumber()] == null) {
			if (game.summary == null) {
				endGame(game, player, GameSummary.TIMEOUT_WINNER_SCORE,
						GameSummary.TIMEOUT_LOOSER_SCORE);
			}
			if (game.forcedWinner == player) {
				game.forcedWinner = -1;
				oos.writeObject(CloseFrameResult.GAME_OVER);
				oos.writeObject(null);
				oos.writeObject(game.summary);
			} else {
				oos.writeObject(CloseFrameResult.GAME_LOST);
			}
			return;
		}
		int frameNumber = frameResult.getFrameNumber();
		game.frames[player][frameNumber] = frameResult;
		FrameResult opponentFrameResult = game.frames[opponent][frameNumber];
		if (opponentFrameResult == null) {
			oos.writeObject(CloseFrameResult.WAITING_OPPONENT);
		} else if (frameNumber < FRAMES_COUNT) {
			oos.writeObject(CloseFrameResult.FRAME_CLOSED);
			oos.writeObject(opponentFrameResult);
		} else {
			if (game.summary == null) {
				int winner = frameResult.getTotalScore() > opponentFrameResult.getTotalScore() ?
						player : opponent;
				endGame(game, winner, game.frames[winner][FRAMES_COUNT].getTotalScore(),
						game.frames[1 - winner][FRAMES_COUNT].getTotalScore());
			}
			oos.writeObject(CloseFrameResult.GAME_OVER);
			oos.writeObject(opponentFrameResult);
			oos.writeObject(game.summary);
		}
	}

	/**
	 * Ends the game with the given scores (negative ones are GameSummary's forced endings) and
	 * counts the win and the fail in the global rating; equal scores count for neither.
	 */
	private void endGame(Game game, int winner, int winnerScore, int looserScore) {
		GameSummary summary = new GameSummary();
		summary.setPlayerName1(game.playerNames[0]);
		summary.setPlayerName2(game.playerNames[1]);
		summary.setTotalScore1(winner == 0 ? winnerScore : looserScore);
		summary.setTotalScore2(winner == 1 ? winnerScore : looserScore);
		if (winnerScore != looserScore) {
			Rating winnerRating = getRating(game.playerNames[winner]);
			winnerRating.setWinsCount(winnerRating.getWinsCount() + 1);
			Rating looserRating = getRating(game.playerNames[1 - winner]);
			looserRating.setFailsCount(looserRating.getFailsCount() + 1);
		}
		Rating rating1 = getRating(game.playerNames[0]);
		Rating rating2 = getRating(game.playerNames[1]);
		summary.setWinsCount1(rating1.getWinsCount());
		summary.setFailsCount1(rating1.getFailsCount());
		summary.setWinsCount2(rating2.getWinsCount());
		summary.setFailsCount2(rating2.getFailsCount());
		game.summary = summary;
		if (winnerScore < 0) {
			game.forcedWinner = winner;
		}
	}

	private Rating getRating(String playerName) {
		Rating rating = ratings.get(playerName);
		if (rating == null) {
			rating = new Rating();
			rating.setPlayerName(playerName);
			ratings.put(playerName, rating);
		}
		return rating;
	}

	private static int playerIndex(Game game, String playerName) {
		if (game.playerNames[0].equals(playerName)) {
			return 0;
		}
		if (game.playerNames[1].equals(playerName)) {
			return 1;
		}
		throw new IllegalArgumentException("Player " + playerName + " not in game " + game.gameId);
	}

	private List<TopScore> getTopScores() {
		if (! LocalDate.now().equals(topScoresDay)) {
			topScores.clear();
			topScoresDay = LocalDate.now();
		}
		return topScores;
	}

}
