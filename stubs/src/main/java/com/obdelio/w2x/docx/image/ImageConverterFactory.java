// Stand-in for the image-converter plug-in interface of the Word-to-XML
// converter, the maker's separate product, which can't be had here.

package com.obdelio.w2x.docx.image;

/**
 * Makes the image converters of a plug-in.
 */
public interface ImageConverterFactory {
	void setParameter(String name, String value);

	String getParameter(String name);

	/**
	 * Returns the conversions of this factory: pairs of an input type and
	 * an output type, such as "wmf", "svg".
	 */
	String[] getImageConversions();

	ImageConverter createImageConverter(String inputType, String outputType)
		throws Exception;
}
