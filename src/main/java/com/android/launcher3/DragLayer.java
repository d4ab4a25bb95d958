/*
 * A FrameLayout root that translates a point from any descendant view's coordinates into its own
 * by comparing where the two views sit in the window.
 */
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/** The root of the launcher's window: the desktop and the folder drawn over it. */
public class DragLayer extends FrameLayout {

    public DragLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Maps a point of the descendant's own coordinates into this layer's; returns the scale
     * between the two (the desktop is drawn unscaled).
     */
    public float getDescendantCoordRelativeToSelf(View descendant, int[] coord) {
        int[] self = new int[2];
        int[] other = new int[2];
        getLocationInWindow(self);
        descendant.getLocationInWindow(other);
        // Adds the descendant's offset from this layer, both measured in window pixels, and
        // changes coord in place: with the descendant at (100, 300) and the layer at (0, 50),
        // coord (10, 10) becomes (110, 260).
        coord[0] += other[0] - self[0];
        coord[1] += other[1] - self[1];
        return 1.0f;
    }
}
