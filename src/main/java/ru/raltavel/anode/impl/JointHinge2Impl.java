/*
 * Wraps a native hinge-2 joint created in the given world and optional group. Each Vector3
 * overload forwards its components to the float overload. Every other call hands this joint's
 * native pointer to Ode, so any call made after destroy throws from getPointer.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.JointHinge2;
import ru.raltavel.anode.JointHinge2Axis;
import ru.raltavel.anode.JointParam;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Vector3;

/**
 * Hinge-2 joint
 */
public final class JointHinge2Impl extends JointImpl implements JointHinge2 {
    public JointHinge2Impl(WorldImpl world, JointGroupImpl group) {
        // A null group is sent to Ode as 0, and JointImpl then leaves the joint out of every group
        // list.
        super(Ode.jointCreateHinge2(world.getPointer(),
                                    group == null ? 0 : group.getPointer()),
              world,
              group);
    }

    @Override
    public void setAnchor(float x, float y, float z) {
        Ode.jointSetHinge2Anchor(getPointer(), x, y, z);
    }

    @Override
    public void setAnchor(Vector3 v) {
        setAnchor(v.x, v.y, v.z);
    }

    @Override
    public void setAxis1(float x, float y, float z) {
        Ode.jointSetHinge2Axis1(getPointer(), x, y, z);
    }

    @Override
    public void setAxis1(Vector3 v) {
        setAxis1(v.x, v.y, v.z);
    }

    @Override
    public void setAxis2(float x, float y, float z) {
        Ode.jointSetHinge2Axis2(getPointer(), x, y, z);
    }

    @Override
    public void setAxis2(Vector3 v) {
        setAxis2(v.x, v.y, v.z);
    }

    @Override
    public void setParam(JointHinge2Axis axis, JointParam param, float value) {
        // Axis and parameter travel in one int, computed as axis ordinal times 256 plus parameter
        // ordinal. For example, axis ordinal 1 with parameter ordinal 3 sends 259.
        Ode.jointSetHinge2Param(getPointer(), axis.ordinal() * 256 + param.ordinal(), value);
    }

    @Override
    public void addTorques(float torque1, float torque2) {
        Ode.jointAddHinge2Torques(getPointer(), torque1, torque2);
    }
}
