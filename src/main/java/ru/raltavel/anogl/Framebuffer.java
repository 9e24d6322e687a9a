package ru.raltavel.anogl;

import android.opengl.GLES20;

import java.util.List;

/**
 * OpenGL framebuffer. Color, depth, and stencil attachments composed into
 * a single entity for rendering.
 */
public final class Framebuffer {

    /**
     * GL name of the framebuffer. 0 means deleted or never generated, which is what makes destroy
     * safe to call more than once.
     */
    private int bufferId;

    /**
     * Framebuffer background color (r, g, b, a).
     */
    private float backgroundColor[] = new float[4];

    /**
     * Listener of this framebuffer rendering events.
     */
    private FramebufferListener listener;

    /**
     * Creates new GL framebuffer. Initially black color is set as background.
     */
    public Framebuffer() {
        // A current GL context is required on this thread; glGenFramebuffers writes the new name
        // into the one-element array.
        final int[] bufferIdProxy = new int[1];
        GLES20.glGenFramebuffers(1, bufferIdProxy, 0);
        bufferId = bufferIdProxy[0];

        setBackgroundColor(0f, 0f, 0f);
    }

    @Override
    protected void finalize() throws Throwable {
        destroy();
    }

    /**
     * Deletes GL framebuffer. This method has no effect if GL framebuffer has
     * been already deleted (or not generated).
     */
    public synchronized void destroy() {
        if (bufferId != 0) {
            GLES20.glDeleteFramebuffers(1, new int[] { bufferId }, 0);
            bufferId = 0;
        }
    }

    public void setListener(FramebufferListener listener) {
        this.listener = listener;
    }

    public void bind() {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, bufferId);
    }

    /**
     * Attaches specified renderbuffer to this framebuffer.
     *
     * @param renderbuffer Renderbuffer to attach.
     * @param attachment Renderbuffer attachment type.
     */
    public void attachRenderbuffer(Renderbuffer renderbuffer, RenderbufferAttachment attachment) {
        // Attachment calls act on the bound framebuffer, so it is bound first and stays bound
        // afterwards.
        bind();
        GLES20.glFramebufferRenderbuffer(GLES20.GL_FRAMEBUFFER,
                attachment.getValue(), GLES20.GL_RENDERBUFFER, renderbuffer.getBufferId());
    }

    /**
     * Attaches specified texture to this framebuffer. Only 2D textures can be
     * attached, because of this cube textures are impossible to attach.
     *
     * @param texture Texture to attach.
     * @param attachment Texture attachment type.
     */
    public void attachTexture2D(Texture2D texture, TextureAttachment attachment) {
        bind();
        // Mip level 0 is attached, with the target taken from the texture itself.
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER,
                attachment.getValue(), texture.getTarget(), texture.getTextureId(), 0);
    }

    /**
     * Sets background color for this framebuffer. This color is used when
     * clearing the framebuffer. Alpha-channel of the color is ignored.
     *
     * @param c Background color.
     */
    public void setBackgroundColor(Color c) {
        // The color's alpha is dropped here; the three-argument overload always sets alpha to 1.
        setBackgroundColor(c.rgba[0], c.rgba[1], c.rgba[2]);
    }

    /**
     * Sets background color for this framebuffer. This color is used when
     * clearing the framebuffer.
     * <p>
     * RGB-channels can have values in the range [0, 1]. For example, (1.0, 0.0,
     * 0.0) is bright red color.
     *
     * @param r Red channel.
     * @param g Green channel.
     * @param b Blue channel.
     */
    public void setBackgroundColor(float r, float g, float b) {
        backgroundColor[0] = r;
        backgroundColor[1] = g;
        backgroundColor[2] = b;
        // Clear alpha is always opaque.
        backgroundColor[3] = 1;
    }

    public int getStatus() {
        // Status is checked on the bound framebuffer, so a status query also changes the current
        // binding.
        bind();
        return GLES20.glCheckFramebufferStatus(GLES20.GL_FRAMEBUFFER);
    }

    public boolean isComplete() {
        return getStatus() == GLES20.GL_FRAMEBUFFER_COMPLETE;
    }

    public String getStatusDesc() {
        return FramebufferStatusInfo.getDesc(getStatus());
    }

    /**
     * Renders scene contains in the list of specified geometries into this
     * framebuffer.
     *
     * @param geometries List of geometries to render.
     * @param renderParams Render parameters (to initialize current frame's
     *            render parameters copy).
     */
    public void render(List<Geometry> geometries, RenderParams renderParams) {
        bind();

        GLES20.glClearColor(backgroundColor[0], backgroundColor[1], backgroundColor[2], backgroundColor[3]);
        // glClear honours the write masks, and earlier geometry may have turned color or depth
        // writes off, so the masks are reopened before clearing.
        GLES20.glClearDepthf(1f);
        GLES20.glColorMask(true, true, true, true);
        GLES20.glDepthMask(true);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        // The listener edits a per-frame copy, so the caller's params stay unchanged. update()
        // runs only when a listener has changed the copy.
        RenderParams frameRenderParams = renderParams.copy();
        if (listener != null) {
            listener.prepareRenderParams(frameRenderParams);
            frameRenderParams.update();
        }

        // Geometries draw in list order; nothing here sorts them.
        for (Geometry geometry : geometries) {
            geometry.render(frameRenderParams);
        }
    }
}
