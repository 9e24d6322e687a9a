/*
 * Fixed joint: setFixed plus JointParam values, with no anchor or axis.
 */
package ru.raltavel.anode;

public interface JointFixed extends Joint {
    void setFixed();
    void setParam(JointParam param, float v);
}
