/*
 * Runs one bowling game as a state machine: update(dt) is called repeatedly and dispatches on
 * state, while the synchronized input methods (selectBall, throwBall, closeFrame, playFrame and
 * the others) only act when the state matches and otherwise do nothing. START_* states do one-time
 * setup and notify listeners, then move to a WAIT_* state that waits for input or a timer. One
 * throw goes select ball, wait throw, throw ball, wait ball, wait pins, grab pins, game logic,
 * then close frame or end throw. liftedPins carries the standing pins from throw to throw and is
 * racked onto the track again after each turn change and resume. Listeners are transient and come
 * back empty after deserialization, so they have to be added again.
 */
package ru.raltavel.bowling.model;

import android.os.SystemClock;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.common.FrameResult;
import ru.raltavel.bowling.common.GameSummary;
import ru.raltavel.bowling.common.ThrowParams;

public class Game implements Serializable {

    private static final long serialVersionUID = 4L;

    /**
     * Length of the strike pause, compared against the dt values summed by stateStrikePause.
     */
    public static final float STRIKE_PAUSE_TIME = 2f;

    /**
     * Frame time limit in whole seconds; listeners get this minus frameTime, and a waiting
     * close-frame result is marked timed out once frameTime passes it.
     */
    private static final int FRAME_TIME_MAX = 120;

    /**
     * The throw pose looks down the lane from behind the start, the mine pose looks at the pin
     * area; stateWaitBall blends between the two.
     */
    private static final Vector3 CAMERA_THROW_POSITION = new Vector3(0f, -15f, 14f);
    private static final Vector3 CAMERA_THROW_DIRECTION = new Vector3(0f, 0.91f, -0.41f);
    private static final Vector3 CAMERA_MINE_POSITION = new Vector3(0f, 160f, 6f);
    private static final Vector3 CAMERA_MINE_DIRECTION = new Vector3(0f, 0.99f, -0.09f);

    /**
     * Ball y values: following starts past 54, the blend reaches the mine pose at 180, and past
     * 181 the throw counts as finished even if the ball is still on the track.
     */
    private static final float START_FOLLOW_DISTANCE = 54.000004f;
    private static final float CAMERA_STOP_DISTANCE = 180f;
    private static final float BALL_IN_MINE_DISTANCE = 181f;
    private static final float PINS_WAIT_TIME = 3f;

    /**
     * Pins standing before the current throw; its size before and after grabbing gives the number
     * of pins beaten.
     */
    private List<Pin> liftedPins;

    private long gameId;
    private Track track;
    private Scores scores;
    private transient List<GameListener> listeners;

    private Vector3 cameraPosition;
    private Vector3 cameraDirection;
    private GameState state;

    private ThrowParams throwParams;

    private Player activePlayer;
    private int currentFrame;
    /**
     * Set true only in a stateGameLogic call that switched player or frame; stateEndThrow uses it
     * to choose between asking to play the frame and asking for the next ball.
     */
    private boolean firstThrowInFrame;
    private FrameResult frameResult;
    /**
     * Snapshot of the turn that just ended, kept while activePlayer and frameResult already move
     * on to the next turn.
     */
    private Player closeFramePlayer;
    private FrameResult closeFrameResult;

    /**
     * Whole seconds counted since lastTime was last reset, used for the frame time limit.
     */
    private int frameTime;
    private long lastTime;

    private Ball ball;
    private float pinsWaitTimer;
    private float strikePauseTimer;

    /**
     * Set by waitOpponent and cleared on every turn change in stateGameLogic.
     */
    private boolean waitOpponent;

    private boolean submitted;
    private GameSummary summary;

    public Game(Player[] players) {
        this(0L, players);
    }

    /**
     * Starts in GAME_LOGIC so the first update picks the first player from scores and racks the
     * pins.
     */
    public Game(long gameId, Player[] players) {
        this.gameId = gameId;
        state = GameState.GAME_LOGIC;
        track = new Track();
        scores = new Scores(players);
        listeners = new ArrayList<>();
        liftedPins = new ArrayList<>();
        updateCamera(CAMERA_MINE_POSITION, CAMERA_MINE_DIRECTION);
    }

