package com.obdelio.guiutil;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;

/**
 * Helpers for AWT: display scaling, images and colors.
 */
public final class AWTUtil
{
    private AWTUtil() {}

    // In percent; 0 until set.
    private static int displayScaling;

    /**
     * Sets the display scaling, in percent.
     *
     * @param scaling 100 or more, or -1 to use the scaling of the system.
     * @return the display scaling in force.
     */
    public static int setDisplayScaling(int scaling)
    {
        // Anything under 100, including -1 and 0, falls back to the system value, so the stored
        // scaling is never below 100 once set.
        if (scaling < 100) {
            scaling = getSystemDisplayScaling();
        }
        displayScaling = scaling;
        return scaling;
    }

    /**
     * Returns the display scaling of the system, in percent: the resolution
     * of the screen relative to 96 DPI, and 100 without a screen.
     */
    public static int getSystemDisplayScaling()
    {
        if (GraphicsEnvironment.isHeadless()) {
            return 100;
        }
        int dpi = Toolkit.getDefaultToolkit().getScreenResolution();
        // For example, 144 DPI gives 14400 / 96 = 150 and 120 DPI gives 125. Screens under 96 DPI
        // give 100, so nothing is drawn smaller.
        return Math.max(100, Math.round(dpi * 100 / 96.0f));
    }

    /**
     * Returns a number of pixels scaled by the display scaling.
     */
    public static int px(int pixels)
    {
        // Used before any call to setDisplayScaling, the scaling of the system is taken, once.
        if (displayScaling == 0) {
            setDisplayScaling(-1);
        }
        // Math.rint rounds halves to even: 5 px at 150% is 7.5, giving 8, but 3 px is 4.5, giving
        // 4.
        return (int) Math.rint(pixels * displayScaling / 100.0);
    }

    /**
     * Returns a copy of an image drawn at another size.
     *
     * @param smooth if true, the image is interpolated bicubically rather
     * than with its nearest pixels.
     */
    public static Image getScaledImage(Image image, int width, int height,
                                       boolean smooth)
    {
        // ARGB keeps the transparency of the source. Width and height must be positive.
        BufferedImage scaled =
            new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = scaled.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, smooth ?
                           RenderingHints.VALUE_INTERPOLATION_BICUBIC :
                           RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        g.drawImage(image, 0, 0, width, height, null);
        g.dispose();
        return scaled;
    }

    /**
     * Parses a color such as "#FF8000".
     *
     * @return the color, or null if <code>s</code> is not one.
     */
    public static Color fromHexString(String s)
    {
        // Only "#" and six hex digits are accepted, so "#FFF" and a color with alpha give null. A
        // null s throws.
        if (s.length() != 7 || s.charAt(0) != '#') {
            return null;
        }
        try {
            // Color(int) ignores the top byte, so the color is opaque.
            return new Color(Integer.parseInt(s.substring(1), 16));
        } catch (NumberFormatException ignored) {
            return null;
        }
    }
}
