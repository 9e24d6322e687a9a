/*
 * Wraps a native single-axis hinge joint in the given world and optional group. Vector3 overloads
 * unpack to the float versions. getAngle and getAngleRate ask Ode on every call, so they reflect
 * the latest step and keep no cached value.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.JointHinge;
import ru.raltavel.anode.JointParam;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Vector3;

/**
 * Hinge joint
 */
public final class JointHingeImpl extends JointImpl implements JointHinge {
    public JointHingeImpl(WorldImpl world, JointGroupImpl group) {
        // A null group is passed as 0, so the joint belongs to no group.
        super(Ode.jointCreateHinge(world.getPointer(),
                                   group == null ? 0 : group.getPointer()),
              world,
              group);
    }

    @Override
    public void setAnchor(float x, float y, float z) {
        Ode.jointSetHingeAnchor(getPointer(), x, y, z);
    }

    @Override
    public void setAnchor(Vector3 point) {
        setAnchor(point.x, point.y, point.z);
    }

    @Override
    public void setAxis(float x, float y, float z) {
        Ode.jointSetHingeAxis(getPointer(), x, y, z);
    }

    @Override
    public void setAxis(Vector3 axis) {
        setAxis(axis.x, axis.y, axis.z);
    }

    @Override
    public float getAngle() {
        return Ode.jointGetHingeAngle(getPointer());
    }

    @Override
    public float getAngleRate() {
        return Ode.jointGetHingeAngleRate(getPointer());
    }

    @Override
    public void setParam(JointParam param, float value) {
        // With a single axis there is nothing to pack, so the parameter ordinal is sent unchanged,
        // unlike the hinge-2 and universal setParam.
        Ode.jointSetHingeParam(getPointer(), param.ordinal(), value);
    }

    @Override
    public void addTorque(float torque) {
        Ode.jointAddHingeTorque(getPointer(), torque);
    }
}
