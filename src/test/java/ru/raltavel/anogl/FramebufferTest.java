/*
 * Checks that a framebuffer pass draws only the geometries whose render flags share a bit with the
 * mask its listener sets, and that this mask stays inside the pass. CountingMaterial counts
 * updateUniforms calls and the test reads that count as draws. geometry builds a unit plane with a
 * fresh counter and the given flags, and draws reads that counter back.
 */
package ru.raltavel.anogl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.raltavel.anogl.utils.mesh.MeshGenerator;

/**
 * An offscreen pass into a texture with a depth renderbuffer, as BowlingScene's lane reflection.
 */
@RunWith(RobolectricTestRunner.class)
public class FramebufferTest {

    private static class CountingMaterial extends Material {
        int draws;

        CountingMaterial(AssetManager assetManager) {
            super(assetManager.getShader(R.raw.shadeless_glsl));
            addAttribute(Attribute.POSITION, "aPosition");
        }

        @Override
        protected void updateUniforms(float[] worldMatrix, RenderParams renderParams) {
            draws++;
        }
    }

    private static Geometry geometry(AssetManager assetManager, int renderFlags) {
        Geometry geometry = new Geometry();
        geometry.setMesh(MeshGenerator.createPlane(1, 1));
        geometry.setMaterial(new CountingMaterial(assetManager));
        geometry.setRenderFlags(renderFlags);
        return geometry;
    }

    private static int draws(Geometry geometry) {
        return ((CountingMaterial) geometry.getMaterial()).draws;
    }

    @Test
    public void passDrawsGeometriesOfItsMaskIntoTexture() {
        AssetManager assetManager = new AssetManager(RuntimeEnvironment.getApplication());
        Texture2D target = new Texture2D("Reflection", 64, 32, TextureFormat.RGB,
                TexturePixelType.UNSIGNED_SHORT_5_6_5, TextureParams.BILINEAR_CLAMP);
        Renderbuffer depth = new Renderbuffer();
        // Depth storage has the same 64 by 32 size as the color texture.
        depth.specifyStorage(RenderbufferFormat.DEPTH_COMPONENT16, 64, 32);
        Framebuffer framebuffer = new Framebuffer();
        framebuffer.attachTexture2D(target, TextureAttachment.COLOR);
        framebuffer.attachRenderbuffer(depth, RenderbufferAttachment.DEPTH);
        // The listener sets mask 2 for the offscreen pass.
        framebuffer.setListener(params -> params.renderMask = 2);

        // Flags 1, 3 and 2: under mask 2 only both and reflected share a bit, and under mask 1
        // only main and both do.
        Geometry main = geometry(assetManager, 1);
        Geometry both = geometry(assetManager, 3);
        Geometry reflected = geometry(assetManager, 2);
        List<Geometry> geometries = Arrays.asList(main, both, reflected);
        RenderParams renderParams = new RenderParams();
        renderParams.renderMask = 1;
        // Aspect 2 matches the 64 by 32 target.
        renderParams.makeFrustum(45, 2, 1, 100);
        renderParams.update();

        framebuffer.render(geometries, renderParams);
        assertArrayEquals(new int[] { 0, 1, 1 },
                new int[] { draws(main), draws(both), draws(reflected) });
        // The pass changed a copy: the main pass keeps its own mask.
        for (Geometry geometry : geometries) {
            geometry.render(renderParams);
        }
        assertEquals(1, renderParams.renderMask);
        // Each geometry with bit 1 adds one draw: main goes from 0 to 1, both from 1 to 2, and
        // reflected stays at 1.
        assertArrayEquals(new int[] { 1, 2, 1 },
                new int[] { draws(main), draws(both), draws(reflected) });
    }
}
