package com.obdelio.guiutil;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Helpers for dialog boxes.
 */
public final class DialogUtil
{
    private DialogUtil() {}

    /**
     * Returns an empty border whose sizes are scaled by the display scaling.
     */
    public static Border pxEmptyBorder(int top, int left, int bottom,
                                       int right)
    {
        // Each side is scaled and rounded on its own: at 150%, 5, 10, 5, 10 becomes 8, 15, 8, 15.
        return BorderFactory.createEmptyBorder(AWTUtil.px(top),
                                               AWTUtil.px(left),
                                               AWTUtil.px(bottom),
                                               AWTUtil.px(right));
    }
}
