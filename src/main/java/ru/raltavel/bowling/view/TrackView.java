/*
 * Builds both the look and the physics of a bowling lane. As a scene node it attaches the lane
 * meshes, the optional lamp lines, snowfall and a reflection copy of the base. The constructor
 * then creates the static collision boxes in a space taken from a Collider that is registered with
 * the world. As a TrackListener it makes a view for each new pin or ball in that same space and
 * keeps maps from model to view. pinsGrabRequested walks the pin map to find which pins touch the
 * grabber box at its grab position.
 */
package ru.raltavel.bowling.view;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ru.raltavel.anode.Box;
import ru.raltavel.anode.Geom;
import ru.raltavel.anode.Space;
import ru.raltavel.anode.World;
import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Geometry;
import ru.raltavel.anogl.Node;
import ru.raltavel.anogl.materials.ShadelessMaterial;
import ru.raltavel.anogl.materials.ShadelessRMaterial;
import ru.raltavel.anvma.Matrix2;
import ru.raltavel.anvma.Matrix3;
import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector2;
import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.Theme;
import ru.raltavel.bowling.model.Ball;
import ru.raltavel.bowling.model.Pin;
import ru.raltavel.bowling.model.Track;
import ru.raltavel.bowling.model.TrackListener;

public class TrackView extends Node implements TrackListener {
	
	/**
	 * Thickness of the lane and gutter collision boxes; the lane box is centred HALF_DEPTH below
	 * zero, so with depth 10 at z = -5 its top face lies at z = 0.
	 */
	private static final float DEPTH = 10;
	private static final float HALF_DEPTH = DEPTH / 2;
	/**
	 * Turns the asin result below into degrees, the unit that Matrix2 and Quaternion take here.
	 */
	private static final float RADIANS_TO_DEGREES = (float) (180.0 / Math.PI);
	/**
	 * Tilt in degrees about the X axis, applied both to the back mine box and to the corner point
	 * used to place it.
	 */
	private static final float MINE_BACK_TILT = 30;
	/**
	 * End points of the two lamp lines: one at x = -7.99, the other at x = 7.99, each running from
	 * y = 178.5 to y = 0.5.
	 */
	private static final Vector3 SIDE_TWINKLE_POS11 = new Vector3(-7.99f, 178.5f, 0.2f);
	private static final Vector3 SIDE_TWINKLE_POS12 = new Vector3(-7.99f, 0.5f, 0.2f);
	private static final Vector3 SIDE_TWINKLE_POS21 = new Vector3(7.99f, 178.5f, 0.2f);
	private static final Vector3 SIDE_TWINKLE_POS22 = new Vector3(7.99f, 0.5f, 0.2f);
	
	private AssetManager assetManager;
	private World world;
	private Space space;
	private Track track;
	private Theme theme;
	/**
	 * Both maps are keyed by the model object; only pinViews is read again, by pinsGrabRequested.
	 */
	private Map<Ball, BallView> ballViews = new HashMap<Ball, BallView>();
	private Map<Pin, PinView> pinViews = new HashMap<Pin, PinView>();
	private boolean reflections;
	/**
	 * Grabber test box, created with a null space rather than the track's space; it rests at
	 * LIFT_HOME_POS except during pinsGrabRequested.
	 */
	private Geom grabGeom;
	
