/*
 * Checks that an image preview attached to a file chooser follows the chooser: selecting a file
 * scales its image down to fit the preview size, selecting a directory keeps the last image while
 * entering one clears it, and a cached preview is reused until the file's modification time
 * changes. Each test reads the previewImage field right after a selection or a direct preview
 * call.
 */
package com.obdelio.guiutil;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.util.FileUtil;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImagePreviewTest
{
    @TempDir
    Path dir;

    private final JFileChooser fileChooser = new JFileChooser();
    private final ImagePreview imagePreview = new ImagePreview();

    @BeforeEach
    void attach()
    {
        // The preview size is static, so it is set again before each test; 128 is the bound that
        // the sizes asserted below are derived from.
        ImagePreview.setPreviewSize(128);
        imagePreview.setFileChooser(fileChooser);
        fileChooser.setAccessory(imagePreview);
    }

    /**
     * Writes a black RGB PNG of the given size into the per-test temporary directory.
     */
    private File png(String name, int width, int height) throws Exception
    {
        File file = dir.resolve(name).toFile();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * The preview field is read as soon as setSelectedFile returns, so the test relies on the
     * preview being updated during that call.
     */
    private Image select(File file)
    {
        fileChooser.setSelectedFile(file);
        return imagePreview.previewImage;
    }

    @Test
    void previewsAreScaledDownToFit() throws Exception
    {
        // 400x200 scaled by 128/400 = 0.32 gives 128x64, keeping the 2:1 ratio; the 40x20 image
        // already fits and is not enlarged.
        Image large = select(png("large.png", 400, 200));
        assertEquals(128, large.getWidth(null));
        assertEquals(64, large.getHeight(null));

        Image small = select(png("small.png", 40, 20));
        assertEquals(40, small.getWidth(null));
        assertEquals(20, small.getHeight(null));

        // A file with an image extension but text content gives a null preview rather than an
        // exception.
        Path text = Files.writeString(dir.resolve("notes.png"), "not an image");
        assertNull(select(text.toFile()));
    }

    @Test
    void directoriesKeepOrClearThePreview() throws Exception
    {
        Image image = select(png("a.png", 20, 20));
        // Selecting a directory returns the very same image object, but making it the current
        // directory clears the preview.
        assertSame(image, select(Files.createDirectory(dir.resolve("sub.png")).toFile()));
        fileChooser.setCurrentDirectory(dir.resolve("sub.png").toFile());
        assertNull(imagePreview.previewImage);
    }

    @Test
    void theCacheIsRebuiltWhenTheFileChanges() throws Exception
    {
        File file = png("c.png", 300, 300);
        // Explicit times make the later change exactly 2000 ms, so the cache has to see a
        // different modification time.
        file.setLastModified(1_000_000_000_000L);
        // The cache holds its URLs weakly: the test keeps this one.
        URL url = FileUtil.fileToURL(file);
        imagePreview.preview(url);
        Image first = imagePreview.previewImage;
        imagePreview.preview(url);
        // Same URL and unchanged time: the cached image object is returned again.
        assertSame(first, imagePreview.previewImage);

        file.setLastModified(1_000_000_002_000L);
        imagePreview.preview(url);
        // Only the modification time changed, and that alone makes the preview rebuild.
        assertNotSame(first, imagePreview.previewImage);
    }
}
