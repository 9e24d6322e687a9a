/*
 * Ribbon trail built entirely from ViewConst settings: element count, length, width, lifetime and
 * a capped head with its own texture, using premultiplied alpha blending. Its material always
 * passes the depth test so the trail stays visible over the lane. It uses its own render queue and
 * only the main render mask, so reflection passes leave it out.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.BlendFunc;
import ru.raltavel.anogl.DepthTest;
import ru.raltavel.anogl.RibbonTrail;
import ru.raltavel.anogl.RibbonTrailParams;

public class ThrowTrail extends RibbonTrail {

    public ThrowTrail(AssetManager assetManager) {
        super(assetManager, getParams());
        getMaterial().setDepthTest(DepthTest.ALWAYS);
        setRenderQueue(ViewConst.THROW_TRAIL_RENDER_QUEUE);
        setRenderFlags(ViewConst.MAIN_RENDER_MASK);
    }

    private static RibbonTrailParams getParams() {
        RibbonTrailParams params = new RibbonTrailParams();
        params.maxElements = ViewConst.THROW_TRAIL_MAX_ELEMENTS;
        params.length = ViewConst.THROW_TRAIL_LENGTH;
        params.width = ViewConst.THROW_TRAIL_WIDTH;
        params.lifeTime = ViewConst.THROW_TRAIL_LIFE_TIME;
        params.capHead = true;
        params.blendFunc = BlendFunc.ALPHA_PREMULT;
        params.capTexture = "Textures/ThrowTrailCap.png";
        return params;
    }

}