	/**
	 * The space taken from the Collider is stored in a field so that pin and ball views made later
	 * are built in the same space as the static boxes created here.
	 */
	public TrackView(AssetManager assetManager, World world, Track track,
			boolean laneReflection, Theme theme, boolean lamps, float lampsTimeScale,
			boolean volumeParticles, boolean reflections) {
		
		this.assetManager = assetManager;
		this.world = world;
		this.track = track;
		this.theme = theme;
		this.reflections = reflections;
		
		// Lane base
		Geometry baseGeometry = new Geometry();
		baseGeometry.setMesh(assetManager.getMesh("Meshes/TrackBase.ply"));
		baseGeometry.setMaterial(new ShadelessMaterial(assetManager,
				"TrackTheme" + theme.track + "/TrackBase.png"));
		attachGeometry(baseGeometry);
		
		// Lane
		Geometry laneGeometry = new Geometry();
		laneGeometry.setMesh(assetManager.getMesh("Meshes/TrackLane.ply"));
		if (laneReflection) {
			laneGeometry.setMaterial(new ShadelessRMaterial(assetManager,
					"TrackTheme" + theme.track + "/TrackLane.png",
					ViewConst.REFLECTION_TEXTURE_ID, ViewConst.REFLECTION_POWER));
		} else {
			laneGeometry.setMaterial(new ShadelessMaterial(assetManager,
					"TrackTheme" + theme.track + "/TrackLane.png"));
		}
		attachGeometry(laneGeometry);
		
		// Twinkle
		setRenderQueue(ViewConst.MAIN_RENDER_QUEUE);
		if (lamps) {
			addChild(new SideTwinkleLineView(assetManager, theme,
					SIDE_TWINKLE_POS11, SIDE_TWINKLE_POS12));
			addChild(new SideTwinkleLineView(assetManager, theme,
					SIDE_TWINKLE_POS21, SIDE_TWINKLE_POS22));
		}
		
		// Snowfall
		if (volumeParticles) {
			// Snowfall is added only when volume particles are enabled and the track theme is 3.
			if (theme.track == 3) {
				attachGeometry(new SnowfallParticleSystem(assetManager));
			}
		}
		
		// Lane reflection
		setRenderFlags(ViewConst.MAIN_RENDER_MASK);
		if (laneReflection) {
			Geometry reflBaseGeometry = new Geometry();
			reflBaseGeometry.setMesh(assetManager.getMesh("Meshes/TrackBase.ply"));
			reflBaseGeometry.setMaterial(new TrackReflectionMaterial(assetManager, theme));
			reflBaseGeometry.setRenderQueue(ViewConst.MAIN_RENDER_QUEUE);
			reflBaseGeometry.setRenderFlags(ViewConst.REFLECTION_RENDER_MASK);
			attachGeometry(reflBaseGeometry);
		}
		
		// Create geometry
		Collider collider = new Collider(world);
		world.addListener(collider);
		space = collider.getSpace();
		
		Geom killPlane = world.createPlane(space, 0, 0, 1, -4.7000003f);
		// The kill plane, like every static box below, is given its own category and collides only
		// with DYNAMIC objects.
		killPlane.setCategoryBits(Category.KILL_PLANE);
		// The static pieces collide only with the ball and the pins (DYNAMIC), never with one
		// another.
		killPlane.setCollideBits(Category.DYNAMIC);
		
		Box laneGeom = world.createBox(space, Track.LANE_WIDTH, Track.LANE_LENGTH, DEPTH);
		laneGeom.setPosition(0, Track.LANE_HALF_LENGTH, -HALF_DEPTH);
		laneGeom.setCategoryBits(Category.TRACK_LANE);
		laneGeom.setCollideBits(Category.DYNAMIC);
		// Only the lane box carries this view as its user data.
		laneGeom.setUserData(this);
		
		Box leftGutterGeom = world.createBox(space, Track.GUTTER_WIDTH, Track.LANE_LENGTH, DEPTH);
		// With depth 10 centred at z = -5.476, the gutter box top lies at z = -0.476, just below
		// the lane surface at z = 0.
		leftGutterGeom.setPosition(-6.4525f, Track.LANE_HALF_LENGTH, -5.476f);
		leftGutterGeom.setCategoryBits(Category.TRACK_GUTTER);
		leftGutterGeom.setCollideBits(Category.DYNAMIC);
		
		Box rightGutterGeom = world.createBox(space, Track.GUTTER_WIDTH, Track.LANE_LENGTH, DEPTH);
		rightGutterGeom.setPosition(6.4525f, Track.LANE_HALF_LENGTH, -5.476f);
		rightGutterGeom.setCategoryBits(Category.TRACK_GUTTER);
		rightGutterGeom.setCollideBits(Category.DYNAMIC);
		
		// Each gutter's side walls are boxes tilted about Y by the angle whose sine is this
		// constant, and their depth is GUTTER_DEPTH scaled by its cosine. gutterClimbShift rotates
		// the half extents (half width, half depth) by that angle and takes absolute values. This
		// gives how far the tilted box centre sits in from the wall edge (x) and below z = 0 (y).
		float gutterClimbAngle = (float) Math.asin(0.5288889408111572);
		float gutterClimbAngleDegrees = gutterClimbAngle * RADIANS_TO_DEGREES;
		float gutterClimbDepth = Track.GUTTER_DEPTH * (float) Math.cos(gutterClimbAngle);
		float gutterClimbHalfDepth = gutterClimbDepth / 2;
		Matrix2 gutterClimbRotMat = new Matrix2(gutterClimbAngleDegrees);
		Vector2 gutterClimbRotCenter = new Vector2(Track.GUTTER_CLIMB_HALF_WIDTH, gutterClimbHalfDepth);
		Vector2 gutterClimbShift = gutterClimbRotMat.multiply(gutterClimbRotCenter).abs();
		
		// Four walls, two per gutter: each outer wall is shifted inward from
		// ±LANE_GUTTER_HALF_WIDTH, and each inner wall outward from ±LANE_HALF_WIDTH. Within a
		// gutter the two tilts have opposite signs, and the right gutter mirrors the left.
		Box leftGutterLeftClimbGeom = world.createBox(space, Track.GUTTER_CLIMB_WIDTH, Track.LANE_LENGTH, gutterClimbDepth);
		leftGutterLeftClimbGeom.setPosition(
				-Track.LANE_GUTTER_HALF_WIDTH + gutterClimbShift.x, Track.LANE_HALF_LENGTH, -gutterClimbShift.y);
		leftGutterLeftClimbGeom.setRotation(
				new Quaternion(Vector3.UNIT_Y, gutterClimbAngleDegrees));
		leftGutterLeftClimbGeom.setCategoryBits(Category.TRACK_GUTTER);
		leftGutterLeftClimbGeom.setCollideBits(Category.DYNAMIC);
		
		Box leftGutterRightClimbGeom = world.createBox(space, Track.GUTTER_CLIMB_WIDTH, Track.LANE_LENGTH, gutterClimbDepth);
		leftGutterRightClimbGeom.setPosition(
				-Track.LANE_HALF_WIDTH - gutterClimbShift.x, Track.LANE_HALF_LENGTH, -gutterClimbShift.y);
		leftGutterRightClimbGeom.setRotation(
				new Quaternion(Vector3.UNIT_Y, -gutterClimbAngleDegrees));
		leftGutterRightClimbGeom.setCategoryBits(Category.TRACK_GUTTER);
		leftGutterRightClimbGeom.setCollideBits(Category.DYNAMIC);
		
		Box rightGutterRightClimbGeom = world.createBox(space, Track.GUTTER_CLIMB_WIDTH, Track.LANE_LENGTH, gutterClimbDepth);
		rightGutterRightClimbGeom.setPosition(
				Track.LANE_GUTTER_HALF_WIDTH - gutterClimbShift.x, Track.LANE_HALF_LENGTH, -gutterClimbShift.y);
		rightGutterRightClimbGeom.setRotation(
				new Quaternion(Vector3.UNIT_Y, -gutterClimbAngleDegrees));
		rightGutterRightClimbGeom.setCategoryBits(Category.TRACK_GUTTER);
		rightGutterRightClimbGeom.setCollideBits(Category.DYNAMIC);
		
		Box rightGutterLeftClimbGeom = world.createBox(space, Track.GUTTER_CLIMB_WIDTH, Track.LANE_LENGTH, gutterClimbDepth);
		rightGutterLeftClimbGeom.setPosition(
				Track.LANE_HALF_WIDTH + gutterClimbShift.x, Track.LANE_HALF_LENGTH, -gutterClimbShift.y);
		rightGutterLeftClimbGeom.setRotation(
				new Quaternion(Vector3.UNIT_Y, gutterClimbAngleDegrees));
		rightGutterLeftClimbGeom.setCategoryBits(Category.TRACK_GUTTER);
		rightGutterLeftClimbGeom.setCollideBits(Category.DYNAMIC);
		
		// The border boxes are 180.56 long and centred at y = 90.28, so they span y = 0 to 180.56;
		// the beat boxes sit beyond them, centred at y = 186.06.
		Box leftBorderGeom = world.createBox(space, 10, 180.56f, Track.BORDER_HEIGHT);
		leftBorderGeom.setPosition(-12.635f, 90.28f, 0.762f);
		leftBorderGeom.setCategoryBits(Category.TRACK_BORDER);
		leftBorderGeom.setCollideBits(Category.DYNAMIC);
		
		Box rightBorderGeom = world.createBox(space, 10, 180.56f, Track.BORDER_HEIGHT);
		rightBorderGeom.setPosition(12.635f, 90.28f, 0.762f);
		rightBorderGeom.setCategoryBits(Category.TRACK_BORDER);
		rightBorderGeom.setCollideBits(Category.DYNAMIC);
		
		Box leftBeatGeom = world.createBox(space, 10, Track.BEAT_LENGTH, 5.376f);
		leftBeatGeom.setPosition(-12.635f, 186.06f, 2.2120001f);
		leftBeatGeom.setCategoryBits(Category.TRACK_BEAT);
		leftBeatGeom.setCollideBits(Category.DYNAMIC);
		
		Box rightBeatGeom = world.createBox(space, 10, Track.BEAT_LENGTH, 5.376f);
		rightBeatGeom.setPosition(12.635f, 186.06f, 2.2120001f);
		rightBeatGeom.setCategoryBits(Category.TRACK_BEAT);
		rightBeatGeom.setCollideBits(Category.DYNAMIC);
		
		Box topBeatGeom = world.createBox(space, Track.LANE_GUTTER_WIDTH, Track.BEAT_LENGTH, 10);
		// Depth 10 centred at z = 9.9 puts the lower face of this top box at z = 4.9; the top mine
		// box below uses the same layout.
		topBeatGeom.setPosition(0, 186.06f, 9.9f);
		topBeatGeom.setCategoryBits(Category.TRACK_BEAT);
		topBeatGeom.setCollideBits(Category.DYNAMIC);
		
		Box leftMineGeom = world.createBox(space, 10, Track.MINE_LENGTH_MAX, Track.MINE_HEIGHT);
		leftMineGeom.setPosition(-12.635f, 198.1415f, 0.099999905f);
		leftMineGeom.setCategoryBits(Category.TRACK_MINE);
		leftMineGeom.setCollideBits(Category.DYNAMIC);
		
		Box rightMineGeom = world.createBox(space, 10, Track.MINE_LENGTH_MAX, Track.MINE_HEIGHT);
		rightMineGeom.setPosition(12.635f, 198.1415f, 0.099999905f);
		rightMineGeom.setCategoryBits(Category.TRACK_MINE);
		rightMineGeom.setCollideBits(Category.DYNAMIC);
		
		// The box corner (0, -length/2, height/2), which is (0, -5, MINE_HEIGHT/2) for length 10,
		// is rotated by the same tilt. Its absolute y and z offsets then move the box centre
		// forward of y = 199.18 and down from BEAT_HEIGHT.
		float backMineWidth = Track.LANE_GUTTER_WIDTH;
		float backMineLength = 10;
		float backMineHeight = Track.MINE_HEIGHT;
		Vector3 backMinePoint = new Vector3(0, -backMineLength / 2, backMineHeight / 2);
		backMinePoint = new Matrix3(Vector3.UNIT_X, MINE_BACK_TILT).multiply(backMinePoint);
		Box backMineGeom = world.createBox(space, backMineWidth, backMineLength, backMineHeight);
		backMineGeom.setPosition(0, 199.18f + Math.abs(backMinePoint.y), Track.BEAT_HEIGHT - Math.abs(backMinePoint.z));
		backMineGeom.setRotation(new Quaternion(Vector3.UNIT_X, MINE_BACK_TILT));
		backMineGeom.setCategoryBits(Category.TRACK_MINE);
		backMineGeom.setCollideBits(Category.DYNAMIC);
		
		Box topMineGeom = world.createBox(space, Track.LANE_GUTTER_WIDTH, Track.MINE_LENGTH_MIN, 10);
		topMineGeom.setPosition(0, 195.37f, 9.9f);
		topMineGeom.setCategoryBits(Category.TRACK_MINE);
		topMineGeom.setCollideBits(Category.DYNAMIC);
		
		grabGeom = world.createBox(null, Track.GRABBER_WIDTH, Track.GRABBER_LENGTH, Track.GRABBER_HEIGHT);
		grabGeom.setPosition(Track.LIFT_HOME_POS);
	}
	
