/*
 * Geom with one size value per axis, matching World.createBox's lx, ly, lz.
 */
package ru.raltavel.anode;

public interface Box extends Geom {
    float getLx();
    float getLy();
    float getLz();
}
