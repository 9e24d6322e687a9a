package ru.raltavel.anode.impl;

import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.Ode;
import ru.raltavel.anode.TriMesh;

public final class TriMeshImpl extends GeomImpl implements TriMesh {
    final TriMeshDataImpl data;

    public TriMeshImpl(WorldImpl worldImpl, SpaceImpl space, TriMeshDataImpl data) {
        super(Ode.createTriMesh(space == null ? 0 : space.getPointer(), data.getPointer()),
              worldImpl,
              GeomType.TRIMESH,
              space);
        this.data = data;
        // Registration blocks destruction of the data while this mesh exists.
        data.triMeshes.add(this);
    }

    /**
     * Also reached when the parent space or the world destroys this mesh natively, so the data is
     * released from it either way.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        data.triMeshes.remove(this);
    }

    @Override
    public void destroy() {
        super.destroy();
        // Unregistered only after native destruction, which then allows the data to be destroyed.
        data.triMeshes.remove(this);
    }
}
