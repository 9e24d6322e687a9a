/*
 * Hands out one lazily created factory that builds WorldImpl worlds and destroys them by casting
 * each passed World back to WorldImpl.
 */
package ru.raltavel.anode;

import ru.raltavel.anode.impl.WorldImpl;

public final class WorldFactory
{
	static private WorldFactory singleton;
	static public WorldFactory get()
	{
		if(singleton == null)
			singleton = new WorldFactory();
			
		return singleton;
	}
	
	private WorldFactory(){}
	
	public World createWorld()
	{
		return new WorldImpl();
	}
	
	public void destroyWorld(World world)
	{
		((WorldImpl)world).destroy();
	}
}
