package com.obdelio.guiutil;

import com.obdelio.util.FileUtil;
import com.obdelio.util.URLUtil;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.image.BufferedImage;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import javax.imageio.ImageIO;
import javax.imageio.ImageReadParam;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
import javax.swing.BorderFactory;
import javax.swing.JComponent;

/**
 * Swing component for previewing file chooser image files.
 * To use in a JFileChooser:
 *
 * <blockquote><code>JFileChooser fileChooser =</code><br/>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;new JFileChooser(...);</code><br/>
 * <code>ImagePreview imagePreview =</code><br/>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;new ImagePreview();</code><br/>
 * <code>imagePreview.setFileChooser(fileChooser);</code><br/>
 * <code>fileChooser.setAccessory(imagePreview);</code></blockquote>
 *
 * To use in a FileDialog:
 *
 * <blockquote><code>FileDialog fileChooser =...;</code><br/>
 * <code>ImagePreview imagePreview =</code><br/>
 * <code>&nbsp;&nbsp;&nbsp;&nbsp;new ImagePreview();</code><br/>
 * <code>imagePreview.setFileChooser(fileChooser);</code></blockquote>
 *
 * ImagePreview uses the registered {@link #setPreviewFactory previewFactory}
 * to create the preview image. <br/>
 * ImagePreview also offers a simple cache.
 *
 * @see #setCacheCapacity
 */
