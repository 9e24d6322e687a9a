/*
 * Builds labeled strings that describe the current GL context: vendor, renderer, versions, texture
 * size limits and extensions. Each getter queries GLES20 directly, so it needs a GL context that
 * is current on the calling thread. getFullInfo puts the results one per line and then appends the
 * extension list.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;

/**
 * OpenGL info repository.
 */
public class GLInfo {

    public static String getVendor() {
        return "Vendor: " + GLES20.glGetString(GLES20.GL_VENDOR);
    }

    public static String getRenderer() {
        return "Renderer: " + GLES20.glGetString(GLES20.GL_RENDERER);
    }

    public static String getVersion() {
        return "Version: " + GLES20.glGetString(GLES20.GL_VERSION);
    }

    public static String getShadingLanguageVersion() {
        return "Shading language version: " + GLES20.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION);
    }

    public static String getMaxTextureSize() {
        return "Maximum texture image dimension: " + getInteger(GLES20.GL_MAX_TEXTURE_SIZE);
    }

    public static String getMaxCubeMapTextureSize() {
        return "Maximum cube map texture image dimension: " + getInteger(GLES20.GL_MAX_CUBE_MAP_TEXTURE_SIZE);
    }

    public static String[] getExtensions() {
        final String s = GLES20.glGetString(GLES20.GL_EXTENSIONS);
        // GL returns the extensions as one whitespace-separated string. Splitting on runs of
        // whitespace gives one name per element, and a null string gives null rather than an empty
        // array.
        return s != null ? s.split("\\s+") : null;
    }

    public static String getFullInfo() {
        StringBuilder sb = new StringBuilder();
        sb.append(getVendor());
        sb.append("\n" + getRenderer());
        sb.append("\n" + getVersion());
        sb.append("\n" + getShadingLanguageVersion());
        sb.append("\n" + getMaxTextureSize());
        sb.append("\n" + getMaxCubeMapTextureSize());
        String[] extensions = getExtensions();
        // A null list skips the whole Extensions section, so no empty header is printed.
        if (extensions != null) {
            sb.append("\nExtensions:\n");
            for (int i = 0; i < extensions.length; i++) {
                if (i > 0) {
                    sb.append(", ");
                }
                sb.append(extensions[i]);
            }
        }
        return sb.toString();
    }

    private static int getInteger(int name) {
        // glGetIntegerv writes its result into an array, so a one-element array receives the
        // single value.
        final int[] value = new int[1];
        GLES20.glGetIntegerv(name, value, 0);
        return value[0];
    }

    private GLInfo() {
        // prohibited
    }
}
