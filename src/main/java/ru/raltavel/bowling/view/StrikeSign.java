/*
 * Flat strike banner that plays once for a fixed time. Enabling or disabling it resets its clock.
 * Each update advances the clock, hands the elapsed fraction of STRIKE_SIGN_LIFE_TIME to the
 * material as its ramp level, and hides the sign once the time is exceeded.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Geometry;
import ru.raltavel.anogl.Node;
import ru.raltavel.anogl.utils.mesh.MeshGenerator;

public class StrikeSign extends Node {

    private StrikeSignMaterial material;
    private float time;

    public StrikeSign(AssetManager assetManager, float width) {
        Geometry geom = new Geometry();
        // Height follows the width through the fixed aspect ratio.
        geom.setMesh(MeshGenerator.createPlane(width, width * ViewConst.STRIKE_SIGN_ASPECT_RATIO));
        material = new StrikeSignMaterial(assetManager);
        geom.setMaterial(material);
        attachGeometry(geom);
        setRenderQueue(ViewConst.STRIKE_SIGN_RENDER_QUEUE);
        setRenderFlags(ViewConst.MAIN_RENDER_MASK);
        setEnabled(false);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        // Any enable or disable restarts the clock.
        time = 0;
    }

    @Override
    public void update(float tpf) {
        time += tpf;
        // Disabling resets time to 0, so the ramp level set just below is 0 rather than a value
        // above 1.
        if (time > ViewConst.STRIKE_SIGN_LIFE_TIME) {
            setEnabled(false);
        }
        material.setRampLevel(time / ViewConst.STRIKE_SIGN_LIFE_TIME);
    }


}
