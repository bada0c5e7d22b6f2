/*
 * Stand-in for EasyPopup's YGravity (zyyoona7, not served): where showAtAnchorView places the popup
 * vertically against the anchor.
 */
package com.zyyoona7.popup;

public @interface YGravity {
    int CENTER = 0;
    int ABOVE = 1;
    int BELOW = 2;
    int ALIGN_TOP = 3;
    int ALIGN_BOTTOM = 4;
}
