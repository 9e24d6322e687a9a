/*
 * Shared constants for the bowling views: theme counts and defaults, per-theme colour tables,
 * sizes and lifetimes for ball and throw trails, the strike sign, twinkle lamps and snowfall, plus
 * render masks, queues and reflection texture settings. As interface fields, all are implicitly
 * public static final.
 */
package ru.raltavel.bowling.view;

import ru.raltavel.anogl.Color;
import ru.raltavel.anogl.TextureParams;
import ru.raltavel.anvma.Vector3;

public interface ViewConst {
	
	// Theme
	int DEFAULT_TRACK_THEME = 1;
	int TRACK_THEMES_COUNT = 3;
	int DEFAULT_PINS_THEME = 1;
	int PINS_THEMES_COUNT = 2;
	int DEFAULT_BALLS_THEME = 1;
	int BALLS_THEMES_COUNT = 2;
	
	/**
	 * Each colour table has three entries, the number given by TRACK_THEMES_COUNT, so changing the
	 * theme count means changing every table.
	 */
	Color[] TRACK_BACKGROUND_COLORS = new Color[] {
			new Color(0.39f, 0.33f, 0.13f),
			new Color(0.06f, 0.24f, 0.29f),
			new Color(0.42f, 0.22f, 0.03f),
	};
	
	Color[] TRACK_REFLECTION_COLORS = new Color[] {
			new Color(0.05f, 0.42f, 0.82f),
			new Color(0.1f, 0.54f, 0.69f),
			new Color(0.07f, 0.42f, 0.5f),
	};
	
	Color[] TWINKLE_COLORS = new Color[] {
			new Color(1.0f, 0.75f, 0.0f),
			new Color(1.0f, 0.0f, 0.0f),
			new Color(1.0f, 0.5f, 0.0f),
	};
	
	// Ball
	float BALL_SPECULAR_POWER = 12.5f;
	float BALL_TRAIL_LIFE_TIME = 0.07f;
	float BALL_TRAIL_RADIUS = 0.99099994f;
	/**
	 * Evaluates to 0.13 * 50 = 6.5.
	 */
	float BALL_TRAIL_LENGTH = 0.13f * 50;
	int BALL_TRAIL_MAX_ELEMENTS = 33;
	float BALL_TRAIL_WIDTH = 0.2f;
	Color BALL_TRAIL_COLOR = Color.WHITE.multiplyRGB(0.3f);
	float BALL_TRAIL_ROTATION_MAX = (float) Math.PI * 2;
	
	// Pin
	float PIN_SPECULAR_POWER = 12.5f;
	
	// Strike sign
	Vector3 STRIKE_SIGN_POSITION = new Vector3(0, 0.25f, -1.1f);
	/**
	 * Derived from the sign's z offset: |-1.1| = 1.1.
	 */
	float STRIKE_SIGN_DISTANCE = Math.abs(STRIKE_SIGN_POSITION.z);
	float STRIKE_SIGN_ASPECT_RATIO = 0.25f;
	float STRIKE_SIGN_LIFE_TIME = 2;
	int STRIKE_SIGN_RENDER_QUEUE = 5;
	
	// Throw
	float THROW_TRAIL_LENGTH = 7;
	float THROW_TRAIL_LIFE_TIME = 0.5f;
	int THROW_TRAIL_MAX_ELEMENTS = 100;
	float THROW_TRAIL_WIDTH = 0.2f;
	Color THROW_TRAIL_COLOR = new Color(1.0f, 1.0f, 1.0f);
	Color THROW_TRAIL_SPIN_COLOR = new Color(1.0f, 0.92f, 0.24f);
	int THROW_TRAIL_RENDER_QUEUE = 4;
	
	// Track
	float TWINKLE_LAMPS_SPACING = 2;
	/**
	 * Half the lamp spacing: 2 / 2 = 1.
	 */
	float TWINKLE_LAMPS_SPACING2 = TWINKLE_LAMPS_SPACING / 2;
	float TWINKLE_PARTICLE_SIZE = 1.2f;
	float TWINKLE_LAMP_SIZE = 0.5f;
	float TWINKLE_LIFE_TIME = 2.2f;
	float TWINKLE_LIFE_TIME2 = 0.5f;
	int TWINKLE_LAMPS_RENDER_QUEUE = 1;
	int TWINKLE_LIGHTS_RENDER_QUEUE = 2;
	float TWINKLE_TIME_RANGE = 2.2f;
	float TWINKLE_TIME_RANGE2 = 1.0f;
	int VOLUME_PARTICLES_RENDER_QUEUE = 3;
	float SNOWFALL_VELOCITY = 1;
	float SNOWFALL_PATH_LENGTH = 19.9f;
	/**
	 * Path length over speed: 19.9 / 1 = 19.9.
	 */
	float SNOWFALL_LIFE_TIME = SNOWFALL_PATH_LENGTH / SNOWFALL_VELOCITY;
	float SNOWFALL_LENGTH = 170;
	float SNOWFALL_PARTICLE_SIZE = 0.2f;
	float SNOWFALL_SPIN_SPEED_RANGE= 90;
	float SNOWFALL_HEIGHT = 20;
	int SNOWFALL_PARTICLES_COUNT = 300;
	float SNOWFALL_WIDTH = 15;
	float SNOWFALL_VELOCITY_RANGE = 0.1f;
	
	// Render
	int MAIN_RENDER_MASK = 1;
	/**
	 * The render masks are bit flags: main is 1, reflection is 1 << 1 = 2, and the combined mask
	 * is 1 | 2 = 3.
	 */
	int REFLECTION_RENDER_MASK = 1 << 1;
	int MAIN_AND_REFLECTION_RENDER_MASK = MAIN_RENDER_MASK | REFLECTION_RENDER_MASK;
	int MAIN_RENDER_QUEUE = 0;
	
	// Reflection Map
	String REFLECTION_TEXTURE_ID = "RefletionMap";
	TextureParams REFLECTION_TEXTURE_PARAMS = TextureParams.BILINEAR_CLAMP;
	float REFLECTION_POWER = 0.2f;

}
