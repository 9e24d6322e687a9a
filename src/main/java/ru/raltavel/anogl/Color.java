package ru.raltavel.anogl;

/**
 * RGBA color with components in [0, 1]. The components are never changed after construction.
 */
public class Color {

    public static final Color WHITE = new Color(1f, 1f, 1f);

    /**
     * Components (r, g, b, a), ready for glUniform4fv.
     */
    public final float[] rgba = new float[4];

    /**
     * Opaque color.
     */
    public Color(float r, float g, float b) {
        this(r, g, b, 1f);
    }

    public Color(float r, float g, float b, float a) {
        rgba[0] = r;
        rgba[1] = g;
        rgba[2] = b;
        rgba[3] = a;
    }

    /**
     * Scales r, g and b and keeps alpha: WHITE.multiplyRGB(0.3) is (0.3, 0.3, 0.3, 1).
     */
    public Color multiplyRGB(float k) {
        return new Color(rgba[0] * k, rgba[1] * k, rgba[2] * k, rgba[3]);
    }

    public void fillArray(float[] array) {
        fillArray(array, 0);
    }

    /**
     * Writes r, g, b, a into four floats of the array from the offset on.
     */
    public void fillArray(float[] array, int offset) {
        System.arraycopy(rgba, 0, array, offset, 4);
    }
}
