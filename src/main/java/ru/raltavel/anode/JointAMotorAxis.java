/*
 * Selects one of up to three angular motor axes in JointAMotor.
 */
package ru.raltavel.anode;

public enum JointAMotorAxis {
    AXIS_0, AXIS_1, AXIS_2
}
