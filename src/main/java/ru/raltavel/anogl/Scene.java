/*
 * Runs a fixed-rate frame loop on the drawing thread and leaves content to subclasses through the
 * on* hooks, with a parallel set for GLES 1.x chosen by the gles20 flag. drawFrame creates the
 * scene on its first call and handles size changes. It then waits out the frame interval while
 * draining queued events, advances scaled time, updates the root and camera node graphs and
 * renders. onRender gathers and sorts geometry from both graphs, draws it into every registered
 * framebuffer and then to the screen. Picking helpers convert between pixel coordinates and the
 * current camera matrices.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

import ru.raltavel.anvma.Ray;
import ru.raltavel.anvma.Vector2;
import ru.raltavel.anvma.Vector3;

public abstract class Scene
{
	private static final String TAG = "Scene";

	private static final float DEFAULT_FPS = 30.0f;

	protected boolean            created;
	protected boolean            destroyed;
	protected int                width;
	protected int                height;
	protected float              aspectRatio;

	protected boolean            ortho;
	protected float              fovY;
	protected float              sizeY;
	protected float              near;
	protected float              far;

	protected float              fps;
	protected float              timeScale;
	protected float              previousFps;
	protected float              currentFps;
	protected float              averageFps;
	protected boolean            logFps;

	protected float              time;
	/**
	 * Milliseconds between frames, derived from fps by setFps; lastUptimeMillis holds the uptime
	 * of the last frame and is 0 before the first.
	 */
	protected long               updateInterval;
	protected long               lastUptimeMillis;

	protected RenderParams       renderParams;
	protected Node               rootNode;
	protected Node               cameraNode;

	/**
	 * Refilled by onRender every frame instead of allocating a new list.
	 */
	protected List<Geometry>     traversedGeometries   = new ArrayList<Geometry>();
	/**
	 * Runnables posted from any thread through queueEvent and run on the drawing thread inside
	 * drawFrame; every access locks this queue.
	 */
	protected Queue<Runnable>    events                = new LinkedList<Runnable>();
	protected GeometryComparator geometryComparator    = new GeometryComparator();
	protected List<Framebuffer>  framebuffers          = new ArrayList<Framebuffer>();

	public Scene()
	{
		super();

		aspectRatio = 1.5f;

		ortho   = false;
		fovY    = 45.0f;
		sizeY   = 1.0f;
		near    = 1.0f;
		far     = 100.0f;

		time       = 0.0f;
		timeScale  = 1.0f;
		fps        = DEFAULT_FPS;

		setFps(DEFAULT_FPS);
	}

	public void destroy()
	{
		// Destroys each registered framebuffer once; repeat calls do nothing, and the list itself
		// is kept.
		if (!destroyed)
		{
			for (Framebuffer frameBuffer : framebuffers)
			{
				frameBuffer.destroy();
			}

			destroyed = true;
		}
	}

	/**
	 * Empty hooks for subclasses. drawFrame calls the plain ones under GLES 2.0 and the GL1X ones
	 * otherwise, in the order create, resize, update, render-params update, render.
	 */
	protected void onCreate(AssetManager assetManager)
	{
	}

	protected void onResize(AssetManager assetManager)
	{
	}

	protected void onUpdate(AssetManager assetManager, float dt)
	{
	}

	protected void onRenderParamsUpdate(AssetManager assetManager)
	{
	}

	protected void onCreateGL1X(AssetManager assetManager)
	{
	}

	protected void onResizeGL1X(AssetManager assetManager)
	{
	}

	protected void onUpdateGL1X(AssetManager assetManager, float dt)
	{
	}

	protected void onRenderParamsUpdateGL1X(AssetManager assetManager)
	{
	}

	protected void onRenderGL1X()
	{
	}

	public float getFps()
	{
		return fps;
	}

	public void setFps(float fps)
	{
		this.fps       = fps;
		// Rounded milliseconds: 30 fps gives 33, so frames come slightly faster than requested.
		this.updateInterval = Math.round(1000.0f / fps);
	}

	public void setLogFps(boolean logFps)
	{
		this.logFps = logFps;
	}

	public float getAverageFps()
	{
		return averageFps;
	}

	public float getCurrentFps()
	{
		return currentFps;
	}

	public float getTimeScale()
	{
		return timeScale;
	}

	public void setTimeScale(float timeScale)
	{
		this.timeScale = timeScale;
	}

	public void addFramebuffer(Framebuffer framebuffer)
	{
		framebuffers.add(framebuffer);
	}

	public void removeFramebuffer(Framebuffer framebuffer)
	{
		framebuffers.remove(framebuffer);
	}

	public void removeAllFramebuffers()
	{
		framebuffers.clear();
	}

	public void drawFrame(AssetManager assetManager, int width, int height, boolean gles20)
	{
		if (!created)
		{
			rootNode   = new Node();
			cameraNode = new Node();

			renderParams = new RenderParams();
			// renderParams exists before onCreate runs, so subclasses may call setFrustrum or
			// setOrtho there; before the first drawFrame, renderParams is still null for
			// updateFrustrum.
			renderParams.setLookAt(0.0f, 0.0f, 10.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f);

			if (gles20)
			{
				onCreate(assetManager);
			}
			else
			{
				onCreateGL1X(assetManager);
			}

			GLError.check("SceneCreated");

			created = true;
		}

		// Width and height start at 0, so this branch also runs on the first frame and builds the
		// projection from the real aspect ratio, keeping whatever frustum settings onCreate chose.
		if (this.width != width || this.height != height)
		{
			this.width  = width;
			this.height = height;

			aspectRatio = (float) width / height;

			updateFrustrum();

			if (gles20)
			{
				onResize(assetManager);
			}
			else
			{
				onResizeGL1X(assetManager);
			}

			GLError.check("SceneResized");
		}

		long uptimeMillis = SystemClock.uptimeMillis();
		// Resetting on the first frame, or when the clock reads earlier than before, makes the
		// wait below measure a full interval from now.
		if (lastUptimeMillis == 0 || uptimeMillis < lastUptimeMillis)
		{
			lastUptimeMillis = uptimeMillis;
		}

		// The loop ends with delta at least updateInterval; it spins with yield instead of
		// sleeping, so queued events keep being served while waiting.
		long delta;
		// Пока пройденное время меньше интервала между кадрами:
		while ((delta = (uptimeMillis - lastUptimeMillis)) < updateInterval)
		{
			// Выполняем все поставленные события:
			executeEvents();

			// Отдаём управление.
			// Это нужно для того, чтобы другие потоки (например, UI-поток)
			// могли тоже исполняться, а не только наш infinity-loop.
			Thread.yield();

			// Ну и пересчитываем пройденное время:
			uptimeMillis = SystemClock.uptimeMillis();
		}

		lastUptimeMillis = uptimeMillis;

		// Seconds before time scaling: a 40 ms frame gives dt 0.04 and currentFps 25, and
		// averageFps is the mean of this and the previous frame only.
		float dt = 0.001f * delta;

		currentFps = (delta == 0) ? 0.0f : 1.0f / dt;

		averageFps   = 0.5f * (currentFps + previousFps);
		previousFps = currentFps;

		if (logFps)
		{
			Log.i(TAG, "averageFps=" + averageFps + ", currentFps=" + currentFps);
		}

		// Scaling after the fps figures keeps them in real time; time, onUpdate and both node
		// graphs see the scaled step.
		dt *= timeScale;

		// Выполняем все поставленные события:
		executeEvents();

		// Новое значение времени в секундах:
		time += dt;

		// Замечание про onUpdate() и drawFrame():
		// OpenGL Rendering Thread — this is the thread of eternal cycle, that draws every frame.
		// On this thread onUpdate() also occurs. Thus, onCreate()/onResize()
		// cannot occur at the same time as onUpdate().

		if (gles20)
		{
			onUpdate(assetManager, dt);
		}
		else
		{
			onUpdateGL1X(assetManager, dt);
		}

		rootNode.updateSceneGraph(dt);
		cameraNode.updateSceneGraph(dt);

		renderParams.time = time;
		renderParams.update();

		// Done after renderParams.update so the camera node takes this frame's inverse view
		// matrix, and geometry under it is traversed with the camera's placement.
		updateCameraNode();

		if (gles20)
		{
			onRenderParamsUpdate(assetManager);
			onRender();
		}
		else
		{
			onRenderParamsUpdateGL1X(assetManager);
			onRenderGL1X();
		}

		GLError.check("DrawFrame");
	}

	protected void onRender()
	{
		if (!created)
		{
			throw new RuntimeException("Scene not created");
		}

		// Собираем и сортируем геометрию сцены
		traversedGeometries.clear();
		rootNode.traverseSceneGraph(traversedGeometries);
		cameraNode.traverseSceneGraph(traversedGeometries);
		Collections.sort(traversedGeometries, geometryComparator);

		for (Framebuffer framebuffer : framebuffers)
		{
			framebuffer.render(traversedGeometries, renderParams);
		}

		// Rebinds the default framebuffer after the offscreen passes. Color and depth writes are
		// re-enabled first because glClear honours those masks, and materials such as the ribbon's
		// turn depth writes off.
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
		GLES20.glClearColor(renderParams.backgroundColor[0],
		             renderParams.backgroundColor[1],
		             renderParams.backgroundColor[2],
		             renderParams.backgroundColor[3]);
		GLES20.glClearDepthf(1.0f);
		GLES20.glColorMask(true, true, true, true);
		GLES20.glDepthMask(true);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

		for (Geometry geometry : traversedGeometries)
		{
			geometry.render(renderParams);
		}
	}

	protected void setFrustrum(float fovY, float near, float far)
	{
		this.ortho = false;
		this.fovY  = fovY;
		this.near  = near;
		this.far   = far;

		updateFrustrum();
	}

	protected void setOrtho(float sizeY, float near, float far)
	{
		this.ortho = true;
		this.sizeY = sizeY;
		this.near  = near;
		this.far   = far;

		updateFrustrum();
	}

	protected void updateFrustrum()
	{
		if (ortho)
		{
			renderParams.makeOrtho(sizeY, aspectRatio, near, far);
		}
		else
		{
			renderParams.makeFrustum(fovY, aspectRatio, near, far);
		}
	}

	protected void updateCameraNode()
	{
		cameraNode.setLocalMatrix(renderParams.viewInvMatrix);
	}

	protected Ray getWorldPickRay(float screenX, float screenY)
	{
		// Before the first frame there are no matrices, so a zero origin and direction are
		// returned.
		return (renderParams == null)
			   ? new Ray(Vector3.ZERO, Vector3.ZERO)
			   : getPickRay(screenX, screenY, renderParams.viewProjInvMatrix);
	}

	protected Ray getViewPickRay(float screenX, float screenY)
	{
		return (renderParams == null)
			   ? new Ray(Vector3.ZERO, Vector3.ZERO)
			   : getPickRay(screenX, screenY, renderParams.projInvMatrix);
	}

	/**
	 * Unprojects the pixel at normalised depths 0 and 1 through invMatrix. The view-projection
	 * inverse gives a world-space ray and the projection inverse a view-space one; the direction
	 * is the difference of the two points and is not normalised.
	 */
	protected Ray getPickRay(float screenX, float screenY, float[] invMatrix)
	{
		if (renderParams == null)
		{
			return new Ray(Vector3.ZERO, Vector3.ZERO);
		}

		// Нормализованные экранные координаты
		float nsx = +2.0f * (screenX / width) - 1.0f;
		float nsy = -(2.0f * (screenY / height) - 1.0f);

		float[] vn = new float[4];
		float[] vf = new float[4];

		Matrix.multiplyMV(vn, 0, invMatrix, 0, new float[]{nsx, nsy, 0.0f, 1.0f}, 0);
		Matrix.multiplyMV(vf, 0, invMatrix, 0, new float[]{nsx, nsy, 1.0f, 1.0f}, 0);

		// The inverse projection yields homogeneous points, so each is divided by its own w.
		float invWn = 1.0f / vn[3];
		float invWf = 1.0f / vf[3];

		vn[0] *= invWn;
		vn[1] *= invWn;
		vn[2] *= invWn;

		vf[0] *= invWf;
		vf[1] *= invWf;
		vf[2] *= invWf;

		Vector3 origin    = new Vector3(vn[0], vn[1], vn[2]);
		Vector3 direction = new Vector3(vf[0] - vn[0], vf[1] - vn[1], vf[2] - vn[2]);

		return new Ray(origin, direction);
	}

	protected Vector2 getScreenProjection(Vector3 worldPoint)
	{
		if (renderParams == null)
		{
			return Vector2.ZERO;
		}

		// Maps the normalised result back to pixels, inverting getPickRay's formula: (0, 0) lands
		// at (400, 300) on an 800x600 view, and proj.z is dropped.
		Vector3 proj = renderParams.worldToProjVec(worldPoint);

		// Обратное преобразование:
		float sx = (proj.x + 1.0f) * 0.5f * width;
		float sy = (-proj.y + 1.0f) * 0.5f * height;

		return new Vector2(sx, sy);
	}

	/**
	 * Can be called from other threads such as the UI thread; the runnable runs later on the
	 * drawing thread.
	 */
	protected void queueEvent(Runnable r)
	{
		synchronized (events)
		{
			events.offer(r);
		}
	}

	protected void executeEvents()
	{
		while (true)
		{
			Runnable event;
			synchronized (events)
			{
				if (events.peek() == null)
				{
					break;
				}
				event = events.poll();
			}
			// Each event is taken under the lock but run outside it, so posting threads are not
			// blocked meanwhile, and events queued by an event run in the same pass.
			event.run();
		}
	}
}
