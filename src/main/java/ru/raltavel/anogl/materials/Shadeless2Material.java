/*
 * Sets up an unlit material for the shadeless2 shader that draws positions only, filled with one
 * color. Per draw it uploads the world-view-projection product and the current color's rgba
 * values.
 */
package ru.raltavel.anogl.materials;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.R;
import ru.raltavel.anogl.RenderParams;

public class Shadeless2Material extends Material {
    private Color color;

    private int uWorldViewProjMatrixHandle;
    private int uColorHandle;

    private float[] uWorldViewProjMatrix = new float[16];

    public Shadeless2Material(final AssetManager assetManager, final Color color) {
        super(assetManager.getShader(R.raw.shadeless2_glsl));

        this.color = color;
        addAttribute(Attribute.POSITION, "aPosition");

        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uColorHandle = shader.getUniformHandle("uColor");
    }

    /**
     * Returns the stored object itself, so editing its rgba changes what the next draw uploads.
     */
    public Color getColor() {
        return color;
    }

    /**
     * The new color is read at the next updateUniforms call, and passing null makes that call
     * throw.
     */
    public void setColor(Color color) {
        this.color = color;
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams renderParams) {
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, renderParams.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        GLES20.glUniform4fv(uColorHandle, 1, color.rgba, 0);
    }
}
