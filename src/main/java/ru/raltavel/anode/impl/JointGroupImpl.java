/*
 * Native joint group that tracks its joint wrappers, so freeing or emptying the group also
 * invalidates them.
 */
package ru.raltavel.anode.impl;

import java.util.ArrayList;
import java.util.List;

import ru.raltavel.anode.JointGroup;
import ru.raltavel.anode.Ode;

public final class JointGroupImpl extends NativeObject implements JointGroup
{
	/**
	 * Wrappers of the joints in this group; invalidate marks each one invalid but keeps the list,
	 * while emptyGroup clears it.
	 */
	final List<JointImpl> joints = new ArrayList<JointImpl>();

	public JointGroupImpl()
	{
		super(Ode.jointGroupCreate());
	}

    @Override
    public void invalidate()
    {
        super.invalidate();
        for(JointImpl joint : joints)
		{
			joint.invalidate();
		}
    }

    public void destroy()
	{
		Ode.jointGroupDestroy(getPointer());
        invalidate();
	}

    @Override
	public void emptyGroup()
	{
        Ode.jointGroupEmpty(getPointer());
		// The native joints are gone, so their wrappers are invalidated as the list is cleared.
		for(JointImpl joint : joints)
		{
			joint.invalidate();
		}
		joints.clear();
	}
}
