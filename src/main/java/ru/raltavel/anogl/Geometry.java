package ru.raltavel.anogl;

import java.util.List;

/**
 * Scene graph leaf drawing a mesh with a material.
 */
public class Geometry extends Node {

    protected Mesh mesh;
    protected Material material;

    public void setMesh(Mesh mesh) {
        this.mesh = mesh;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    /**
     * Draws the mesh with the world matrix of the last traversal, if the render flags share a bit
     * with renderParams.renderMask.
     */
    public void render(RenderParams renderParams) {
        if ((renderFlags & renderParams.renderMask) == 0) {
            return;
        }
        material.bind(mesh, worldMatrix, renderParams);
        mesh.draw();
        material.unbind();
    }

    @Override
    protected void traverse(float[] parentWorldMatrix, List<Geometry> result) {
        super.traverse(parentWorldMatrix, result);
        if (enabled) {
            result.add(this);
        }
    }
}
