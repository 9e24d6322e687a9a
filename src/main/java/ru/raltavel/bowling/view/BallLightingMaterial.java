/*
 * Shader material for balls. It binds the ball base texture, the lamp maps and the irradiance map,
 * and the mesh position, normal and texture coordinate streams. The uniform handles are looked up
 * once in the constructor. Before each draw, updateUniforms uploads the world matrix, the combined
 * world-view-projection matrix and the camera position.
 */
package ru.raltavel.bowling.view;

import android.opengl.GLES20;
import android.opengl.Matrix;

import ru.raltavel.anogl.AssetManager;
import ru.raltavel.anogl.Attribute;
import ru.raltavel.anogl.Material;
import ru.raltavel.anogl.RenderParams;
import ru.raltavel.anogl.TextureParams;

public class BallLightingMaterial extends Material {

	/**
	 * Scratch matrix reused on every updateUniforms call, so no array is allocated per draw.
	 */
	private float[] uWorldViewProjMatrix = new float[16];

    private int uWorldMatrixHandle;
    private int uWorldViewProjMatrixHandle;
    private int uEyePositionHandle;

	public BallLightingMaterial(AssetManager assetManager, String baseMap) {
		super(assetManager.getShader("Shaders/BallLighting.glsl"));
		addTexture(assetManager.getTexture(baseMap), "sBaseMap");
		addTexture(assetManager.getTexture("Textures/TrackLamps.png", TextureParams.BILINEAR_CLAMP), "sTrackLampsMap");
		addTexture(assetManager.getTexture("Textures/MineLamp.png", TextureParams.BILINEAR_CLAMP), "sMineLampMap");
		addTexture(assetManager.getTexture("Textures/ObjectIrradiance.png", TextureParams.BILINEAR_CLAMP), "sIrradianceMap");
		addAttribute(Attribute.POSITION, "aPosition");
		addAttribute(Attribute.NORMAL, "aNormal");
		addAttribute(Attribute.TEXCOORD, "aTexCoord");
		
		// Handles are resolved once here, so updateUniforms only uploads values.
		uWorldMatrixHandle = shader.getUniformHandle("uWorldMatrix");
        uWorldViewProjMatrixHandle = shader.getUniformHandle("uWorldViewProjMatrix");
        uEyePositionHandle = shader.getUniformHandle("uEyePosition");
	}

	@Override
	public void updateUniforms(float[] worldMatrix, RenderParams rp) {
		// Transpose is false because android.opengl.Matrix uses the same column-major layout that
		// GL expects.
		GLES20.glUniformMatrix4fv(uWorldMatrixHandle, 1, false, worldMatrix, 0);
        // The product viewProj × world applies the world transform first, then the
        // view-projection.
        Matrix.multiplyMM(uWorldViewProjMatrix, 0, rp.viewProjMatrix, 0, worldMatrix, 0);
        GLES20.glUniformMatrix4fv(uWorldViewProjMatrixHandle, 1, false, uWorldViewProjMatrix, 0);
		// glUniform4fv reads four floats, so cameraPositionWorld must hold at least four values.
		GLES20.glUniform4fv(uEyePositionHandle, 1, rp.cameraPositionWorld, 0);
	}
	
}
