/*
 * Slider joint configured by an axis and parameters and driven by a single force value.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Vector3;

public interface JointSlider extends Joint {
    void addForce(float force);
    void setAxis(float x, float y, float z);
    void setAxis(Vector3 vector);
    void setParam(JointParam param, float v);
}
