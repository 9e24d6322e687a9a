/*
 * Geom whose getters match the radius and length of World.createCylinder.
 */
package ru.raltavel.anode;

public interface Cylinder extends Geom {
    float getLength();
    float getRadius();
}
