/*
 * Wraps one native rigid body handle and forwards each setter, getter, force and torque call to
 * the matching Ode function through that handle. The body joins its world's bodies list on
 * construction and leaves it on destroy. It also keeps the list of geoms attached to it, which
 * GeomImpl.setBody maintains. The mass helpers turn shape sizes plus a density or total mass into
 * a mass and a diagonal inertia about the centre, and all of them end in setMass.
 */
package ru.raltavel.anode.impl;

import java.util.ArrayList;
import java.util.List;

import ru.raltavel.anode.Body;
import ru.raltavel.anode.Direction;
import ru.raltavel.anode.Geom;
import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector3;

public final class BodyImpl extends NativeObject implements Body
{
	/**
	 * Geoms currently attached to this body; GeomImpl.setBody adds and removes entries, and
	 * invalidate clears it.
	 */
	final List<GeomImpl> geoms = new ArrayList<GeomImpl>();
	final WorldImpl world;

	/**
	 * The native body is created in the given world first, because the superclass needs its
	 * handle; only then does the wrapper join world.bodies.
	 */
	public BodyImpl(WorldImpl world)
	{
		super(Ode.bodyCreate(world.getPointer()));
		this.world = world;
		world.bodies.add(this);
	}

	@Override
	public void invalidate()
	{
		super.invalidate();
		// Each attached geom loses its back-reference, so none reports this body as its owner any
		// longer.
		for (GeomImpl geom : geoms)
		{
			geom.body = null;
		}
		geoms.clear();
	}

	public void destroy()
	{
		// Only a valid body is destroyed, so a second call does nothing; the native body is freed
		// through its handle before the wrapper is invalidated and removed from the world.
		if(isValid())
		{
	        Ode.bodyDestroy( getPointer());
	        invalidate();
			world.bodies.remove(this);
		}
	}

	@Override
	public void setDynamic()
	{
        Ode.bodySetDynamic( getPointer());
	}

	@Override
	public void setKinematic()
	{
        Ode.bodySetKinematic( getPointer());
	}

	@Override
	public void enable(boolean enabled)
	{
        Ode.bodyEnable( getPointer(), enabled);
    }

	@Override
	public boolean isEnabled()
	{
        return Ode.bodyIsEnabled( getPointer());
	}

	@Override
	public void setGyroscopicMode(boolean enabled)
	{
		Ode.bodySetGyroscopicMode( getPointer(), enabled);
	}

	@Override
	public void setGravityMode(boolean enabled)
	{
		 Ode.bodySetGravityMode( getPointer(), enabled);
	}

	@Override
	public void setPosition(float x, float y, float z)
	{
		Ode.bodySetPosition( getPointer(), x, y, z);
	}

	/**
	 * Each Vector3 overload in this class only unpacks the components into its float form, which
	 * forwards to the like-named Ode call.
	 */
	@Override
	public void setPosition(Vector3 pos)
	{
		setPosition(pos.x, pos.y, pos.z);
	}

	@Override
	public Vector3 getPosition()
	{
		return Ode.bodyGetPosition( getPointer());
	}

	@Override
	public void setRotation(Quaternion quat)
	{
		// The quaternion reaches the native side in w, x, y, z order.
		Ode.bodySetRotation( getPointer(), quat.w, quat.x, quat.y, quat.z);
	}

	@Override
	public Quaternion getRotation()
	{
		return Ode.bodyGetRotation( getPointer());
	}

	@Override
	public void setLinearVel(float x, float y, float z)
	{
		Ode.bodySetLinearVel( getPointer(), x, y, z);
	}

	@Override
	public void setLinearVel(Vector3 vel)
	{
		setLinearVel(vel.x, vel.y, vel.z);
	}

	@Override
	public Vector3 getLinearVel()
	{
		return Ode.bodyGetLinearVel( getPointer());
	}

	@Override
	public void setAngularVel(float x, float y, float z)
	{
		Ode.bodySetAngularVel( getPointer(), x, y, z);
	}

	@Override
	public void setAngularVel(Vector3 vel)
	{
		setAngularVel(vel.x, vel.y, vel.z);
	}

	@Override
	public Vector3 getAngularVel()
	{
		return Ode.bodyGetAngularVel( getPointer());
	}

