/*
 * Pairs a player with a prepared list of throw parameters and hands the entries out in order
 * through a cursor that starts at zero.
 */
package ru.raltavel.bowling;

import java.io.Serializable;
import java.util.List;

import ru.raltavel.bowling.common.ThrowParams;
import ru.raltavel.bowling.model.Player;

public class PlayerMovement implements Serializable {
    private static final long serialVersionUID = 1L;

    private Player player;
    private List<ThrowParams> throwParams;
    private int currentParams;

    public PlayerMovement(Player player, List<ThrowParams> throwParams) {
        this.player = player;
        this.throwParams = throwParams;
    }

    public Player getPlayer() {
        return player;
    }

    /**
     * Returns the current entry and advances the cursor; a call made after the last entry has been
     * taken makes List.get throw IndexOutOfBoundsException.
     */
    public ThrowParams getNextThrowParams() {
        return throwParams.get(currentParams++);
    }

}