	public Track getTrack() {
		return track;
	}

	/**
	 * Each new pin gets a view that is added as a child of this node and set as the pin's
	 * listener. The view is built in the shared space and recorded for later grab tests.
	 */
	public void pinCreated(Pin pin) {
		PinView pinView = new PinView(assetManager, world, pin, space, theme, reflections);
		addChild(pinView);
		pin.setListener(pinView);
		pinViews.put(pin, pinView);
	}

	/**
	 * Removes only the map entry, so the pin is no longer considered by pinsGrabRequested.
	 */
	public void pinDestroyed(Pin pin) {
		pinViews.remove(pin);
	}

	/**
	 * Mirrors pinCreated: the ball view joins the node tree, listens to its ball and is built in
	 * the shared space.
	 */
	public void ballCreated(Ball ball) {
		BallView ballView = new BallView(assetManager, world, ball, space, theme, reflections);
		addChild(ballView);
		ball.setListener(ballView);
		ballViews.put(ball, ballView);
	}

	public void ballDestroyed(Ball ball) {
		ballViews.remove(ball);
	}

	/**
	 * Moves the grab box to LIFT_GRAB_POS, asks each pin view whether it touches the box, then
	 * puts the box back at LIFT_HOME_POS. The list follows HashMap iteration, so its order is
	 * unspecified; with no pins it is empty.
	 */
	public List<Pin> pinsGrabRequested() {
		List<Pin> grabbedPins = new ArrayList<Pin>();
		grabGeom.setPosition(Track.LIFT_GRAB_POS);
		for (Map.Entry<Pin, PinView> entry: pinViews.entrySet()) {
			if (entry.getValue().isGrabbed(grabGeom)) {
				grabbedPins.add(entry.getKey());
			}
		}
		grabGeom.setPosition(Track.LIFT_HOME_POS);
		return grabbedPins;
	}

}
