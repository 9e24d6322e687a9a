/*
 * Cylinder geom created natively in the given space, or with space handle 0 when space is null;
 * its radius and length are kept in fields and read back from them.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.Cylinder;
import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.Ode;

public final class CylinderImpl extends GeomImpl implements Cylinder
{
    private float radius, length;

    public CylinderImpl(WorldImpl world, SpaceImpl space, float radius, float length)
    {
        super( Ode.createCylinder( space == null ? 0 : space.getPointer(), radius, length), world, GeomType.CYLINDER, space);
        this.radius = radius;
        this.length = length;
    }

    @Override
    public float getRadius()
	{
		return radius;
	}

    @Override
	public float getLength()
	{
		return length;
	}
}
