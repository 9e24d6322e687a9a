/*
 * Hooks before and after each step, given its size, and each frame.
 */
package ru.raltavel.anode;

public interface WorldListener
{
	public void preStep(float stepSize);
	public void preFrameStep();
	public void postStep(float stepSize);
	public void postFrameStep(float timeSinceLastFrame);
}
