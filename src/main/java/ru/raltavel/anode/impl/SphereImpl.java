/*
 * Sphere geom whose radius is stored in Java at construction, so getRadius needs no native call. A
 * null space makes the sphere top-level.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.Ode;
import ru.raltavel.anode.Sphere;

/**
 * Sphere Geom
 */
public final class SphereImpl extends GeomImpl implements Sphere {
    private float radius;

    public SphereImpl(WorldImpl worldImpl, SpaceImpl space, float radius) {
        super(Ode.createSphere(space == null ? 0 : space.getPointer(), radius),
              worldImpl,
              GeomType.SPHERE,
              space);
        this.radius = radius;
    }

    @Override
    public float getRadius() {
        return radius;
    }
}
