/*
 * Contact joint with no setters; World.createJointContact builds it in one call.
 */
package ru.raltavel.anode;

public interface JointContact extends Joint {
}
