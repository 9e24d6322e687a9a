/*
 * Parameter names accepted by the joint setParam methods, each paired with a float.
 */
package ru.raltavel.anode;

public enum JointParam {
    LO_STOP,
    HI_STOP,
    VEL,
    FMAX,
    FUDGE_FACTOR,
    BOUNCE,
    CFM,
    STOP_ERP,
    STOP_CFM,
    SUSPENSION_ERP,
    SUSPENSION_CFM,
    ERP
}
