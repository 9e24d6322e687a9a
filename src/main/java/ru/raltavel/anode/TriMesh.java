/*
 * Geom built by World.createTriMesh from a TriMeshData.
 */
package ru.raltavel.anode;

public interface TriMesh extends Geom {
}
