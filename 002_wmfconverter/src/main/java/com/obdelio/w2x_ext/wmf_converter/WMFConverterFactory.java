/*
 * Converts a WMF file to an SVG file with the wmf2svg library. The factory advertises a single
 * wmf/svg conversion and accepts parameters but neither stores nor returns them. It creates the
 * converter without looking at the requested types. Each conversion reads the whole input into an
 * in-memory drawing before opening the output file.
 */
package com.obdelio.w2x_ext.wmf_converter;

import com.obdelio.w2x.docx.image.ImageConverter;
import com.obdelio.w2x.docx.image.ImageConverterFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import net.arnx.wmf2svg.gdi.svg.SvgGdi;
import net.arnx.wmf2svg.gdi.wmf.WmfParser;

public final class WMFConverterFactory implements ImageConverterFactory{
	private static final String[] CONVERSIONS = new String[] { "wmf", "svg" };

	@Override
	public void setParameter(String name, String value) {
	}

	@Override
	public String getParameter(String name) {
		return null;
	}

	public String[] getImageConversions() {
		return CONVERSIONS;
	}

	public ImageConverter createImageConverter(
		String inputType, String outputType)
		throws Exception {
		// Every call creates a fresh parser and drawing, so calls share no state.
		return new ImageConverter() {
			@Override
			public void convertImage(File inputFile, File outputFile) 
				throws Exception {

				WmfParser wmfParser = new WmfParser();

				// replaceSymbolFont = true
				SvgGdi svgGDI = new SvgGdi(false);
				svgGDI.setReplaceSymbolFont(true);

				FileInputStream	input = new FileInputStream(inputFile);
				try {
					wmfParser.parse(input, svgGDI);
				} finally {
					input.close();
				}

				// The output is opened only after parsing succeeds, so a parse failure never
				// creates or truncates the output file.
				FileOutputStream output = new FileOutputStream(outputFile);
				try {
					svgGDI.write(output);
				} finally {
					output.close();
				}
			} // convertImage
		};
	}

}
