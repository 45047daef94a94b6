/*
 * Installs a Swing look-and-feel chosen from preferences, then adapts fonts, menu margins and the
 * HTML style sheet to the display scaling. init resolves the L&F name, accepting the keywords "-",
 * "default" and "fallback" and an optional bracketed customization block, which
 * parseLAFCustomization turns into UIManager name/value pairs and an optional scale-factor system
 * property. It sets the display scaling, tries the chosen L&F, and on failure installs the
 * fallback and stores its name in the preferences. When no scale property reached the L&F,
 * applyDisplayScaling resizes fonts itself. configureHTMLContent then adds a body rule to the HTML
 * editor kit's style sheet, and every open window is refreshed.
 */
package com.obdelio.guiutil;

import com.obdelio.util.Log;
import com.obdelio.util.Preferences;
import com.obdelio.util.StringList;
import com.obdelio.util.StringUtil;
import com.obdelio.util.SystemUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.URLUtil;

import java.awt.Font;
import java.awt.Insets;
import java.awt.Window;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;
import javax.swing.plaf.InsetsUIResource;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

/**
 * Initialization of the Java look-and-feel (LAF).
 */
public final class InitLAF
{
    /**
     * Private constructor: the class is used only through its static members.
     */
    private InitLAF() {}


    /**
     * Set by the first call to init, so every later call returns at once.
     */
    private static boolean initialized;
    /**
     * Last size requested through configureHTMLContent after clamping, with 0 meaning the default
     * size; it is null before the first call, so that call always builds a rule.
     */
    private static Integer htmlFontSize;

    /**
     * Initializes the Java look-and-feel. Does nothing when invoked more
     * than once.
     *
     * @param prefs preferences; may be null.
     * <br/>
     * Recognizes: <ul>
     * <li><code>lookAndFeelClassName</code> - <em>-</em> or
     * <em>default</em> (FlatLaf on generic Unix when available, otherwise
     * <em>fallback</em>), <em>fallback</em> (the cross platform L&amp;F on
     * generic Unix, the system L&amp;F otherwise) or a L&amp;F class name,
     * optionally followed by customizations between square brackets.</li>
     * <li><code>displayScaling</code> - display scaling, in percent
     * (100 to 400).</li>
     * </ul>
     * If the L&amp;F cannot be set, an error is reported on <em>logName</em>,
     * if any, and the fallback L&amp;F is used and stored in the preferences.
     * @param logName name of the log used to report errors; may be null.
     */
    public static void init(Preferences prefs, String logName)
    {
        if (initialized) {
            return;
        }
        // Set before any work is done, so a failed setup is never retried.
        initialized = true;

        if (prefs == null) {
            prefs = new Preferences();
        }

        String lafClassName = prefs.getString("lookAndFeelClassName", "-");
        if ("-".equals(lafClassName) || "default".equals(lafClassName)) {
            // defaultLAFName may return a name carrying a bracketed customization, which the next
            // block strips off.
            lafClassName = defaultLAFName();
        } else if ("fallback".equals(lafClassName)) {
            lafClassName = fallbackLAFName();
        }

        List<Object> customization = null;
        String[] flatlafScale = null;

        if (lafClassName != null) {
            lafClassName = lafClassName.trim();
            // Example: 'com.formdev.flatlaf.FlatLightLaf[XXE.setScaleFactor="flatlaf.uiScale"]'
            // gives the class name before '[' and the custom text between the brackets; a '[' at
            // index 0 is not treated as a customization.
            if (lafClassName.length() > 0 && lafClassName.endsWith("]")) {
                int i = lafClassName.indexOf('[');
                if (i > 0) {
                    String custom = lafClassName.substring(i+1, lafClassName.length()-1);
                    lafClassName = lafClassName.substring(0, i).trim();

                    customization = new ArrayList<>();
                    // One-element array used as an out-parameter, into which parseLAFCustomization
                    // writes the scale property name.
                    flatlafScale = new String[1];
                    parseLAFCustomization(custom, customization, flatlafScale);

                    // Meaning: no scaling.
                    if (flatlafScale[0] == null) {
                        flatlafScale = null;
                    }
                }
            }
        }

        // A name left empty or still a keyword after stripping, such as "default[...]", selects
        // the fallback and drops its customization.
        if (lafClassName == null || lafClassName.length() == 0 ||
            "-".equals(lafClassName) ||
            "default".equals(lafClassName) ||
            "fallback".equals(lafClassName)) {
            lafClassName = fallbackLAFName();
            customization = null;
            flatlafScale = null;
        }


        // Reads the preference bounded to 100–400 with -1 as default; the value returned by
        // AWTUtil.setDisplayScaling is the scaling used from here on.
        int scaling = AWTUtil.setDisplayScaling(
            prefs.getInt("displayScaling", 100, 400, -1));

        // The property is set before the L&F is installed below; for example, scaling 150 stores
        // "1.5".
        if (scaling >= 100 && flatlafScale != null) {
            System.setProperty(flatlafScale[0], Double.toString(scaling/100.0));
        }


        boolean lookAndFeelSet = false;

        try {
            // Any exception, whether from setLookAndFeel or from applying the customization,
            // leaves lookAndFeelSet false.
            UIManager.setLookAndFeel(lafClassName);

            if (customization != null) {
                applyLAFCustomization(customization);
            }
            lookAndFeelSet = true;
        } catch (Exception e) {
            logError(logName, lafClassName, e);
        }

        if (!lookAndFeelSet) {
            lafClassName = fallbackLAFName();

            // The fallback is installed without customization, so fonts must be scaled by
            // applyDisplayScaling instead.
            flatlafScale = null;
            try {
                UIManager.setLookAndFeel(lafClassName);
                // Only a fallback that installed successfully is saved, so the next start goes
                // straight to it.
                prefs.putString("lookAndFeelClassName", lafClassName);
            } catch (Exception e) {
                logError(logName, lafClassName, e);
            }
        }

        // When a scale property was handed to the L&F, fonts and margins are left to it; otherwise
        // they are adjusted here.
        if (flatlafScale == null) {
            applyDisplayScaling(lafClassName, scaling);
        }

        // -1 lies outside [8, 72], so the size is derived from the L&F just installed.
        configureHTMLContent(-1);

        // Refreshes windows that are already open so they pick up the new L&F and defaults.
        Window[] windows = Window.getWindows();
        for (Window window : windows) {
            SwingUtilities.updateComponentTreeUI(window);
        }
    }

