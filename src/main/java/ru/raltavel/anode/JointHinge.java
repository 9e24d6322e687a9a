/*
 * Single-axis hinge set by an anchor and an axis and driven by added torque. Its angle and rate of
 * change can be read back.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Vector3;

public interface JointHinge extends Joint {
    void addTorque(float torque);
    float getAngle();
    float getAngleRate();
    void setAnchor(float x, float y, float z);
    void setAnchor(Vector3 vector);
    void setAxis(float x, float y, float z);
    void setAxis(Vector3 vector);
    void setParam(JointParam param, float v);
}
