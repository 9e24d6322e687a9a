/*
 * Wraps the ribbon shader and feeds it per-draw values. The constructor loads the shader and cap
 * texture and binds the four vertex attributes laid out by the trail mesh. updateUniforms then
 * pushes camera data, params, the trail clock and alpha before each draw. RibbonTrail owns the
 * clock and calls setTime from its update.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;

public class RibbonTrailMaterial extends Material
{
	private static final TextureParams CAP_TEXTURE_PARAMS = TextureParams.CLAMP;

	private RibbonTrailParams params;

	private int   uViewProjMatrixHandle;
	private int   uEyePositionHandle;
	private int   uLifeTimeHandle;
	private int   uWidthHandle;
	private int   uTimeHandle;
	private int   uAlphaHandle;

	private float time;
	private float alpha;

	public RibbonTrailMaterial(AssetManager assetManager, RibbonTrailParams params)
	{
		super(assetManager.getShader(R.raw.ribbontrail_glsl));

		// A cap texture is required even when capHead is off.
		if (params.capTexture == null)
			{ throw new IllegalArgumentException("Cap texture should be specified"); }

		this.params = params;

		alpha = 1.0f;

		addTexture(assetManager.getTexture(params.capTexture, CAP_TEXTURE_PARAMS), "sCapMap");

		addAttribute(Attribute.PARAMS0, "aPositionSide");
		addAttribute(Attribute.PARAMS1, "aTangentStartTime");
		addAttribute(Attribute.PARAMS2, "aColor");
		addAttribute(Attribute.PARAMS3, "aTexV");

		uViewProjMatrixHandle = shader.getUniformHandle("uViewProjection");
		uEyePositionHandle    = shader.getUniformHandle("uEyePosition");
		uLifeTimeHandle       = shader.getUniformHandle("uLifeTime");
		uWidthHandle          = shader.getUniformHandle("uWidth");
		uTimeHandle           = shader.getUniformHandle("uTime");
		uAlphaHandle          = shader.getUniformHandle("uAlpha");

		// No culling, so the ribbon shows from either face; with depth writes off, its segments do
		// not reject later fragments by depth.
		cullMode  = CullMode.NONE;
		blendFunc = params.blendFunc;
		depthMask = false;
	}

	public float getTime()
	{
		return time;
	}

	public void setTime(float time)
	{
		this.time = time;
	}

	public float getAlpha()
	{
		return alpha;
	}

	public void setAlpha(float alpha)
	{
		this.alpha = alpha;
	}

	/**
	 * worldMatrix is not sent, so mesh positions go through the view-projection matrix as given.
	 * The vertices hold only centre-line points plus a side value, and width and eye position
	 * reach the shader here.
	 */
	@Override
	protected void updateUniforms(float[] worldMatrix, RenderParams rp)
	{
		GLES20.glUniformMatrix4fv(uViewProjMatrixHandle, 1, false, rp.viewProjMatrix, 0);
		GLES20.glUniform4fv(uEyePositionHandle, 1, rp.cameraPositionWorld, 0);
		GLES20.glUniform1f(uLifeTimeHandle, params.lifeTime);
		GLES20.glUniform1f(uWidthHandle, params.width);
		GLES20.glUniform1f(uTimeHandle, time);
		GLES20.glUniform1f(uAlphaHandle, alpha);
	}
}