    private static String defaultLAFName()
    {
        if (SystemUtil.IS_GENERIC_UNIX) {
            final String FLATLAF_CLASS_NAME = "com.formdev.flatlaf.FlatLightLaf";
            try {
                // Only checks that FlatLaf can be loaded; any Throwable, including linkage errors,
                // selects the fallback instead.
                Class.forName(FLATLAF_CLASS_NAME);

                // FlatLaf receives the display scaling through the
                // flatlaf.uiScale system property.

                StringBuilder buf = new StringBuilder(FLATLAF_CLASS_NAME);
                // This pseudo-variable names the system property that init later sets to the scale
                // factor.
                buf.append("[XXE.setScaleFactor=\"flatlaf.uiScale\"]");

                return buf.toString();
            } catch (Throwable ignored) {
                return fallbackLAFName();
            }
        } else {
            return fallbackLAFName();
        }
    }

    private static String fallbackLAFName()
    {
        if (SystemUtil.IS_GENERIC_UNIX) {
            return UIManager.getCrossPlatformLookAndFeelClassName();
        } else {
            return UIManager.getSystemLookAndFeelClassName();
        }
    }

    private static void parseLAFCustomization(String customization,
        List<Object> variables, String[] flatlafScale)
    {
        // Blank lines, '#' comments, lines with no name before '=' and lines with an empty value
        // are skipped.
        String[] lines = StringUtil.split(customization, '\n');

        for (String s : lines) {
            s = s.trim();
            if (s.length() == 0 || s.startsWith("#")) {
                continue;
            }

            int equal = s.indexOf('=');
            if (equal <= 0) {
                continue;
            }

            String variable = s.substring(0, equal).trim();
            String value = s.substring(equal+1).trim();
            int vlen = value.length();

            if (vlen == 0 || variable.length() == 0) {
                continue;
            }

            Object parsedValue = null;

            // Values are tried in this order: true/false, quoted string, '#' color, Insets(t, l,
            // b, r), integer; anything else is dropped. For example "Button.arc=8" yields Integer
            // 8.
            if ("true".equals(value)) {
                parsedValue = Boolean.TRUE;
            } else if ("false".equals(value)) {
                parsedValue = Boolean.FALSE;
            } else if (vlen >= 2 && value.charAt(0) == '"' && value.charAt(vlen-1) == '"') {
                parsedValue = value.substring(1, vlen-1);
            } else if (value.charAt(0) == '#') {
                parsedValue = AWTUtil.fromHexString(value);
            } else if (value.startsWith("Insets(") && value.endsWith(")")) {
                // 7 is the length of "Insets("; an entry that does not have exactly four integers
                // is dropped.
                String[] numStrings = StringUtil.split(value.substring(7, value.length()-1), ',');
                if (numStrings.length == 4) {
                    try {
                        int top = Integer.parseInt(numStrings[0].trim());
                        int left = Integer.parseInt(numStrings[1].trim());
                        int bottom = Integer.parseInt(numStrings[2].trim());
                        int right = Integer.parseInt(numStrings[3].trim());
                        parsedValue = new Insets(top, left, bottom, right);
                    } catch (NumberFormatException ignored) {
                    }
                }
            } else {
                try {
                    parsedValue = Integer.valueOf(value);
                } catch (NumberFormatException ignored) {
                }
            }

            if (parsedValue != null) {
                // Not a UIManager default: names the system property which
                // receives the scale factor.
                if ("XXE.setScaleFactor".equals(variable)) {
                    if (parsedValue instanceof String) {
                        // Only a quoted string is accepted as the property name; a blank one
                        // counts as no scaling.
                        flatlafScale[0] = ((String) parsedValue).trim();
                        if (flatlafScale[0].length() == 0) {
                            flatlafScale[0] = null;
                        }
                    }
                } else {
                    // Names and values go into one flat list, alternating, which
                    // applyLAFCustomization reads pairwise.
                    variables.add(variable);
                    variables.add(parsedValue);
                }
            }
        }
    }

