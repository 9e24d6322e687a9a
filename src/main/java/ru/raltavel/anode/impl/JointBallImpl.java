/*
 * Ball joint created in the world and an optional group, using handle 0 when the group is null;
 * the anchor and parameter setters pass straight through to the Ode layer, the parameter as its
 * enum ordinal.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.JointBall;
import ru.raltavel.anode.JointParam;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Vector3;

public final class JointBallImpl extends JointImpl implements JointBall
{
    public JointBallImpl(WorldImpl world, JointGroupImpl group)
    {
        super( Ode.jointCreateBall( world.getPointer(), group == null ? 0 : group.getPointer()), world, group);
    }

    @Override
    public void setAnchor(float x, float y, float z)
	{
        Ode.jointSetBallAnchor( getPointer(), x, y, z);
	}

    @Override
	public void setAnchor(Vector3 point)
	{
        setAnchor(point.x, point.y, point.z);
	}

    @Override
	public void setParam(JointParam param, float value)
	{
        Ode.jointSetBallParam( getPointer(), param.ordinal(), value);
	}
}
