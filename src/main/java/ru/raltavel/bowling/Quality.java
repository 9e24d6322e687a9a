/*
 * Quality levels from highest to lowest, each mapped to a rendering preset by
 * Settings.applyQuality.
 */
package ru.raltavel.bowling;

public enum Quality {
	HIGH, MEDIUM, LOW, VERY_LOW
}
