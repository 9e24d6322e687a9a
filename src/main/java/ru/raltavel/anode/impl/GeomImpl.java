/*
 * Base wrapper for every native geom handle, spaces included, all sharing the world's
 * pointer-keyed geoms map so that native results can be mapped back to wrappers. Construction
 * registers the geom in that map and in its space's children, and destroy undoes both before
 * freeing the native geom. setBody keeps this geom and the body's geom list in step. Category and
 * collide bits are cached in fields, while pose calls go straight to the Ode layer.
 */
package ru.raltavel.anode.impl;

import ru.raltavel.anode.Body;
import ru.raltavel.anode.ContactGeom;
import ru.raltavel.anode.Geom;
import ru.raltavel.anode.GeomType;
import ru.raltavel.anode.NearCallback;
import ru.raltavel.anode.Ode;
import ru.raltavel.anvma.Quaternion;
import ru.raltavel.anvma.Vector3;

public abstract class GeomImpl extends NativeObject implements Geom
{
    final GeomType type;
    final WorldImpl world;
	Body body;
    /**
     * Cached copies of the masks; -1 has every bit set, and the getters report it until a setter
     * runs.
     */
    int categoryBits = -1, collideBits = -1;
    Object userData;
    /**
     * Fixed at construction from the type: true for the three space types only.
     */
    final boolean spaceType;
    SpaceImpl space;
    
    public GeomImpl(long pointer, WorldImpl world, GeomType type, SpaceImpl space)
    {
        super(pointer);
        this.world = world;
        this.type = type;

        // A null space leaves the geom outside any space's children list.
        if(space != null)
        {
        	this.space = space;
        	this.space.childs.add(this);
        }

        spaceType = type == GeomType.SIMPLE_SPACE || type == GeomType.HASH_SPACE || type == GeomType.QUADTREE_SPACE;

        // The map is keyed by native handle, so spaceCollide2 can turn returned handles back into
        // wrappers.
        world.geoms.put(getPointer(), this);
    }

    @Override
    public void invalidate()
    {
        super.invalidate();
        body = null;
    }

    public void destroy()
	{
		// The geom is detached from its space even when it is already invalid.
		if(space != null)
		{
			space.childs.remove(this);
			space = null;
		}

		if(isValid())
		{
			// The map entry is removed while the handle is still known, before the native geom is
			// freed and the wrapper invalidated.
			world.geoms.remove(getPointer());
	        Ode.geomDestroy(getPointer());
	        invalidate();
		}
	}

    @Override
    public GeomType getType()
    {
        return type;
    }

    @Override
    public void setUserData(Object userData)
    {
        this.userData = userData;
    }

    @Override
    public Object getUserData()
    {
        return userData;
    }

    @Override
    public void setBody(Body body)
    {
    	// The geom leaves its old body's list first, the native link is replaced next (handle 0
    	// when detaching), and only then does it join the new body's list, so it is never listed
    	// under two bodies.
    	if(this.body != null)
    		((BodyImpl)this.body).geoms.remove(this);

    	Ode.geomSetBody(getPointer(), body == null ? 0 : ((BodyImpl)body).getPointer());

    	if(body != null)
    		((BodyImpl)body).geoms.add(this);

        this.body = body;
    }

    @Override
    public Body getBody()
    {
        return body;
    }

    @Override
    public boolean isSpace()
    {
        return spaceType;
    }

    @Override
    public void setPosition(float x, float y, float z)
    {
        Ode.geomSetPosition(getPointer(), x, y, z);
    }

    @Override
    public void setPosition(Vector3 pos)
    {
        setPosition(pos.x, pos.y, pos.z);
    }

    @Override
    public Vector3 getPosition()
    {
        return Ode.geomGetPosition(getPointer());
    }

    @Override
    public void setRotation(Quaternion quat)
    {
        Ode.geomSetRotation(getPointer(), quat.w, quat.x, quat.y, quat.z);
    }

    @Override
    public Quaternion getRotation()
    {
        return Ode.geomGetRotation(getPointer());
    }

    @Override
    public void setOffsetPosition(float x, float y, float z)
    {
        Ode.geomSetOffsetPosition(getPointer(), x, y, z);
    }

    @Override
    public void setOffsetPosition(Vector3 pos)
    {
        setOffsetPosition(pos.x, pos.y, pos.z);
    }

    @Override
    public void setCategoryBits(int bits)
    {
        this.categoryBits = bits;
        Ode.geomSetCategoryBits(getPointer(), bits);
    }

    @Override
    public void setCollideBits(int bits)
    {
        this.collideBits = bits;
        Ode.geomSetCollideBits(getPointer(), bits);
    }

    @Override
	public int getCategoryBits()
    {
        return categoryBits;
    }

    @Override
	public int getCollideBits()
    {
        return collideBits;
    }

    @Override
    public boolean hasCategory(int bits)
    {
        // True if any requested bit is set in the cached category mask; with the default -1 any
        // nonzero bits match, while mask 0b0101 tested against 0b0010 gives false.
        return (this.categoryBits & bits) != 0;
    }

    @Override
    public void setOffsetRotation(Quaternion quat)
    {
        Ode.geomSetOffsetRotation(getPointer(), quat.w, quat.x, quat.y, quat.z);
    }
    
    @Override
	public ContactGeom[] collide(Geom geom, int flags)
	{
		ContactGeom[] result = Ode.collide(getPointer(), ((GeomImpl)geom).getPointer(), flags);

		// A null native result becomes an empty array, so callers never receive null.
		if(result == null)
			result = new ContactGeom[0];

		return result;
	}
    
    @Override
    public void spaceCollide2(Geom space, NearCallback callback)
    {
		// Handles come back as a flat array of pairs: [a0, b0, a1, b1] holds two pairs.
		long[] geomPairs = Ode.spaceCollide2(getPointer(), ((GeomImpl)space).getPointer());

		if(geomPairs != null)
		{
			// Integer halving drops an odd trailing handle.
			for (int i=0; i<geomPairs.length/2; ++i)
			{
				GeomImpl g1 = world.geoms.get(geomPairs[i*2 + 0]);
				GeomImpl g2 = world.geoms.get(geomPairs[i*2 + 1]);

				// A pair with a handle that has no wrapper in world.geoms is skipped instead of
				// being passed to the callback.
				if(g1 != null && g2 != null)
				{
                    callback.callback(g1, g2);
                }
			}
		}
	}
}
