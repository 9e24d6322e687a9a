package ru.raltavel.anode.impl;

import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.Ode;
import ru.raltavel.anode.Plane;

/**
 * Plane Geom
 */
public final class PlaneImpl extends GeomImpl implements Plane {
    /**
     * Cached from the constructor; the getters never query the native geom.
     */
    private float a, b, c, d;

    public PlaneImpl(WorldImpl worldImpl, SpaceImpl space, float a, float b, float c, float d) {
        // A null space is passed as 0, so the plane is placed in no space.
        super(Ode.createPlane(space == null ? 0 : space.getPointer(), a, b, c, d),
              worldImpl,
              GeomType.PLANE,
              space);
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
    }

    @Override
    public float getA() {
        return a;
    }

    @Override
    public float getB() {
        return b;
    }

    @Override
    public float getC() {
        return c;
    }

    @Override
    public float getD() {
        return d;
    }
}
