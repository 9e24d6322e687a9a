/*
 * Fixed joint created in the world and an optional group; setFixed and setParam forward to the Ode
 * layer, with the parameter sent as its enum ordinal.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.JointFixed;
import ru.raltavel.anode.JointParam;
import ru.raltavel.anode.Ode;

public final class JointFixedImpl extends JointImpl implements JointFixed
{
    public JointFixedImpl(WorldImpl world, JointGroupImpl group)
    {
        super( Ode.jointCreateFixed( world.getPointer(), group == null ? 0 : group.getPointer()), world, group);
    }

    @Override
    public void setFixed()
    {
        Ode.jointSetFixed( getPointer());
    }

    @Override
    public void setParam(JointParam param, float value)
    {
        Ode.jointSetFixedParam( getPointer(), param.ordinal(), value);
    }
}
