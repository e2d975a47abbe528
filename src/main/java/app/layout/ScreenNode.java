/*
 * Read-only contract for one node of a screen tree. It exposes identity, size, spacing, styling
 * and behaviour accessors, and returns children, rows, columns and items as lists.
 */
package app.layout;

import java.util.List;

import J6.b_2;

public interface ScreenNode {
    b_2 getBorder();

    Unit2 getUnit();

    /**
     * Raw List, so element types are not checked at compile time and callers must cast each
     * element.
     */
    List getChildren();

    List getTags();

    Shape getAlignment();

    b_2 getBackground();

    List getActions();

    Dimension getHeight();

    String getId();

    b_2 getVisibility();

    Dimension getWidth();

    Rule getMargin();

    b_2 getForeground();

    Rule getOffset();

    List getRows();

    List getColumns();

    List getItems();

    b_2 getShadow();

    Spacing getGravity();

    b_2 getElevation();

    List getListeners();

    List getStyles();

    Transform getScale();

    b_2 getOpacity();

    Style getAnimation();

    Layout getLayoutParams();

    Frame getTransform();

    Style getClip();

    Effect getDecoration();
}
