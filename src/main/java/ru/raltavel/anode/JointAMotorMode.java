/*
 * Choices for JointAMotor.setMode; Ode.jointSetAMotorMode takes the mode as an int.
 */
package ru.raltavel.anode;

public enum JointAMotorMode {
    USER, EULER
}
