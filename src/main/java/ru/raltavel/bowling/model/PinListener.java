/*
 * Told by Pin.destroy that the pin it watches was destroyed.
 */
package ru.raltavel.bowling.model;

public interface PinListener {

    void pinDestroyed();

}
