/*
 * Mesh data passed to createTriMesh and released through World.destroyTriMeshData.
 */
package ru.raltavel.anode;

public interface TriMeshData {
}
