/*
 * Base for joint kinds: attaching two bodies and enabling or disabling the joint.
 */
package ru.raltavel.anode;

public interface Joint {
    void attach(Body body1, Body body2);
    void enable(boolean enabled);
}
