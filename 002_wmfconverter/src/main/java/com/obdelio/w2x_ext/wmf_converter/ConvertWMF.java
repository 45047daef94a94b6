package com.obdelio.w2x_ext.wmf_converter;

import com.obdelio.w2x.docx.image.ImageConverterFactory;

import java.io.File;

/**
 * Does the part of the Word-to-XML converter, which loads this plug-in: asks
 * the factory for a converter and converts a WMF file into an SVG file.
 */
public final class ConvertWMF {
	private ConvertWMF() {}

	public static void main(String[] args) throws Exception {
		if (args.length != 2) {
			System.err.println("usage: ConvertWMF in.wmf out.svg");
			// Exits before the arguments are used.
			System.exit(1);
		}

		ImageConverterFactory factory = new WMFConverterFactory();
		String[] conversions = factory.getImageConversions();
		// Uses the factory's first conversion, from its first format to its second.
		factory.createImageConverter(conversions[0], conversions[1])
			.convertImage(new File(args[0]), new File(args[1]));
	}
}
