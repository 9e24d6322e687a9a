package ru.raltavel.anogl;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * 2D texture: an image (a PNG the AssetManager decoded) or an empty one to render into.
 */
public class Texture2D extends Texture {

    /**
     * Uploads the bitmap as level 0. The bitmap is not recycled here.
     */
    public Texture2D(Bitmap bitmap, TextureParams params) {
        super(GLES20.GL_TEXTURE_2D);
        bind();
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        applyParams(params);
    }

    /**
     * Allocates an empty texture, e.g. a framebuffer's color target.
     *
     * @throws RuntimeException if GL refuses the size or the format.
     */
    public Texture2D(String name, int width, int height, TextureFormat format,
            TexturePixelType pixelType, TextureParams params) {
        super(GLES20.GL_TEXTURE_2D);
        bind();
        GLError.ignoreErrors();
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, format.getValue(), width, height, 0,
                format.getValue(), pixelType.getValue(), null);
        String error = GLError.getError();
        if (error != null) {
            destroy();
            throw new RuntimeException("Texture " + name + " " + width + "x" + height + ": " + error);
        }
        applyParams(params);
    }
}
