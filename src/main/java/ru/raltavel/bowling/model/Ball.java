/*
 * Holds a bowling ball's weight in pounds, its spin torque and its track, and hands the actual
 * motion to a BallListener. throwBall stores the torque and passes the start state on, getPosition
 * asks the listener, and destroy tells the listener and drops the track. The listener is
 * transient, so after deserialization it must be set again; until then getPosition returns
 * Vector3.ZERO.
 */
package ru.raltavel.bowling.model;

import java.io.Serializable;

import ru.raltavel.anvma.Vector3;

public class Ball implements Serializable {

	private static final long serialVersionUID = 2;

	public static final float RADIUS = 1.091f;
	public static final float DIAMETER = RADIUS * 2;
	private static final float POUND_TO_KG = 0.45359236f;
	
	// в фунтах!!!
	private int number;

	// момент тела (torque) вызванное вращением шара
	private float torque;
	
	private Track track;
	private transient BallListener listener;

	public Track getTrack() {
		return track;
	}
	// в килограммах
	public float getMass() {
		// A 12 lb ball gives 12 × 0.45359236 ≈ 5.443 kg.
		return number * POUND_TO_KG;
	}

	public void setListener(BallListener listener) {
		this.listener = listener;
	}

	public int getNumber() {
		return number;
	}

	public void setNumber(int number) {
		this.number = number;
	}

	void setTrack(Track track) {
		this.track = track;
	}

	// момент тела (torque) вызванное вращением шара
	public float getTorque() {
		return torque;
	}

	// момент тела (torque) вызванное вращением шара, относительно 1800
	public float getRelTorque() {
		return torque / Track.BALL_ANG_VEL_MAX;
	}

	// фактически "начинаем двигать шар"
	public void throwBall(Vector3 position, Vector3 linearVel, Vector3 angularVel, float torque) {
		this.torque = torque;
		
		if (listener != null) {
			listener.ballThrowed(position, linearVel, angularVel);
		}
	}

	public Vector3 getPosition() {
		return listener != null ? listener.ballPositionRequested() : Vector3.ZERO;
	}

	public void destroy() {
		if (listener != null) {
			listener.ballDestroyed();
		}
		track = null;
	}
}
