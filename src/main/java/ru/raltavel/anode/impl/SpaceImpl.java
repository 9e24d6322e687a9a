/*
 * Base for collision spaces, which are geoms themselves and keep a list of child geoms. destroy
 * invalidates those children. spaceCollide maps native pointer pairs back to wrappers through the
 * world's geoms map.
 */
package ru.raltavel.anode.impl;

import java.util.ArrayList;
import java.util.List;

import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.NearCallback;
import ru.raltavel.anode.Ode;
import ru.raltavel.anode.Space;

public abstract class SpaceImpl extends GeomImpl implements Space {
    final List<GeomImpl> childs = new ArrayList<GeomImpl>();

    //SpaceImpl space - parent space
    public SpaceImpl(long pointer, WorldImpl world, GeomType type, SpaceImpl space) {
        super(pointer, world, type, space);
    }

    @Override
    public void destroy() {
        // The space's own native destroy runs first. The children are only invalidated, so any
        // later use of them throws from getPointer.
        super.destroy();
        for (GeomImpl child : childs)
            child.invalidate();
        childs.clear();
    }

    @Override
    public void setSublevel(int sublevel) {
        Ode.spaceSetSublevel(getPointer(), sublevel);
    }

    @Override
    public void spaceCollide(NearCallback callback) {
        long[] geomPairs = Ode.spaceCollide(getPointer());

        if (geomPairs != null) {
            // Pairs come as a flat array: 6 elements hold 3 pairs at indices 0/1, 2/3 and 4/5. An
            // odd trailing element would be dropped by the integer division.
            for (int i = 0; i < geomPairs.length / 2; i++) {
                GeomImpl g1 = world.geoms.get(geomPairs[i * 2 + 0]);
                GeomImpl g2 = world.geoms.get(geomPairs[i * 2 + 1]);

                // A pair is skipped if either pointer is missing from the world's geoms map.
                if (g1 != null && g2 != null)
                    callback.callback(g1, g2);
            }
        }
    }
}
