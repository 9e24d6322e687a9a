/*
 * Feeds a shader loaded from R.raw.phong_dr_glsl with a base texture, a second 2D reflection
 * texture, a reflection power and one directional light. The constructor binds both textures by
 * name and registers position, normal and texture-coordinate inputs. Then updateUniforms runs per
 * draw: it computes world-view and world-view-projection from the object's world matrix and
 * uploads them with the light values and the power. Unlike the cube-map variant, it uploads no
 * camera position.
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

public class PhongDRMaterial extends Material {

    private int uViewMatrixHandle;
    private int uWorldViewMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private int uLightDirectionHandle;
    private int uLightAmbientHandle;
    private int uLightDiffuseHandle;
    private int uReflectPowerHandle;

    private final float[] uWorldViewProjMatrix = new float[16];
    private final float[] uWorldViewMatrix = new float[16];

    /**
     * Sent unchanged as uReflectPower on each draw; it is final, so a different power needs a new
     * material instance.
     */
    private final float reflectPower;

    public PhongDRMaterial(AssetManager assetManager, String baseMap, String reflectMap, float reflectPower) {
        super(assetManager.getShader(R.raw.phong_dr_glsl));
        this.reflectPower = reflectPower;
        addTexture(assetManager.getTexture(baseMap), "sBaseMap");
        // Both maps are plain 2D textures from getTexture, bound to samplers sBaseMap and
        // sReflectMap in that order.
        addTexture(assetManager.getTexture(reflectMap), "sReflectMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

        uViewMatrixHandle = shader.getUniformHandle("uViewMatrix");
        uWorldViewMatrixHandle = shader.getUniformHandle("uWorldViewMatrix");
        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uLightDirectionHandle = shader.getUniformHandle("uLightDirection");
        uLightAmbientHandle = shader.getUniformHandle("uLightAmbient");
        uLightDiffuseHandle = shader.getUniformHandle("uLightDiffuse");
        uReflectPowerHandle = shader.getUniformHandle("uReflectPower");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        // Only a DirectionalLight is accepted; anything else in rp.light throws
        // ClassCastException.
        DirectionalLight light = (DirectionalLight) rp.light;

        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, rp.viewMatrix, 0);
        // View × world: multiplyMM stores lhs × rhs into the scratch array, which is overwritten
        // on the next call.
        Matrix.multiplyMM(uWorldViewMatrix, 0, rp.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        // A scalar upload through glUniform1f, set after the light values like the other
        // per-material values.
        GLES20.glUniform1f(uReflectPowerHandle, reflectPower);
    }

}
