/*
 * Drives collision handling for the physics world. On each step, preStep runs broad-phase
 * collision with this object as the callback. callback tests each geom pair, handles objects
 * falling onto the kill plane, picks surface parameters from the two categories, and adds a
 * contact joint for every contact point. postStep then clears the joints. Pin views are told about
 * ball hits as contact parameters are chosen.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anode.ContactGeom;
import ru.raltavel.anode.Geom;
import ru.raltavel.anode.JointContact;
import ru.raltavel.anode.JointGroup;
import ru.raltavel.anode.NearCallback;
import ru.raltavel.anode.Space;
import ru.raltavel.anode.SurfaceParameters;
import ru.raltavel.anode.World;
import ru.raltavel.anode.WorldListener;
import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.model.Ball;
import ru.raltavel.bowling.model.Pin;
import ru.raltavel.bowling.model.Track;

final class Collider implements WorldListener, NearCallback {

	private static final float BALL_PIN_MU = 0.1f;
	private static final float BALL_PIN_BOUNCE = 0.9f;
	private static final float BALL_LANE_MU_MIN = 0.007f;
	private static final float BALL_LANE_MU_MAX = 0.15f;

	private static final float OIL_VANISHING_LENGTH = 20.0f;
	/**
	 * At this rate the ball-lane friction goes from minimum to maximum over 1 / 0.05 = 20 units of
	 * lane past the oiled length.
	 */
	private static final float OIL_VANISHING_FACTOR = 0.05f;

	private static final float OBJECT_MINE_MU = 0.5f;

	private static final float PIN_PIN_MU = 0.06f;
	private static final float PIN_PIN_BOUNCE = 0.9f;
	private static final float PIN_BEAT_MU = 0.1f;
	private static final float PIN_BEAT_BOUNCE = 0.9f;
	private static final float PIN_GUTTER_MU = 0.1f;
	private static final float PIN_GUTTER_BOUNCE = 0.6f;
	private static final float PIN_LANE_MU = 0.05f;
	private static final float PIN_LANE_BOUNCE = 0.65f;
	private static final float PIN_TRACK_MU = 0.1f;
	private static final float PIN_TRACK_BOUNCE = 0.65f;
	private static final float PINFOOT_LANE_MU = 0.3f;
	private static final float PINFOOT_LANE_BOUNCE = 0.5f;
	
	private World world;
	private Space space;

	private JointGroup contactGroup;
	
	public Space getSpace() {
		return space;
	}
	
	public Collider(World world) {
		this.world = world;
		// A flat space with no parent; every collidable geom is added to it.
		this.space = world.createSimpleSpace(null);
		this.contactGroup = world.createJointGroup();
	}
	
	@Override
	public void preFrameStep() {
	}

	@Override
	public void postFrameStep(float dt) {
	}
	
	@Override
	public void preStep(float dt) {
		space.spaceCollide(this);
	}
	
	@Override
	public void postStep(float dt) {
		// Contact joints last one step only; without emptying, they would pile up and keep acting
		// on later steps.
		contactGroup.emptyGroup();
	}

	@Override
	public void callback(Geom o1, Geom o2) {
		// filter out compound geoms
		if (o1.isSpace() || o2.isSpace())
			return;
		
		// Up to 32 contact points are generated for the pair.
		ContactGeom[] contacts = o1.collide(o2, 32);
		// The kill-plane test runs in both orders because the plane can arrive as either geom; a
		// destroyed object gets no contacts.
		if (contacts.length == 0 || isObjectDestroyed(o1, o2, contacts) || isObjectDestroyed(o2, o1, contacts))
			return;

		// The rules are keyed on the first geom's category, so the swapped order is tried when the
		// first yields nothing.
		SurfaceParameters sp = getSurfaceParameters(o1, o2, contacts);
		if (sp == null) {
			sp = getSurfaceParameters(o2, o1, contacts);
			if (sp == null)
				return; // ignore the contacts
		}
		for (ContactGeom contactGeom : contacts) {
			JointContact contact = world.createJointContact(contactGroup, sp, contactGeom);
			// Each contact point becomes its own joint in contactGroup, cleared again in postStep.
			contact.attach(o1.getBody(), o2.getBody());
		}
	}

	private SurfaceParameters getSurfaceParameters(Geom g1, Geom g2, ContactGeom[] contacts) {
		if (g1.hasCategory(Category.STATIC)) {
			// Mine parts use the same friction for any object that touches them.
			if (g1.hasCategory(Category.TRACK_MINE)) {
				return getPyramidFriction(OBJECT_MINE_MU);
			}
			else if (g2.hasCategory(Category.BALL)) {
				if (g1.hasCategory(Category.TRACK_LANE)) {
					// lane friction grows from the minimum as the oil vanishes past y = 121.92
					float oilFactor = (contacts[0].y - Track.OILED_LANE_LENGTH) * OIL_VANISHING_FACTOR;
					oilFactor = Math.min(1.0f, Math.max(0.0f, oilFactor));
					float mu = BALL_LANE_MU_MIN + (BALL_LANE_MU_MAX - BALL_LANE_MU_MIN) * oilFactor;
					return getPyramidFriction(mu);
				}
				else
					return getPyramidFriction(BALL_LANE_MU_MAX);
			} else if (g2.hasCategory(Category.PIN)) {
				if (g1.hasCategory(Category.TRACK_LANE))
					return g2.hasCategory(Category.PIN_FOOT) ? 
						getPyramidFrictionBounce(PINFOOT_LANE_MU, PINFOOT_LANE_BOUNCE) :
						getPyramidFrictionBounce(PIN_LANE_MU, PIN_LANE_BOUNCE);
				else if (g1.hasCategory(Category.TRACK_BEAT))
					return getPyramidFrictionBounce(PIN_BEAT_MU, PIN_BEAT_BOUNCE);
				else if (g1.hasCategory(Category.TRACK_GUTTER))
					return getPyramidFrictionBounce(PIN_GUTTER_MU, PIN_GUTTER_BOUNCE);
				else
					return getPyramidFrictionBounce(PIN_TRACK_MU, PIN_TRACK_BOUNCE);
			}
		} else if (g1.hasCategory(Category.BALL)) {
			// A ball contact with a pin from the first set matches no rule in either order and is
			// ignored.
			if (g2.hasCategory(Category.PIN2)) {
				PinView pinView = (PinView)g2.getUserData();
				Vector3 ballPos = g1.getBody().getPosition();
				Vector3 ballVel = g1.getBody().getLinearVel();
				Vector3 contactNormal = contacts[0].getNormal();
				// The pin view is notified here, while contact parameters are chosen, using the
				// first contact point's normal.
				pinView.collidingWithBall(ballPos, ballVel, contactNormal);
				return getPyramidFrictionBounce(BALL_PIN_MU, BALL_PIN_BOUNCE);
			}
		} else if (g1.hasCategory(Category.PIN2)) {
			// Only PIN2 pins collide with each other here.
			if (g2.hasCategory(Category.PIN2))
				return getPyramidFrictionBounce(PIN_PIN_MU, PIN_PIN_BOUNCE);
		}
		return null;
	}
	
	private SurfaceParameters getBoxFriction(float mu) {
		SurfaceParameters sp = new SurfaceParameters();
		sp.mode = SurfaceParameters.APPROX_0;
		sp.mu = mu;
		return sp;
	}

	private SurfaceParameters getBoxFrictionBounce(float mu, float bounce) {
		SurfaceParameters sp = new SurfaceParameters();
		sp.mode = SurfaceParameters.BOUNCE;
		sp.mu = mu;
		return sp;
	}

	/**
	 * APPROX_1 selects the friction-pyramid approximation; without the BOUNCE flag the contact is
	 * inelastic.
	 */
	private SurfaceParameters getPyramidFriction(float mu) {
		SurfaceParameters sp = new SurfaceParameters();
		sp.mode = SurfaceParameters.APPROX_1;
		sp.mu = mu;
		return sp;
	}

	private SurfaceParameters getPyramidFrictionBounce(float mu, float bounce) {
		SurfaceParameters sp = new SurfaceParameters();
		sp.mode = SurfaceParameters.APPROX_1 | SurfaceParameters.BOUNCE;
		sp.mu = mu;
		sp.bounce = bounce;
		return sp;
	}

	/**
	 * Returns true when o1 is the kill plane and o2 is a pin or ball. The object is removed from
	 * its track if it still has one, and its contacts are then dropped.
	 */
	private boolean isObjectDestroyed(Geom o1, Geom o2, ContactGeom[] contacts) {
		if (o1.hasCategory(Category.KILL_PLANE)) {
			if (o2.hasCategory(Category.PIN)) {
				PinView pinView = (PinView)o2.getUserData();
				Pin pin = pinView.getPin();
				Track track = pin.getTrack();
				if (track != null)
					track.destroyPin(pin);
				return true;
			} else if (o2.hasCategory(Category.BALL)) {
				BallView ballView = (BallView)o2.getUserData();
				Ball ball = ballView.getBall();
				Track track = ball.getTrack();
				if (track != null)
					track.destroyBall(ball);
				return true;
			}
		}
		return false;
	}

}
