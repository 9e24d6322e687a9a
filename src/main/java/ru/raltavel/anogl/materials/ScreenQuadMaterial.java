/*
 * Sets up a textured material for the screenquad shader that feeds only vertex positions, with
 * depth testing off and depth writes disabled, and adds no per-draw uniforms.
 */
package ru.raltavel.anogl.materials;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.DepthTest;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.R;

public class ScreenQuadMaterial extends Material {

    public ScreenQuadMaterial(final AssetManager assetManager, final String textureName) {
        super(assetManager.getShader(R.raw.screenquad_glsl));
        addTexture(assetManager.getTexture(textureName), "sBaseMap");
        addAttribute(Attribute.POSITION, "aPosition");

        depthTest = DepthTest.NONE;
        depthMask = false;
    }
}
