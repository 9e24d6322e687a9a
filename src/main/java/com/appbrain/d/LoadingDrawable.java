package com.appbrain.d;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LevelListDrawable;

import cmn.z;

/**
 * A drawable that stays transparent until its image is loaded.
 */
public final class LoadingDrawable extends LevelListDrawable {
	
	Context context;

	private int level;
	int state;

	/**
	 * Callback that will be run once the image is loaded.
	 */
	Runnable loadedCallback;

	/**
	 * Creates a loading drawable.
	 */
	public LoadingDrawable(Context context, String imageUrl) {
		this.context = context;
		level = 0;
		// We show a transparent drawable while loading.
		addLevel(0, 2, new ColorDrawable(0));
		state = 1;
		setLevel(state);
		z.a(null, imageUrl, new ImageCallback(this));
	}

	@Override
	protected boolean onLevelChange(int newLevel) {
		// Any outside setLevel is forced back to state, so only this class picks the child: level
		// 1 hits the 0–2 transparent range, level 10 the image.
		if (newLevel != state) {
			setLevel(state);
		}
		return super.onLevelChange(state);
	}
}
