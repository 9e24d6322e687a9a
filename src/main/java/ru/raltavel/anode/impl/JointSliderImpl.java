/*
 * Wraps a native slider joint in the given world and optional group, forwarding this joint's
 * pointer to Ode on every call; it offers no anchor setter.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.JointParam;
import ru.raltavel.anode.JointSlider;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Vector3;

/**
 * Slider joint
 */
public final class JointSliderImpl extends JointImpl implements JointSlider {
    public JointSliderImpl(WorldImpl world, JointGroupImpl group) {
        // A null group becomes 0, so the joint joins no group.
        super(Ode.jointCreateSlider(world.getPointer(),
                                    group == null ? 0 : group.getPointer()), world, group);
    }
    
    @Override
    public void setAxis(float x, float y, float z) {
        Ode.jointSetSliderAxis(getPointer(), x, y, z);
    }

    @Override
    public void setAxis(Vector3 v) {
        setAxis(v.x, v.y, v.z);
    }

    @Override
    public void setParam(JointParam param, float value) {
        // The slider has one axis, so the parameter ordinal is passed unpacked.
        Ode.jointSetSliderParam(getPointer(), param.ordinal(), value);
    }

    @Override
    public void addForce(float force) {
        Ode.jointAddSliderForce(getPointer(), force);
    }
}
