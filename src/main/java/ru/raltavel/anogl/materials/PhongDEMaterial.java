/*
 * Feeds a shader loaded from R.raw.phong_de_glsl with a base texture, a cube environment texture,
 * a reflection strength and one directional light. The constructor binds both textures by name and
 * registers position, normal and texture-coordinate inputs. Then updateUniforms runs per draw: it
 * derives world-view and world-view-projection from the object's world matrix and uploads them
 * with the camera position, the light values and the strength. No material color is uploaded here;
 * the only per-material scalar is reflectionStrength.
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

public class PhongDEMaterial extends Material {

    private int uViewMatrixHandle;
    private int uWorldViewMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private int uEyePositionHandle;
    private int uLightDirectionHandle;
    private int uLightAmbientHandle;
    private int uLightDiffuseHandle;
    private int uReflectionStrengthHandle;

    private final float[] uWorldViewProjMatrix = new float[16];
    private final float[] uWorldViewMatrix = new float[16];

    /**
     * Passed unchanged to uReflectionStrength on every draw, with no clamping.
     */
    private final float reflectionStrength;

    public PhongDEMaterial(AssetManager assetManager, String baseMap, String envCubeMap, float reflectionStrength) {
        super(assetManager.getShader(R.raw.phong_de_glsl));
        this.reflectionStrength = reflectionStrength;
        addTexture(assetManager.getTexture(baseMap), "sBaseMap");
        // Loaded with getCubeTexture rather than getTexture, so envCubeMap names a cube texture
        // and sEnvMap is its sampler.
        addTexture(assetManager.getCubeTexture(envCubeMap), "sEnvMap");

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
        uReflectionStrengthHandle = shader.getUniformHandle("uReflectionStrength");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        // As in the other materials, only a DirectionalLight is accepted here; another light type
        // throws ClassCastException.
        DirectionalLight light = (DirectionalLight) rp.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, rp.viewMatrix, 0);
        // View × world; the world-view-projection below uses the same operand order with
        // rp.viewProjMatrix.
        Matrix.multiplyMM(uWorldViewMatrix, 0, rp.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        // The camera position is uploaded here but not in the plain textured variant. This shader
        // takes uEyePosition along with the cube map.
        GLES20.glUniform4fv(uEyePositionHandle, 1, rp.cameraPositionView, 0);
        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        GLES20.glUniform1f(uReflectionStrengthHandle, reflectionStrength);
    }

}
