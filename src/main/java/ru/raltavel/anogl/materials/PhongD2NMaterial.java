/*
 * Feeds a shader loaded from R.raw.phong_d2n_glsl with a fixed diffuse color, one directional
 * light and a normal-map texture. Compared with the plain diffuse-color variant, the constructor
 * also binds the texture and registers tangent and texture-coordinate inputs. The per-draw uniform
 * upload in updateUniforms is the same: it derives world-view and world-view-projection from the
 * object's world matrix and sends them with the light and color.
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

public class PhongD2NMaterial extends Material {

    private int uViewMatrixHandle;
    private int uWorldViewMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private int uLightDirectionHandle;
    private int uLightAmbientHandle;
    private int uLightDiffuseHandle;
    private int uDiffuseHandle;

    private final float[] uWorldViewProjMatrix = new float[16];
    private final float[] uWorldViewMatrix = new float[16];

    private final Color diffuseColor;

    public PhongD2NMaterial(AssetManager assetManager, Color diffuseColor, String normalMap) {
        super(assetManager.getShader(R.raw.phong_d2n_glsl));
        this.diffuseColor = diffuseColor;
        // The texture is fetched through the asset manager by the normalMap name and attached to
        // the sampler named sNormalMap.
        addTexture(assetManager.getTexture(normalMap), "sNormalMap");
        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.NORMAL, "aNormal");
        // Tangent and texture-coordinate streams are registered on top of position and normal, so
        // meshes drawn with this material need to carry all four.
        addAttribute(Attribute.TANGENT, "aTangent");
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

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
        DirectionalLight light = (DirectionalLight) rp.light;

        // GLES 2.0 only accepts false for the transpose flag; arrays built by
        // android.opengl.Matrix are already in the column-major order GL reads.
        GLES20.glUniformMatrix4fv(uViewMatrixHandle, 1, false, rp.viewMatrix, 0);
        Matrix.multiplyMM(uWorldViewMatrix, 0, rp.viewMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewMatrixHandle, 1, false, uWorldViewMatrix, 0);
        // Gives the shader one matrix for the clip-space transform. It is correct only if
        // rp.viewProjMatrix already holds projection × view.
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        GLES20.glUniform3fv(uLightDirectionHandle, 1, light.direction, 0);
        GLES20.glUniform4fv(uLightAmbientHandle, 1, light.ambientColor, 0);
        GLES20.glUniform4fv(uLightDiffuseHandle, 1, light.diffuseColor, 0);
        GLES20.glUniform4fv(uDiffuseHandle, 1, diffuseColor.rgba, 0);
    }

}