public class ImagePreview extends JComponent
    implements PropertyChangeListener
{
    /**
     ***********************************************************************
     * Image preview factory. <br/>
     * An interface for separating (a) the capability to create a preview image
     * on the basis on an image file from (b) the capability to preview this
     * image.
     ***********************************************************************
     */
    public static interface PreviewFactory
    {
        /**
         * Registered preview support for an URL.
         *
         * @return an object which can later be passed to
         * {@link #createPreview createPreview} or null if the preview of this
         * URL cannot be created.
         */
        Object canCreatePreview(URL u);

        /**
         * Creates the preview image corresponding to an URL.
         *
         * @param previewData object returned by
         * {@link #canCreatePreview canCreatePreview}; later passed to this
         * method.
         * @param source an image file URL.
         * @param maxWidth maximum allowed width of the preview image.
         * @param maxHeight maximum allowed height of the preview image.
         * @return a preview image or null if this URL cannot be converted to an
         * image.
         */
        Image createPreview(Object previewData, URL source,
            int maxWidth, int maxHeight);
    }

    /**
     * Default factory: any format for which ImageIO has a reader registered under the URL's file
     * suffix can be previewed.
     */
    protected final static class PreviewFactoryImpl implements PreviewFactory 
    {
        public Object canCreatePreview(URL u) 
        {
            String extension = URLUtil.getExtension(u);

            // URLs without an extension are never previewed by this factory.
            if (extension == null) {
                return null;
            }

            // Readers are looked up by lowercase suffix.
            extension = extension.toLowerCase();
            
            ImageReader reader = null;

            // Only the first reader registered for the suffix is used; the reader itself is
            // returned as the preview data and passed back to createPreview.
            Iterator it = ImageIO.getImageReadersBySuffix(extension);
            if (it.hasNext()) {
                reader = (ImageReader) it.next();
            }
                    
            return reader;
        }

        public Image createPreview(Object previewData, URL source, 
            int maxWidth, int maxHeight) 
        {
            // Any failure while loading, including errors thrown by the reader, yields a null
            // image rather than an exception.
            Image img = null;

            try {
                img = loadImage((ImageReader) previewData, source);
            } catch (Throwable ignored) {
            }

            if (img != null) {

                final int initialWidth = img.getWidth(null);
                final int initialHeight = img.getHeight(null);

                // Images reporting a non-positive size, for example not yet loaded, are returned
                // unscaled.
                if (initialWidth > 0 && initialHeight > 0) {
                    // Each ratio is capped at 1, so images are only ever shrunk, never enlarged.
                    // Example: 400x200 in a 128x128 area gives min(0.32, 0.64) = 0.32, hence
                    // 128x64.
                    final double scale = 
                        Math.min(
                            (double) Math.min(initialWidth, maxWidth) / initialWidth,
                            (double) Math.min(initialHeight, maxHeight) / initialHeight);
                    
                    int imageWidth = (int) Math.rint(initialWidth * scale);
                    // Very thin images may round to zero pixels in one dimension; keep at least
                    // one pixel.
                    if (imageWidth <= 0) {
                        imageWidth = 1;
                    }

                    int imageHeight = (int) Math.rint(initialHeight * scale);
                    if (imageHeight <= 0) {
                        imageHeight = 1;
                    }

                    // Rescale only when the size actually changes, so small images are returned as
                    // loaded.
                    if (imageWidth != initialWidth || imageHeight != initialHeight) {
                        img = AWTUtil.getScaledImage(img, 
                                                     imageWidth, imageHeight,
                                                     true);
                    }
                }
            }

            return img;
        }

        /**
         * Decodes the first image of the source with the given reader. The reader is disposed in
         * every case, so a reader returned by canCreatePreview can serve a single call only.
         */
        private Image loadImage(ImageReader reader, URL source)
            throws Exception 
        {
            BufferedImage img = null;

            try {
                // Streams are closed in reverse order of opening, each in its own finally block,
                // so a failure in an inner step still releases the outer resources.
                InputStream is = URLUtil.openStreamNoCache(source);

                try {
                    ImageInputStream iis = ImageIO.createImageInputStream(is);
                    if (iis == null) {
                        throw new RuntimeException(
                            "cannot create an ImageInputStream out of a java.io.InputStream");
                    }

                    try {
                        ImageReadParam param = reader.getDefaultReadParam();
                        // Seek-forward-only and ignore-metadata are set to true, since only image
                        // 0 is read and its metadata is not used.
                        reader.setInput(iis, true, true);
                        img = reader.read(0, param);
                    } finally {
                        iis.close();
                    }
                } finally {
                    is.close();
                }
            } finally {
                reader.dispose();
            }

            return img;
        }
    }

    protected static PreviewFactory previewFactory;

    static {
        // Installed at class load so that getPreviewFactory never returns null.
        previewFactory = new PreviewFactoryImpl();
    }
   
    /**
     * Sets the application specific preview factory.
     *
     * @param theFactory specific application preview factory. <br/>
     * <i>Null</i> is recognized and complies with a reset of the preview
     * factory to the internal one.
     */
    public static void setPreviewFactory(PreviewFactory theFactory)
    {
        if (theFactory == null) {
            theFactory = new PreviewFactoryImpl();
        }

        previewFactory = theFactory;
    }

    /**
     * Currently registered preview factory.
     *
     * @return the current preview factory (never null).
     */
    public static PreviewFactory getPreviewFactory()
    {
        return previewFactory;
    }

    /**
     ***********************************************************************
     * Container for cache of preview images.
     ***********************************************************************
     */
    protected final static class Cached implements Comparable<Cached>
    {
        public final Image image;
        
        public final long imageDate;
        
        private long fetchDate;

        public Cached(Image image, long imageDate) {
            this.image = image;
            this.imageDate = imageDate;
            touch();            
        }

        public void touch() {
            fetchDate = System.currentTimeMillis();
        }
        
        /**
         * Orders entries by last access, oldest first. The difference is compared to zero instead
         * of being cast to int, so large gaps cannot overflow the result.
         */
        public int compareTo(Cached other) {
            long diff = fetchDate - other.fetchDate;
            if (diff < 0) {
                return -1;
            } else if (diff > 0) {
                return 1;
            } else {
                return 0;
            }
        }
    }

    /**
     * Weak keys let entries disappear once no one else references their URL, so size() may be
     * lower than the number of previews created.
     */
    protected static WeakHashMap<URL, Cached> cache;

    /**
     * The default capacity of the cache.
     */
    public final static int DEFAULT_CACHE_CAPACITY = 100;

    protected static int cacheCapacity;

    /**
     * Capacity is clamped to at least 1. Changing it empties the whole cache instead of trimming
     * it.
     */
    public static void setCacheCapacity(int nrOfElements)
    {
        if (nrOfElements < 1) {
            nrOfElements = 1;
        }

        if (nrOfElements != cacheCapacity) {
            cacheCapacity = nrOfElements;
            cache.clear();
        }
    }

    public static int getCacheCapacity()
    {
        return cacheCapacity;
    }

    /**
     * Returns null on a cache miss. An entry is dropped when its date is unknown (zero or less) or
     * when the source's modification date has changed, which forces the preview to be rebuilt.
     */
    protected static Image fetchPreview(URL source) 
    {
        Image image = null;

        Cached cached = cache.get(source);
        if (cached != null) {
            if (cached.imageDate <= 0 || 
                cached.imageDate != URLUtil.lastModified(source)) {
                cache.remove(source);
                cached = null;
            }

            if (cached != null) {
                image = cached.image;
                cached.touch();
            }
        }

        return image;
    }

    protected static void cachePreview(URL source, Image image) 
    {
        // Number of entries to evict so that, after the put, size does not exceed capacity.
        // Example: 100 entries with capacity 100 gives excess 1.
        final int excess = (cache.size()+1) - cacheCapacity;

        if (excess > 0) {
            // Snapshot the entries before removing any, so that removal does not disturb the
            // iteration; sorting by fetchDate puts the least recently used first.
            Object[] entries = cache.entrySet().toArray();
            Arrays.sort(entries, new Comparator<Object>() {
                    public int compare(Object o1, Object o2)
                    {
                        Map.Entry e1 = (Map.Entry) o1;
                        Map.Entry e2 = (Map.Entry) o2;

                        Cached c1 = (Cached) e1.getValue();
                        Cached c2 = (Cached) e2.getValue();

                        return c1.compareTo(c2);
                    }
                });

            for (int i = 0; i < excess; ++i) {
                Map.Entry e = (Map.Entry) entries[i];
                cache.remove(e.getKey());
            }
        }

        // The modification date is recorded at insertion time; fetchPreview compares against it
        // later.
        cache.put(source, new Cached(image, URLUtil.lastModified(source)));
    }
   

    static {
        cache = new WeakHashMap<URL, Cached>();
        cacheCapacity = DEFAULT_CACHE_CAPACITY;
    }

    protected static int preferredPreviewSize;
        
    /**
     * Sets the size of the preview area.
     *
     * @param size desired size, in pixels. It is clipped to a reasonable
     * range: [16, infinity]. Changing the size clears the cache.
     */
    public static void setPreviewSize(int size)
    {
        // Clamped to at least 16 pixels. A new size clears the cache, because the cached previews
        // were scaled for the old size.
        if (size < 16) {
            size = 16;
        }

        if (size != preferredPreviewSize) {
            preferredPreviewSize = size;
            cache.clear();
        }
    }

    /**
     * Gets the size of the preview area, in pixels.
     *
     * @return the size of the preview area, in pixels.
     */
    public static int getPreviewSize()
    {
        // Zero means never set: default lazily to 128 scaled pixels.
        if (preferredPreviewSize == 0) {
            preferredPreviewSize = AWTUtil.px(128);
        }
        return preferredPreviewSize;
    }

    protected Component fileChooser;
    protected URL previewImageURL;
    protected Image previewImage;

    /**
     * Creates a new ImagePreview widget instance.
     */
    public ImagePreview()
    {
        setBorder(
            BorderFactory.createCompoundBorder(
                DialogUtil.pxEmptyBorder(0, 2, 0, 0), // top, left, bottom, right 
                BorderFactory.createCompoundBorder(
                    BorderFactory.createTitledBorder((String) null),
                    DialogUtil.pxEmptyBorder(3, 3, 3, 3))));

        Dimension ps = new Dimension();
        // Square preview area plus the border insets, so the image area itself is exactly
        // getPreviewSize() on each side.
        ps.width = ps.height = getPreviewSize();

        Insets insets = getInsets();
        ps.width += insets.left + insets.right;
        ps.height += insets.top + insets.bottom;

        setPreferredSize(ps);
    }

    /**
     * Associates a JFileChooser or a FileDialog with this image preview.
     * This method must be used both when creating an image preview and when
     * the previewed fileChooser is about to be disposed.
     * Furthermore, the image preview must be added to the fileChooser e.g.:
     *
     * <blockquote><code>JFileChooser fileChooser =...;</code><br/>
     * <code>ImagePreview imagePreview =</code><br/>
     * <code>&nbsp;&nbsp;&nbsp;&nbsp;new ImagePreview();</code><br/>
     * <code>imagePreview.setFileChooser(fileChooser);</code><br/>
     * <code>fileChooser.setAccessory(imagePreview);</code><br/>
     * <code>...</code><br/>
     * <code>fileChooser.setAccessory(null);</code><br/>
     * <code>imagePreview.setFileChooser(null);</code></blockquote>
     *
     * @param fileChooser null, a JFileChooser or a FileDialog.
     */
    public void setFileChooser(Component fileChooser) 
    {
        // Clear preview.
        preview(null);

        if (this.fileChooser != null) {
            // Detach from the previous chooser first, so that events from a chooser being disposed
            // no longer reach this preview.
            this.fileChooser.removePropertyChangeListener(this);
            this.fileChooser = null;
        }

        if (fileChooser != null) {
            this.fileChooser = fileChooser;
            this.fileChooser.addPropertyChangeListener(this);
        }
    }

    /**
     * Gets the file chooser associated with this image preview.
     *
     * @return a JFileChooser or a FileDialog. <br/>
     * A null value is recognized.
     */
    public Component getFileChooser() 
    {
        return fileChooser;
    }

    /**
     * Listens to the chooser's selection and directory changes. A selected directory or an
     * extensionless URL leaves the current preview in place; a null selection or a directory
     * change clears it.
     */
    public void propertyChange(PropertyChangeEvent e)
    {
        final String propertyName = e.getPropertyName();
        
        // Property name of JFileChooser.SELECTED_FILE_CHANGED_PROPERTY.
        if ("SelectedFileChangedProperty".equals(propertyName)) {
            Object file = e.getNewValue();

            if (file == null) {
                preview(null);
            } else {
                URL u = null;

                if (file instanceof File) {
                    File f = (File) file;
                    if (f.isFile()) {
                        u = FileUtil.fileToURL(f);
                    }
                } else if (file instanceof URL) {
                    u = (URL) file;

                    String extension = URLUtil.getRawExtension(u);
                    if (extension == null || extension.length() == 0) {
                        u = null;
                    }
                }

                if (u != null) {
                    preview(u);
                }
            }
        } else if ("directoryChanged".equals(propertyName)) { // DIRECTORY_CHANGED_PROPERTY
            // Clear preview.
            preview(null);
        }
    }

    /**
     * Replaces the displayed preview, cache first, then factory. Only non-null previews are
     * cached, so unsupported files are retried on each selection.
     */
    protected void preview(URL source) 
    {
        previewImageURL = source;
        previewImage = null;

        if (previewImageURL != null) {
            previewImage = fetchPreview(source);

            if (previewImage == null) {
                Object support = previewFactory.canCreatePreview(source);

                if (support != null) {
                    int size = getPreviewSize();
                    previewImage = 
                        previewFactory.createPreview(support, source, 
                                                     size, size);
                    
                    if (previewImage != null) {
                        cachePreview(source, previewImage);
                    }
                }
            }
        }

        repaint();
    }

    protected void paintComponent(Graphics g)
    {
        Image image = previewImage;
        if (image != null) {
            Insets insets = this.getInsets();
            
            // Centers the image inside the insets; a larger image gets a negative offset and is
            // clipped evenly on both sides.
            int x = insets.left + 
                (getWidth() - (insets.left+insets.right) - image.getWidth(null)) / 2;
            
            int y = insets.top + 
                (getHeight() - (insets.top+insets.bottom) - image.getHeight(null)) / 2;

            ImageResource.drawImage(g, image, x, y);
        }
    }
}
