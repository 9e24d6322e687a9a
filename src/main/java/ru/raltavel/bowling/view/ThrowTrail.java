package ru.raltavel.bowling.view;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.BlendFunc;
import ru.raltavel.anogl.DepthTest;
import ru.raltavel.anogl.RibbonTrail;
import ru.raltavel.anogl.RibbonTrailParams;

/**
 * Ribbon trail following a throw.
 */
public class ThrowTrail extends RibbonTrail {

    public ThrowTrail(AssetManager assetManager) {
        super(assetManager, getParams());
        // Always passing the depth test keeps the trail visible through lane geometry.
        getMaterial().setDepthTest(DepthTest.ALWAYS);
        setRenderQueue(4);
        setRenderFlags(1);
    }

    private static RibbonTrailParams getParams() {
        RibbonTrailParams params = new RibbonTrailParams();
        // Up to 100 segments spread along a 7-unit ribbon, each fading after 0.5.
        params.maxElements = 100;
        params.length = 7F;
        params.width = 0.2F;
        params.lifeTime = 0.5F;
        params.capHead = true;
        params.blendFunc = BlendFunc.ALPHA_PREMULT;
        params.capTexture = "Textures/ThrowTrailCap.png";
        return params;
    }

}
