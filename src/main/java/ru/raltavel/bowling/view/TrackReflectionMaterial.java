/*
 * Shader material for the track surface that samples the theme's track base texture. On each draw
 * it uploads the world matrix, the combined world-view-projection matrix and a per-theme
 * reflection colour.
 */
package ru.raltavel.bowling.view;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.RenderParams;
import ru.raltavel.bowling.Theme;

public class TrackReflectionMaterial extends Material {

    private int uWorldMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private float[] uWorldViewProjMatrix;
    private int uReflColorHandle;
    private Color reflColor;

    public TrackReflectionMaterial(AssetManager assetManager, Theme theme) {
        super(assetManager.getShader("Shaders/TrackReflection.glsl"));

        // Allocated once and refilled on every draw.
        uWorldViewProjMatrix = new float[16];
        // Track themes start at 1, so theme 1 uses colour index 0.
        reflColor = ViewConst.TRACK_REFLECTION_COLORS[theme.track - 1];

        addTexture(assetManager.getTexture("TrackTheme" + theme.track + "/TrackBase.png"), "sBaseMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

        uWorldMatrixHandle = shader.getUniformHandle("uWorldMatrix");
        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uReflColorHandle = shader.getUniformHandle("uReflColor");
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        // The world matrix is uploaded on its own, besides the combined matrix computed next.
        GLES20.glUniformMatrix4fv(uWorldMatrixHandle, 1, false, worldMatrix, 0);
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        // One vec4 taken from the colour's rgba array.
        GLES20.glUniform4fv(uReflColorHandle, 1, reflColor.rgba, 0);
    }

}
