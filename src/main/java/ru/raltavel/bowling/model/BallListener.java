/*
 * Receives a Ball's throw, answers position queries and learns of the ball's removal.
 */
package ru.raltavel.bowling.model;

import ru.raltavel.anvma.Vector3;

public interface BallListener {

	public void ballThrowed(Vector3 position, Vector3 speed, Vector3 angularVelocity);
	public Vector3 ballPositionRequested();
	public void ballDestroyed();
	
}
