/*
 * Builds the scene node for one ball. It attaches a single geometry that uses the shared ball mesh
 * and a texture chosen by ball theme and ball number. The node is placed in the main render queue
 * and render mask.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.Geometry;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.Node;
import ru.raltavel.anogl.materials.PhongDSMaterial;
import ru.raltavel.bowling.Theme;

public class BallBaseView extends Node {

	public BallBaseView(AssetManager assetManager, int ballNumber, Theme theme,
			boolean reflections) {
		Geometry geometry = new Geometry();
		geometry.setMesh(assetManager.getMesh("Meshes/Ball.ply"));
		
		// For example, theme.balls 2 and ballNumber 5 give "BallsTheme2/Ball5.png".
		String baseMap = "BallsTheme" + theme.balls + "/Ball" + ballNumber + ".png";
		Material material;
		// The reflective shader material is used only when reflections are on; otherwise a plain
		// Phong material uses white specular light.
		if (reflections)
			material = new BallLightingMaterial(assetManager, baseMap);
		else
			material = new PhongDSMaterial(assetManager, baseMap, Color.WHITE, ViewConst.BALL_SPECULAR_POWER);
		
		geometry.setMaterial(material);
		attachGeometry(geometry);
		setRenderQueue(ViewConst.MAIN_RENDER_QUEUE);
		setRenderFlags(ViewConst.MAIN_RENDER_MASK);
	}

}
