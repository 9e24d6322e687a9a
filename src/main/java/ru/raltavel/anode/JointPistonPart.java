/*
 * Picks which piston part, prismatic or rotoide, setParam targets.
 */
package ru.raltavel.anode;

public enum JointPistonPart {
    PRISMATIC, ROTOIDE
}
