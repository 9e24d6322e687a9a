/*
 * Ties one model Ball to a physics body and its visible node. The constructor creates a sphere
 * body and geom in the given space and attaches two ribbon trails. BallListener callbacks place
 * the body when the ball is thrown, report its position, and tear everything down on destruction.
 * update copies the body's pose to the node each frame and feeds both trails.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anode.Body;
import ru.raltavel.anode.Geom;
import ru.raltavel.anode.Space;
import ru.raltavel.anode.World;
import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.BlendFunc;
import ru.raltavel.anogl.RibbonTrail;
import ru.raltavel.anogl.RibbonTrailParams;
import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.Theme;
import ru.raltavel.bowling.model.Ball;
import ru.raltavel.bowling.model.BallListener;

public final class BallView extends BallBaseView implements BallListener {
	
	/**
	 * Equal to π/180, used to turn degrees into radians.
	 */
	private static final float DEGREES_TO_RADIANS = 0.017453292f;

	private final World world;
	private final Ball ball;
	
	private RibbonTrail ballTrail1;
	private RibbonTrail ballTrail2;

	private Body ballBody;
	private Geom ballGeom;
	
	BallView(AssetManager assetManager, World world, Ball ball, Space space, Theme theme, boolean reflections) {
		super(assetManager, ball.getNumber(), theme, reflections);
		this.world = world;
		this.ball = ball;

		// This replaces the base class mask, so the ball also draws in reflections, while the
		// trails stay main-pass only.
		setRenderFlags(ViewConst.MAIN_AND_REFLECTION_RENDER_MASK);
		
		RibbonTrailParams trailParams = new RibbonTrailParams();
		trailParams.maxElements = ViewConst.BALL_TRAIL_MAX_ELEMENTS;
		trailParams.length = ViewConst.BALL_TRAIL_LENGTH;
		trailParams.width = ViewConst.BALL_TRAIL_WIDTH;
		trailParams.lifeTime = ViewConst.BALL_TRAIL_LIFE_TIME;
		trailParams.blendFunc = BlendFunc.ADD;
		trailParams.capTexture = "Textures/BallTrailCap.png";

		ballTrail1= new RibbonTrail(assetManager, trailParams);
		ballTrail1.setRenderQueue(ViewConst.MAIN_RENDER_QUEUE);
		ballTrail1.setRenderFlags(ViewConst.MAIN_RENDER_MASK);
		attachGeometry(ballTrail1);
		
		ballTrail2 = new RibbonTrail(assetManager, trailParams);
		ballTrail2.setRenderQueue(ViewConst.MAIN_RENDER_QUEUE);
		ballTrail2.setRenderFlags(ViewConst.MAIN_RENDER_MASK);
		attachGeometry(ballTrail2);

		ballBody = world.createBody();
		ballBody.setMassSphereTotal(ball.getMass(), Ball.RADIUS);
		ballGeom = world.createSphere(space, Ball.RADIUS);
		// Collider casts this user data back to BallView to reach the Ball when it hits the kill
		// plane.
		ballGeom.setUserData(this);
		ballGeom.setBody(ballBody);
		ballGeom.setCategoryBits(Category.BALL);
		// The ball collides with the track, the kill plane and the first pin set, but not with
		// PIN2 geoms.
		ballGeom.setCollideBits(Category.TRACK | Category.KILL_PLANE | Category.DYNAMIC);
		// Starts with its center one radius above z = 0, resting on the plane.
		ballBody.setPosition(0, 0, Ball.RADIUS);
	}
	
	public Ball getBall() {
		return ball;
	}

	@Override
	public void ballThrowed(Vector3 position, Vector3 linearVel, Vector3 angularVel) {
		ballBody.setPosition(position);
		ballBody.setLinearVel(linearVel);
		// Incoming angular velocity is in degrees per second; the body needs radians, so 360
		// becomes about 6.283.
		ballBody.setAngularVel(angularVel.multiply(DEGREES_TO_RADIANS));
	}

	@Override
	public Vector3 ballPositionRequested() {
		return ballBody.getPosition();
	}

	@Override
	public void ballDestroyed() {
		world.destroyBody(ballBody);
		world.destroyGeom(ballGeom);
		// The physics body and geom are released before the node leaves the scene graph.
		removeFromParent();
	}
	
	@Override
	public void update(float dt) {
		Vector3 position = ballBody.getPosition();
		Quaternion rotation = ballBody.getRotation();

		setPosition(position);
		setRotation(rotation);

		// The trails are offset by ±BALL_TRAIL_RADIUS along world X, not along the ball's rotated
		// axes, so they stay on either side as it spins.
		ballTrail1.updateTrail(position.add(new Vector3(-ViewConst.BALL_TRAIL_RADIUS, 0, 0)), ViewConst.BALL_TRAIL_COLOR);
		ballTrail2.updateTrail(position.add(new Vector3(ViewConst.BALL_TRAIL_RADIUS, 0, 0)), ViewConst.BALL_TRAIL_COLOR);
	}
	
}
