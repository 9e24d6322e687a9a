/*
 * Hosts the bowling lane: a physics world, the track model and its views, driven either by a game
 * or, with no game, by an endless random demo. Public control methods only queue runnables through
 * queueEvent, so the game model is touched later from the scene's own event processing rather than
 * from the caller. Touch input builds a list of path points (begin, add, end), which
 * computeThrowParams turns into position, angle, velocity and torque for the game. onCreate builds
 * the world, onResize rebuilds the track view, reflection framebuffer and strike sign for the new
 * size, and onUpdate steps the world, with the game advanced from the world's post-step callback.
 */
package ru.raltavel.bowling;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import ru.raltavel.anode.World;
import ru.raltavel.anode.WorldAdapter;
import ru.raltavel.anode.WorldFactory;
import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.DirectionalLight;
import ru.raltavel.anogl.Framebuffer;
import ru.raltavel.anogl.FramebufferListener;
import ru.raltavel.anogl.RenderParams;
import ru.raltavel.anogl.Renderbuffer;
import ru.raltavel.anogl.RenderbufferAttachment;
import ru.raltavel.anogl.RenderbufferFormat;
import ru.raltavel.anogl.Scene;
import ru.raltavel.anogl.Texture2D;
import ru.raltavel.anogl.TextureAttachment;
import ru.raltavel.anogl.TextureFormat;
import ru.raltavel.anogl.TexturePixelType;
import ru.raltavel.anvma.Plane;
import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Ray;
import ru.raltavel.anvma.Vector2;
import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.common.GameSummary;
import ru.raltavel.bowling.common.ThrowParams;
import ru.raltavel.bowling.model.Ball;
import ru.raltavel.bowling.model.Game;
import ru.raltavel.bowling.model.GameState;
import ru.raltavel.bowling.model.Pin;
import ru.raltavel.bowling.model.Player;
import ru.raltavel.bowling.model.Track;
import ru.raltavel.bowling.view.BallBaseView;
import ru.raltavel.bowling.view.StrikeSign;
import ru.raltavel.bowling.view.ThrowTrail;
import ru.raltavel.bowling.view.TrackView;
import ru.raltavel.bowling.view.ViewConst;

public class BowlingScene extends Scene {
	/**
	 * STEP_SIZE and WORLD_FPS go to the world's setStepConstraints; demo mode halves the step size
	 * through DEMO_CONSTRAINTS_FACTOR, giving 0.0025.
	 */
	private final static float STEP_SIZE = 0.005f;
	private final static float WORLD_FPS = 10;
	/**
	 * Fractions of screen height measured from the bottom: a throw must start in the lowest 40%,
	 * and points at 85% or higher count as spin (THROW_SCREEN_LENGTH_SPIN_MIN).
	 */
	private final static float THROW_SCREEN_LENGTH_MIN = 0.4f;
	private final static float THROW_SPIN_ANGLE_MIN = 10;
	private final static float THROW_SPIN_ANGLE_MAX = 180;
	/**
	 * Converts swipe speed in inches per second to ball velocity, e.g. 2 inches in 250 ms is 8
	 * in/s, giving velocity 40.
	 */
	private final static float SCREEN_INCH_TO_BALL_VELOCITY = 5;
	/**
	 * Start positions within ±0.05 of the lane centre are pushed to exactly +0.05 or -0.05 at
	 * random.
	 */
	private final static float THROW_POSITION_THRESHOLD = 0.05f;
	/**
	 * Scales the accumulated spin angle into 0..1 torque, e.g. a spin angle of 90 gives 0.5 of
	 * Track.BALL_ANG_VEL_MAX.
	 */
	private final static float THROW_SPIN_ANGLE_FACTOR = 1 / THROW_SPIN_ANGLE_MAX;
	private final static float THROW_SCREEN_LENGTH_SPIN_MIN = 0.85f;
	/**
	 * Swipes whose summed length is under 0.15 inch are rejected; new points closer than 0.04 inch
	 * to the last one are dropped.
	 */
	private final static float THROW_THRESHOLD_INCH = 0.15f;
	private final static float THROW_PATH_INTERVAL_INCH = 0.04f;
	private final static float RADIANS_TO_DEGREES = (float)(180 / Math.PI);
	private final static float DEGREES_TO_RADIANS = (float)(Math.PI / 180);

