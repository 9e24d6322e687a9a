package ru.raltavel.bowling;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start: BowlingActivity from the launcher, a few seconds of frames, then the screen printed.
 */
@RunWith(RobolectricTestRunner.class)
public class BowlingStart {

	@Test
	public void start() {
		BowlingHost host = new BowlingHost();
		System.out.println(host.screen());
		host.frames(100);
		String screen = host.screen();
		System.out.println(screen);
		assertTrue(screen.startsWith("screen: menu"));
	}
}
