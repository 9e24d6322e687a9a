package ru.raltavel.anogl;

import android.opengl.GLES20;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Shader program with its attribute streams, textures, uniforms and render state. Subclasses name
 * the attributes and samplers their shader declares and upload the rest in updateUniforms.
 * Defaults: back faces culled, depth test LEQUAL with depth writes, no blending.
 */
public class Material {

    protected final Shader shader;

    protected CullMode cullMode = CullMode.BACK;
    protected DepthTest depthTest = DepthTest.LEQUAL;
    protected boolean depthMask = true;
    protected BlendFunc blendFunc = BlendFunc.NONE;

    private final EnumMap<Attribute, Integer> attributeHandles = new EnumMap<Attribute, Integer>(Attribute.class);
    private final List<Texture> textures = new ArrayList<Texture>();
    private final List<Integer> samplerHandles = new ArrayList<Integer>();
    /**
     * Handles enabled by the last bind, disabled again by unbind.
     */
    private final List<Integer> enabledHandles = new ArrayList<Integer>();

    protected Material(Shader shader) {
        this.shader = shader;
    }

    /**
     * Feeds the shader attribute of that name from the mesh's attribute. A mesh without the
     * attribute, or a shader without the name, leaves it unfed.
     */
    protected void addAttribute(Attribute attribute, String name) {
        attributeHandles.put(attribute, shader.getAttributeHandle(name));
    }

    /**
     * Binds the texture to the next texture unit and that unit to the named sampler.
     */
    protected void addTexture(Texture texture, String samplerName) {
        textures.add(texture);
        samplerHandles.add(shader.getUniformHandle(samplerName));
    }

    /**
     * Uploads the material's uniforms; runs with the program in use, once per draw.
     */
    protected void updateUniforms(float[] worldMatrix, RenderParams renderParams) {
    }

    public boolean isTransparent() {
        return blendFunc != BlendFunc.NONE;
    }

    public void setDepthTest(DepthTest depthTest) {
        this.depthTest = depthTest;
    }

    public void setDepthMask(boolean depthMask) {
        this.depthMask = depthMask;
    }

    public void setBlendFunc(BlendFunc blendFunc) {
        this.blendFunc = blendFunc;
    }

    /**
     * Puts program, attributes, textures, uniforms and render state in place for drawing the mesh.
     */
    void bind(Mesh mesh, float[] worldMatrix, RenderParams renderParams) {
        shader.use();

        for (Map.Entry<Attribute, Integer> entry : attributeHandles.entrySet()) {
            int handle = entry.getValue();
            if (handle >= 0 && mesh.bindAttribute(entry.getKey(), handle)) {
                enabledHandles.add(handle);
            }
        }

        for (int i = 0; i < textures.size(); i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            textures.get(i).bind();
            GLES20.glUniform1i(samplerHandles.get(i), i);
        }

        updateUniforms(worldMatrix, renderParams);

        if (cullMode == CullMode.NONE) {
            GLES20.glDisable(GLES20.GL_CULL_FACE);
        } else {
            GLES20.glEnable(GLES20.GL_CULL_FACE);
            GLES20.glCullFace(cullMode.getValue());
        }
        // The reflection pass mirrors the view, which turns every triangle's winding round.
        GLES20.glFrontFace(renderParams.reflect ? GLES20.GL_CW : GLES20.GL_CCW);

        if (depthTest == DepthTest.NONE) {
            GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        } else {
            GLES20.glEnable(GLES20.GL_DEPTH_TEST);
            GLES20.glDepthFunc(depthTest.getValue());
        }
        GLES20.glDepthMask(depthMask);

        if (blendFunc == BlendFunc.NONE) {
            GLES20.glDisable(GLES20.GL_BLEND);
        } else {
            GLES20.glEnable(GLES20.GL_BLEND);
            GLES20.glBlendFunc(blendFunc.sfactor, blendFunc.dfactor);
        }
    }

    /**
     * Disables the attribute arrays the last bind enabled, so the next material starts clean.
     */
    void unbind() {
        for (int handle : enabledHandles) {
            GLES20.glDisableVertexAttribArray(handle);
        }
        enabledHandles.clear();
    }
}
