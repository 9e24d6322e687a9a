/*
 * Turns a loaded bitmap into a layer of its LoadingDrawable, shows that layer, then runs the
 * drawable's loaded callback if one is set.
 */
package com.appbrain.d;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import cmn.p;

final class ImageCallback implements p {
	final LoadingDrawable drawable;

	ImageCallback(LoadingDrawable drawable) {
		this.drawable = drawable;
	}

	public final void a(Object result) {
		Bitmap image = (Bitmap) result;
		BitmapDrawable bmpDrawable = new BitmapDrawable(drawable.context.getResources(),
				image);
		drawable.addLevel(9, 11, bmpDrawable);
		// State must change before setLevel, because onLevelChange forces the level back to state.
		drawable.state = 10;
		drawable.setLevel(drawable.state);
		if (drawable.loadedCallback != null) {
			drawable.loadedCallback.run();
		}
	}
}
