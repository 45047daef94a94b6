/*
 * Tests the version string and how the install directory is found from java.class.path: a jar of
 * the given name inside a lib directory gives lib's parent, and a class directory gives its own
 * parent.
 */
package com.obdelio.xml.product;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ProductTest
{
    @Test
    void versionString()
    {
        assertEquals("10.11.0-alpha3", Product.getVersionString());
    }

    @Test
    void findsTheInstallDirectory(@TempDir Path dir) throws Exception
    {
        Path lib = Files.createDirectories(dir.resolve("lib"));
        Path jar = Files.createFile(lib.resolve("some.jar"));
        Path classes = Files.createDirectories(dir.resolve("dev/class"));
        // Canonical, since File equality compares path strings.
        File home = dir.toFile().getCanonicalFile();

        // The class path is a process-wide property, so it is restored in finally for later tests.
        String saved = System.getProperty("java.class.path");
        try {
            // An entry whose name only ends in "some.jar" and an empty entry between two
            // separators are passed over; the exact file name matches.
            System.setProperty("java.class.path",
                lib.resolve("othersome.jar") + File.pathSeparator + File.pathSeparator + jar);
            assertEquals(home, Product.findInstallDirectory("some.jar"));

            System.setProperty("java.class.path", classes.toString());
            assertEquals(new File(home, "dev"), Product.findInstallDirectory("some.jar"));
        } finally {
            System.setProperty("java.class.path", saved);
        }
    }
}
