/*
 * Plane geom whose getters match the a, b, c, d of World.createPlane.
 */
package ru.raltavel.anode;

public interface Plane extends Geom {
    float getA();
    float getB();
    float getC();
    float getD();
}
