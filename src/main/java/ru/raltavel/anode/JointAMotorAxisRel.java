/*
 * Frame an angular motor axis is given in: global, or either body.
 */
package ru.raltavel.anode;

public enum JointAMotorAxisRel {
    GLOBAL, BODY_1, BODY_2
}
