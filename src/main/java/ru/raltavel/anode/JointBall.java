/*
 * Ball joint set up by one anchor point and by JointParam values.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Vector3;

public interface JointBall extends Joint {
    void setAnchor(float x, float y, float z);
    void setAnchor(Vector3 vector);
    void setParam(JointParam param, float v);
}