    public long getGameId() {
        return gameId;
    }

    public Track getTrack() {
        return track;
    }

    public Player getActivePlayer() {
        return activePlayer;
    }

    /**
     * The listener gets scoresCreated at once, so one added mid-game still receives the current
     * scores.
     */
    public synchronized void addListener(GameListener listener) {
        listeners.add(listener);
        listener.scoresCreated(scores);
    }

    public Scores getScores() {
        return scores;
    }

    public GameState getState() {
        return state;
    }

    public boolean isGameOver() {
        return state == GameState.GAME_OVER;
    }

    public Vector3 getCameraPosition() {
        return cameraPosition;
    }

    public Vector3 getCameraDirection() {
        return cameraDirection;
    }

    public boolean isWaitOpponent() {
        return waitOpponent;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public synchronized void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    /**
     * Used after a pause or restore: states whose entry step sends notifications go back to their
     * START_* state so listeners are told again. A throw in flight is replayed: the track is
     * rebuilt from liftedPins and THROW_BALL reuses the stored throwParams. A strike pause is cut
     * short by going to GAME_LOGIC, as the throw was already scored.
     */
    public synchronized void resume() {
        switch (state) {
            case WAIT_SELECT_BALL:
                state = GameState.START_WAIT_SELECT_BALL;
                break;
            case WAIT_THROW_BALL:
                state = GameState.START_WAIT_THROW_BALL;
                break;
            case WAIT_BALL:
            case START_WAIT_PINS:
            case WAIT_PINS:
            case GRAB_PINS:
                track.cleanTrack();
                for (Pin pin : liftedPins) {
                    track.createPin(pin);
                }
                updateCamera(CAMERA_THROW_POSITION, CAMERA_THROW_DIRECTION);
                state = GameState.THROW_BALL;
                break;
            case WAIT_CLOSE_FRAME:
                state = GameState.START_WAIT_CLOSE_FRAME;
                break;
            case RETRY_CLOSE_FRAME:
                state = GameState.START_RETRY_CLOSE_FRAME;
                break;
            case WAIT_PLAY_FRAME:
                state = GameState.START_WAIT_PLAY_FRAME;
                break;
            case START_STRIKE_PAUSE:
            case STRIKE_PAUSE:
                state = GameState.GAME_LOGIC;
                break;
            default:
                break;
        }
    }

    /**
     * Ignored unless the game is waiting for the active player's ball choice.
     */
    public synchronized void selectBall(int ballNumber) {
        if (state == GameState.WAIT_SELECT_BALL && activePlayer != null) {
            activePlayer.setBallNumber(ballNumber);
            state = GameState.START_WAIT_THROW_BALL;
        }
    }

    /**
     * Only the active player can throw; throwParams is kept and used by the next update in
     * stateThrowBall.
     */
    public synchronized void throwBall(Player player, ThrowParams throwParams) {
        if (state == GameState.WAIT_THROW_BALL && player == activePlayer) {
            this.throwParams = throwParams;
            state = GameState.THROW_BALL;
        }
    }

    public synchronized void closeFrame() {
        if (state == GameState.WAIT_CLOSE_FRAME) {
            state = GameState.END_THROW;
        }
    }

    /**
     * WAIT_CLOSE_FRAME goes to RETRY_CLOSE_FRAME through its START state, and retryCloseFrame
     * returns it to WAIT_CLOSE_FRAME.
     */
    public synchronized void allowRetryCloseFrame() {
        if (state == GameState.WAIT_CLOSE_FRAME) {
            state = GameState.START_RETRY_CLOSE_FRAME;
        }
    }

    public synchronized void retryCloseFrame() {
        if (state == GameState.RETRY_CLOSE_FRAME) {
            state = GameState.START_WAIT_CLOSE_FRAME;
        }
    }

    public synchronized void playFrame() {
        if (state == GameState.WAIT_PLAY_FRAME) {
            state = GameState.START_WAIT_SELECT_BALL;
        }
    }

    /**
     * Runs at most once per close-frame wait: restarts the frame clock from zero so the opponent's
     * answer is timed, and tells listeners.
     */
    public synchronized void waitOpponent() {
        if (state == GameState.WAIT_CLOSE_FRAME && !waitOpponent) {
            waitOpponent = true;
            frameTime = 0;
            lastTime = SystemClock.elapsedRealtime();
            notifyFrameTimeUpdated(activePlayer, frameTime);
            notifyWaitOpponent();
        }
    }

    public synchronized void setGameSummary(GameSummary gameSummary) {
        summary = gameSummary;
    }

    public synchronized void terminateGame() {
        if (state == GameState.WAIT_CLOSE_FRAME) {
            state = GameState.START_GAME_OVER;
        }
    }

    /**
     * Acts only when the game ended before scores did: every non-local player is rejected, the
     * summary is dropped and GAME_LOGIC resumes play with the remaining players, and listeners
     * receive scoresCreated again.
     */
    public synchronized void finishGameLocally() {
        if (state == GameState.GAME_OVER && !scores.isGameOver()) {
            for (Player player : scores.getPlayers()) {
                if (!player.isLocalPlayer()) {
                    scores.rejectPlayer(player);
                }
            }
            summary = null;
            state = GameState.GAME_LOGIC;
            scores.removeAllListeners();
            for (GameListener listener : listeners) {
                listener.scoresCreated(scores);
            }
        }
    }

    /**
     * WAIT_SELECT_BALL, WAIT_THROW_BALL, RETRY_CLOSE_FRAME and WAIT_PLAY_FRAME have no case here,
     * so update idles in them until an input method changes the state.
     */
    public synchronized void update(float dt) {
        if (state != GameState.GAME_OVER) {
            switch (state) {
                case WAIT_BALL:
                    stateWaitBall(dt);
                    break;
                case START_WAIT_PINS:
                    stateStartWaitPins();
                    break;
                case WAIT_PINS:
                    stateWaitPins(dt);
                    break;
                case GRAB_PINS:
                    stateGrabPins();
                    break;
                case WAIT_CLOSE_FRAME:
                    stateWaitCloseFrame();
                    break;
                case START_STRIKE_PAUSE:
                    stateStartStrikePause();
                    break;
                case STRIKE_PAUSE:
                    stateStrikePause(dt);
                    break;
                case START_WAIT_SELECT_BALL:
                    stateStartWaitSelectBall();
                    break;
                case START_WAIT_THROW_BALL:
                    stateStartWaitThrowBall();
                    break;
                case THROW_BALL:
                    stateThrowBall();
                    break;
                case GAME_LOGIC:
                    stateGameLogic();
                    break;
                case START_WAIT_CLOSE_FRAME:
                    stateStartWaitCloseFrame();
                    break;
                case START_RETRY_CLOSE_FRAME:
                    stateStartRetryCloseFrame();
                    break;
                case END_THROW:
                    stateEndThrow();
                    break;
                case START_WAIT_PLAY_FRAME:
                    stateStartWaitPlayFrame();
                    break;
                case START_GAME_OVER:
                    stateStartGameOver();
                    break;
            }

            // Checked on every tick whatever the state, so listeners hear when the track signals
            // that pins start falling.
            if (track.checkPinBeatedSignal()) {
                notifyStartPinsBeaten(track.getExpectedBeatenPins());
            }

            // Adds whole seconds only and sets lastTime to now, dropping the fraction: with
            // lastTime 0 and time 2500 ms, frameTime grows by 2 and the 500 ms are lost.
            long time = SystemClock.elapsedRealtime();
            if (time > lastTime + 1000) {
                frameTime += (int) ((time - lastTime) / 1000);
                lastTime = time;
                notifyFrameTimeUpdated(activePlayer, frameTime);
            }
        }
    }

    /**
     * Remote players skip the ball choice and go straight to waiting for their throw.
     */
    private void stateStartWaitSelectBall() {
        updateCamera(CAMERA_THROW_POSITION, CAMERA_THROW_DIRECTION);
        if (activePlayer.isLocalPlayer()) {
            state = GameState.WAIT_SELECT_BALL;
            notifyBallSelectionStarted(activePlayer);
        } else {
            state = GameState.START_WAIT_THROW_BALL;
        }
    }

    private void stateStartWaitThrowBall() {
        state = GameState.WAIT_THROW_BALL;
        notifyWaitThrowBall(activePlayer);
    }

    /**
     * A new Ball each throw, so hasBall in stateWaitBall checks this throw's ball only.
     */
    private void stateThrowBall() {
        ball = new Ball();
        track.throwBall(ball, throwParams);
        notifyBallThrowed();
        state = GameState.WAIT_BALL;
    }

    /**
     * The throw ends when the track no longer holds the ball or the ball passes 181. In between,
     * the camera blends by k = y / 180: at y 90, k is 0.5 and the camera sits halfway between the
     * throw and mine poses.
     */
    private void stateWaitBall(float dt) {
        if (!track.hasBall(ball)) {
            updateCamera(CAMERA_MINE_POSITION, CAMERA_MINE_DIRECTION);
            state = GameState.START_WAIT_PINS;
        } else {
            float distance = ball.getPosition().y;
            if (distance > START_FOLLOW_DISTANCE) {
                float k = Math.max(0f, Math.min(1f, distance / CAMERA_STOP_DISTANCE));
                Vector3 cameraPosition = Vector3.interpolate(CAMERA_THROW_POSITION,
                        CAMERA_MINE_POSITION, k);
                Vector3 cameraDirection = Vector3.interpolate(CAMERA_THROW_DIRECTION,
                        CAMERA_MINE_DIRECTION, k);
                updateCamera(cameraPosition, cameraDirection);
            }
            if (distance > BALL_IN_MINE_DISTANCE) {
                updateCamera(CAMERA_MINE_POSITION, CAMERA_MINE_DIRECTION);
                state = GameState.START_WAIT_PINS;
            }
        }
    }

    private void stateStartWaitPins() {
        pinsWaitTimer = 0f;
        state = GameState.WAIT_PINS;
    }

    private void stateWaitPins(float dt) {
        pinsWaitTimer += dt;
        if (pinsWaitTimer > PINS_WAIT_TIME) {
            state = GameState.GRAB_PINS;
        }
    }

    /**
     * Beaten pins are the count standing before minus the pins grabbed as still standing: 10
     * before and 3 grabbed gives 7. A local throw writes its result into throwParams. For a remote
     * player the result carried in throwParams replaces the local simulation, and liftedPins is
     * rebuilt from its standing pin numbers. With no active player nothing is scored.
     */
    private void stateGrabPins() {
        int stoodPins = liftedPins.size();
        liftedPins = track.grabPins();

        if (activePlayer != null) {
            int beatenPins = stoodPins - liftedPins.size();
            Set<Integer> stayedPins = new HashSet<>();
            for (Pin pin : liftedPins) {
                stayedPins.add(pin.getNumber());
            }

            if (activePlayer.isLocalPlayer()) {
                throwParams.setBeatenPins(beatenPins);
                throwParams.setStayedPins(stayedPins);
            } else {
                beatenPins = throwParams.getBeatenPins();
                stayedPins = throwParams.getStayedPins();
                liftedPins.clear();
                for (int pinNumber : stayedPins) {
                    liftedPins.add(new Pin(pinNumber));
                }
            }

            // Asked before addThrowResult, while scores still stands at the throw being recorded;
            // a strike needs all 10 pins on a throw where scores allows one.
            boolean strikeThrow = beatenPins == 10 && scores.isStrikeThrowNumber();
            scores.addThrowResult(beatenPins);
            frameResult.addThrowParams(throwParams);

            if (strikeThrow) {
                state = GameState.START_STRIKE_PAUSE;
                return;
            }
        }

        state = GameState.GAME_LOGIC;
    }

    private void stateStartStrikePause() {
        strikePauseTimer = 0f;
        notifyStartStrikePause();
        state = GameState.STRIKE_PAUSE;
    }

    private void stateStrikePause(float dt) {
        strikePauseTimer += dt;
        if (strikePauseTimer > STRIKE_PAUSE_TIME) {
            state = GameState.GAME_LOGIC;
        }
    }

    /**
     * Notices a turn change by comparing the cached player and frame with scores. On a change, the
     * ended turn is saved with its total for closing, and the next player gets a new FrameResult
     * numbered from 1; the clock restarts only for a local player. Both the very first call and a
     * turn change set firstThrowInFrame.
     */
    private void stateGameLogic() {
        firstThrowInFrame = false;
        boolean closeFrame = false;

        if (activePlayer != scores.getCurrentPlayer() || currentFrame != scores.getFrameNumber()) {
            liftedPins.clear();
            if (frameResult != null && activePlayer != null) {
                closeFramePlayer = activePlayer;
                closeFrameResult = frameResult;
                closeFrameResult.setTotalScore(scores.getTotalScore(closeFramePlayer));
                closeFrame = true;
            }
            if (!scores.isGameOver()) {
                activePlayer = scores.getCurrentPlayer();
                currentFrame = scores.getFrameNumber();
                frameResult = new FrameResult();
                frameResult.setFrameNumber(currentFrame + 1);
                if (activePlayer.isLocalPlayer()) {
                    frameTime = 0;
                    lastTime = SystemClock.elapsedRealtime();
                    notifyFrameTimeUpdated(activePlayer, frameTime);
                }
            } else {
                activePlayer = null;
                currentFrame = 0;
                frameResult = null;
            }
            firstThrowInFrame = true;
            waitOpponent = false;
        }

        // An empty list means a new turn or all pins down within the frame, so a full rack of pins
        // 1 to 10 is set.
        if (liftedPins.isEmpty()) {
            for (int i = 0; i < 10; i++) {
                Pin pin = new Pin(i + 1);
                liftedPins.add(pin);
            }
        }
        track.cleanTrack();
        for (Pin pin : liftedPins) {
            track.createPin(pin);
        }

        // A finished game always leaves through the close-frame step; reaching this branch with
        // scores over is treated as a broken state.
        if (closeFrame) {
            state = GameState.START_WAIT_CLOSE_FRAME;
        } else {
            if (scores.isGameOver()) {
                throw new RuntimeException("Game should not be over");
            }
            state = GameState.END_THROW;
        }
        updateCamera(CAMERA_THROW_POSITION, CAMERA_THROW_DIRECTION);
    }

    private void stateStartWaitCloseFrame() {
        state = GameState.WAIT_CLOSE_FRAME;
        notifyWaitCloseFrame(closeFramePlayer, closeFrameResult);
    }

    /**
     * Re-evaluated on every tick while waiting on the opponent, so the result turns timed out once
     * frameTime passes 120.
     */
    private void stateWaitCloseFrame() {
        if (waitOpponent) {
            closeFrameResult.setTimeOut(frameTime > FRAME_TIME_MAX);
        }
    }

    private void stateStartRetryCloseFrame() {
        state = GameState.RETRY_CLOSE_FRAME;
        notifyRetryCloseFrame();
    }

    /**
     * Reached after a frame is closed or after a throw within the frame; a forced game over from
     * the summary is checked before continuing.
     */
    private void stateEndThrow() {
        if (!scores.isGameOver()) {
            if (isForcedGameOver()) {
                state = GameState.START_GAME_OVER;
            } else if (firstThrowInFrame) {
                state = GameState.START_WAIT_PLAY_FRAME;
            } else {
                // next throw within the same frame
                state = GameState.START_WAIT_SELECT_BALL;
            }
        } else {
            state = GameState.START_GAME_OVER;
        }
    }

    private void stateStartWaitPlayFrame() {
        state = GameState.WAIT_PLAY_FRAME;
        notifyWaitPlayFrame(activePlayer, currentFrame + 1);
    }

    /**
     * A summary set from outside is kept. Otherwise it is built only for two or more players who
     * are all local: the highest total among non-rejected players wins, and a tie at the top
     * clears the name. Totals 150, 180, 180 give no winner; 180, 180, 200 give the 200 player.
     */
    private void stateStartGameOver() {
        if (summary == null) {
            Player[] players = scores.getPlayers();
            if (players.length > 1) {
                int maxScore = -1;
                String winnerPlayerName = null;
                boolean localGame = true;
                for (Player player : players) {
                    if (!player.isLocalPlayer()) {
                        localGame = false;
                        break;
                    }
                    if (!player.isRejected()) {
                        int score = scores.getTotalScore(player);
                        if (score > maxScore) {
                            maxScore = score;
                            winnerPlayerName = player.getPlayerName();
                        } else if (score == maxScore) {
                            winnerPlayerName = null;
                        }
                    }
                }
                if (localGame) {
                    summary = new GameSummary();
                    summary.setPlayerName1(winnerPlayerName);
                }
            }
        }
        state = GameState.GAME_OVER;
        notifyGameOver(summary);
    }

    private boolean isForcedGameOver() {
        return summary != null && summary.isForcedGameOver();
    }

    /**
     * Stores the given vectors themselves, so the pose fields may hold the shared constants.
     */
    private void updateCamera(Vector3 position, Vector3 direction) {
        cameraPosition = position;
        cameraDirection = direction;
    }

    private synchronized void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    /**
     * listeners is transient, so it is recreated empty and must be filled again with addListener.
     */
    private synchronized void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        listeners = new ArrayList<>();
    }