	/**
	 * The centre of gravity offset comes first, then the inertia tensor's diagonal I11, I22, I33
	 * and its off-diagonal terms I12, I13, I23.
	 */
	@Override
	public void setMass(float mass, float cgx, float cgy, float cgz, float I11, float I22, float I33, float I12, float I13, float I23)
	{
		Ode.bodySetMass( getPointer(), mass, cgx, cgy, cgz, I11, I22, I33, I12, I13, I23);
	}

	@Override
	public void setMassTrimesh(float density, Geom geom)
	{
		// Only trimesh geoms are accepted; any other type throws before the cast to GeomImpl.
		if(geom.getType() != GeomType.TRIMESH)
			throw new RuntimeException("Geom is not a trimesh");

		Ode.bodySetMassTrimesh( getPointer(), density, ((GeomImpl)geom).getPointer());
	}

	@Override
	public void setMassTrimeshTotal(float mass, Geom geom)
	{
		if(geom.getType() != GeomType.TRIMESH)
			throw new RuntimeException("Geom is not a trimesh");
		
		Ode.bodySetMassTrimeshTotal( getPointer(), mass, ((GeomImpl)geom).getPointer());
	}

	@Override
	public void setMassSphere(float density, float radius)
	{
		// The mass is the solid sphere volume times density, so radius 1 and density 1 give 4/3·π
		// ≈ 4.19.
		setMassSphereTotal( 4.0f/3.0f * (float) Math.PI * radius * radius * radius * density, radius);
	}

	@Override
	public void setMassSphereTotal(float mass, float radius)
	{
		// A solid sphere has inertia 0.4·m·r² on all three axes, centred at the origin; mass 4.19
		// and radius 1 give about 1.68 on each axis.
		setMass( mass, 0, 0, 0, 0.4f * mass * radius * radius, 0.4f * mass * radius * radius, 0.4f * mass * radius * radius, 0, 0, 0);
	}

	@Override
	public void setMassBox(float density, float lx, float ly, float lz)
	{
		// The mass is the box volume times density; the inertia formula below treats lx, ly, lz as
		// full side lengths.
		setMassBoxTotal( lx * ly * lz * density, lx, ly, lz);
	}

	@Override
	public void setMassBoxTotal(float mass, float lx, float ly, float lz)
	{
		// Each diagonal term uses the two other sides: mass 12 with sides 1, 2, 3 gives I11 = 4+9
		// = 13, I22 = 1+9 = 10 and I33 = 1+4 = 5.
		setMass( mass, 0f, 0f, 0f, mass / 12f * (ly * ly + lz * lz), mass / 12f * (lx * lx + lz * lz), mass / 12f * (lx * lx + ly * ly), 0f, 0f, 0f);
	}

	@Override
	public void setMassCapsule(float density, Direction direction, float radius, float length)
	{
		// The capsule is split into a cylinder of the given length and two caps that together make
		// one sphere of the given radius.
		float cylinderMass = (float) Math.PI * radius * radius * length * density;
		float capsMass = 4.0f/3.0f * (float) Math.PI * radius * radius * radius * density;
		// Ia is the inertia about an axis across the capsule, with the caps' mass shifted along
		// its length; Ib is the inertia about the capsule's own axis.
		float Ia = (0.25f * radius * radius + 1.0f/12.0f * length * length) * cylinderMass + ( (2.0f/5.0f * radius * radius + 3.0f/8.0f * radius * length + 1.0f/4.0f * length * length) * capsMass);
		float Ib = (1.0f/2.0f * cylinderMass + 2.0f/5.0f * capsMass) * radius * radius;
		// The axis named by direction gets Ib in its diagonal slot and the other two get Ia;
		// AXIS_X, for example, gives I11 = Ib and I22 = I33 = Ia.
		setMass( cylinderMass + capsMass, 0, 0, 0, (direction == Direction.AXIS_X ? Ib : Ia), (direction == Direction.AXIS_Y ? Ib : Ia), (direction == Direction.AXIS_Z ? Ib : Ia), 0, 0, 0);
	}

	@Override
	public void setMassCapsuleTotal(float mass, Direction direction, float radius, float length)
	{
		// Density is the mass over the whole capsule volume: radius 1 and length 3 give 3π + 4/3·π
		// ≈ 13.61, so a mass of 13.61 yields density 1, and setMassCapsule rebuilds that same
		// total.
		float density = mass / ( (float) Math.PI * radius * radius * length + 4.0f/3.0f * (float)Math.PI * radius * radius * radius);
		setMassCapsule( density, direction, radius, length);
	}

