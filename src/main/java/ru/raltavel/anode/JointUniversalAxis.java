/*
 * Picks which of the two universal joint axes setParam targets.
 */
package ru.raltavel.anode;

public enum JointUniversalAxis {
    AXIS_1, AXIS_2
}
