package ru.raltavel.bowling.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ru.raltavel.anvma.Matrix3;
import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector2;
import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.common.ThrowParams;

/**
 * Дорожка для игры в боулинг
 */

public class Track implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public static final float THROW_ANGLE_MAX = 4f;

	public static final float TRACK_WIDTH = 16.67f;
	public static final float LANE_LENGTH = 191.56f;
	public static final float LANE_WIDTH = 10.54f;
	public static final float LANE_GUTTER_WIDTH = 15.27f;
	public static final float OILED_LANE_LENGTH = 121.92f;
	public static final float ACCELERATION_ZONE_LENGTH = 45.72f;
	
	public static final float GUTTER_DEPTH = 0.476f;
	
	public static final float BORDER_HEIGHT = 2.476f;
	public static final float MINE_HEIGHT = 9.6f;
	public static final float BEAT_HEIGHT = 4.9f;
	public static final float GRABBER_HEIGHT = 0.7f;				// (уточнить)
	public static final float GUTTER_WIDTH = 2.365f;
	public static final float GUTTER_CLIMB_WIDTH = 0.9f;
	public static final float BEAT_LENGTH = 11f;
	public static final float MINE_LENGTH_MIN = 7.62f;
	public static final float MINE_LENGTH_MAX = 13.163f;
	public static final float GRABBER_WIDTH = 10.4f;				// (уточнить)
	public static final float GRABBER_LENGTH = 12f;					// (уточнить)

	public static final Vector3 LIFT_HOME_POS = new Vector3(0f, 188.16f, 8.2f);		// позиция подъёмника в подготовительном состоянии
	public static final Vector3 LIFT_GRAB_POS = new Vector3(0f, 188.16f, 2.4f);		// позиция подъёмника, когда он захватывает кегли

	// границы поля, в котором могут находиться кегли и шары
	public static final float LANE_HALF_WIDTH = LANE_WIDTH / 2f;
	public static final float LANE_GUTTER_HALF_WIDTH = LANE_GUTTER_WIDTH / 2f;
	public static final float LANE_HALF_LENGTH = LANE_LENGTH / 2f;
	public static final float BORDER_HALF_HEIGHT = BORDER_HEIGHT / 2f;
	public static final float MINE_HALF_HEIGHT = MINE_HEIGHT / 2f;
	public static final float GUTTER_HALF_DEPTH = GUTTER_DEPTH / 2f;
	public static final float GUTTER_HALF_WIDTH = GUTTER_WIDTH / 2f;
	public static final float GUTTER_CLIMB_HALF_WIDTH = GUTTER_CLIMB_WIDTH / 2f;
	public static final float BEAT_HALF_HEIGHT = BEAT_HEIGHT / 2f;
	public static final float BEAT_HALF_LENGTH = BEAT_LENGTH / 2f;

	public static final float STOP_BALL_BORDER = 2f;								// на какое расстояние следует отнести назад шар, если обнаружен кинематический бросок
	public static final float BALL_LIN_VEL_MIN = 60f;								// минимальная линейнпая скорость шара
	public static final float BALL_LIN_VEL_MAX = 80f;								// максимальная линейнпая скорость шара
	public static final float BALL_ANG_VEL_MAX = 1800f;								// максимальная угловая скорость шара
	public static final float THROW_POSITION_MAX = LANE_HALF_WIDTH;	// максимальное отклонение точки броска шара от центра дорожки
	public static final float CENTER_PIN_DISTANCE = 188.16f;						// расстояние от центра площадки до центральной кегли, в базовой позе подъёмника

	public static final float BALL_COLLIDE_PIN_THRESHOLD_VEL = 3f;					// считаем, что шар столкнулся с кеглями, только если его скорость перед ударом была больше этой

	// размеры шара
	public static final int BALL_NUMBER_MIN = 6;
	public static final int BALL_NUMBER_MAX = 16;

	public static final int EXPECTED_COLLISION_RAY_COUNT = 3;
	public static final float EXPECTED_COLLISION_RAY_INTERVAL = 1.091f;	// расстояние между соседними лучами

	/**
	 * The cosine and sine are equal (about 0.707), so the spin axis tilts evenly between x and y.
	 */
	private static final float SPIN_ANGLE = 0.7853982f;						// угол спина шара относительно эклиптики

	private static final float DEGREES_TO_RADIANS = 0.017453292f;

	// косинус и синус спина шара
	private static final float SPIN_ANGLE_COS = (float)Math.cos(SPIN_ANGLE);
	private static final float SPIN_ANGLE_SIN = (float)Math.sin(SPIN_ANGLE);

	private List<Ball>       balls;
	private List<Pin>        pins;
	private transient TrackListener listener;

	private int              expectedBeatenPins;
	private boolean          pinBeated;
	private boolean          pinBeated0;

	public Track()
	{
		this.balls = new ArrayList<Ball>();
		this.pins = new ArrayList<Pin>();
	}

	public void setListener(TrackListener listener)
	{
		// Passing null detaches the listener. A new listener first receives every existing pin,
		// then every ball.
		this.listener = listener;

		if (listener != null)
		{
			for (Pin pin : pins)
				listener.pinCreated(pin);
			for (Ball ball : balls)
				listener.ballCreated(ball);
		}
	}

	public void cleanTrack()
	{
		pinBeated = false;
		pinBeated0 = false;
		expectedBeatenPins = 0;

		// Removes through get(0) because destroyPin and destroyBall shrink the list. A for-each
		// loop here would throw ConcurrentModificationException.
		while (!pins.isEmpty())
			destroyPin(pins.get(0));
		while (!balls.isEmpty())
			destroyBall(balls.get(0));
	}

	public void createBall(Ball ball)
	{
		// The listener sees the ball before it is in the list and before its track is set.
		if (listener != null)
			listener.ballCreated(ball);

		balls.add(ball);
		ball.setTrack(this);
	}

	public void destroyBall(Ball ball)
	{
		if (listener != null)
			listener.ballDestroyed(ball);

		balls.remove(ball);
		ball.destroy();
	}

	public void createPin(Pin pin)
	{
		// Unlike createBall, the track is set before the listener is told.
		pin.setTrack(this);

		if (listener != null)
			listener.pinCreated(pin);

		pins.add(pin);
	}

	public void destroyPin(Pin pin)
	{
		// The listener is told while the object is still in the list.
		if (listener != null)
			listener.pinDestroyed(pin);

		pins.remove(pin);
		pin.destroy();
	}

	public boolean hasBall(Ball ball)
	{
		return balls.contains(ball);
	}

	public List<Pin> grabPins()
	{
		// Without a listener there is nothing to grab, so a fresh empty list is returned.
		return listener != null ?
				listener.pinsGrabRequested() :
				new ArrayList<Pin>();
	}

	public void throwBall(Ball ball, ThrowParams throwParams)
	{
		throwBall(ball, throwParams, 0f);
	}

	/**
	 * Every parameter is clamped, so out-of-range input is limited rather than rejected. y0 is the
	 * start position along the lane.
	 */
	public void throwBall(Ball ball, ThrowParams throwParams, float y0)
	{

		// получаем нормализованные данные броска

		int ballNumber = Math.max(BALL_NUMBER_MIN, Math.min(BALL_NUMBER_MAX, throwParams.getBallNumber()));
		float throwPosition = Math.max(-THROW_POSITION_MAX, Math.min(THROW_POSITION_MAX, throwParams.getPosition()));
		float throwAngle = Math.max(-THROW_ANGLE_MAX, Math.min(THROW_ANGLE_MAX, throwParams.getAngle()));
		float throwVelocity = Math.max(BALL_LIN_VEL_MIN, Math.min(BALL_LIN_VEL_MAX, throwParams.getVelocity()));
		float throwTorque = Math.max(-BALL_ANG_VEL_MAX, Math.min(BALL_ANG_VEL_MAX, throwParams.getTorque()));

		// основной линейный импульс

		Vector3 linVel = new Vector3(0f, throwVelocity, 0f);

		// крутящий момент

		Vector3 angVel = Vector3.ZERO;
		// Torque below 1e-6 in magnitude means no spin. Otherwise the unit spin axis is scaled by
		// the torque, so its length equals the torque's magnitude; 1800 gives about (-1273, 1273,
		// 0).
		if (Math.abs(throwTorque) > 1e-6f)
		{
			// если параметр торк задан, используем его для крутящего момента

			if (throwTorque > 0f)
				// против часовой, правый поворот
				angVel = new Vector3(-SPIN_ANGLE_COS, SPIN_ANGLE_SIN, 0f);
			else
				// по часовой, левый поворот
				angVel = new Vector3(SPIN_ANGLE_COS, SPIN_ANGLE_SIN, 0f);

			angVel = angVel.multiply(throwTorque);
		}

		// отклоняем линейный импульс в плоскости поля

		Quaternion horzRot = new Quaternion(Vector3.UNIT_Z, throwAngle);
		// Rotation about Z keeps the velocity in the lane plane and leaves its speed unchanged.
		Matrix3 matHorz = horzRot.toRotationMatrix();
		linVel = matHorz.multiply(linVel);

		// точка для воздействия
		Vector3 pos = new Vector3(throwPosition, y0, Ball.RADIUS);

		// The number is set before createBall, so the listener already sees it.
		ball.setNumber(ballNumber);
		createBall(ball);
		ball.throwBall(pos, linVel, angVel, throwTorque);
	}

	public void ballCollidePin(Vector3 ballPos, Vector3 ballVel, Vector3 contactNormal)
	{
		// Only the first contact whose approach speed along the contact normal exceeds the
		// threshold counts. pinBeated stays true until cleanTrack.
		if (!pinBeated && ballVel.dot(contactNormal.negate()) > BALL_COLLIDE_PIN_THRESHOLD_VEL)
		{
			computeExpectedBeatenPins(ballPos, ballVel);

			pinBeated = true;
		}
	}

	/**
	 * Возвращает true один раз после первого контакта шара с группой кегель.
	 */
	public boolean checkPinBeatedSignal()
	{
		boolean result;

		// pinBeated0 trails pinBeated, so each change is reported once. cleanTrack clears both.
		if (pinBeated == pinBeated0)
			result = false;
		else
		{
			pinBeated0 = pinBeated;
			result = pinBeated;
		}

		return result;
	}

	public int getExpectedBeatenPins()
	{
		return expectedBeatenPins;
	}

	/**
	 * Counts pins whose base lies within 0.603 of any of three parallel lines through the ball,
	 * 1.091 apart. Because 2 × 0.603 exceeds 1.091, the strips merge into one band about 1.694
	 * wide on each side of the ball's line. Distance is measured to the whole line, so pins behind
	 * the ball match too.
	 */
	private void computeExpectedBeatenPins(Vector3 ballPos, Vector3 ballVel)
	{
		// 1) Проводим в направлении движения шара три луча на определённом удалении друг от друга.

		// ось перпендикуляра линии следования лучей, константны для всех лучей
		Vector2 planeNormal = new Vector2(ballVel.x, ballVel.y).normalise().perpendicular();

		// A set, so a pin near two rays counts once; pins are keyed by number.
		Set<Integer> expectedBeatenPinsSet = new HashSet<Integer>();

		for (int i = 0; i < EXPECTED_COLLISION_RAY_COUNT; i++)
		{
			// 2) Кегли, близкие к лучу, считаем сбитыми.

			// сдвиг луча вдоль перпендикуляра
			float x = -EXPECTED_COLLISION_RAY_INTERVAL + i * EXPECTED_COLLISION_RAY_INTERVAL;

			// начало луча
			Vector2 rayOrigin = new Vector2(ballPos.x, ballPos.y).add(planeNormal.multiply(x));

			for (Pin pin : pins)
			{
				Vector3 pinAbsPos = pin.getBasePosition();
				Vector2 pinPos = new Vector2(pinAbsPos.x, pinAbsPos.y).subtract(rayOrigin);

				// скалярное произведение перпендикуляра и обработанного вектора позиции кегли
				float dot = planeNormal.x * pinPos.x + planeNormal.y * pinPos.y;

				// допустимое расстояние от кегли до луча
				if (Math.abs(dot) < Pin.RADIUS_MAX)
					expectedBeatenPinsSet.add(pin.getNumber());
			}
		}

		expectedBeatenPins = expectedBeatenPinsSet.size();
	}
}
