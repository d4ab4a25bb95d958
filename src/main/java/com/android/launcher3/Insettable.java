/*
 * A view implements this to be handed the window's inset rectangle by its host.
 */
package com.android.launcher3;

import android.graphics.Rect;

/** A view that is told the insets of the window it draws in. */
public interface Insettable {
    void setInsets(Rect insets);
}
