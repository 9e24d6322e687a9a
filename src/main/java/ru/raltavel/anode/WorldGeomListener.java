/*
 * One callback per created geom shape, plus one for any destroyed geom.
 */
package ru.raltavel.anode;

public interface WorldGeomListener
{
	public void boxCreated(Box box);
	public void planeCreated(Plane plane);
	public void sphereCreated(Sphere sphere);
	public void cylinderCreated(Cylinder cylinder);
	public void capsuleCreated(Capsule capsule);
	
	public void geomDestroyed(Geom geom);
}
