/*
 * Feeds a shader loaded from R.raw.phong_d2_glsl with a fixed diffuse color and one directional
 * light. The constructor registers position and normal as vertex inputs and looks up every uniform
 * location once. Then updateUniforms runs for each drawn object. It builds the world-view and
 * world-view-projection matrices from that object's world matrix and the shared render parameters,
 * and uploads them with the light and color values.
 */
package ru.raltavel.anogl.materials;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.DirectionalLight;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.R;
import ru.raltavel.anogl.RenderParams;

public class PhongD2Material extends Material {

    private int uViewMatrixHandle;
    private int uWorldViewMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private int uLightDirectionHandle;
    private int uLightAmbientHandle;
    private int uLightDiffuseHandle;
    private int uDiffuseHandle;

    /**
     * Scratch outputs for the two matrix products. They are allocated once and overwritten on
     * every updateUniforms call, so they only ever hold the matrices of the most recent object.
     */
    private final float[] uWorldViewProjMatrix = new float[16];
    private final float[] uWorldViewMatrix = new float[16];

    private final Color diffuseColor;

    public PhongD2Material(AssetManager assetManager, Color diffuseColor) {
        super(assetManager.getShader(R.raw.phong_d2_glsl));
        this.diffuseColor = diffuseColor;
        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");

        // Locations are resolved here, once per material, so the per-draw path makes no name
        // lookups.
        uViewMatrixHandle = shader.getUniformHandle("uViewMatrix");
        uWorldViewMatrixHandle = shader.getUniformHandle("uWorldViewMatrix");
        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uLightDirectionHandle = shader.getUniformHandle("uLightDirection");
        uLightAmbientHandle = shader.getUniformHandle("uLightAmbient");
        uLightDiffuseHandle = shader.getUniformHandle("uLightDiffuse");
        uDiffuseHandle = shader.getUniformHandle("uDiffuse");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        // The cast requires rp.light to be a DirectionalLight; any other light type throws
        // ClassCastException before any uniform is set.
        DirectionalLight light = (DirectionalLight) rp.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, rp.viewMatrix, 0);
        // multiplyMM stores lhs × rhs, so this is view × world: a vertex goes to world space
        // first, then into view space. Swapping the operands gives a different matrix.
        Matrix.multiplyMM(uWorldViewMatrix, 0, rp.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        GLES20.glUniform4fv(uDiffuseHandle, 1, diffuseColor.rgba, 0);
    }

}
