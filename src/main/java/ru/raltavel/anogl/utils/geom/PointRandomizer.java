/*
 * Common contract for anything that yields a random 3D point, such as a mesh surface sampler.
 */
package ru.raltavel.anogl.utils.geom;

import ru.raltavel.anvma.Vector3;

public interface PointRandomizer {

    Vector3 randomPoint();
}
