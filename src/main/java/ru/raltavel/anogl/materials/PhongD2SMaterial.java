/*
 * Feeds a shader loaded from R.raw.phong_d2s_glsl with fixed diffuse and specular colors, a
 * specular exponent and one directional light. The constructor stores the three material values
 * and resolves all eleven uniform locations. Then updateUniforms runs per draw: it computes
 * world-view and world-view-projection from the object's world matrix, then uploads the camera
 * position, the light's direction and three colors, and the material's own color and exponent.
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

public class PhongD2SMaterial extends Material {

    private int uViewMatrixHandle;
    private int uWorldViewMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private int uEyePositionHandle;
    private int uLightDirectionHandle;
    private int uLightAmbientHandle;
    private int uLightDiffuseHandle;
    private int uLightSpecularHandle;
    private int uDiffuseHandle;
    private int uSpecularHandle;
    private int uSpecularPowerHandle;

    private final float[] uWorldViewProjMatrix = new float[16];
    private final float[] uWorldViewMatrix = new float[16];

    private final Color diffuseColor;
    private final Color specularColor;
    /**
     * Uploaded unchanged as uSpecularPower on every draw; nothing here clamps or validates it.
     */
    private final float specularPower;

    public PhongD2SMaterial(AssetManager assetManager, Color diffuseColor, Color specularColor, float specularPower) {
        super(assetManager.getShader(R.raw.phong_d2s_glsl));
        // The Color references are kept rather than their values, and their rgba arrays are read
        // on each draw. Later edits to those same Color objects therefore show up in the next
        // frame.
        this.diffuseColor = diffuseColor;
        this.specularColor = specularColor;
        this.specularPower = specularPower;
        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");

        uViewMatrixHandle = shader.getUniformHandle("uViewMatrix");
        uWorldViewMatrixHandle = shader.getUniformHandle("uWorldViewMatrix");
        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uEyePositionHandle = shader.getUniformHandle("uEyePosition");
        uLightDirectionHandle = shader.getUniformHandle("uLightDirection");
        uLightAmbientHandle = shader.getUniformHandle("uLightAmbient");
        uLightDiffuseHandle = shader.getUniformHandle("uLightDiffuse");
        uLightSpecularHandle = shader.getUniformHandle("uLightSpecular");
        uDiffuseHandle = shader.getUniformHandle("uDiffuse");
        uSpecularHandle = shader.getUniformHandle("uSpecular");
        uSpecularPowerHandle = shader.getUniformHandle("uSpecularPower");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        DirectionalLight light = (DirectionalLight) rp.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, rp.viewMatrix, 0);
        // View × world, same order as the projection product below.
        Matrix.multiplyMM(uWorldViewMatrix, 0, rp.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        // Sent as four components, so rp.cameraPositionView must hold at least four floats.
        GLES20.glUniform4fv(uEyePositionHandle, 1, rp.cameraPositionView, 0);
        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        // Unlike the non-specular variants, this also reads light.specularColor, so the
        // DirectionalLight in use needs that array filled.
        GLES20.glUniform4fv(uLightSpecularHandle, 1, light.specularColor, 0);
        GLES20.glUniform4fv(uDiffuseHandle, 1, diffuseColor.rgba, 0);
        GLES20.glUniform4fv(uSpecularHandle, 1, specularColor.rgba, 0);
        // A single float goes through glUniform1f, matching a scalar uniform; the colors above use
        // the 4fv form.
        GLES20.glUniform1f(uSpecularPowerHandle, specularPower);
    }

}
