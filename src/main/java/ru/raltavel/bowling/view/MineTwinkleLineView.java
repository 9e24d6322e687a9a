/*
 * Builds one line of mine lamps between pos1 and pos2. The lamps are evenly spaced and colored by
 * track theme. A particle system draws a twinkling glow at each lamp, with odd and even lamps out
 * of phase. A textured plane, centered on the line, is turned so its face points along normal and
 * its X axis runs from pos1 to pos2. Both are drawn without depth testing.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.BlendFunc;
import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.DepthTest;
import ru.raltavel.anogl.Geometry;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.Node;
import ru.raltavel.anogl.ParticleGenerator;
import ru.raltavel.anogl.ParticleParams;
import ru.raltavel.anogl.ParticleSystem;
import ru.raltavel.anogl.ParticleSystemParams;
import ru.raltavel.anogl.materials.ShadelessMaterial;
import ru.raltavel.anogl.utils.mesh.MeshGenerator;
import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector3;
import ru.raltavel.bowling.Theme;

public class MineTwinkleLineView extends Node {
	
	public MineTwinkleLineView(AssetManager assetManager, final Theme theme,
			final Vector3 pos1, final Vector3 pos2, Vector3 normal, float lampsTimeScale) {
		
		float length = pos1.distance(pos2);
		// Example: a length of 10 with spacing 2 gives 5 + 1 = 6 lamps, one at each end.
		int lampsCount = (int) (length / ViewConst.TWINKLE_LAMPS_SPACING2) + 1;
		
		// The step between neighboring lamps; with 6 lamps over 10 units it is 2 units long.
		final Vector3 dp = pos2.subtract(pos1).divide(lampsCount - 1);
		float lineSpacingCorr = dp.length();
		
		ParticleSystemParams params = new ParticleSystemParams();
		
		params.numParticles = lampsCount;
		params.timeRange = ViewConst.TWINKLE_TIME_RANGE2;
		params.colorTexture = "Textures/LampLight.png";
		params.rampTexture = "Textures/MineLampRamp.png";
		params.blendFunc = BlendFunc.ALPHA_PREMULT;
		
		ParticleGenerator generator = new ParticleGenerator() {
			// theme.track is 1-based, so track 1 uses TWINKLE_COLORS[0].
			private Color color = ViewConst.TWINKLE_COLORS[theme.track - 1];
			
			@Override
			public void generateParticle(int i, ParticleParams p) {
				p.lifeTime = ViewConst.TWINKLE_LIFE_TIME2;
				// alternate the flashes
				p.startTime = (i & 1) != 1 ? 0.0f : 0.5f;
				p.endSize = ViewConst.TWINKLE_PARTICLE_SIZE;
				p.startSize = ViewConst.TWINKLE_PARTICLE_SIZE;
				Vector3 pos = pos1.add(dp.multiply(i));
				pos.fillArray(p.position);
				color.fillArray(p.colorMult);
			}
		};
		
		ParticleSystem particleSystem = new ParticleSystem(assetManager, params, generator);
		particleSystem.setRenderQueue(ViewConst.TWINKLE_LIGHTS_RENDER_QUEUE);
		// With depth writes and depth testing off, the glows draw over scene geometry and do not
		// hide each other.
		particleSystem.getMaterial().setDepthMask(false);
		particleSystem.getMaterial().setDepthTest(DepthTest.NONE);
		particleSystem.setTimeScale(lampsTimeScale);
		particleSystem.setEnabled(true);
		attachGeometry(particleSystem);
		
		Geometry lampsGeometry = new Geometry();
		// The plane is one step longer than the line, so it reaches half a step past each end
		// lamp; for 10 units and a step of 2 it is 12 long.
		lampsGeometry.setMesh(MeshGenerator.createPlane(length + lineSpacingCorr, ViewConst.TWINKLE_LAMP_SIZE, lampsCount, 1.0f));
		lampsGeometry.setRenderQueue(ViewConst.TWINKLE_LAMPS_RENDER_QUEUE);
		
		Material lampsMaterial = new ShadelessMaterial(assetManager, "TrackTheme" + theme.track + "/MineLamp.png");
		lampsMaterial.setBlendFunc(BlendFunc.ALPHA_PREMULT);
		lampsMaterial.setDepthMask(false);
		lampsMaterial.setDepthTest(DepthTest.NONE);
		lampsGeometry.setMaterial(lampsMaterial);
		
		Node lampsNode = new Node();

		// Sets the position of the node that holds the plane to the midpoint of the line.
		lampsNode.setPosition(pos1.center(pos2));
		Vector3 defNormal = Vector3.UNIT_Z;
		// rotN turns the plane's default +Z face toward normal.
		Quaternion rotN = new Quaternion(defNormal.cross(normal).normalise(), normal.angleBetween(defNormal));
		// This is where the plane's X axis points after rotN.
		Vector3 direction = rotN.toRotationMatrix().multiply(Vector3.UNIT_X);
		Vector3 targetDirection = pos2.subtract(pos1).normalise();
		// rotT spins about normal by the angle between that X axis and the pos1-to-pos2 direction.
		Quaternion rotT = new Quaternion(normal, targetDirection.angleBetween(direction));
		// rotN is applied first, then rotT.
		lampsNode.setRotation(rotT.multiply(rotN));
		
		lampsNode.attachGeometry(lampsGeometry);
		addChild(lampsNode);
		
	}
	
}
