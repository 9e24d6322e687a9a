package ru.raltavel.anogl;

import android.content.Context;

/**
 * The scene view of GameActivityOld: a SceneView with a plain AssetManager.
 */
public class SceneViewOld extends SceneView {

    public SceneViewOld(Context context) {
        super(context);
    }
}
