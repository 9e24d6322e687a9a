/*
 * Creates a native simple space nested in the given parent space, or at top level when the parent
 * is null and is sent to Ode as 0.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.Ode;
import ru.raltavel.anode.SimpleSpace;

/**
 * Simple Space
 */
public final class SimpleSpaceImpl extends SpaceImpl implements SimpleSpace {
    public SimpleSpaceImpl(WorldImpl worldImpl, SpaceImpl space) {
        super(Ode.simpleSpaceCreate(space == null ? 0 : space.getPointer()),
              worldImpl,
              GeomType.SIMPLE_SPACE,
              space);
    }
}
