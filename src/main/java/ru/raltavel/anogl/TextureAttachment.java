package ru.raltavel.anogl;

import static android.opengl.GLES20.*;

/**
 * Attachment points of a texture in a custom framebuffer as GL constants.
 */
public enum TextureAttachment {

    COLOR(GL_COLOR_ATTACHMENT0);

    private int value;

    private TextureAttachment(int value) {
        this.value = value;
    }

    /**
     * @return GL constant associated with this attachment.
     */
    public int getValue() { return value; }
}
