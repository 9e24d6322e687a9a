/*
 * Collision category bit flags for physics geoms. Each base value is a distinct power of two, so
 * the group constants are bitwise ORs that can be tested with hasCategory.
 */
package ru.raltavel.bowling.view;

interface Category {
	
	int KILL_PLANE = 1;
	int BALL = 2;
	int PIN_BODY = 4;
	int PIN_BODY2 = 8;
	int PIN_FOOT = 16;
	int PIN_FOOT2 = 32;
	int PIN = PIN_BODY | PIN_FOOT;
	int PIN2 = PIN_BODY2 | PIN_FOOT2;
	/**
	 * DYNAMIC pairs the ball with the first pin set; DYNAMIC2 pairs it with the second set.
	 */
	int DYNAMIC = BALL | PIN;
	int DYNAMIC2 = BALL | PIN2;
	int TRACK_LANE = 64;
	int TRACK_GUTTER = 128;
	int TRACK_BORDER = 256;
	int TRACK_BEAT = 512;
	int TRACK_MINE = 1024;
	/**
	 * STATIC covers every track part, so any track geom counts as static in Collider.
	 */
	int TRACK = TRACK_LANE | TRACK_GUTTER | TRACK_BORDER | TRACK_BEAT | TRACK_MINE;
	int STATIC = TRACK;

}
