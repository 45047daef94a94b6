package com.obdelio.guiutil;

import com.obdelio.util.Preferences;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

/**
 * Sets the look-and-feel from the preferences of a properties file, then
 * shows a file chooser, with an image preview, on an image file.
 */
public final class ChooseImage
{
    private ChooseImage() {}

    /**
     * Expects the preferences file, then the image file to select.
     */
    public static void main(final String[] args)
        throws Exception
    {
        if (args.length != 2) {
            System.err.println("usage: ChooseImage preferences.properties image_file");
            System.exit(1);
        }

        // A missing preferences file gives empty preferences.
        final Preferences prefs = new Preferences(new File(args[0]));
        // Swing is built on the event thread. Main waits there until the modal dialog is closed.
        SwingUtilities.invokeAndWait(() -> {
            InitLAF.init(prefs, "ChooseImage");

            JFileChooser fileChooser = new JFileChooser();
            ImagePreview imagePreview = new ImagePreview();
            imagePreview.setFileChooser(fileChooser);
            fileChooser.setAccessory(imagePreview);
            // Absolute, so that the chooser opens in the directory of the file.
            fileChooser.setSelectedFile(new File(args[1]).getAbsoluteFile());
            fileChooser.showOpenDialog(null);
        });
    }
}
