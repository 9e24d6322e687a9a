package ru.raltavel.anogl;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView with an OpenGL ES 2.0 context that draws one Scene after another. It is its own
 * renderer: the GL thread calls onSurfaceCreated, onSurfaceChanged and onDrawFrame, and a host
 * without that thread may call them itself.
 */
public class SceneView extends GLSurfaceView implements GLSurfaceView.Renderer {

    /**
     * Makes the AssetManager of a new GL surface, on the GL thread, e.g. to preload textures.
     */
    public interface AssetManagerFactory {
        AssetManager createAssetManager();
    }

    private final AssetManagerFactory assetManagerFactory;

    /**
     * Used on the GL thread only.
     */
    private AssetManager assetManager;
    private int width;
    private int height;
    private Scene scene;
    private Runnable postDrawTask;

    /**
     * Set by setScene on any thread under this view's lock, taken over by the next frame.
     */
    private boolean sceneChanged;
    private Scene nextScene;
    private boolean destroyPrevScene;
    private Runnable nextPostDrawTask;

    /**
     * The surface gets a plain AssetManager with its default texture params.
     */
    public SceneView(Context context) {
        this(context, null);
    }

    public SceneView(Context context, AssetManagerFactory assetManagerFactory) {
        super(context);
        this.assetManagerFactory = assetManagerFactory;
        setEGLContextClientVersion(2);
        // Textures, meshes and programs live in the context, so it is kept over onPause where
        // the device allows.
        setPreserveEGLContextOnPause(true);
        setRenderer(this);
    }

    /**
     * Makes the next frame draw this scene, from any thread.
     *
     * @param scene Scene to draw, or null for an empty (cleared) view.
     * @param destroyPrevScene Whether the next frame destroys the scene drawn until then.
     * @param postDrawTask Runs once, on the drawing thread, after the first frame of this scene;
     *            may be null.
     */
    public synchronized void setScene(Scene scene, boolean destroyPrevScene, Runnable postDrawTask) {
        this.sceneChanged = true;
        this.nextScene = scene;
        this.destroyPrevScene = destroyPrevScene;
        this.nextPostDrawTask = postDrawTask;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // A new context has none of the old GL objects, so it gets a new AssetManager.
        assetManager = assetManagerFactory != null
                ? assetManagerFactory.createAssetManager()
                : new AssetManager(getContext());
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        this.width = width;
        this.height = height;
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            if (sceneChanged) {
                if (destroyPrevScene && scene != null && scene != nextScene) {
                    scene.destroy();
                }
                scene = nextScene;
                postDrawTask = nextPostDrawTask;
                sceneChanged = false;
                nextScene = null;
                nextPostDrawTask = null;
            }
        }

        if (scene != null) {
            scene.drawFrame(assetManager, width, height, true);
        } else {
            GLES20.glClearColor(0f, 0f, 0f, 1f);
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        }

        if (postDrawTask != null) {
            Runnable task = postDrawTask;
            postDrawTask = null;
            task.run();
        }
    }
}
