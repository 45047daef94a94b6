package com.obdelio.multipartreq;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.fileupload.FileItem;

/**
 * A part of a "multipart/form-data" request: a form field or an uploaded
 * file.
 */
public final class Part implements javax.servlet.http.Part {
    /**
     * The commons-fileupload item that every method here delegates to; it holds the part's data
     * and any temporary file.
     */
    final FileItem item;

    Part(FileItem item)
    {
        this.item = item;
    }

    public InputStream
    getInputStream()
        throws IOException
    {
        return item.getInputStream();
    }

    public String
    getContentType()
    {
        return item.getContentType();
    }

    public String
    getName()
    {
        // This is the name of the form field, not of the file; getSubmittedFileName gives the file
        // name the client sent.
        return item.getFieldName();
    }

    public String
    getSubmittedFileName()
    {
        return item.getName();
    }

    public long
    getSize()
    {
        return item.getSize();
    }

    /**
     * Writes the contents of this part to a file.
     */
    public void
    write(String fileName)
        throws IOException
    {
        // FileItem.write declares Exception, but this method may throw only IOException, so an
        // IOException passes through unchanged and any other exception is wrapped.
        try {
            item.write(new File(fileName));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    /**
     * Deletes the temporary file of this part, if any.
     */
    public void
    delete()
    {
        item.delete();
    }

    public String
    getHeader(String name)
    {
        return item.getHeaders().getHeader(name);
    }

    public Collection<String>
    getHeaders(String name)
    {
        return toList(item.getHeaders().getHeaders(name));
    }

    public Collection<String>
    getHeaderNames()
    {
        return toList(item.getHeaders().getHeaderNames());
    }

    /**
     * Copies what is left of the iterator into a new list; an empty iterator gives an empty list.
     */
    private static Collection<String>
    toList(Iterator<String> iterator)
    {
        Collection<String> list = new ArrayList<String>();
        iterator.forEachRemaining(list::add);
        return list;
    }
}