    private static void applyLAFCustomization(List<Object> variables)
    {
        int n = variables.size();

        // Relies on the list having an even length, which holds because parseLAFCustomization
        // always adds both members of a pair.
        for (int i = 0; i < n; i += 2) {
            UIManager.put((String) variables.get(i), variables.get(i+1));
        }
    }

    private static void logError(String logName, String lafClassName,
        Exception e)
    {
        // With no log name, the error is not reported.
        if (logName != null) {
            Log log = Log.getLog(logName);
            String msg = Msg.msg("cannotSetLAF", lafClassName, ThrowableUtil.detailedReason(e));
            log.error(msg);
        }
    }

    private static void applyDisplayScaling(String lafClassName, int scaling)
    {
        int FONT_SIZE = AWTUtil.px(12);
        int newFontSize = -1;

        // Fonts are raised to the target when the scaling exceeds 100 and differs from the system
        // scaling; otherwise, except on macOS, only when Button.font is smaller than the target.
        if (scaling > 100 && scaling != AWTUtil.getSystemDisplayScaling()) {
            newFontSize = FONT_SIZE;
        } else if (!SystemUtil.IS_MAC_OS) {
            Font f = UIManager.getFont("Button.font");
            if (f != null && f.getSize() < FONT_SIZE) {
                newFontSize = FONT_SIZE;
            }
        }

        String[] fontProperties = null;

        // The range test also excludes -1, meaning no change.
        if (newFontSize >= 8 && newFontSize <= 72) {
            Font f = UIManager.getFont("Button.font");
            if (f != null) {
                // Every font property is shifted by the same delta taken from Button.font, which
                // keeps relative sizes: target 18 with Button.font at 12 gives delta 6, so an 11
                // font becomes 17.
                int delta = newFontSize - f.getSize();

                if (delta != 0) {
                    fontProperties = getUIPropertyNames();

                    for (String property : fontProperties) {
                        f = UIManager.getFont(property);
                        if (f != null) {
                            UIManager.put(property, 
                                new FontUIResource(f.getFamily(), f.getStyle(), 
                                f.getSize() + delta));
                        }
                    }
                }
            }
        }

        if (scaling > 100) {
            Insets m = UIManager.getInsets("Menu.margin");
            Font f = UIManager.getFont("Menu.font");

            if (m != null && f != null) {
                // The minimum horizontal menu margin is a quarter of the menu font size, for
                // example 4 for a 16-point font.
                int s = f.getSize() / 4;

                if (m.left < s || m.right < s) {
                    UIManager.put("Menu.margin",
                                  new InsetsUIResource(m.top, s, m.bottom, s));
                }
            }
        }

        final boolean theSystemLAF = 
            lafClassName.equals(UIManager.getSystemLookAndFeelClassName());

        // With the Windows system L&F, raise the fonts smaller than
        // "Button.font" to its size.
        //
        // fontProperties may be null at this point.
        //
        if (SystemUtil.IS_WINDOWS && theSystemLAF && scaling > 100) {
            Font f = UIManager.getFont("Button.font");

            if (f != null) {
                if (fontProperties == null) {
                    fontProperties = getUIPropertyNames();
                }

                int size = f.getSize();

                // Fonts smaller than Button.font are raised to its size; larger ones are left
                // unchanged.
                for (String property : fontProperties) {
                    f = UIManager.getFont(property);

                    if (f != null) {
                        if (f.getSize() < size) {
                            UIManager.put(property, 
                                new FontUIResource(f.getFamily(), f.getStyle(), 
                                size));
                        }
                    }
                }
            }
        }
    }

