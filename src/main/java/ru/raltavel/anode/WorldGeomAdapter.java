/*
 * No-op WorldGeomListener, so a subclass overrides only the geom creation or destruction events it
 * cares about.
 */
package ru.raltavel.anode;

public class WorldGeomAdapter implements WorldGeomListener
{
	public void boxCreated(Box box){}

	public void planeCreated(Plane plane){}

	public void sphereCreated(Sphere sphere){}

	public void cylinderCreated(Cylinder cylinder){}

	public void capsuleCreated(Capsule capsule){}

	public void geomDestroyed(Geom geom){}

}
