/*
 * Shapes a screen is classed as, square ones included.
 */
package uk.co.syrodex.common.ui.screen;

public enum ScreenOrientation {
    PORTRAIT, LANDSCAPE, SQUARE
}