	private static final int THROW_PATH_SIZE_MIN = 2;

	private static final float SELECTED_BALL_ROTATION_VEL = 5;

	private static final float DEMO_CONSTRAINTS_FACTOR = 0.5f;
	/**
	 * Demo mode runs the scene at a tenth of normal speed; the inverse, 10, is passed to the track
	 * view as the lamps time scale.
	 */
	private static final float DEMO_SPEED_FACTOR = 0.1f;
	private static final float DEMO_SPEED_FACTOR_INV = 1 / DEMO_SPEED_FACTOR;
	private static final float DEMO_INTERVAL = 2.5f;
	private static final float DEMO_THROW_ANGLE_MAX = 2.8f;
	private static final float DEMO_THROW_POSITION_MAX = 1.5810001f;
	private static final float DEMO_THROW_START_Y = 172.40399f;
	
	private static final Vector3 SELECTED_BALL_POSITION = new Vector3(0, -6.0f + 0.5f, -6.0f + 13.5f);
	private static final Vector3 DEMO_CAMERA_POSITION = new Vector3(0, 160, 7.5f);
	/**
	 * One unit along +Y from the demo camera position, so the demo camera looks straight down the
	 * +Y axis.
	 */
	private static final Vector3 DEMO_CAMERA_TARGET = DEMO_CAMERA_POSITION.add(new Vector3(0, 1, 0));
	
	/**
	 * One accepted touch sample: viewPosition is where the view pick ray meets throwTrailPlane and
	 * feeds the on-screen trail, while screenPositionInch is pixels divided by dpi so distances
	 * are device independent.
	 */
	private class ThrowPathPoint {
		public Vector3 viewPosition;
		public Vector2 screenPosition;
		public Vector2 screenPositionInch;
		public long time;
		public boolean spin;
	};
	
	private Game game;
	private Track track;
	private DirectionalLight light;
	private boolean demoMode;
	private World world;
	private TrackView trackView;
	private Plane reflectPlane;
	private Framebuffer reflectionFramebuffer;
	private Renderbuffer depthRenderbuffer;
	private StrikeSign strikeSign;
	private Settings settings;
	private Theme theme;
	private List<ThrowPathPoint> throwPath;
	private boolean throwPathStarted;
	private Plane lanePlane;
	private ThrowTrail throwTrail;
	/**
	 * Number of throwPath points already sent to throwTrail; onRenderParamsUpdate only pushes
	 * points beyond this index.
	 */
	private int throwTrailSize;
	private AssetManager assetManager;
	private BallBaseView selectedBallView;
	private float selectedBallAngle;
	private Plane throwTrailPlane;
	private Ball demoBall;
	private float demoTime;
	
	/**
	 * Demo constructor: no game, a fresh Track, and demoMode with the slowed timeScale, so every
	 * game-related event below becomes a no-op.
	 */
	public BowlingScene(Settings settings, Theme theme) {
		super();
		this.settings = settings;
		this.throwPath = new ArrayList<BowlingScene.ThrowPathPoint>();
		this.lanePlane = new Plane(0, 0, 1, 0);
		this.reflectPlane = new Plane(0, 0, -1, 0);
		this.throwTrailPlane = new Plane(0, 0, 1, 3);
		this.track = new Track();
		this.theme = theme;
		this.demoMode = true;
		this.timeScale = DEMO_SPEED_FACTOR;
	}

