/*
 * One numbered pin, 1 to 10, with the physical constants for its body and its place in the rack. A
 * pin keeps a link to its track, set only from classes in this package, and destroy tells the
 * listener and drops that link.
 */
package ru.raltavel.bowling.model;

import java.io.Serializable;

import ru.raltavel.anvma.Vector3;

public class Pin implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final int PIN_NUMBER_MIN = 1;
    private static final int PIN_NUMBER_MAX = 10;

    public static final float CGZ = -0.13399994f;  // center of gravity z
    public static final float CENTER_MASS_HEIGHT = 1.35f;
    public static final float CENTER_HEIGHT = 1.484f;

    public static final float MASS = 1.56f;
    public static final float I11 = 1.335f; // tensor of inertia
    public static final float I22 = 1.335f; // tensor of inertia
    public static final float I33 = 0.185f; // tensor of inertia

    public static final float HEIGHT = 3.81f;
    public static final float RADIUS_MAX = 0.603f;
    public static final float PINS_DISTANCE = 3.048f;
    public static final float FIRST_PIN_DISTANCE = 182.88f;

    private static final float[][] PIN_COORDS;

    static {
        // Rows of 1, 2, 3 and 4 pins, spaced by the height of an equilateral triangle with side
        // PINS_DISTANCE, about 2.64; pins in a row are PINS_DISTANCE apart. Index is number minus
        // 1, so pin 5 sits at x 0, y about 188.16.
        float cz = (float) Math.sqrt(0.75f) * PINS_DISTANCE;
        float cx = 0.5f * PINS_DISTANCE;
        float y = FIRST_PIN_DISTANCE;
        PIN_COORDS = new float[][]{
                {0f, y},
                {-cx, y + cz},
                {cx, y + cz},
                {-2f * cx, y + 2f * cz},
                {0f, y + 2f * cz},
                {2f * cx, y + 2f * cz},
                {-3f * cx, y + 3f * cz},
                {-cx, y + 3f * cz},
                {cx, y + 3f * cz},
                {3f * cx, y + 3f * cz}
        };
    }

    private Track track;
    private int number;
    private transient PinListener listener;

    /**
     * The number is stored and then checked, throwing for anything outside 1 to 10.
     */
    public Pin(int number) {
        this.number = number;
        if (number < PIN_NUMBER_MIN || number > PIN_NUMBER_MAX) {
            throw new RuntimeException("Incorrect pin nummber");
        }

    }

    public Track getTrack() {
        return track;
    }

    public int getNumber() {
        return number;
    }

    public void setListener(PinListener listener) {
        this.listener = listener;
    }

    void setTrack(Track track) {
        this.track = track;
    }

    /**
     * The listener is told before the track link is cleared.
     */
    public void destroy() {
        if (listener != null) {
            listener.pinDestroyed();
        }
        track = null;
    }

    /**
     * A new vector on the lane floor (z 0) each call, taken from the triangle table.
     */
    public Vector3 getBasePosition() {
        return new Vector3(PIN_COORDS[number - 1][0], PIN_COORDS[number - 1][1], 0f);
    }

}
