/*
 * Owns a native trimesh data block and tracks the TriMeshImpl instances built on it. destroy
 * refuses to run while any of them remain in that list.
 */
package ru.raltavel.anode.impl;

import java.util.ArrayList;
import java.util.List;

import ru.raltavel.anode.Ode;
import ru.raltavel.anode.TriMesh;
import ru.raltavel.anode.TriMeshData;

public final class TriMeshDataImpl extends NativeObject implements TriMeshData {
    final List<TriMesh> triMeshes = new ArrayList<TriMesh>();

    public TriMeshDataImpl() {
        super(Ode.geomTriMeshDataCreate(0));
    }

    public void destroy() {
        // This check comes before the validity check, so even already-released data throws while
        // meshes still reference it.
        if (triMeshes.size() > 0) {
            throw new RuntimeException("TriMeshData has assigned TriMesh object(s)");
        }

        if (isValid()) {
            Ode.geomTriMeshDataDestroy(getPointer());
            invalidate();
        }
    }
}
