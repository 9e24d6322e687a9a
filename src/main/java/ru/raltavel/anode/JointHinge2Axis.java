/*
 * Picks which of the two JointHinge2 axes setParam targets.
 */
package ru.raltavel.anode;

public enum JointHinge2Axis {
    AXIS_1, AXIS_2
}
