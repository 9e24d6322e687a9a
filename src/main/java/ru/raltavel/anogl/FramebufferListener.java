/*
 * Callback that Framebuffer.render calls on each frame's copied render parameters before drawing.
 */
package ru.raltavel.anogl;

public interface FramebufferListener {

    void prepareRenderParams(RenderParams params);
}
