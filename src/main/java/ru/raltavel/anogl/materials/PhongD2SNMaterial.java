/*
 * Feeds a shader loaded from R.raw.phong_d2sn_glsl with fixed diffuse and specular colors, a
 * specular exponent, one directional light and a normal-map texture. The constructor stores the
 * material values, binds the texture to sNormalMap and registers position, normal, tangent and
 * texture-coordinate inputs. It then resolves the uniform locations. Each draw then calls
 * updateUniforms, which computes the object's world-view and world-view-projection matrices and
 * uploads them with the eye position, light values and material values.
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

public class PhongD2SNMaterial extends Material {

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
    private final float specularPower;

    public PhongD2SNMaterial(AssetManager assetManager, Color diffuseColor, Color specularColor, float specularPower, String normalMap) {
        // The shader must come through super first, because the later getUniformHandle calls read
        // the inherited shader field that the base constructor receives.
        super(assetManager.getShader(R.raw.phong_d2sn_glsl));
        this.diffuseColor = diffuseColor;
        this.specularColor = specularColor;
        this.specularPower = specularPower;
        // The normalMap name is resolved to a texture by the asset manager, and the result is
        // attached to sampler sNormalMap.
        addTexture(assetManager.getTexture(normalMap), "sNormalMap");
        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");
        addAttribute(Attribute.TANGENT, "aTangent");
        // Meshes drawn with this material need all four of these streams.
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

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
        // The cast fails with ClassCastException for any light that is not a DirectionalLight,
        // before any uniform is written.
        DirectionalLight light = (DirectionalLight) rp.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, rp.viewMatrix, 0);
        Matrix.multiplyMM(uWorldViewMatrix, 0, rp.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        // glUniform calls write to the program currently in use, so this whole method has to run
        // after this material's shader has been bound.
        GLES20.glUniform4fv(uEyePositionHandle, 1, rp.cameraPositionView, 0);
        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        GLES20.glUniform4fv(uLightSpecularHandle, 1, light.specularColor, 0);
        GLES20.glUniform4fv(uDiffuseHandle, 1, diffuseColor.rgba, 0);
        GLES20.glUniform4fv(uSpecularHandle, 1, specularColor.rgba, 0);
        // Same scalar upload as the specular-only variant; the exponent is fixed at construction
        // because the field is final.
        GLES20.glUniform1f(uSpecularPowerHandle, specularPower);
    }

}
