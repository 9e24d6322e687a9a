/*
 * Sets up an untextured screenquad2 material fed by position and per-vertex color attributes, with
 * no depth test, no depth writes and no uniforms of its own.
 */
package ru.raltavel.anogl.materials;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.DepthTest;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.R;

public class ScreenQuadMaterial2 extends Material {

    public ScreenQuadMaterial2(final AssetManager assetManager) {
        super(assetManager.getShader(R.raw.screenquad2_glsl));
        addAttribute(Attribute.POSITION, "aPosition");
        addAttribute(Attribute.COLOR, "aColor");

        depthTest = DepthTest.NONE;
        depthMask = false;
    }
}
