/*
 * Wraps a native universal joint created in the given world and optional group. Each Vector3
 * overload forwards its components to the matching float overload. setParam packs axis and
 * parameter into one int before handing it to Ode together with this joint's pointer.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.JointParam;
import ru.raltavel.anode.JointUniversal;
import ru.raltavel.anode.JointUniversalAxis;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Vector3;

/**
 * Universal joint
 */
public final class JointUniversalImpl extends JointImpl implements JointUniversal {
    public JointUniversalImpl(WorldImpl world, JointGroupImpl group) {
        // A null group is sent as 0, and JointImpl then registers the joint with no group.
        super(Ode.jointCreateUniversal(world.getPointer(),
                                       group == null ? 0 : group.getPointer()),
              world,
              group);
    }

    @Override
    public void setAnchor(float x, float y, float z) {
        Ode.jointSetUniversalAnchor(getPointer(), x, y, z);
    }

    @Override
    public void setAnchor(Vector3 v) {
        setAnchor(v.x, v.y, v.z);
    }

    @Override
    public void setAxis1(float x, float y, float z) {
        Ode.jointSetUniversalAxis1(getPointer(), x, y, z);
    }

    @Override
    public void setAxis1(Vector3 v) {
        setAxis1(v.x, v.y, v.z);
    }

    @Override
    public void setAxis2(float x, float y, float z) {
        Ode.jointSetUniversalAxis2(getPointer(), x, y, z);
    }

    @Override
    public void setAxis2(Vector3 v) {
        setAxis2(v.x, v.y, v.z);
    }

    @Override
    public void setParam(JointUniversalAxis axis, JointParam param, float value) {
        // The packed value is axis ordinal times 256 plus parameter ordinal. For example, axis
        // ordinal 1 with parameter ordinal 0 sends 256.
        Ode.jointSetUniversalParam(getPointer(), axis.ordinal() * 256 + param.ordinal(), value);
    }

    @Override
    public void addTorques(float torque1, float torque2) {
        // Both torques go to Ode in one call, one for each of the two axes.
        Ode.jointAddUniversalTorques(getPointer(), torque1, torque2);
    }
}