	@Override
	public void setMassCylinder(float density, Direction direction, float radius, float length)
	{
		// The mass is π·r²·length·density.
		setMassCylinderTotal( (float) Math.PI * radius * radius * length * density, direction, radius, length);
	}

	@Override
	public void setMassCylinderTotal(float mass, Direction direction, float radius, float length)
	{
        // Ia is the inertia about a diameter through the centre and Ib the inertia about the
        // length axis; mass 2, radius 1 and length 6 give Ia = 2·(0.25 + 3) = 6.5 and Ib = 1.
        float Ia = mass * (0.25f * radius * radius + (1.0f/12.0f * length * length));
        float Ib = 1.0f/2.0f * mass * radius * radius;
        // As for capsules, the axis named by direction takes Ib: AXIS_Z gives I11 = I22 = 6.5 and
        // I33 = 1.
        setMass( mass, 0, 0, 0, (direction == Direction.AXIS_X ? Ib : Ia), (direction == Direction.AXIS_Y ? Ib : Ia), (direction == Direction.AXIS_Z ? Ib : Ia), 0, 0, 0);
    }

	@Override
	public void addForce(float x, float y, float z)
	{
		 Ode.bodyAddForce( getPointer(), x, y, z);
	}

	@Override
	public void addForce(Vector3 force)
	{
		addForce(force.x, force.y, force.z);
	}

	@Override
	public void addTorque(float x, float y, float z)
	{
		 Ode.bodyAddTorque( getPointer(), x, y, z);
	}

	@Override
	public void addTorque(Vector3 torque)
	{
		addTorque(torque.x, torque.y, torque.z);
	}

	@Override
	public void addRelForce(float x, float y, float z)
	{
		 Ode.bodyAddRelForce( getPointer(), x, y, z);
	}

	@Override
	public void addRelForce(Vector3 force)
	{
		addRelForce(force.x, force.y, force.z);
	}

	@Override
	public void addRelTorque(float x, float y, float z)
	{
		 Ode.bodyAddRelTorque( getPointer(), x, y, z);
	}

	@Override
	public void addRelTorque(Vector3 torque)
	{
		addRelTorque(torque.x, torque.y, torque.z);
	}

	@Override
	public void addForceAtPos(float x, float y, float z, float px, float py, float pz)
	{
		Ode.bodyAddForceAtPos( getPointer(), x, y, z, px, py, pz);
	}

	@Override
	public void addForceAtPos(Vector3 force, Vector3 point)
	{
		addForceAtPos(force.x, force.y, force.z, point.x, point.y, point.z);
	}

	@Override
	public void addForceAtRelPos(float x, float y, float z, float px, float py, float pz)
	{
		 Ode.bodyAddForceAtRelPos( getPointer(), x, y, z, px, py, pz);
	}

	@Override
	public void addForceAtRelPos(Vector3 force, Vector3 point)
	{
		addForceAtRelPos(force.x, force.y, force.z, point.x, point.y, point.z);
	}

	@Override
	public void addRelForceAtPos(float x, float y, float z, float px, float py, float pz)
	{
		 Ode.bodyAddRelForceAtPos( getPointer(), x, y, z, px, py, pz);
	}

	@Override
	public void addRelForceAtPos(Vector3 force, Vector3 point)
	{
		addRelForceAtPos(force.x, force.y, force.z, point.x, point.y, point.z);
	}

	@Override
	public void addRelForceAtRelPos(float x, float y, float z, float px, float py, float pz)
	{
		 Ode.bodyAddRelForceAtRelPos( getPointer(), x, y, z, px, py, pz);
	}

	@Override
	public void addRelForceAtRelPos(Vector3 force, Vector3 point)
	{
		addRelForceAtRelPos(force.x, force.y, force.z, point.x, point.y, point.z);
	}

	@Override
	public void setForce(float x, float y, float z)
	{
		 Ode.bodySetForce( getPointer(), x, y, z);
	}

	@Override
	public void setForce(Vector3 force)
	{
		setForce(force.x, force.y, force.z);
	}

	@Override
	public void setTorque(float x, float y, float z)
	{
		 Ode.bodySetTorque( getPointer(), x, y, z);
	}

	@Override
	public void setTorque(Vector3 torque)
	{
		setTorque(torque.x, torque.y, torque.z);
	}
}
