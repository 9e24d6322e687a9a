/*
 * Track reports ball and pin creation and removal, and asks for pins to grab.
 */
package ru.raltavel.bowling.model;

import java.util.List;

public interface TrackListener
{
	void ballCreated(Ball ball);
	void ballDestroyed(Ball ball);

	void pinCreated(Pin pin);
	void pinDestroyed(Pin pin);

	List<Pin> pinsGrabRequested();
}
