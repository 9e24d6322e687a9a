/*
 * Configures a normal-mapped lit material for the phong_dsn shader with base and normal textures
 * and a specular color and exponent. The constructor fetches the shader and both textures,
 * declares position, normal, tangent and texcoord attributes, and resolves ten uniform handles
 * once. updateUniforms is called per draw with a world matrix. It multiplies that matrix by the
 * frame's view and view-projection matrices into reused arrays, then uploads the results along
 * with the camera position, the directional light and the specular settings.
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

public class PhongDSNMaterial extends Material {
    private Color specularColor;
    /**
     * Sent as-is with glUniform1f on every draw, and fixed at its constructor value since nothing
     * else assigns it.
     */
    private float specularPower;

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

    private float[] uWorldViewProjMatrix = new float[16];
    private float[] uWorldViewMatrix = new float[16];

    public PhongDSNMaterial(final AssetManager assetManager,
                            final String baseMapTextureName,
                            final Color specularColor, final float specularPower,
                            final String normalMapTextureName) {
        super(assetManager.getShader(R.raw.phong_dsn_glsl));

        this.specularColor = specularColor;
        this.specularPower = specularPower;
        addTexture(assetManager.getTexture(baseMapTextureName), "sBaseMap");
        // The normal map is a second 2D texture from getTexture, registered after the base map.
        addTexture(assetManager.getTexture(normalMapTextureName), "sNormalMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");
        // Tangent is the attribute that sets this material apart from PhongDSMaterial, whose
        // otherwise identical list has only position, normal and texcoord.
        addAttribute(Attribute.TANGENT, "aTangent");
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
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams renderParams) {
        // Any light that is not a DirectionalLight makes this cast throw ClassCastException.
        DirectionalLight light = (DirectionalLight)renderParams.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, renderParams.viewMatrix, 0);

        // If world scales by 2 and view translates by (0,0,-5), view times world sends the local
        // point (1,0,0) to (2,0,-5), because the scaling happens before the camera offset.
        Matrix.multiplyMM(uWorldViewMatrix, 0, renderParams.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);

        Matrix.multiplyMM(uWorldViewProjMatrix, 0, renderParams.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);

        // Uploaded as one vec4 read from the start of the array.
        GLES20.glUniform4fv(uEyePositionHandle, 1, renderParams.cameraPositionView, 0);

        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        GLES20.glUniform4fv(uLightSpecularHandle, 1, light.specularColor, 0);

        GLES20.glUniform4fv(uSpecularHandle, 1, specularColor.rgba, 0);
        GLES20.glUniform1f(uSpecularPowerHandle, specularPower);
    }
}
