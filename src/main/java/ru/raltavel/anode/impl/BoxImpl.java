/*
 * Box geom whose native shape is created in the given space, or with space handle 0 when space is
 * null, with its three side lengths cached for the getters.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.Box;
import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.Ode;

public final class BoxImpl extends GeomImpl implements Box
{
    private float lx, ly, lz;

    public BoxImpl(WorldImpl world, SpaceImpl space, float lx, float ly, float lz)
    {
        super( Ode.createBox( space == null ? 0 : space.getPointer(), lx, ly, lz), world, GeomType.BOX, space);
        this.lx = lx;
        this.ly = ly;
        this.lz = lz;
    }

    @Override
    public float getLx()
	{
		return lx;
	}

    @Override
	public float getLy()
	{
		return ly;
	}

    @Override
	public float getLz()
	{
		return lz;
	}
}
