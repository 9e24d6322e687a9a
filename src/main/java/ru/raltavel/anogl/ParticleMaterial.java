/*
 * Sets up the material that draws particle quads, picking the 2D billboard shader or the 3D shader
 * from the system parameters. The constructor copies the system-wide motion and timing values,
 * binds the color and ramp textures, maps six or seven vertex attributes and looks up uniform
 * handles; it also turns off culling and depth writes. ParticleSystem calls setTime on each
 * update, and updateUniforms then uploads the world and camera matrices together with the stored
 * values.
 */
package ru.raltavel.anogl;

import android.opengl.GLES20;
import android.opengl.Matrix;

public class ParticleMaterial extends Material {
    private static final TextureParams COLOR_TEXTURE_PARAMS = TextureParams.CLAMP;
    private static final TextureParams RAMP_TEXTURE_PARAMS = TextureParams.NEAREST_CLAMP;

    /**
     * Decides which matrix uniforms are used: the billboard shader gets world, viewProjection and
     * viewInverse, while the 3D shader gets world and a premultiplied worldViewProjection.
     */
    private final boolean billboard;
    /**
     * Scratch buffer reused on every draw to hold viewProj times world for the 3D shader.
     */
    private final float[] uWorldViewProjMatrix = new float[16];
    /**
     * Filled by copying at construction, so later edits to the params arrays do not reach this
     * material.
     */
    private final float[] worldVelocity = new float[3];
    private final float[] worldAcceleration = new float[3];
    private final float timeRange;
    private final float frameDuration;
    private final float numFrames;

    private float time;
    private int uWorldHandle;
    private int uViewProjectionHandle;
    private int uViewInverseHandle;
    private int uWorldViewProjectionHandle;
    private int uWorldVelocityHandle;
    private int uWorldAccelerationHandle;
    private int uTimeRangeHandle;
    private int uTimeHandle;
    private int uFrameDurationHandle;
    private int uNumFramesHandle;

    public ParticleMaterial(AssetManager assetManager, ParticleSystemParams _params) {
        super(assetManager.getShader(_params.billboard ? R.raw.particles2d_glsl : R.raw.particles3d_glsl));

        // Both samplers are bound unconditionally below, so a missing texture name is rejected
        // before any lookup.
        if (_params.colorTexture == null) {
            throw new IllegalArgumentException("Color texture should be specified");
        }
        if (_params.rampTexture == null) {
            throw new IllegalArgumentException("Ramp texture should be specified");
        }

        billboard = _params.billboard;

        System.arraycopy(_params.worldVelocity, 0, worldVelocity, 0, worldVelocity.length);
        System.arraycopy(_params.worldAcceleration, 0, worldAcceleration, 0, worldAcceleration.length);
        timeRange = _params.timeRange;
        frameDuration = _params.frameDuration;
        numFrames = _params.numFrames;

        addTexture(assetManager.getTexture(_params.colorTexture, COLOR_TEXTURE_PARAMS), "colorSampler");
        addTexture(assetManager.getTexture(_params.rampTexture, RAMP_TEXTURE_PARAMS), "rampSampler");

        // Attribute names must match the shader inputs. PARAMS0 to PARAMS5 match vertex offsets 0,
        // 4, 8, 12, 16 and 20 in ParticleSystem's layout, and orientation at offset 24 exists only
        // in the 3D layout.
        addAttribute(Attribute.PARAMS0, "colorMult");
        addAttribute(Attribute.PARAMS1, "uvLifeTimeFrameStart");
        addAttribute(Attribute.PARAMS2, "positionStartTime");
        addAttribute(Attribute.PARAMS3, "velocityStartSize");
        addAttribute(Attribute.PARAMS4, "accelerationEndSize");
        addAttribute(Attribute.PARAMS5, "spinStartSpinSpeed");
        if (!billboard) {
            addAttribute(Attribute.PARAMS6, "orientation");
        }

        uWorldHandle = shader.getUniformHandle("world");
        if (billboard) {
            uViewProjectionHandle = shader.getUniformHandle("viewProjection");
            uViewInverseHandle = shader.getUniformHandle("viewInverse");
        } else {
            uWorldViewProjectionHandle = shader.getUniformHandle("worldViewProjection");
        }
        uWorldVelocityHandle = shader.getUniformHandle("worldVelocity");
        uWorldAccelerationHandle = shader.getUniformHandle("worldAcceleration");
        uTimeRangeHandle = shader.getUniformHandle("timeRange");
        uTimeHandle = shader.getUniformHandle("time");
        uFrameDurationHandle = shader.getUniformHandle("frameDuration");
        uNumFramesHandle = shader.getUniformHandle("numFrames");

        // Both faces of each quad are drawn, and depth is not written, so overlapping blended
        // particles do not cut each other out.
        cullMode = CullMode.NONE;
        blendFunc = _params.blendFunc;
        depthMask = false;
    }

    /**
     * ParticleSystem.update sets this before drawing; until it is called again, the shader keeps
     * seeing the last stored time.
     */
    public void setTime(float _time) {
        time = _time;
    }

    /**
     * Runs before each draw. The 3D path multiplies on the CPU: multiplyMM(result, viewProj,
     * world) gives viewProj·world as a single uniform. The billboard path sends viewProjection and
     * viewInverse separately. Velocity, acceleration and the frame values stay as they were at
     * construction, and only time changes between frames.
     */
    @Override
    protected void updateUniforms(float[] _worldMatrix, RenderParams _renderParams) {
        GLES20.glUniformMatrix4fv(uWorldHandle, 1, false, _worldMatrix, 0);
        if (billboard) {
            GLES20.glUniformMatrix4fv(uViewProjectionHandle, 1, false, _renderParams.viewProjMatrix, 0);
            GLES20.glUniformMatrix4fv(uViewInverseHandle, 1, false, _renderParams.viewInvMatrix, 0);
        } else {
            Matrix.multiplyMM(uWorldViewProjMatrix, 0, _renderParams.viewProjMatrix, 0, _worldMatrix, 0);
            GLES20.glUniformMatrix4fv(uWorldViewProjectionHandle, 1, false, uWorldViewProjMatrix, 0);
        }
        GLES20.glUniform3fv(uWorldVelocityHandle, 1, worldVelocity, 0);
        GLES20.glUniform3fv(uWorldAccelerationHandle, 1, worldAcceleration, 0);
        GLES20.glUniform1f(uTimeRangeHandle, timeRange);
        GLES20.glUniform1f(uTimeHandle, time);
        GLES20.glUniform1f(uFrameDurationHandle, frameDuration);
        GLES20.glUniform1f(uNumFramesHandle, numFrames);
    }
}
