/*
 * Keeps a ten-frame bowling scoresheet for a fixed group of players and pushes each change to
 * registered listeners. Each addThrowResult call records one pin count for the current player. It
 * settles any strike or spare bonus of earlier frames once the needed throws are known, writes a
 * mark string, and then either moves to the next throw or hands the turn on through nextPlayer.
 * Per-player arrays hold raw counts, marks, frame states and running totals. addScore and
 * getResult act on whoever is current, so they must run before nextPlayer changes the turn.
 */
package ru.raltavel.bowling.model;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Цифры очков
 */

public class Scores implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Not serialized; readObject recreates it empty, so listeners must register again after
	 * loading.
	 */
	private transient List<ScoresListener> listeners;

    private final Player[]				players;			// участники
    /**
     * STRIKE or SPARE marks a frame still waiting for bonus throws; addScore sets CLOSED once its
     * score is known, and null means the frame is unplayed.
     */
    private final FrameState[][]		frameStates;		// состояние фреймов для участников
    private final int[][][]				throwResults;		// результаты для каждого броска каждым участником
    private final String[][][]			throwResultStr;		// строковое представление результатов для каждого броска каждым участником
    /**
     * Holds the running total as of each frame, not that frame's own points, e.g. 27, 46, 55 after
     * X, X, 7 2.
     */
    private final int[][]				frameResults;		// результаты для каждого фрейма каждым участником
    private final int[]					totalScores;		// сумма очков для каждого участника

    private int							currentPlayerIndex;	// индекс текущего игрока
    private int							frameNumber;		// номер текущего фрейма
    private int							throwNumber;		// номер броска внутри фрейма (0 - первый бросок, 1 - второй, 2 - третий в последнем фрейме)

    private boolean						gameOver;			// завершена ли игра

    public Scores(Player[] players)
    {
    	// An empty array is refused here; a null array fails on the length read.
    	if (players.length < 1)
    		throw new RuntimeException("At least one player required");

        listeners = new ArrayList<ScoresListener>();

    	this.players = players;

    	frameStates = new FrameState[players.length][10];
    	throwResults = new int[players.length][10][3];
    	throwResultStr = new String[players.length][10][3];
    	frameResults = new int[players.length][10];
    	totalScores = new int[players.length];
    }
    
    /**
     * Registers the listener, then replays the whole sheet so it can draw the current state; the
     * replay goes through the notify methods, so listeners already registered receive it too.
     */
    public void addListener(ScoresListener listener)
    {
    	listeners.add(listener);

        for (int i = 0; i < players.length; i++)
    	{
        	Player player = players[i];

        	// Rejected players are skipped, so the new listener never gets their rows.
        	if (!player.isRejected())
        	{
            	notifyCreatePlayer(i, player.getPlayerName());

				for (int j = 0; j < 10; j++)
				{
					for (int k = 0; k < 3; k++)
					{
						String result = throwResultStr[i][j][k];

						if (result != null)
							notifyThrowResultUpdated(i, j, k, result);
					}

					// Totals are replayed only up to the first frame not yet CLOSED; that frame's
					// marks are still sent, but it has no final total.
					if (frameStates[i][j] != FrameState.CLOSED)
						break;

					notifyScoreUpdated(i, j, frameResults[i][j]);
				}
        	}
    	}

        // A finished game is signalled with -1, -1, the same pair nextPlayer sends at the end.
        if (!gameOver)
        	notifyCurrentFrameChanged(currentPlayerIndex, frameNumber);
        else
        	notifyCurrentFrameChanged(-1, -1);
    }

    public void removeListener(ScoresListener listener)
    {
    	listeners.remove(listener);
    }

    public void removeAllListeners()
    {
    	listeners.clear();
    }

    public Player getCurrentPlayer()
    {
        return players[currentPlayerIndex];
    }

    public int getFrameNumber()
    {
        return frameNumber;
    }

    public boolean isGameOver()
    {
    	return gameOver;
    }
    
    public Player[] getPlayers()
    {
    	return players;
    }
    
    /**
     * Соответствует ли текущий номер броска броску, в котором возможен "страйк"
     */
    public boolean isStrikeThrowNumber()
    {
    	// In the last frame any throw can face a full rack; elsewhere only the first can.
    	return frameNumber >= 9 || throwNumber == 0;
    }

    public int getTotalScore(Player player)
    {
        for (int i = 0; i < players.length; i++)
        {
			// Players are matched by reference; one not in this game gets 0.
			if (player == players[i])
				return totalScores[i];
		}

        return 0;
    }

	public void rejectPlayer(Player player)
	{
        for (int i = 0; i < players.length; i++)
		{
			if (player != players[i])
				continue;
			
			// If the rejected player holds the turn, the current frame is closed with no score and
			// play moves on; if all are rejected, nextPlayer wraps through the frames until the
			// game ends.
			player.setRejected(true);
			
			if (currentPlayerIndex == i)
				nextPlayer(FrameState.CLOSED);
			break;
		}
	}

    public void addThrowResult(int result)
    {
    	if (gameOver)
    		throw new RuntimeException("Game over");
    	if (result < 0 || result > 10)
    		throw new RuntimeException("Incorrect throw result");
    	
        throwResults[currentPlayerIndex][frameNumber][throwNumber] = result;

        // Frames before the first count as CLOSED, so no bonus goes to a frame that does not
        // exist.
        FrameState prevState;
        if (frameNumber > 0)
        	prevState = frameStates[currentPlayerIndex][frameNumber - 1];
        else
        	prevState = FrameState.CLOSED;

        FrameState prevPrevState;
        if (frameNumber > 1)
        	prevPrevState = frameStates[currentPlayerIndex][frameNumber - 2];
        else
        	prevPrevState = FrameState.CLOSED;

        if (frameNumber < 9)
        {
        	// обычный фрейм
        	
	        // обработка результата
	        if (throwNumber == 0)
	        {
	        	// первый бросок фрейма
	
	        	if (prevState == FrameState.SPARE)
	        		addScore(frameNumber - 1, result + 10);
		        
	        	// A strike here completes a double two frames back, which gets 30; the previous
	        	// strike keeps waiting for the next throw.
	        	if (result == 10)
	        	{
	        		// страйк
	        		
	        		if (prevState == FrameState.STRIKE && prevPrevState == FrameState.STRIKE)
	            		addScore(frameNumber - 2, 30);
	        		
	                setThrowResult("X");
	               
	                nextPlayer(FrameState.STRIKE);
	        	}
	        	else
	        	{
	        		// After two strikes the older one gets this count plus 20, e.g. a 7 gives it
	        		// 27.
	        		if (prevState == FrameState.STRIKE && prevPrevState == FrameState.STRIKE)
	            		addScore(frameNumber - 2, result + 20);
	        		
	        		setThrowResult(Integer.toString(result));
		        	
		        	// переходим к следующему броску в этом фрейме
		        	throwNumber++;
	        	}
	        }
	        else
	        {
	        	// второй бросок фрейма
	        	
		        if (prevState == FrameState.STRIKE)
		        	addScore(frameNumber - 1, getFrameResult() + 10);
		        
	        	// The previous strike was just settled from both throws plus 10, e.g. 7 then 2
	        	// gives it 19; a frame sum of 10 leaves this frame open as a spare.
	        	if (getFrameResult() == 10)
	        	{
	                setThrowResult("/");	// спэр
	
	                nextPlayer(FrameState.SPARE);
	        	}
	        	else
	        	{
	                // A miss on the second throw shows as "-", while a first-throw zero shows as
	                // "0".
	                setThrowResult(result == 0 ? "-" : Integer.toString(result));
	
	                // добавить сумму результатов фрейма
	                addScore(frameNumber, getFrameResult());
	
	                // This frame was scored before nextPlayer because getFrameResult and addScore
	                // read the current player and frame.
	                nextPlayer(FrameState.CLOSED);
	        	}
	        }
        }
        else
        {
        	// последний фрейм
        	
        	if (throwNumber == 0)
        	{
        		// первый бросок

        		if (prevState == FrameState.STRIKE && prevPrevState == FrameState.STRIKE)
        		{
        			// After two strikes frame 7 gets 30 or this count plus 20; a lone strike in
        			// frame 8 waits for the second throw instead.
        			if (result == 10)
        				addScore(frameNumber - 2, 30);
        			else
        				addScore(frameNumber - 2, result + 20);
        		}
        		else if (prevState == FrameState.SPARE)
            		addScore(frameNumber - 1, result + 10);

    			if (result == 10)
    			{
    				setThrowResult("X");
    			}
    			else
    			{
        			setThrowResult(Integer.toString(result));
    			}
	    		
	        	throwNumber++;
        	}
        	else if (throwNumber == 1)
        	{
 		        // A strike in frame 8 gets both throws plus 10, e.g. X then 7 gives it 27.
 		        if (prevState == FrameState.STRIKE)
		        {
		        	if (getFrameResult() == 20)
		        		addScore(frameNumber - 1, 30);
		        	else
		        		addScore(frameNumber - 1, getFrameResult() + 10);
		        }
        		
        		// второй бросок
        		
    			if (result == 10 && getResult(0) == 10)
    			{
    				setThrowResult("X");
    			}
    			else if (getResult(0) == 10)
    			{	
    				// After a first-throw strike the second throw faces a fresh rack, so it shows
    				// as a number, not a spare.
    				setThrowResult(Integer.toString(result));
    			}
    			else if (getFrameResult() == 10)
    			{
    				setThrowResult("/");
    			}
    			else
    			{
        			setThrowResult(result == 0 ? "-" : Integer.toString(result));
    			}
        		
        		// при страйке или спэре в последнем фрейме полагается третий бросок
	        	if (getFrameResult() >= 10)
	        	{
		        	// переходим к следующему броску в этом фрейме
		        	throwNumber++;
	        	}
		        else
		        {
		        	// теперь игра точно закрыта
	                addScore(frameNumber, getFrameResult());

	                // Reached only when two throws sum under 10; a strike or spare instead moved
	                // throwNumber to 2 for a bonus throw.
	                nextPlayer(FrameState.CLOSED);
		        }
        	}
        	else
        	{
        		// третий бросок

        		addScore(frameNumber, getLastFrameResult());

    			// The three counts above were added without any carried bonus, e.g. X, X, 7 adds
    			// 27.
    			if (result == 10)
    			{
    				setThrowResult("X");
    			}
    			else if (getResult(0) == 10 && getResult(1) < 10 && getResult(1) + result == 10)
    			{
    				// The third throw finishes the rack left by a non-strike second throw, so
    				// reaching 10 is a spare.
    				setThrowResult("/");
    			}
    			else
    			{
        			setThrowResult(result == 0 ? "-" : Integer.toString(result));
    			}

    			// теперь игра точно закрыта
                nextPlayer(FrameState.CLOSED);
       		}
        }
    }

	private int getFrameResult()
	{
        // сумма результатов первых двух бросков фрейма
		return getResult(0) + getResult(1);
	}

	private int getLastFrameResult()
	{
        // сумма результатов всех трёх бросков последнего фрейма
		return getResult(0) + getResult(1) + getResult(2);
	}

	private int getResult(int throwNum)
	{
        return throwResults[currentPlayerIndex][frameNumber][throwNum];		
	}
	
    /**
     * The points go into the running total, and that total is stored and sent as the frame's
     * score; closing the frame lets addListener replay it.
     */
    private void addScore(int frameNumber, int score)
	{
    	totalScores[currentPlayerIndex] += score;

    	frameStates[currentPlayerIndex][frameNumber] = FrameState.CLOSED;
    	frameResults[currentPlayerIndex][frameNumber] = totalScores[currentPlayerIndex];

    	notifyScoreUpdated(currentPlayerIndex, frameNumber, totalScores[currentPlayerIndex]);
	}

	/**
	 * Stores the frame's state, then steps to the next non-rejected player; wrapping past the last
	 * player starts the next frame, and wrapping after frame 9 ends the game.
	 */
	private void nextPlayer(FrameState state)
	{
    	frameStates[currentPlayerIndex][frameNumber] = state;

    	do
    	{
        	currentPlayerIndex++;

        	if (currentPlayerIndex > players.length - 1)
        	{
        		currentPlayerIndex = 0;

        		if (frameNumber >= 9)
        		{
        			gameOver = true;
        			// throwNumber is left as it was here.
        			frameNumber = 0;

        			notifyCurrentFrameChanged(-1, -1);
        			return;
        		}

        		frameNumber++;
        	}
    	}
    	while (players[currentPlayerIndex].isRejected());

    	throwNumber = 0;

    	notifyCurrentFrameChanged(currentPlayerIndex, frameNumber);
	}

	private void setThrowResult(String result)
	{
    	// Listeners hear the mark before it is stored; the stored copy is what addListener
    	// replays.
    	notifyThrowResultUpdated(currentPlayerIndex, frameNumber, throwNumber, result);

    	throwResultStr[currentPlayerIndex][frameNumber][throwNumber] = result;
	}

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
    	in.defaultReadObject();

    	// The constructor does not run on deserialization, so without this the list stays null and
    	// addListener would throw.
    	listeners = new ArrayList<ScoresListener>();
    }

    private void notifyCreatePlayer(int playerNum, String playerName)
    {
		for (ScoresListener listener : listeners)
		{
			listener.createPlayer(playerNum, playerName);
		}
    }

    private void notifyThrowResultUpdated(int playerNum, int frameNum, int throwNum, String result)
    {
		for (ScoresListener listener : listeners)
		{
			listener.throwResultUpdated(playerNum, frameNum, throwNum, result);
		}
    }
    
    private void notifyScoreUpdated(int playerNum, int frameNum, int result)
    {
		for (ScoresListener listener : listeners)
		{
			listener.scoreUpdated(playerNum, frameNum, result);
		}
    }
    
    private void notifyCurrentFrameChanged(int playerNum, int frameNum)
    {
		for (ScoresListener listener : listeners)
		{
			listener.currentFrameChanged(playerNum, frameNum);
		}
    }
}
