package ru.raltavel.anogl;

import ru.raltavel.anvma.Vector3;

public class DirectionalLight extends Light {

    /**
     * Direction of light (x, y, z). Always has length equals 1.
     * Default direction is (0, 0, -1).
     */
    public final float[] direction = { 0f, 0f, -1f };

    /**
     * Sets direction of this light. The value can have any length but will be
     * converted to the value with length 1.
     * <p>
     * By default direction is equals to (0, 0, -1).
     *
     * @param x X coordinate.
     * @param y Y coordinate.
     * @param z Z coordinate.
     */
    public void setDirection(float x, float y, float z) {
        // normalise scales to unit length, e.g. (0, 3, 4) becomes (0, 0.6, 0.8). The final array
        // is written in place, so callers holding direction see the new value.
        Vector3 dir = new Vector3(x, y, z).normalise();
        direction[0] = dir.x;
        direction[1] = dir.y;
        direction[2] = dir.z;
    }
}
