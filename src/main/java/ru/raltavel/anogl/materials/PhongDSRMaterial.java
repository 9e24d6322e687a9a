/*
 * Configures a lit material for the phong_dsr shader with a base texture, a second 2D reflect-map
 * texture, a specular color and exponent, and a reflect power. The constructor loads the shader
 * and both textures, declares position, normal and texcoord attributes, and caches eleven uniform
 * handles. Per draw, updateUniforms builds world-view and world-view-projection matrices in reused
 * arrays from the world matrix and RenderParams. It then uploads those, the view matrix, the
 * camera position, the directional light and the three material constants.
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

public class PhongDSRMaterial extends Material {
    private Color specularColor;
    private float specularPower;
    /**
     * Only read in updateUniforms. There is no setter, so it stays at its constructor value.
     */
    private float reflectPower;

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
    private int uReflectPowerHandle;

    private float[] uWorldViewProjMatrix = new float[16];
    private float[] uWorldViewMatrix = new float[16];

    public PhongDSRMaterial(final AssetManager assetManager,
                            final String baseMapTextureName,
                            final Color specularColor, final float specularPower,
                            final String reflectMapTextureName, final float reflectPower) {
        super(assetManager.getShader(R.raw.phong_dsr_glsl));

        this.specularColor = specularColor;
        this.specularPower = specularPower;
        this.reflectPower = reflectPower;

        addTexture(assetManager.getTexture(baseMapTextureName), "sBaseMap");
        // Unlike PhongDSEMaterial's cube environment map, the reflect map is fetched with
        // getTexture as an ordinary 2D texture.
        addTexture(assetManager.getTexture(reflectMapTextureName), "sReflectMap");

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
        uReflectPowerHandle = shader.getUniformHandle("uReflectPower");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams renderParams) {
        // The cast throws ClassCastException unless the frame's light is a DirectionalLight.
        DirectionalLight light = (DirectionalLight)renderParams.light;

        // The bare view matrix is uploaded alongside the combined ones, as the unmodified array
        // from RenderParams.
        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, renderParams.viewMatrix, 0);

        Matrix.multiplyMM(uWorldViewMatrix, 0, renderParams.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);

        // viewProj times world gives clip-space positions in one product, and its column-major
        // layout matches the false transpose flag.
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, renderParams.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);

        GLES20.glUniform4fv(uEyePositionHandle, 1, renderParams.cameraPositionView, 0);

        // The direction is three floats and each color is four, all read from index 0 of the
        // light's arrays.
        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        GLES20.glUniform4fv(uLightSpecularHandle, 1, light.specularColor, 0);

        GLES20.glUniform4fv(uSpecularHandle, 1, specularColor.rgba, 0);
        GLES20.glUniform1f(uSpecularPowerHandle, specularPower);

        GLES20.glUniform1f(uReflectPowerHandle, reflectPower);
    }
}
