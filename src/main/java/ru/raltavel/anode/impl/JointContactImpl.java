/*
 * Contact joint whose constructor flattens the surface parameters and one contact's point, normal,
 * depth, geom handles and sides into a single native creation call, using group handle 0 when no
 * group is given.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.ContactGeom;
import ru.raltavel.anode.JointContact;
import ru.raltavel.anode.Ode;
import ru.raltavel.anode.SurfaceParameters;

public final class JointContactImpl extends JointImpl implements JointContact
{
    public JointContactImpl(WorldImpl world, JointGroupImpl group, SurfaceParameters sp, ContactGeom cg)
    {
        super( Ode.jointCreateContact( world.getPointer(), group == null ? 0 : group.getPointer(), sp.mode,
                cg.x, cg.y, cg.z, cg.nx, cg.ny, cg.nz, cg.depth, sp.mu, sp.mu2,
                sp.bounce, sp.bounce_vel, sp.soft_erp, sp.soft_cfm, sp.motion1, sp.motion2, sp.motionN,
                sp.slip1, sp.slip2, sp.fdir1_x, sp.fdir1_y, sp.fdir1_z,
                cg.g1, cg.g2, cg.side1, cg.side2), world, group);
    }
}
