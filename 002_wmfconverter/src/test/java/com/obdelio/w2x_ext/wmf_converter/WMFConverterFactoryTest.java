/*
 * Tests the factory's one conversion, wmf to svg. A metafile drawn with the wmf2svg GDI writer,
 * holding a rectangle, an ellipse and text, must come out as SVG with matching elements. A text
 * file given as input makes the conversion throw and leaves no output file.
 */
package com.obdelio.w2x_ext.wmf_converter;

import static org.junit.jupiter.api.Assertions.*;

import com.obdelio.w2x.docx.image.ImageConverter;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.arnx.wmf2svg.gdi.wmf.WmfGdi;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WMFConverterFactoryTest {
	@TempDir
	Path dir;

	private ImageConverter converter() throws Exception {
		WMFConverterFactory factory = new WMFConverterFactory();
		// Each time a converter is requested, the test also checks that the factory offers exactly
		// this pair.
		assertArrayEquals(new String[] { "wmf", "svg" }, factory.getImageConversions());
		return factory.createImageConverter("wmf", "svg");
	}

	@Test
	void convertsWMFToSVG() throws Exception {
		File wmf = dir.resolve("in.wmf").toFile();
		WmfGdi gdi = new WmfGdi();
		// The header and the window extent use the same 200 by 100 size, so the shapes drawn below
		// lie inside the picture.
		gdi.placeableHeader(0, 0, 200, 100, 72);
		gdi.header();
		gdi.setWindowExtEx(200, 100, null);
		gdi.rectangle(10, 10, 90, 60);
		gdi.ellipse(100, 10, 190, 90);
		byte[] text = "Hi".getBytes(StandardCharsets.US_ASCII);
		// Draws the two bytes of "Hi" at (20, 80) within the given rectangle, each character
		// advanced 10 units.
		gdi.extTextOut(20, 80, 2, new int[] { 20, 70, 60, 90 }, text, new int[] { 10, 10 });
		// The footer ends the record stream before the file is written.
		gdi.footer();
		try (FileOutputStream out = new FileOutputStream(wmf)) {
			gdi.write(out);
		}

		File svg = dir.resolve("out.svg").toFile();
		converter().convertImage(wmf, svg);

		String s = Files.readString(svg.toPath());
		assertTrue(s.contains("<svg"), s);
		assertTrue(s.contains("<rect"), s);
		assertTrue(s.contains("<ellipse"), s);
		assertTrue(s.contains(">Hi</text>"), s);
	}

	@Test
	void inputThatIsNotWMFFailsAndWritesNothing() throws Exception {
		Path notWMF = Files.writeString(dir.resolve("in.wmf"), "This is plain text, not a Windows metafile.\n");
		File svg = dir.resolve("out.svg").toFile();
		ImageConverter converter = converter();
		// Any exception is accepted; the check that matters is that a failed conversion leaves no
		// SVG file behind.
		assertThrows(Exception.class, () -> converter.convertImage(notWMF.toFile(), svg));
		assertFalse(svg.exists());
	}
}
