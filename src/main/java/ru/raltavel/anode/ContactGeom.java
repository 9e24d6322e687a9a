package ru.raltavel.anode;

import ru.raltavel.anvma.Vector3;

/**
 * One contact point that Geom.collide found: position, unit normal and penetration depth, the two
 * geom handles, and the sub-shape index on each side (a triangle of a trimesh, else -1).
 */
public final class ContactGeom {
    public final float x, y, z;
    public final float nx, ny, nz;
    public final float depth;
    public final long g1, g2;
    public final int side1, side2;

    public ContactGeom(float x, float y, float z, float nx, float ny, float nz, float depth,
            long g1, long g2, int side1, int side2) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.nx = nx;
        this.ny = ny;
        this.nz = nz;
        this.depth = depth;
        this.g1 = g1;
        this.g2 = g2;
        this.side1 = side1;
        this.side2 = side2;
    }

    public Vector3 getNormal() {
        return new Vector3(nx, ny, nz);
    }
}
