/*
 * Builds one of each listed material on a small generated sphere, collects them through a scene
 * graph traversal and renders each once with a directional light. The test has no assertions, so
 * it fails only if constructing or rendering a material throws. Every texture argument uses the
 * same lamp-light asset, and every color is white.
 */
package ru.raltavel.anogl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.raltavel.anogl.materials.*;
import ru.raltavel.anogl.utils.mesh.MeshGenerator;

/**
 * Every material of anogl/materials with its shader from res/raw, drawing a generated mesh.
 */
@RunWith(RobolectricTestRunner.class)
public class MaterialsTest {

    private static final String MAP = "Textures/LampLight.png";
    /**
     * The name under which a texture is registered for the cube-map parameters.
     */
    private static final String CUBE = "Sky";

    @Test
    public void eachMaterialLoadsItsShaderAndDraws() {
        AssetManager am = new AssetManager(RuntimeEnvironment.getApplication());
        // No cube map assets exist: one is put under the name as a framebuffer target would be.
        am.putTexture(CUBE, am.getTexture(MAP));
        Color c = Color.WHITE;
        List<Material> materials = Arrays.asList(
                new PhongD2Material(am, c),
                new PhongD2NMaterial(am, c, MAP),
                new PhongD2SMaterial(am, c, c, 10),
                new PhongD2SNMaterial(am, c, c, 10, MAP),
                new PhongDEMaterial(am, MAP, CUBE, 0.5f),
                new PhongDMaterial(am, MAP),
                new PhongDRMaterial(am, MAP, MAP, 0.5f),
                new PhongDSEMaterial(am, MAP, c, 10, CUBE, 0.5f),
                new PhongDSMaterial(am, MAP, c, 10),
                new PhongDSN2Material(am, MAP, c, 10, MAP, MAP, 0.1f),
                new PhongDSNMaterial(am, MAP, c, 10, MAP),
                new PhongDSRMaterial(am, MAP, c, 10, MAP, 0.5f),
                new ScreenQuadMaterial(am, MAP),
                new ScreenQuadMaterial2(am),
                new Shadeless2Material(am, c),
                new ShadelessMaterial(am, MAP),
                new ShadelessRMaterial(am, MAP, MAP, 0.5f),
                new SkyBoxMaterial(am, CUBE));

        Node root = new Node();
        for (Material material : materials) {
            Geometry geometry = new Geometry();
            geometry.setMesh(MeshGenerator.createSphere(1, 4, 4));
            geometry.setMaterial(material);
            root.attachGeometry(geometry);
        }
        RenderParams rp = new RenderParams();
        rp.light = new DirectionalLight();
        // The frustum is set before update, as with the other tests' RenderParams.
        rp.makeFrustum(45, 1.5f, 1, 100);
        rp.update();
        List<Geometry> geometries = new ArrayList<Geometry>();
        // Collects the enabled geometries, here all eighteen.
        root.traverseSceneGraph(geometries);
        for (Geometry geometry : geometries) {
            geometry.render(rp);
        }
    }
}
