/*
 * Moves a float linearly from a start to an end value over a set time; update(dt) advances it and
 * reset starts it over.
 */
package ru.raltavel.angam;

import java.io.Serializable;

public class Interpolator implements Serializable {

		private static final long serialVersionUID = 2511739140303109476L;
		
		private final float startValue;
		private final float endValue;
		private final float time;
		private float timer;
		
		public Interpolator(float start, float end, float time) {
			startValue = start;
			endValue = end;
			this.time = time;
		}
		
		public float getStartValue() { return startValue; }
		public float getEndValue() { return endValue; }
		
		public boolean isFinished() {
			return timer >= time;
		}
		
		public float getValue() {
			// Example: 0 to 10 over 2 with timer 0.5 gives 2.5; when time is 0 it counts as
			// finished at once, so the division is skipped.
			return isFinished() ? endValue : startValue + (endValue - startValue) * timer / time;
		}
		
		public void reset() {
			timer = 0;
		}
		
		public void update(float dt) {
			if (!isFinished()) {
				timer += dt;
			}
		}
		
	}
