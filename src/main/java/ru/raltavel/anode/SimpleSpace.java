/*
 * Space made by World.createSimpleSpace inside a parent space.
 */
package ru.raltavel.anode;

public interface SimpleSpace extends Space {
}
