/*
 * Checks that LoadingDrawable shows a transparent color until its image has loaded, then shows a
 * bitmap of that image's size. The image is written here as a 7 by 5 PNG into a temporary folder
 * and passed by file URI. Loading is observed through loadedCallback while the test pumps
 * Robolectric's main looper by hand.
 */
package com.appbrain.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoadingDrawableTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void transparentUntilImageLoadedThenShowsIt() throws Exception {
		File png = folder.newFile("ad.png");
		ImageIO.write(new BufferedImage(7, 5, BufferedImage.TYPE_INT_RGB), "png", png);

		LoadingDrawable drawable = new LoadingDrawable(RuntimeEnvironment.getApplication(),
				png.toURI().toString());
		// A one-element array lets the anonymous callback set a flag the test can read.
		final boolean[] loaded = new boolean[1];
		drawable.loadedCallback = new Runnable() {
			public void run() {
				loaded[0] = true;
			}
		};
		// A color of 0 has zero alpha, so nothing shows.
		assertEquals(0, ((ColorDrawable) drawable.getCurrent()).getColor());
		drawable.setLevel(10); // an outside level change does not show the image early
		assertTrue(drawable.getCurrent() instanceof ColorDrawable);

		// The loader reads on its own thread and posts the result to the main looper.
		for (int i = 0; i < 500 && !loaded[0]; i++) {
			// Up to 500 rounds of 10 ms, about five seconds, before the assertion below fails.
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(loaded[0]);
		Bitmap image = ((BitmapDrawable) drawable.getCurrent()).getBitmap();
		assertEquals(7, image.getWidth());
		assertEquals(5, image.getHeight());
	}
}
