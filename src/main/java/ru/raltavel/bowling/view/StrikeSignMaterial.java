/*
 * Shader material for the strike banner. It samples a colour texture and a ramp texture, and holds
 * a ramp level set from outside. On each draw it combines the view-projection and world matrices
 * and uploads the result with the current ramp level.
 */
package ru.raltavel.bowling.view;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.BlendFunc;
import ru.raltavel.anogl.DepthTest;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.RenderParams;
import ru.raltavel.anogl.TextureParams;

public class StrikeSignMaterial extends Material {

    private static final TextureParams COLOR_TEXTURE_PARAMS = TextureParams.CLAMP;
    /**
     * Nearest filtering keeps ramp lookups from blending neighbouring texels.
     */
    private static final TextureParams RAMP_TEXTURE_PARAMS = TextureParams.NEAREST_CLAMP;

    private int uWorldViewProjMatrixHandle;
    /**
     * Allocated once and refilled on every draw.
     */
    private float[] uWorldViewProjMatrix;
    private int uRampLevelHandle;
    /**
     * Starts at 0 until setRampLevel is called.
     */
    private float rampLevel;

    public StrikeSignMaterial(AssetManager assetManager) {
        super(assetManager.getShader("Shaders/StrikeSign.glsl"));

        uWorldViewProjMatrix = new float[16];

        addTexture(assetManager.getTexture("Textures/Strike.png", COLOR_TEXTURE_PARAMS), "sColorMap");
        addTexture(assetManager.getTexture("Textures/StrikeRamp.png", RAMP_TEXTURE_PARAMS), "sRampMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uRampLevelHandle = shader.getUniformHandle("uRampLevel");

        setBlendFunc(BlendFunc.ALPHA_PREMULT);
        // Always passes the depth test and writes no depth, so the banner draws over the scene
        // with premultiplied alpha.
        setDepthTest(DepthTest.ALWAYS);
        setDepthMask(false);
    }

    public void setRampLevel(float rampLevel) {
        this.rampLevel = rampLevel;
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        // viewProj × world, in that order, gives the matrix taking vertices from object space to
        // clip space.
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        GLES20.glUniform1f(uRampLevelHandle, rampLevel);
    }

}
