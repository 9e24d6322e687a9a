/*
 * Callback that takes a pixel's x and y coordinates and its red, green and blue components.
 */
package ru.raltavel.anogl.utils.image;

public interface ImagePixelListener {

    void pixelReaded(int x, int y, int red, int green, int blue);
}
