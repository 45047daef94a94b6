package com.obdelio.multipartreq;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileUploadBase;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.FileCleanerCleanup;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * A "multipart/form-data" request, parsed by commons-fileupload. Its
 * parameters are also those of its parts: the value of a form field, or the
 * name of an uploaded file.
 */
public class MultipartRequest extends HttpServletRequestWrapper {
    public static boolean
    isMultipartRequest(HttpServletRequest req)
    {
        return ServletFileUpload.isMultipartContent(req);
    }

    public
    MultipartRequest(HttpServletRequest req, MultipartConfig config,
                     ServletContext context)
    {
        super(req);

        // Parts above the threshold are written to files in location; smaller ones stay in memory.
        DiskFileItemFactory factory =
            new DiskFileItemFactory(config.fileSizeThreshold,
                                    new File(config.location));
        // Deletes the files of forgotten parts, where the web application
        // registers FileCleanerCleanup.
        factory.setFileCleaningTracker(
            FileCleanerCleanup.getFileCleaningTracker(context));

        upload = new ServletFileUpload(factory);
        // The int limits are widened to the long that commons-fileupload takes.
        upload.setSizeMax(config.maxRequestSize);
        upload.setFileSizeMax(config.maxFileSize);
    }

    /**
     * Parses this request, the first time it is called, and returns its
     * parts, each a {@link Part}.
     *
     * @exception IllegalStateException if the request or one of its files
     * is larger than allowed.
     */
    @Override
    public Collection<javax.servlet.http.Part>
    getParts()
        throws IOException
    {
        // The body can be read only once, so the parsed parts are kept and every later call
        // returns them.
        if (parts == null) {
            try {
                parts = upload.parseRequest((HttpServletRequest) getRequest())
                    .stream().map(Part::new).toArray(Part[]::new);
            } catch (FileUploadBase.SizeLimitExceededException |
                     FileUploadBase.FileSizeLimitExceededException e) {
                // The servlet API reports a request or file over its limit with
                // IllegalStateException; other upload errors become IOException.
                throw new IllegalStateException(e.getMessage());
            } catch (FileUploadException e) {
                throw new IOException(e);
            }
        }
        // A read-only view on the kept array, which later calls share.
        return Collections.unmodifiableList(Arrays.asList(parts));
    }

    /**
     * Returns the part named <code>name</code>, or null.
     */
    @Override
    public Part
    getPart(String name)
        throws IOException
    {
        // Parses first if needed, so size limits throw here too.
        getParts();
        for (Part part : parts) {
            // The first part with that name wins; name must not be null.
            if (name.equals(part.getName())) {
                return part;
            }
        }
        return null;
    }

    @Override
    public String
    getParameter(String name)
    {
        // Does not parse by itself: until getParts or getPart has run, the wrapped request
        // answers.
        if (parts != null) {
            for (Part part : parts) {
                if (name.equals(part.getName())) {
                    // For a file part the value is the file name sent by the client.
                    if (!part.item.isFormField()) {
                        return part.item.getName();
                    }

                    // A form field is decoded with the request's encoding, or UTF-8 when none is
                    // set; an unsupported encoding falls back to the item's own default.
                    String charset = getCharacterEncoding();
                    try {
                        return part.item.getString(
                                   (charset == null)? "UTF-8" : charset);
                    } catch (UnsupportedEncodingException e) {
                        return part.item.getString();
                    }
                }
            }
        }
        // A name no part has is looked up in the wrapped request.
        return super.getParameter(name);
    }

    // ---------------------------------------------------------------------

    private final ServletFileUpload upload;
    private Part[] parts;
}
