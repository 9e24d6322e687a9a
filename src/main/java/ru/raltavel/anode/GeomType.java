/*
 * Tags each kind of geom and space, as returned by Geom.getType.
 */
package ru.raltavel.anode;

public enum GeomType
{
    BOX,
    PLANE,
    SPHERE,
    CAPSULE,
    CYLINDER,
    TRIMESH,
    SIMPLE_SPACE,
    HASH_SPACE,
    QUADTREE_SPACE
}
