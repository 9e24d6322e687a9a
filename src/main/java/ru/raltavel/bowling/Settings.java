/*
 * Holds user options along with rendering options derived from a quality level; applyQuality
 * copies that level's preset into the rendering fields.
 */
package ru.raltavel.bowling;

import ru.raltavel.anogl.TextureMagFilter;
import ru.raltavel.anogl.TextureMinFilter;

public class Settings {
	public int updateFrequency;
	
	public boolean anisotropy;
	public boolean reflections;
	public boolean lamps;
	public boolean volumeParticles;
	public Quality quality;
	public boolean music = true;
	public boolean sound = true;
	public boolean vibration = true;
	
	public TextureMinFilter minFilter;
	public TextureMagFilter magFilter;
	
	/**
	 * Starts at MEDIUM and applies it, so the derived fields are set; music, sound and vibration
	 * default to true independently of quality.
	 */
	public Settings() {
		quality = Quality.MEDIUM;
		applyQuality();
	}
		
	/**
	 * Overwrites the update rate, effect flags and texture filters from quality and leaves music,
	 * sound and vibration alone; callers that change quality must call this afterwards. HIGH
	 * differs from MEDIUM only in updateFrequency, 30 against 25, and a null quality makes the
	 * switch throw NullPointerException.
	 */
	public void applyQuality() {
		switch(quality) {
			case HIGH:
				updateFrequency = 30;
				anisotropy = true;
				reflections = true;
				lamps = true;
				volumeParticles = true;
				minFilter = TextureMinFilter.LINEAR_MIPMAP_LINEAR;
				magFilter = TextureMagFilter.LINEAR;
				break;
			case MEDIUM:
				updateFrequency = 25;
				anisotropy = true;
				reflections = true;
				lamps = true;
				volumeParticles = true;
				minFilter = TextureMinFilter.LINEAR_MIPMAP_LINEAR;
				magFilter = TextureMagFilter.LINEAR;
				break;
			case LOW:
				updateFrequency = 25;
				anisotropy = false;
				reflections = false;
				lamps = true;
				volumeParticles = true;
				minFilter = TextureMinFilter.LINEAR_MIPMAP_NEAREST;
				magFilter = TextureMagFilter.LINEAR;
				break;
			case VERY_LOW:
				updateFrequency = 25;
				anisotropy = false;
				reflections = false;
				lamps = false;
				volumeParticles = false;
				minFilter = TextureMinFilter.LINEAR;
				magFilter = TextureMagFilter.LINEAR;
				break;	
		}			
	}
}