    private void notifyBallSelectionStarted(Player player) {
        for (GameListener listener : listeners) {
            listener.ballSelectionStarted(player);
        }
    }

    private void notifyWaitThrowBall(Player player) {
        for (GameListener listener : listeners) {
            listener.waitThrowBall(player);
        }
    }

    private void notifyBallThrowed() {
        for (GameListener listener : listeners) {
            listener.ballThrowed();
        }
    }

    private void notifyStartPinsBeaten(int pinsCount) {
        for (GameListener listener : listeners) {
            listener.startPinsBeaten(pinsCount);
        }
    }

    private void notifyStartStrikePause() {
        for (GameListener listener : listeners) {
            listener.startStrikePause();
        }
    }

    private void notifyWaitCloseFrame(Player player, FrameResult frameResult) {
        for (GameListener listener : listeners) {
            listener.waitCloseFrame(player, frameResult);
        }
    }

    private void notifyWaitOpponent() {
        for (GameListener listener : listeners) {
            listener.waitOpponent();
        }
    }

    private void notifyRetryCloseFrame() {
        for (GameListener listener : listeners) {
            listener.retryCloseFrame();
        }
    }

    private void notifyWaitPlayFrame(Player player, int frameNumber) {
        for (GameListener listener : listeners) {
            listener.waitPlayFrame(player, frameNumber);
        }
    }

    /**
     * Turns elapsed time into remaining time: a frameTime of 130 reports 0.
     */
    private void notifyFrameTimeUpdated(Player player, int frameTime) {
        int remainTime = FRAME_TIME_MAX - frameTime;
        remainTime = Math.max(0, remainTime);
        for (GameListener listener : listeners) {
            listener.frameTimeUpdated(player, remainTime);
        }
    }

    private void notifyGameOver(GameSummary summary) {
        for (GameListener listener : listeners) {
            listener.gameOver(summary);
        }
    }

}
