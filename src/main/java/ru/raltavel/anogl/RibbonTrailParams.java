/*
 * Plain settings shared by RibbonTrail and its material; capTexture has no default and must be
 * set, and maxElements must be at least 3.
 */
package ru.raltavel.anogl;

public class RibbonTrailParams
{
	public int       maxElements;
    public float     length;
    public float     width;
    public float     lifeTime;
    public boolean   capHead;
	public BlendFunc blendFunc;
	public String    capTexture;

	public RibbonTrailParams()
	{
		maxElements = 20;
		length      = 100.0f;
		width       = 1.0f;
		lifeTime    = 1.0f;
		capHead     = false;
		blendFunc   = BlendFunc.ALPHA_PREMULT;
		capTexture  = null;
	}
}
