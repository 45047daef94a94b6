// Stand-in for the image-converter interface of the Word-to-XML converter,
// the maker's separate product, which can't be had here.

package com.obdelio.w2x.docx.image;

import java.io.File;

/**
 * Converts an image file into a file of another type.
 */
public interface ImageConverter {
	void convertImage(File inputFile, File outputFile)
		throws Exception;
}
