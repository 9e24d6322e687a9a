/*
 * Group passed to each World joint factory, cleared in one call by emptyGroup.
 */
package ru.raltavel.anode;

public interface JointGroup {
    void emptyGroup();
}
