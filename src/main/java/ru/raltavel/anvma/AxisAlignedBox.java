/*
 * Holds two corner vectors that Ray.intersects reads as the box's lower and upper bound on each
 * axis.
 */
package ru.raltavel.anvma;

import java.io.Serializable;

public final class AxisAlignedBox implements Serializable {
	private static final long serialVersionUID = 1L;

	public final Vector3 minimum;

	public final Vector3 maximum;

	public AxisAlignedBox(Vector3 minimum, Vector3 maximum) {
		this.minimum = minimum;
		this.maximum = maximum;
	}
}
