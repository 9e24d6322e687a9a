package ru.raltavel.anogl;

import java.util.Comparator;

/**
 * Geometries comparator.<br>
 * Firstly geometries are sorted by render queue (in ascending order), then
 * in order opaque, transparent.
 */
public class GeometryComparator implements Comparator<Geometry> {

    @Override
    public int compare(Geometry g1, Geometry g2) {
        // Lower renderQueue sorts first. Within one queue opaque sorts before transparent;
        // otherwise 0 is returned, leaving their order to the sort.
        int queueCompare = g1.renderQueue - g2.renderQueue;
        if (queueCompare == 0) {
            boolean g1IsTransparent = g1.material.isTransparent();
            boolean g2IsTransparent = g2.material.isTransparent();
            if (g1IsTransparent != g2IsTransparent) {
                queueCompare = g1IsTransparent ? 1 : -1;
            }
        }
        return queueCompare;
    }
}
