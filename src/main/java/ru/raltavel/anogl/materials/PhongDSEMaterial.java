/*
 * Configures a lit material for the phong_dse shader with a base texture, a cube environment
 * texture, a specular color and exponent, and a reflection strength. The constructor fetches the
 * shader and both textures from the AssetManager, declares the vertex attributes and caches every
 * uniform handle it will need. updateUniforms runs once per draw: it builds the world-view and
 * world-view-projection matrices in reused scratch arrays, then uploads them with the camera
 * position, the directional light's values and the material constants.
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

public class PhongDSEMaterial extends Material {
    /**
     * Stored by reference, so edits to this Color's rgba values reach the shader at the next
     * updateUniforms call.
     */
    private Color specularColor;
    private float specularPower;
    private float reflectionStrength;

    /**
     * All eleven handles are filled once in the constructor, and each one is written on every
     * updateUniforms call.
     */
    private int uViewMatrixHandle;
    private int uWorldViewMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private int uEyePositionHandle;
    private int uLightDirectionHandle;
    private int uLightAmbientHandle;
    private int uLightDiffuseHandle;
    private int uLightSpecularHandle;
    private int uSpecularHandle;
    private int uSpecularPowerHandle;
    private int uReflectionStrengthHandle;

    /**
     * Scratch 4x4 matrices of 16 floats in column-major order, overwritten on each draw so that no
     * arrays are allocated per call.
     */
    private float[] uWorldViewProjMatrix = new float[16];
    private float[] uWorldViewMatrix = new float[16];

    public PhongDSEMaterial(final AssetManager assetManager,
                           final String baseMapTextureName,
                           final Color specularColor, final float specularPower,
                           final String envCubeTextureName, final float reflectionStrength) {
        super(assetManager.getShader(R.raw.phong_dse_glsl));

        this.specularColor = specularColor;
        this.specularPower = specularPower;
        this.reflectionStrength = reflectionStrength;

        addTexture(assetManager.getTexture(baseMapTextureName), "sBaseMap");
        // The environment map is looked up through getCubeTexture rather than getTexture.
        addTexture(assetManager.getCubeTexture(envCubeTextureName), "sEnvMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

        uViewMatrixHandle = shader.getUniformHandle("uViewMatrix");
        uWorldViewMatrixHandle = shader.getUniformHandle("uWorldViewMatrix");
        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uEyePositionHandle = shader.getUniformHandle("uEyePosition");
        uLightDirectionHandle = shader.getUniformHandle("uLightDirection");
        uLightAmbientHandle = shader.getUniformHandle("uLightAmbient");
        uLightDiffuseHandle = shader.getUniformHandle("uLightDiffuse");
        uLightSpecularHandle = shader.getUniformHandle("uLightSpecular");
        uSpecularHandle = shader.getUniformHandle("uSpecular");
        uSpecularPowerHandle = shader.getUniformHandle("uSpecularPower");
        uReflectionStrengthHandle = shader.getUniformHandle("uReflectionStrength");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams renderParams) {
        // Throws ClassCastException if the scene's light is any other kind, so this material
        // requires a DirectionalLight.
        DirectionalLight light = (DirectionalLight)renderParams.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, renderParams.viewMatrix, 0);

        // multiplyMM stores view times world, so a vertex is moved by the world matrix first. A
        // world translation of (2,0,0) followed by a view translation of (0,0,-5) puts the model
        // origin at (2,0,-5).
        Matrix.multiplyMM(uWorldViewMatrix, 0, renderParams.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);

        Matrix.multiplyMM(uWorldViewProjMatrix, 0, renderParams.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);

        GLES20.glUniform4fv(uEyePositionHandle, 1, renderParams.cameraPositionView, 0);

        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        GLES20.glUniform4fv(uLightSpecularHandle, 1, light.specularColor, 0);

        GLES20.glUniform4fv(uSpecularHandle, 1, specularColor.rgba, 0);
        GLES20.glUniform1f(uSpecularPowerHandle, specularPower);

        GLES20.glUniform1f(uReflectionStrengthHandle, reflectionStrength);
    }
}
