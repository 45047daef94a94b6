package com.obdelio.multipartreq;

/**
 * The limits and the upload directory of "multipart/form-data" requests.
 */
public final class MultipartConfig {
    /**
     * Maximum size, in bytes, of a whole request.
     */
    public final int maxRequestSize;

    /**
     * Maximum size, in bytes, of an uploaded file.
     */
    public final int maxFileSize;

    /**
     * Size, in bytes, above which a part is written to a file in
     * <code>location</code> rather than kept in memory.
     */
    public final int fileSizeThreshold;

    /**
     * The upload directory.
     */
    public final String location;

    /**
     * The values are stored unchecked; int limits cap each size at Integer.MAX_VALUE bytes.
     */
    public
    MultipartConfig(int maxRequestSize, int maxFileSize,
                    int fileSizeThreshold, String location)
    {
        this.maxRequestSize = maxRequestSize;
        this.maxFileSize = maxFileSize;
        this.fileSizeThreshold = fileSizeThreshold;
        this.location = location;
    }
}
