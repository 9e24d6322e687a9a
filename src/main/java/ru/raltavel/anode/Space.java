/*
 * A Geom that holds geoms and reports candidate pairs to a NearCallback.
 */
package ru.raltavel.anode;

public interface Space extends Geom {
    void setSublevel(int sublevel);
    void spaceCollide(NearCallback cb);
}
