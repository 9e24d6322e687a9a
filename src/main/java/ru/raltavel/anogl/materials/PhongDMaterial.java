/*
 * Feeds a shader loaded from R.raw.phong_d_glsl with one base texture and one directional light.
 * It is the simplest textured material here, with no material color or extra scalar. The
 * constructor binds the texture to sBaseMap, registers position, normal and texture-coordinate
 * inputs and resolves six uniform locations. Then updateUniforms runs per draw: it uploads the
 * view matrix, the derived world-view and world-view-projection matrices, and the light's
 * direction, ambient and diffuse colors.
 */
package ru.raltavel.anogl.materials;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.DirectionalLight;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.R;
import ru.raltavel.anogl.RenderParams;

public class PhongDMaterial extends Material {

    private int uViewMatrixHandle;
    private int uWorldViewMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private int uLightDirectionHandle;
    private int uLightAmbientHandle;
    private int uLightDiffuseHandle;

    /**
     * Reused buffers: each call overwrites both before uploading them, so nothing from the
     * previous object remains.
     */
    private final float[] uWorldViewProjMatrix = new float[16];
    private final float[] uWorldViewMatrix = new float[16];

    public PhongDMaterial(AssetManager assetManager, String baseMap) {
        super(assetManager.getShader(R.raw.phong_d_glsl));
        // The baseMap name is resolved to a 2D texture by the asset manager and attached to
        // sampler sBaseMap.
        addTexture(assetManager.getTexture(baseMap), "sBaseMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

        uViewMatrixHandle = shader.getUniformHandle("uViewMatrix");
        uWorldViewMatrixHandle = shader.getUniformHandle("uWorldViewMatrix");
        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uLightDirectionHandle = shader.getUniformHandle("uLightDirection");
        uLightAmbientHandle = shader.getUniformHandle("uLightAmbient");
        uLightDiffuseHandle = shader.getUniformHandle("uLightDiffuse");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        // rp.light must be a DirectionalLight, otherwise the cast throws before any upload.
        DirectionalLight light = (DirectionalLight) rp.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, rp.viewMatrix, 0);
        Matrix.multiplyMM(uWorldViewMatrix, 0, rp.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);
        // rp.viewProjMatrix × world in one product gives the full clip-space transform, provided
        // viewProjMatrix already holds projection × view.
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
    }

}
