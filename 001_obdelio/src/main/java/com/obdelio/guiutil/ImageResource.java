package com.obdelio.guiutil;

import java.awt.Graphics;
import java.awt.Image;

/**
 * Helpers for drawing images.
 */
public final class ImageResource
{
    private ImageResource() {}

    /**
     * Draws an image at its size, its top left corner at x, y.
     */
    public static void drawImage(Graphics g, Image image, int x, int y)
    {
        // With a null observer, nothing is told when a partly loaded image completes.
        g.drawImage(image, x, y, null);
    }
}