	/**
	 * Game constructor: the track comes from the game, and demoMode keeps its default false.
	 */
	public BowlingScene(Settings settings, Game game, Theme theme) {
		super();
		this.settings = settings;
		this.throwPath = new ArrayList<BowlingScene.ThrowPathPoint>();
		this.lanePlane = new Plane(0, 0, 1, 0);
		this.reflectPlane = new Plane(0, 0, -1, 0);
		this.throwTrailPlane = new Plane(0, 0, 1, 3);
		this.game = game;
		this.track = game.getTrack();
		this.theme = theme;
	}
	
	@Override
	protected void finalize() throws Throwable {
		// destroyWorld nulls the world after destroying it, so the second of finalize and destroy
		// does nothing.
		destroyWorld();
	}
	
	@Override
	public void destroy() {
		super.destroy();
		destroyWorld();
	}
	
	public Game getGame() {
		return game;
	}
	
	/**
	 * Each control method follows this pattern: the work is queued, and game is null-checked
	 * inside the runnable because the demo scene has none.
	 */
	public void startGame() {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.resume();
				}
			}
		});
	}
	
	public void nextPlayerMovement(final PlayerMovement movement) {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.throwBall(movement.getPlayer(), movement.getNextThrowParams());
				}
			}
		});
	}
	
	public void closeFrame() {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.closeFrame();
				}
			}
		});
	}

	public void allowRetryCloseFrame() {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.allowRetryCloseFrame();
				}
			}
		});
	}

	public void retryCloseFrame() {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.retryCloseFrame();
				}
			}
		});
	}
	
	public void playFrame() {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.playFrame();
				}
			}
		});
	}

	public void waitOpponent() {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.waitOpponent();
				}
			}
		});
	}
	
	public void setGameSummary(final GameSummary gameSummary) {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.setGameSummary(gameSummary);
				}
			}
		});
	}

	public void terminateGame() {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.terminateGame();
				}
			}
		});
	}

	public void finishGameLocally() {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.finishGameLocally();
				}
			}
		});
	}
	
	/**
	 * Replaces the preview ball with a new view for ballNumber; it needs the assetManager stored
	 * in onCreate, so requests before creation are ignored, and the spin angle restarts at zero.
	 */
	public void updateBallSelection(final int ballNumber) {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					if (assetManager != null) {
						if (selectedBallView != null) {
							selectedBallView.removeFromParent();
						}
						selectedBallView = new BallBaseView(assetManager, ballNumber, theme, settings.reflections);
						selectedBallView.setPosition(SELECTED_BALL_POSITION);
						rootNode.addChild(selectedBallView);
						selectedBallAngle = 0;
					}
				}
			}
		});
	}
	
	/**
	 * Committing the selection removes the preview ball; onUpdate stops rotating once
	 * selectedBallView is null.
	 */
	public void selectBall(final int ballNumber) {
		queueEvent(new Runnable() {
			public void run() {
				if (game != null) {
					game.selectBall(ballNumber);
					if (selectedBallView != null) {
						selectedBallView.removeFromParent();
						selectedBallView = null;
					}
				}
			}
		});
	}
	
	public void showStrikeStars() {
		queueEvent(new Runnable() {
			public void run() {
				if (strikeSign != null) {
					strikeSign.setEnabled(true);
				}
			}
		});
	}
	
	public synchronized void beginThrowPath(final float screenX, final float screenY, final float xdpi, final float ydpi, final long time) {
		queueEvent(new Runnable() {
			public void run() {
				// The old path is always discarded, but the gesture only counts as started when
				// its first point is accepted, i.e. it lies low enough on screen.
				throwPath.clear();
				if (!canThrowBall()) {
					throwPathStarted = false;
					return;
				}
				throwPathStarted = addThrowPathPoint(screenX, screenY, xdpi, ydpi, time);
				// Tells onRenderParamsUpdate to wipe the previous trail before drawing the new
				// one.
				clearThrowTrail = true;
			}
		});
	}
	
	public synchronized void addThrowPath(final float screenX, final float screenY, final float xdpi, final float ydpi, final long time) {
		queueEvent(new Runnable() {
			public void run() {
				// Moves that follow a rejected start are ignored, so a swipe beginning too high on
				// screen never builds a path.
				if (!throwPathStarted) {
					return;
				}
				if (!canThrowBall()) {
					return;
				}
				addThrowPathPoint(screenX, screenY, xdpi, ydpi, time);
			}
		});
	}
	
	public synchronized void endThrowPath() {
		queueEvent(new Runnable() {
			public void run() {
				if (!throwPathStarted) {
					return;
				}
				if (!canThrowBall()) {
					return;
				}
				// At least two points are needed to form one segment; computeThrowParams applies
				// further checks and may still produce no throw.
				if (throwPath.size() < THROW_PATH_SIZE_MIN) {
					return;
				}
				throwBall();
			}
		});
	}
	
	private boolean addThrowPathPoint(float screenX, float screenY, float xdpi, float ydpi, long time) {
		ThrowPathPoint pathPoint = null;
		Vector2 screenPosition = new Vector2(screenX, screenY);
		Vector2 screenPositionInch = new Vector2(screenX / xdpi, screenY / ydpi);
		// 0 at the bottom edge, 1 at the top; e.g. height 1000 and screenY 700 give 0.3, which is
		// below 0.4 and so a valid start.
		float throwScreenY = (height - screenY) / height;

		if (throwPath.isEmpty()) {
			if (throwScreenY < THROW_SCREEN_LENGTH_MIN) {
				pathPoint = new ThrowPathPoint();
				pathPoint.screenPosition = screenPosition;
				pathPoint.screenPositionInch = screenPositionInch;
				pathPoint.time = time;
				pathPoint.spin = false;
			}
		}
		else {
			ThrowPathPoint lastPathPoint = throwPath.get(throwPath.size() - 1);
			Vector2 screenDiffInch = screenPositionInch.subtract(lastPathPoint.screenPositionInch);
			if (screenDiffInch.length() >= THROW_PATH_INTERVAL_INCH) {
				pathPoint = new ThrowPathPoint();
				pathPoint.screenPosition = screenPosition;
				pathPoint.screenPositionInch = screenPositionInch;
				pathPoint.time = time;
				// Spin is sticky: once one point is a spin point, every later point is too, even
				// if the finger moves back down.
				if (lastPathPoint.spin || throwScreenY >= THROW_SCREEN_LENGTH_SPIN_MIN) {
					pathPoint.spin = true;
				}
			}
		}
		
		if (pathPoint != null) {
			Ray viewRay = getViewPickRay(screenX, screenY);
			// This intersection can be null; onRenderParamsUpdate skips such points when drawing
			// the trail.
			pathPoint.viewPosition = viewRay.intersects(throwTrailPlane);
			throwPath.add(pathPoint);
			return true;
		}
		return false;
	}

	private boolean canThrowBall() {
		return game != null 
				&& game.getState() == GameState.WAIT_THROW_BALL 
				&& game.getActivePlayer() != null
				&& game.getActivePlayer().isLocalPlayer();
	}

	private synchronized void throwBall() {
		if (game != null) {
			Player player = game.getActivePlayer();
			if (player != null && player.isLocalPlayer()) {
				ThrowParams throwParams = computeThrowParams(player);
				if (throwParams != null) {
					game.throwBall(player, throwParams);
				}
			}
		}
	}
	
	/**
	 * Returns null when the path is too short, too small in inches or aimed nearly sideways;
	 * otherwise the aim uses the straight part of the swipe and the spin uses the curled part.
	 */
	private ThrowParams computeThrowParams(Player player) {
		if (throwPath.size() < THROW_PATH_SIZE_MIN) {
			return null;
		}

		float pathLengthInch = 0;
		long pathTimeMs = 0;
		boolean spinStarted = false;
		Vector2 prevScreenSpinNormal = null;
		float spinAngle = 0;
		
		ThrowPathPoint startPathPoint = throwPath.get(0);
		ThrowPathPoint endPathPoint = null;
		for (int i = 0; i < throwPath.size() - 1; ++i) {
			ThrowPathPoint pathPoint1 = throwPath.get(i);
			ThrowPathPoint pathPoint2 = throwPath.get(i + 1);
			// The first spin point ends the aiming segment, and the direction from the start to it
			// becomes the reference for measuring curl.
			if (!spinStarted && pathPoint2.spin) {
				endPathPoint = pathPoint2;
				prevScreenSpinNormal = endPathPoint.screenPosition.subtract(startPathPoint.screenPosition).normalise();
				spinStarted = true;
			}
			if (spinStarted) {
				// Each later segment adds the signed turn from the previous segment's direction;
				// the sign of the perpendicular dot product tells left from right, so a curl that
				// doubles back can cancel out.
				Vector2 screenSpinNormal = pathPoint2.screenPosition.subtract(pathPoint1.screenPosition).normalise();
				float angle = prevScreenSpinNormal.angleBetween(screenSpinNormal);
				float dir = Math.signum(prevScreenSpinNormal.perpendicular().dot(screenSpinNormal));
				spinAngle += dir * angle;
				prevScreenSpinNormal = screenSpinNormal;
			}
			// Only segments whose timestamp strictly increases add to length and time, so a path
			// that passes the 0.15 inch check always has at least 1 ms of time and the velocity
			// division below cannot be by zero.
			if (pathPoint2.time > pathPoint1.time) {
				pathLengthInch += pathPoint2.screenPositionInch.distance(pathPoint1.screenPositionInch);
				pathTimeMs += pathPoint2.time - pathPoint1.time;
			}
		}

		if (pathLengthInch < THROW_THRESHOLD_INCH) {
			return null;
		}
		
		// With no spin point, the whole path from first to last point sets the aim.
		if (endPathPoint == null) {
			endPathPoint = throwPath.get(throwPath.size() - 1);
		}

		Vector2 screenNormal = endPathPoint.screenPosition.subtract(startPathPoint.screenPosition).normalise();
		// Lateral start position is where the world pick ray through the first touch hits the lane
		// plane; only its x is used.
		Vector3 startThrowPosition = getWorldPickRay(startPathPoint.screenPosition.x, startPathPoint.screenPosition.y).intersects(lanePlane);
		Vector3 target = getThrowTarget(startPathPoint.screenPosition, screenNormal);
		if (target == null) {
			return null;
		}

		float position = startThrowPosition.x;
		if (Math.abs(position) < THROW_POSITION_THRESHOLD) {
			if (Math.random() > 0.5) {
				position = THROW_POSITION_THRESHOLD;
			}
			else {
				position = -THROW_POSITION_THRESHOLD;
			}
		}
		
		Vector3 diff = target.subtract(new Vector3(position, 0, 0));
		// Degrees from straight down the lane: a target dead ahead (diff.x 0) gives 0, and diff
		// (1, 1) gives -45, so aiming toward +x yields a negative angle.
		float angle = (float)Math.atan2(-diff.x, diff.y) * RADIANS_TO_DEGREES;

		float velocity = pathLengthInch / (0.001f * pathTimeMs) * SCREEN_INCH_TO_BALL_VELOCITY;

		float torque = 0;
		// Spin below the minimum gives no torque; above it, torque grows linearly and is capped at
		// BALL_ANG_VEL_MAX once |spinAngle| reaches 180.
		if (Math.abs(spinAngle) > THROW_SPIN_ANGLE_MIN) {
			float spinFactor = Math.min(1, Math.abs(spinAngle) * THROW_SPIN_ANGLE_FACTOR);
			torque = Math.signum(spinAngle) * spinFactor * Track.BALL_ANG_VEL_MAX;
		}
		
		ThrowParams throwParams = new ThrowParams();
		throwParams.setBallNumber(player.getBallNumber());
		throwParams.setPosition(position);
		throwParams.setAngle(angle);
		throwParams.setVelocity(velocity);
		throwParams.setTorque(torque);

		return throwParams;
	}

	/**
	 * Extends the swipe as a screen line x = k*y + b to the screen row where the head pin
	 * projects, then casts that screen point back onto the lane. E.g. start (500, 900) and normal
	 * (0.6, -0.8) give k = -0.75, b = 1175, so at row 300 the target x is 950.
	 */
	private Vector3 getThrowTarget(Vector2 screenPosition, Vector2 screenNormal) {
		// A nearly horizontal swipe would make k blow up, so no target and no throw.
		if (Math.abs(screenNormal.y) < 1.0e-8f) {
			return null;
		}
		
		float k = screenNormal.x / screenNormal.y;
		float b = screenPosition.x - k * screenPosition.y;

		float screenTargetY = getScreenProjection(new Vector3(0, Track.CENTER_PIN_DISTANCE, 0)).y;
		Vector2 screenTarget = new Vector2(k * screenTargetY + b, screenTargetY);
		
		return getWorldPickRay(screenTarget.x, screenTarget.y).intersects(lanePlane);
	}
	
	@Override
	protected synchronized void onCreate(AssetManager assetManager) {
		this.assetManager = assetManager;
		setFps(settings.updateFrequency);
		
		// Vertical field of view 45, near plane 1 and far plane 250.
		this.setFrustrum(45, 1, 250);
		this.light = new DirectionalLight();
		this.light.setAmbientColor(0.4f);
		this.light.setDiffuseColor(0.7f);
		this.light.setDirection(0, 0.643f, -0.766f);
		this.renderParams.light = this.light;
		this.renderParams.renderMask = ViewConst.MAIN_RENDER_MASK;
		this.renderParams.setBackgroundColor(getBackgroundColor());
		this.throwTrail = new ThrowTrail(assetManager);
		this.rootNode.attachGeometry(this.throwTrail);
		
		createWorld();
	}

	@Override
	protected synchronized void onResize(AssetManager assetManager) {
		// Framebuffers and the track view depend on the surface size, so they are rebuilt on every
		// resize rather than once in onCreate.
		removeAllFramebuffers();
		if (trackView != null) {
			trackView.removeFromParent();
		}
		
		boolean laneReflection = createLaneReflection();
		float lampsTimeScale = demoMode ? DEMO_SPEED_FACTOR_INV : 1;
		
		trackView = new TrackView(assetManager, world, track, laneReflection, theme, !demoMode && settings.lamps, lampsTimeScale, !demoMode && settings.volumeParticles, settings.reflections);
		rootNode.addChild(trackView);
		// Track events go to the newly created view, replacing the listener held by the removed
		// one.
		track.setListener(trackView);
		
		if (!demoMode) {
			if (strikeSign != null) {
				strikeSign.removeFromParent();
				strikeSign = null;
			}
			
			// Width of the view at the strike sign's distance: 2 * d * tan(fovY / 2) times the
			// aspect ratio, e.g. fovY 45, d 10 and aspect 1.5 give about 12.4.
			float viewWidth = (float)width / height * 2.0f * ViewConst.STRIKE_SIGN_DISTANCE * (float)Math.tan(0.5 * fovY * DEGREES_TO_RADIANS);
			strikeSign = new StrikeSign(assetManager, viewWidth);
			strikeSign.setPosition(ViewConst.STRIKE_SIGN_POSITION);
			cameraNode.addChild(strikeSign);
		}
	}

	@Override
	protected synchronized void onUpdate(AssetManager assetManager, float dt) {
		// Stepping first lets the game update its camera before the look-at below reads it.
		stepWorld(dt);
		
		if (selectedBallView != null) {
			selectedBallAngle += SELECTED_BALL_ROTATION_VEL * dt;
			// The preview ball is tilted -45 about X and spun about Z at
			// SELECTED_BALL_ROTATION_VEL per second of dt.
			Quaternion qx = new Quaternion(Vector3.UNIT_X, -45);
			Quaternion qz = new Quaternion(Vector3.UNIT_Z, selectedBallAngle);
			selectedBallView.setRotation(qz.multiply(qx));
		}
		
		if (game != null) {
			renderParams.setLookAt(game.getCameraPosition(), game.getCameraPosition().add(game.getCameraDirection()), Vector3.UNIT_Z);
		}
	}
	
	private boolean clearThrowTrail;
	
	@Override
	protected void onRenderParamsUpdate(AssetManager assetManager) {
		// Incremental trail update: only points added since the last call are appended, unless a
		// new gesture requested a full clear.
		if (throwTrailSize != throwPath.size() || clearThrowTrail) {
			if (clearThrowTrail) {
				throwTrail.clearTrail();
				clearThrowTrail = false;
				throwTrailSize = 0;
			}
			
			for (int i = throwTrailSize; i < throwPath.size(); ++i) {
				ThrowPathPoint pathPoint = throwPath.get(i);
				Vector3 viewPosition = pathPoint.viewPosition;
				if (viewPosition != null) {
					Color color = pathPoint.spin ? ViewConst.THROW_TRAIL_SPIN_COLOR : ViewConst.THROW_TRAIL_COLOR;
					// Trail points are stored in view space at touch time and converted to world
					// space with the current render parameters.
					throwTrail.updateTrail(renderParams.viewToWorldVec(viewPosition), color);
				}
			}
			
			throwTrailSize = throwPath.size();
		}
	}
	
	/**
	 * The GL1X hooks create and step the world only; none of the render setup in onCreate and
	 * onResize is done here.
	 */
	@Override
	protected void onCreateGL1X(AssetManager assetManager) {
		createWorld();
	}
	
	@Override
	protected void onUpdateGL1X(AssetManager assetManager, float dt) {
		stepWorld(dt);
	}
	
	private void createWorld() {
		this.world = WorldFactory.get().createWorld();
		// Gravity points down the -Z axis, which lanePlane also treats as the lane's up direction.
		this.world.setGravity(0, 0, -98.1f);
		this.world.setERP(0.5f);
		if (demoMode) {
			this.world.setStepConstraints(STEP_SIZE * DEMO_CONSTRAINTS_FACTOR, WORLD_FPS);
		}
		else {
			this.world.setStepConstraints(STEP_SIZE, WORLD_FPS);
		}
		this.world.setMaxAngularSpeed(40);
		// game.update runs from the world's post-step callback, so game logic advances together
		// with physics steps.
		this.world.addListener(new WorldAdapter() {
			public void postFrameStep(float dt) {
				if (game != null) {
					game.update(dt);
				}			
			}
		});
	}

	private void destroyWorld() {
		if (world != null) {
			WorldFactory.get().destroyWorld(world);
			world = null;
		}
	}
	
	private void stepWorld(float dt) {
		if (demoMode) {
			demoModeStep(dt);
		}
		else {
			world.step(dt);
		}
	}
	
	private Color getBackgroundColor() {
		// theme.track is 1-based, so track 1 picks the first entry of the colour tables.
		return ViewConst.TRACK_BACKGROUND_COLORS[theme.track - 1];
	}

	private Color getReflectionColor() {
		return ViewConst.TRACK_REFLECTION_COLORS[theme.track - 1];
	}
	
	/**
	 * Returns whether a lane reflection pass is active; any earlier buffers are destroyed first.
	 * It gives false when reflections are off, texture creation throws, or the framebuffer is
	 * incomplete, and in that last case the new buffers are destroyed again.
	 */
	private boolean createLaneReflection() {
		if (depthRenderbuffer != null) {
			depthRenderbuffer.destroy();
			depthRenderbuffer = null;
		}
		if (reflectionFramebuffer != null) {
			reflectionFramebuffer.destroy();
			reflectionFramebuffer = null;
		}

		if (!settings.reflections) {
			return false;
		}
		
		// The reflection texture is cached in the asset manager under a fixed id and reused
		// whenever it is already present.
		Texture2D reflectionTexture = (Texture2D)assetManager.findTexture(ViewConst.REFLECTION_TEXTURE_ID);
		if (reflectionTexture == null) {
			try {
				reflectionTexture = new Texture2D(ViewConst.REFLECTION_TEXTURE_ID, width, height, TextureFormat.RGB, TexturePixelType.UNSIGNED_SHORT_5_6_5, ViewConst.REFLECTION_TEXTURE_PARAMS);
			}
			catch (Throwable ex) {
				return false;
			}
			assetManager.putTexture(ViewConst.REFLECTION_TEXTURE_ID, reflectionTexture);
		}
		depthRenderbuffer = new Renderbuffer();
		depthRenderbuffer.specifyStorage(RenderbufferFormat.DEPTH_COMPONENT16, width, height);
		
		reflectionFramebuffer = new Framebuffer();
		reflectionFramebuffer.attachTexture2D(reflectionTexture, TextureAttachment.COLOR);
		reflectionFramebuffer.attachRenderbuffer(depthRenderbuffer, RenderbufferAttachment.DEPTH);
		reflectionFramebuffer.setBackgroundColor(getReflectionColor());
		reflectionFramebuffer.setListener(new FramebufferListener() {
			// During the reflection pass only reflection-masked nodes are drawn, mirrored about
			// reflectPlane.
			public void prepareRenderParams(RenderParams renderParams) {
				renderParams.renderMask = ViewConst.REFLECTION_RENDER_MASK;
				renderParams.enableReflection(reflectPlane);
			}
		});
		
		if (!reflectionFramebuffer.isComplete()) {
			depthRenderbuffer.destroy();
			depthRenderbuffer = null;
			reflectionFramebuffer.destroy();
			reflectionFramebuffer = null;
			return false;
		}
		
		addFramebuffer(reflectionFramebuffer);
		return true;
	}
	
	private void demoModeStep(float dt) {
		demoTime += dt;
		// Every DEMO_INTERVAL of accumulated dt, or on the first call, the lane is reset with ten
		// new pins and a random throw. Position lies in [-1.581, 1.581), angle in [-2.8, 2.8),
		// velocity in [60, 80), torque in [-1800, 1800), and ball number from BALL_NUMBER_MIN up
		// to BALL_NUMBER_MIN + 10. The world is not stepped on a reset call.
		if (demoBall == null || demoTime >= DEMO_INTERVAL) {
			track.cleanTrack();
			
			demoTime = 0;

			renderParams.setLookAt(DEMO_CAMERA_POSITION, DEMO_CAMERA_TARGET, Vector3.UNIT_Z);
			
			demoBall = new Ball();
				
			Random rand = new Random();

			ThrowParams throwParams = new ThrowParams();
			throwParams.setPosition(2 * DEMO_THROW_POSITION_MAX * (rand.nextFloat() - 0.5f));
			throwParams.setAngle(2 * DEMO_THROW_ANGLE_MAX * (rand.nextFloat() - 0.5f));
			throwParams.setVelocity(60.0f + 20.0f * rand.nextFloat());
			throwParams.setTorque(3600.0f * (rand.nextFloat() - 0.5f));
			throwParams.setBallNumber(rand.nextInt(11) + Track.BALL_NUMBER_MIN);
				
			for (int i = 1; i <= 10; ++i) {
				Pin pin = new Pin(i);
				track.createPin(pin);
			}

			track.throwBall(demoBall, throwParams, DEMO_THROW_START_Y);
		}
		else {
			world.step(dt);
		}
	}
}
