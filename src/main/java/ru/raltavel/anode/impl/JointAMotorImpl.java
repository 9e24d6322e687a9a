/*
 * Angular motor joint created in the world and, when group is not null, in that joint group; each
 * setter forwards enum ordinals as the numeric codes the Ode layer receives.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.JointAMotor;
import ru.raltavel.anode.JointAMotorAxis;
import ru.raltavel.anode.JointAMotorAxisRel;
import ru.raltavel.anode.JointAMotorMode;
import ru.raltavel.anode.JointParam;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Vector3;

public final class JointAMotorImpl extends JointImpl implements JointAMotor
{
    public JointAMotorImpl(WorldImpl world, JointGroupImpl group)
    {
        super( Ode.jointCreateAMotor( world.getPointer(), group == null ? 0 : group.getPointer()), world, group);
    }

    @Override
    public void setMode(JointAMotorMode mode)
    {
        // The enum's declaration order is what reaches the native side, so reordering its
        // constants changes the mode that is sent.
        Ode.jointSetAMotorMode( getPointer(), mode.ordinal());
    }

    @Override
    public void setNumAxes(int num)
    {
        Ode.jointSetAMotorNumAxes( getPointer(), num);
    }

    @Override
    public void setAxis(JointAMotorAxis axis, JointAMotorAxisRel rel, float x, float y, float z)
    {
        Ode.jointSetAMotorAxis( getPointer(), axis.ordinal(), rel.ordinal(), x, y, z);
    }

    @Override
    public void setAxis(JointAMotorAxis axis, JointAMotorAxisRel rel, Vector3 v)
    {
        setAxis(axis, rel, v.x, v.y, v.z);
    }

    @Override
    public void setParam(JointAMotorAxis axis, JointParam param, float value)
    {
        // Axis and parameter are packed into one code as axis·256 + param, so axis ordinal 2 with
        // param ordinal 3 gives 515.
        Ode.jointSetAMotorParam( getPointer(), axis.ordinal() * 256 + param.ordinal(), value);
    }

    @Override
    public void addTorques(float torque0, float torque1, float torque2)
    {
        Ode.jointAddAMotorTorques( getPointer(), torque0, torque1, torque2);
    }
}
