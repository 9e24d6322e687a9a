package ru.raltavel.anogl;

/**
 * Light colors (r, g, b, a) as the materials send them to their shaders. The default light has no
 * ambient part and white diffuse and specular parts.
 */
public class Light {

    public final float[] ambientColor = { 0f, 0f, 0f, 1f };
    public final float[] diffuseColor = { 1f, 1f, 1f, 1f };
    public final float[] specularColor = { 1f, 1f, 1f, 1f };

    /**
     * Sets a grey ambient color: 0.4 gives (0.4, 0.4, 0.4, 1).
     */
    public void setAmbientColor(float intensity) {
        setGrey(ambientColor, intensity);
    }

    /**
     * Sets a grey diffuse color.
     */
    public void setDiffuseColor(float intensity) {
        setGrey(diffuseColor, intensity);
    }

    private static void setGrey(float[] color, float intensity) {
        color[0] = intensity;
        color[1] = intensity;
        color[2] = intensity;
        color[3] = 1f;
    }
}
