/*
 * Builds an unlit textured material. The constructor loads the shadeless shader, binds one base
 * texture and the position and texture-coordinate attributes, and looks up the combined-matrix
 * uniform once. updateUniforms then uploads the per-object matrix on each draw.
 */
package ru.raltavel.anogl.materials;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.R;
import ru.raltavel.anogl.RenderParams;
import ru.raltavel.anogl.Texture;

public class ShadelessMaterial extends Material {

    /**
     * Scratch buffer reused on every draw so no array is allocated per frame; it holds the
     * column-major 4x4 world-view-projection product.
     */
    private float[] uWorldViewProjMatrix = new float[16];
    private int     uWorldViewProjMatrixHandle;

    public ShadelessMaterial(AssetManager assetManager, Texture baseMap) {
        super(assetManager.getShader(R.raw.shadeless_glsl));
        addTexture(baseMap, "sBaseMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
    }

    public ShadelessMaterial(AssetManager assetManager, String baseMap) {
        this(assetManager, assetManager.getTexture(baseMap));
    }

    public ShadelessMaterial(AssetManager assetManager, int baseMap) {
        this(assetManager, assetManager.getTexture(baseMap));
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        // Computes viewProj × world, so a vertex is moved by the world transform first and then by
        // the camera's view and projection.
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);

        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
    }


}
