/*
 * Configures a normal- and height-mapped lit material for the phong_dsn2 shader, using base,
 * normal and height textures, a specular color and exponent, and a parallax scale. The constructor
 * loads the shader and all three textures, declares position, normal, tangent and texcoord
 * attributes, and caches eleven uniform handles. Per draw, updateUniforms derives world-view and
 * world-view-projection matrices from the object's world matrix and the frame's RenderParams. It
 * then uploads them with the camera position, the directional light and the material constants.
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

public class PhongDSN2Material extends Material {
    private Color specularColor;
    private float specularPower;
    /**
     * Uploaded unchanged as a single float each draw; no range is enforced here.
     */
    private float parallaxScale;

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
    private int uParallaxScaleHandle;

    /**
     * Separate scratch arrays are kept because multiplyMM's result must not overlap its input
     * matrices.
     */
    private float[] uWorldViewProjMatrix = new float[16];
    private float[] uWorldViewMatrix = new float[16];

    public PhongDSN2Material(final AssetManager assetManager,
                             final String baseMapTextureName,
                             final Color specularColor, final float specularPower,
                             final String normalMapTextureName, final String heightMapTextureName,
                             final float parallaxScale) {
        super(assetManager.getShader(R.raw.phong_dsn2_glsl));

        this.specularColor = specularColor;
        this.specularPower = specularPower;
        this.parallaxScale = parallaxScale;

        // Textures are registered in base, normal, height order, each paired with a sampler name.
        addTexture(assetManager.getTexture(baseMapTextureName), "sBaseMap");
        addTexture(assetManager.getTexture(normalMapTextureName), "sNormalMap");
        addTexture(assetManager.getTexture(heightMapTextureName), "sHeightMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");
        // Tangent is declared in addition to the normal, as in PhongDSNMaterial but not in the
        // materials without a normal map.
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
        uParallaxScaleHandle = shader.getUniformHandle("uParallaxScale");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams renderParams) {
        // Requires renderParams.light to be a DirectionalLight. Another type throws
        // ClassCastException, and null throws NullPointerException at the first field read.
        DirectionalLight light = (DirectionalLight)renderParams.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, renderParams.viewMatrix, 0);

        // The result is view times world, which applies the world matrix to a vertex first and the
        // view matrix second.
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

        // Sent after the shared lighting uniforms. The order of glUniform calls does not matter as
        // long as the program is bound.
        GLES20.glUniform1f(uParallaxScaleHandle, parallaxScale);
    }
}
