/*
 * Configures a lit material for the phong_ds shader with a base texture plus a specular color and
 * exponent. The constructor loads the shader and texture, declares position, normal and texcoord
 * attributes, and looks up ten uniform handles once. Each updateUniforms call combines the
 * object's world matrix with the frame's view and view-projection matrices in reusable arrays. It
 * then sends those matrices, the camera position, the directional light's direction and colors,
 * and the specular settings.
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

public class PhongDSMaterial extends Material {
    private Color specularColor;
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

    public PhongDSMaterial(final AssetManager assetManager,
                           final String baseMapTextureName,
                           final Color specularColor, final float specularPower) {
        // The shader and the base texture are fetched during construction rather than per draw.
        super(assetManager.getShader(R.raw.phong_ds_glsl));

        this.specularColor = specularColor;
        this.specularPower = specularPower;
        addTexture(assetManager.getTexture(baseMapTextureName), "sBaseMap");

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
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams renderParams) {
        // The cast fails with ClassCastException for any light that is not a DirectionalLight.
        DirectionalLight light = (DirectionalLight)renderParams.light;

        // glUniform calls write to the program currently in use, so the caller must have bound
        // this material's shader before calling. Transpose stays false because OpenGL ES 2.0
        // accepts no other value.
        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, renderParams.viewMatrix, 0);

        Matrix.multiplyMM(uWorldViewMatrix, 0, renderParams.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);

        // One multiply yields the full object-to-clip transform, with the world matrix applied
        // before view and projection.
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, renderParams.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);

        // Reads four floats from index 0, so cameraPositionView needs at least four elements.
        GLES20.glUniform4fv(uEyePositionHandle, 1, renderParams.cameraPositionView, 0);

        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        GLES20.glUniform4fv(uLightSpecularHandle, 1, light.specularColor, 0);

        GLES20.glUniform4fv(uSpecularHandle, 1, specularColor.rgba, 0);
        GLES20.glUniform1f(uSpecularPowerHandle, specularPower);
    }
}
