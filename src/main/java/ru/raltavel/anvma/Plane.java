/*
 * Describes a plane by a normal and an offset d, so that a point p lies on it when normal·p + d =
 * 0; Ray.intersects reads both fields directly.
 */
package ru.raltavel.anvma;

import java.io.Serializable;

public final class Plane implements Serializable {
	private static final long serialVersionUID = 1L;
	public final Vector3 normal;
	public final float d;

	public Plane(Vector3 normal, float d) {
		this.normal = normal;
		this.d = d;
	}

	public Plane(float nx, float ny, float nz, float d) {
		this.normal = new Vector3(nx, ny, nz);
		this.d = d;
	}

	/**
	 * Divides both normal and d by the normal's length, which leaves the set of points unchanged;
	 * a length at or below 1e-8 returns this plane as is rather than dividing by near zero.
	 */
	public Plane normalise() {
		Plane result = this;
		float length = normal.length();
		if (length > 1e-8f) {
			float invLength = 1 / length;
			result = new Plane(normal.multiply(invLength), d * invLength);
		}
		return result;
	}

	public Vector3 projectVector(Vector3 p) {
		// Assumes a unit-length normal, so the simple projection matrix is used
		Matrix3 xform = new Matrix3(1.0f - normal.x * normal.x, -normal.x
				* normal.y, -normal.x * normal.z, -normal.y * normal.x, 1.0f
				- normal.y * normal.y, -normal.y * normal.z, -normal.z
				* normal.x, -normal.z * normal.y, 1.0f - normal.z * normal.z);
		return xform.multiply(p);
	}

}
