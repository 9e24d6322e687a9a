package ru.raltavel.anogl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

/**
 * GL texture object of some target (2D or cube map), with its filters and wrap modes.
 */
public abstract class Texture {

    /**
     * Whether textures made from now on use the highest anisotropic filtering the GPU offers. It
     * has an effect only where GL_EXT_texture_filter_anisotropic is present.
     */
    public static boolean useAnisotropy = false;

    private static final String ANISOTROPY_EXTENSION = "GL_EXT_texture_filter_anisotropic";

    private final int target;
    private int textureId;

    /**
     * Generates the GL name, so a current GL context is required on this thread.
     */
    protected Texture(int target) {
        this.target = target;
        final int[] textureIds = new int[1];
        GLES20.glGenTextures(1, textureIds, 0);
        textureId = textureIds[0];
    }

    public int getTarget() {
        return target;
    }

    public int getTextureId() {
        return textureId;
    }

    public void bind() {
        GLES20.glBindTexture(target, textureId);
    }

    /**
     * Deletes the GL texture; has no effect once deleted.
     */
    public synchronized void destroy() {
        if (textureId != 0) {
            GLES20.glDeleteTextures(1, new int[] { textureId }, 0);
            textureId = 0;
        }
    }

    /**
     * Sets filters and wrap modes of the bound texture. Runs after the image upload, because a
     * mipmap filter builds the mipmaps from the uploaded level 0.
     */
    protected void applyParams(TextureParams params) {
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, params.minFilter.getValue());
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, params.magFilter.getValue());
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, params.wrapS.getValue());
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, params.wrapT.getValue());
        if (params.minFilter.isMipmap()) {
            GLES20.glGenerateMipmap(target);
        }
        if (useAnisotropy) {
            String extensions = GLES20.glGetString(GLES20.GL_EXTENSIONS);
            if (extensions != null && extensions.contains(ANISOTROPY_EXTENSION)) {
                float[] maxAnisotropy = new float[1];
                GLES20.glGetFloatv(GLES11Ext.GL_MAX_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropy, 0);
                GLES20.glTexParameterf(target, GLES11Ext.GL_TEXTURE_MAX_ANISOTROPY_EXT, maxAnisotropy[0]);
            }
        }
    }
}
