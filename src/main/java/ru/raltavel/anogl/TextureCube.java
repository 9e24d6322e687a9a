package ru.raltavel.anogl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Cube map texture made of six images.
 */
public class TextureCube extends Texture {

    /**
     * @param faces Images in GL face order: +X, -X, +Y, -Y, +Z, -Z.
     */
    public TextureCube(Bitmap[] faces, TextureParams params) {
        super(GLES20.GL_TEXTURE_CUBE_MAP);
        bind();
        for (int i = 0; i < 6; i++) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_CUBE_MAP_POSITIVE_X + i, 0, faces[i], 0);
        }
        applyParams(params);
    }
}
