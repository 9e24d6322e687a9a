/*
 * Universal joint with one anchor, two axes and one torque per axis. Its parameters are addressed
 * per axis through JointUniversalAxis.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Vector3;

public interface JointUniversal extends Joint {
    void addTorques(float torque1, float torque2);
    void setAnchor(float x, float y, float z);
    void setAnchor(Vector3 vector);
    void setAxis1(float x, float y, float z);
    void setAxis1(Vector3 vector);
    void setAxis2(float x, float y, float z);
    void setAxis2(Vector3 vector);
    void setParam(JointUniversalAxis axis, JointParam param, float v);
}
