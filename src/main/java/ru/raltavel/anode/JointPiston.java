/*
 * Piston joint with an anchor, an axis and a force. Its setParam targets either the prismatic or
 * the rotoide part, and setAnchorOffset takes an anchor plus an offset.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Vector3;

public interface JointPiston extends Joint {
    void addForce(float force);
    void setAnchor(float x, float y, float z);
    void setAnchor(Vector3 vector);
    void setAnchorOffset(float x, float y, float z,
                         float dx, float dy, float dz);
    void setAnchorOffset(Vector3 v1, Vector3 v2);
    void setAxis(float x, float y, float z);
    void setAxis(Vector3 vector);
    void setParam(JointPistonPart part, JointParam param, float v);
}