    private static String[] getUIPropertyNames()
    {
        List<String> list = new ArrayList<String>();

        Set<Object> entries = UIManager.getLookAndFeelDefaults().keySet();
        for (Object entry : entries) {
            String property = entry.toString();
            // Keeps every defaults key containing "font" in any letter case.
            if (property.toLowerCase().indexOf("font") >= 0) {
                list.add(property);
            }
        }

        String[] names = list.toArray(StringList.EMPTY_LIST);

        // Without a Button.font key no name is returned, so callers change no fonts.
        if (!StringList.contains(names, "Button.font")) {
            names = StringList.EMPTY_LIST;
        }

        return names;
    }

    /**
     * Sets the font size used to display HTML content.
     *
     * @param fontSize font size; values outside [8, 72] select the default
     * (<em>EditorPane.font</em> in the LAF, at least 12 scaled pixels).
     */
    public static void configureHTMLContent(int fontSize)
    {
        // An out-of-range request becomes 0, which selects the default size.
        if (fontSize < 8 || fontSize > 72) {
            fontSize = 0;
        }

        // Compares the clamped value, so two different out-of-range requests do not rebuild the
        // rule.
        if (htmlFontSize == null || htmlFontSize.intValue() != fontSize) {
            htmlFontSize = fontSize;

            if (fontSize <= 0) {
                Font f = UIManager.getFont("EditorPane.font");
                if (f != null) {
                    fontSize = f.getSize();
                }

                // If EditorPane.font is missing, fontSize is still 0 here, so the result is
                // AWTUtil.px(12).
                fontSize = Math.max(fontSize, AWTUtil.px(12));
            }

            // htmlFontSize was already updated, so repeating this request does not try again.
            if (fontSize < 8 || fontSize > 72) {
                // Unusable size: leave the style sheet unchanged.
                return;
            }

            StringBuilder buf = new StringBuilder();
            buf.append("font-size: ");
            buf.append(Integer.toString(fontSize));
            buf.append("pt;");
            String fontSizeSpec = buf.toString();

            String bodyRule = null;

            // html.css is looked up beside this class and read as UTF-8; a read error falls
            // through to the generated rule below.
            URL url = InitLAF.class.getResource("html.css");
            if (url != null) {
                String css = null;

                try {
                    css = URLUtil.loadString(url, "UTF-8");
                } catch (IOException ignored) {
                }

                if (css != null) {
                    // Side margins and paddings are scaled with the font: size 18 gives factor
                    // 1.5, so "margin-top: 10;" becomes "margin-top: 15;".
                    if (fontSize != 12) { // 12 = font size in html.css
                        css = scalePx(css, fontSize/12.0);
                    }

                    int index = css.indexOf("body {");
                    if (index >= 0) {
                        StringBuilder buf2 = new StringBuilder(css);
                        // 6 is the length of "body {"; the font size is inserted right after the
                        // opening brace.
                        buf2.insert(index+6, fontSizeSpec);
                        css = buf2.toString();
                    } // otherwise nothing to adjust

                    bodyRule = css;
                }
            }

            if (bodyRule == null) {
                // No usable stylesheet.

                StringBuilder buf2 = new StringBuilder();
                buf2.append("body { font-family: sans-serif; ");
                buf2.append(fontSizeSpec);
                buf2.append(" }");

                bodyRule = buf2.toString();
            }

            JEditorPane pane = new JEditorPane();
            HTMLEditorKit kit = (HTMLEditorKit) pane.getEditorKitForContentType("text/html");
            StyleSheet css = kit.getStyleSheet();
            // The whole style sheet text is passed to addRule, not only a body rule; HTMLEditorKit
            // instances share a default style sheet by default, so the rule reaches HTML panes
            // that use it.
            css.addRule(bodyRule);
        }
    }

    private static String scalePx(String css, final double scale)
    {
        // Matches only unitless integers after a side suffix, with at least one space before the
        // number, such as "padding-left: 4;" but not "padding-left:4px;".
        Pattern re = Pattern.compile(
            "(-top:|-bottom:|-left:|-right:)\\s+(\\d+)\\s*;");
        Matcher m = re.matcher(css);

        StringBuffer buf = new StringBuffer();
        StringBuilder buf2 = new StringBuilder();

        while (m.find()) {
            buf2.setLength(0);
            buf2.append(m.group(1));
            buf2.append(' ');

            String s = m.group(2);
            // The group holds only digits, so parsing fails only when the number overflows an int,
            // in which case it is kept as written.
            try {
                int px = Integer.parseInt(s);
                px = (int) Math.rint(px * scale);
                buf2.append(Integer.toString(px));
            } catch (NumberFormatException ignored) {
                buf2.append(s);
            }

            buf2.append(';');

            // The replacement holds only letters, '-', ':', a space, digits and ';', with no '$'
            // or backslash, so appendReplacement uses it as written.
            m.appendReplacement(buf, buf2.toString());
        }

        m.appendTail(buf);

        return buf.toString();
    }
}
