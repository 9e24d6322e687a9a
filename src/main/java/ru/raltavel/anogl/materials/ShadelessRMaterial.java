/*
 * Unlit material that also binds a second reflection texture and passes a float reflection
 * strength to its shader. The constructor fixes the shader, both textures, both attributes and
 * both uniform handles. updateUniforms uploads the per-object matrix and the stored strength on
 * each draw.
 */
package ru.raltavel.anogl.materials;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.R;
import ru.raltavel.anogl.RenderParams;
import ru.raltavel.anogl.Texture;

public class ShadelessRMaterial extends Material {

    private float[] uWorldViewProjMatrix = new float[16];
    private int     uWorldViewProjMatrixHandle;

    /**
     * Set only in the constructor and never changed afterwards, so the same value is sent on every
     * draw.
     */
    private float reflectPower;
    private int   uReflectPowerHandle;

    public ShadelessRMaterial(AssetManager assetManager, Texture baseMap, Texture reflectMap,
                              float reflectPower) {
        super(assetManager.getShader(R.raw.shadeless_r_glsl));

        this.reflectPower = reflectPower;

        addTexture(baseMap, "sBaseMap");
        addTexture(reflectMap, "sReflectMap");

        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.TEXCOORD, "aTexCoord");

        // Uniform locations stay fixed once a program is linked, so each one is looked up here
        // once rather than on every draw.
        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uReflectPowerHandle = shader.getUniformHandle("uReflectPower");
    }

    /**
     * The String and int overloads only resolve both textures through the asset manager, then
     * delegate to the Texture constructor.
     */
    public ShadelessRMaterial(AssetManager assetManager, String baseMap, String reflectMap,
                              float reflectPower) {
        this(assetManager, assetManager.getTexture(baseMap), assetManager.getTexture(reflectMap),
                reflectPower);
    }

    public ShadelessRMaterial(AssetManager assetManager, int baseMap, int reflectMap,
                              float reflectPower) {
        this(assetManager, assetManager.getTexture(baseMap), assetManager.getTexture(reflectMap),
                reflectPower);
    }

    @Override
    public void updateUniforms(float[] worldMatrix, RenderParams rp) {
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);

        // glUniform calls write to the program currently in use, so this material's shader must be
        // bound before updateUniforms runs.
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
        GLES20.glUniform1f(uReflectPowerHandle, reflectPower);
    }
}
