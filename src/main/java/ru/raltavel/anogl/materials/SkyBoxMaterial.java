/*
 * Draws a sky cube from a named cube-map texture, binding only vertex positions and no texture
 * coordinates. Unlike the shadeless materials, it sends the world and view-projection matrices
 * separately rather than as one premultiplied product, and it also sends the camera position in
 * world space.
 */
package ru.raltavel.anogl.materials;

import android.opengl.GLES20;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.R;
import ru.raltavel.anogl.RenderParams;

public class SkyBoxMaterial extends Material {

    private int uWorldMatrixHandle;
    private int uViewProjMatrixHandle;

    private int uEyePositionWorldHandle;


    public SkyBoxMaterial(AssetManager assetManager, String skyCubeMap) {
        super(assetManager.getShader(R.raw.skybox_glsl));

        addTexture(assetManager.getCubeTexture(skyCubeMap), "sSkyMap");
        addAttribute(Attribute.POSITION, "aPosition");

        uWorldMatrixHandle = shader.getUniformHandle("uWorldMatrix");
        uViewProjMatrixHandle = shader.getUniformHandle("uViewProjMatrix");
        uEyePositionWorldHandle = shader.getUniformHandle("uEyePositionWorld");
    }


    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        GLES20.glUniformMatrix4fv(uWorldMatrixHandle, 1, false, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uViewProjMatrixHandle, 1, false, rp.viewProjMatrix, 0);

        // Uploads four floats from cameraPositionWorld as one vec4, so that array must hold at
        // least four values.
        GLES20.glUniform4fv(uEyePositionWorldHandle, 1, rp.cameraPositionWorld, 0);
    }
}
