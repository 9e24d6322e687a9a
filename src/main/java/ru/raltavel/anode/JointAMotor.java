/*
 * Angular motor joint configured by mode, axis count, per-axis direction and parameters, and able
 * to take up to three torques in one call.
 */
package ru.raltavel.anode;

import ru.raltavel.anvma.Vector3;

public interface JointAMotor extends Joint {
    void addTorques(float torque1, float torque2, float torque3);
    void setAxis(JointAMotorAxis axis, JointAMotorAxisRel rel, float x, float y, float z);
    void setAxis(JointAMotorAxis axis, JointAMotorAxisRel rel, Vector3 vector);
    void setMode(JointAMotorMode mode);
    void setNumAxes(int num);
    void setParam(JointAMotorAxis axis, JointParam param, float value);
}
