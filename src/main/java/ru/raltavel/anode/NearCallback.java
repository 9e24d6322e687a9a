/*
 * Called with a pair of geoms from spaceCollide or spaceCollide2.
 */
package ru.raltavel.anode;

public interface NearCallback {
    void callback(Geom o1, Geom o2);
}
