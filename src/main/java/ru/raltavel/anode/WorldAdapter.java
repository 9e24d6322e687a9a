/*
 * Supplies empty preFrameStep, preStep, postStep and postFrameStep, so a subclass overrides only
 * the hooks it needs.
 */
package ru.raltavel.anode;

public abstract class WorldAdapter implements WorldListener {
    @Override
    public void preFrameStep() {}

    @Override
    public void preStep(float stepSize) {}

    @Override
    public void postStep(float stepSize) {}

    @Override
    public void postFrameStep(float timeSinceLastFrame) {}
}
