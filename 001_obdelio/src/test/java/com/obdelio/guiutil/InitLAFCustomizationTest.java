/*
 * Checks, in one run, that InitLAF.init reads the look and feel class name and a bracketed list of
 * UIManager entries from a preferences file. Values are converted by their form (color, integer,
 * insets, quoted string), while comments, keys without a value and malformed values are skipped.
 * The display scaling is applied to pixel sizes and to the look and feel's fonts. Finally
 * configureHTMLContent is checked to set the body font size of a new HTMLEditorKit's style sheet.
 */
package com.obdelio.guiutil;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.util.Preferences;

import java.awt.Color;
import java.awt.Insets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTMLEditorKit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** InitLAF.init runs once per JVM: this class has a JVM of its own. */
class InitLAFCustomizationTest
{
    @Test
    void customizationsAndScalingReachUIManager(@TempDir Path dir) throws Exception
    {
        Path file = dir.resolve("prefs.properties");
        // The value is one property continued over several lines by trailing backslashes; each \n
        // escape written into the file becomes a newline in the value, separating the entries
        // inside the brackets that follow the class name.
        Files.writeString(file, "lookAndFeelClassName=javax.swing.plaf.metal.MetalLookAndFeel [\\n\\\n"
                          + "  Test.color = #FF8000\\n\\\n"
                          + "  Test.int = 7\\n\\\n"
                          + "  Test.insets = Insets(1, 2, 3, 4)\\n\\\n"
                          + "  Test.string = \"a b\"\\n\\\n"
                          + "  # Test.comment = 1\\n\\\n"
                          + "  Test.noValue\\n\\\n"
                          + "  Test.badInsets = Insets(1, 2)\\n\\\n"
                          + "  Test.badColor = #12\\n\\\n"
                          + "]\n"
                          + "displayScaling=150\n");

        InitLAF.init(new Preferences(file.toFile()), "InitLAFCustomizationTest");

        assertTrue(UIManager.getLookAndFeel() instanceof MetalLookAndFeel);
        assertEquals(new Color(0xFF8000), UIManager.get("Test.color"));
        assertEquals(7, UIManager.get("Test.int"));
        assertEquals(new Insets(1, 2, 3, 4), UIManager.get("Test.insets"));
        assertEquals("a b", UIManager.get("Test.string"));
        // Each of these is dropped without failing init: a commented line, a key with no value,
        // Insets with two numbers instead of four, and a color with too few hex digits.
        for (String skipped : new String[] { "Test.comment", "Test.noValue",
                                             "Test.badInsets", "Test.badColor" }) {
            assertNull(UIManager.get(skipped), skipped);
        }

        // Fonts follow the display scaling: 12 pixels at 150%.
        assertEquals(18, AWTUtil.px(12));
        // Button.font is also 18, so the scaling reaches the look and feel's fonts and not only
        // px.
        assertEquals(18, UIManager.getFont("Button.font").getSize());

        // The 20 passed here appears as "20pt" in the body rule of a newly created kit's style
        // sheet.
        InitLAF.configureHTMLContent(20);
        assertEquals("20pt", new HTMLEditorKit().getStyleSheet().getRule("body")
                     .getAttribute(CSS.Attribute.FONT_SIZE).toString());
    }
}
