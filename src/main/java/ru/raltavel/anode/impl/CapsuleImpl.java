/*
 * Capsule geom created in the given space, or in none when space is null, with its radius and
 * length cached on the Java side for the getters.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.Capsule;
import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.Ode;

public final class CapsuleImpl extends GeomImpl implements Capsule
{
    private float radius, length;

    public CapsuleImpl(WorldImpl world, SpaceImpl space, float radius, float length)
    {
        super( Ode.createCapsule( space == null ? 0 : space.getPointer(), radius, length), world, GeomType.CAPSULE, space);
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
