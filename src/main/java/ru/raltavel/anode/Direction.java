/*
 * Picks the axis for the capsule and cylinder mass setters on Body.
 */
package ru.raltavel.anode;

public enum Direction {
    AXIS_X, AXIS_Y, AXIS_Z
}
