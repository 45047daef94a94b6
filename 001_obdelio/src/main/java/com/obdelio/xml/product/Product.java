/*
 * Holds the product's fixed identity and version constants, builds the version object and its
 * string lazily under one shared lock, and finds the install directory by scanning the JVM class
 * path. getVersionString builds its value from getVersionNumber, and both take LOCK; the nested
 * call is allowed because Java monitors are reentrant. findInstallDirectory relies on
 * classpathPartMatches to reject class path entries that only happen to end with the same
 * characters.
 */
package com.obdelio.xml.product;

import com.obdelio.util.StringUtil;
import com.obdelio.util.VersionNumber;

import java.io.File;
import java.io.IOException;

public class Product {
    public static final String VENDOR = "ObdeLio";
    public static final String VENDOR_URL = "http://www.obdelio.com/";

    public static final String PRODUCT_FAMILY = "ObdeLio XML Editor";
    public static final String PRODUCT_NAME = "ObdeLio XML Editor";
    public static final int PRODUCT_NUMBER = 0;
    public static final String PRODUCT_EDITION = "Professional";
    public static final String PRODUCT_URL = "http://www.obdelio.com/xmleditor/";

    public static final long BUILD_DATE = 1735808248984L;

    public static final int VERSION_MAJOR = 10;
    public static final int VERSION_MINOR = 11;
    public static final int VERSION_MICRO = 0;
    public static final VersionNumber.LevelType VERSION_LEVEL_TYPE =
	VersionNumber.LevelType.ALPHA;
    public static final int VERSION_LEVEL = 3;

    /**
     * Each row is a separate list of configuration names; row 0 lists none, and which row applies
     * is left to the caller.
     */
    public static final String[][] SKIPPED_CONFIGURATION_NAMES = {
	{/* none */},

	{"DITA BookMap", "DITA Map", "DITA",
	 "DITAVAL",  "Subject Scheme Map",
	 "LwDITA Map", "LwDITA",
	 "XHTML Strict", "XHTML Transitional",
	 "XHTML 1.1",
	 "XHTML 5",
	 "Ebook Specification", "Ebook Page",
	 "TEI Lite", "ObdeLio XML Editor Configuration",
	 "ObdeLio XML Editor GUI", "ObdeLio XML Editor Add-on",
	 "Translate ObdeLio XML Editor"},

	{"DocBook 4",
	 "DocBook 5.0",
	 "DocBook Assembly 5.1",
         "DocBook 5.1",
	 "DocBook Assembly 5.2",
         "DocBook 5.2",
	 "XHTML Strict", "XHTML Transitional",
	 "XHTML 1.1",
	 "XHTML 5",
	 "Ebook Specification", "Ebook Page",
	 "TEI Lite", "ObdeLio XML Editor Configuration",
	 "ObdeLio XML Editor GUI", "ObdeLio XML Editor Add-on",
	 "Translate ObdeLio XML Editor"}
    };

    /**
     * Add-on names, laid out in rows in the same way as the configuration names above.
     */
    public static final String[][] SKIPPED_ADDON_NAMES = {
	{/* none */},

	{"DITA configuration", "Lightweight DITA configuration",
	 "XHTML configuration",
	 "Ebook configuration",
	 "ObdeLio XML Editor Configuration Pack",
	 "Translate ObdeLio XML Editor",
	 "TEI Lite configuration"},

	{"DocBook 4 configuration",
	 "DocBook 5.0 configuration",
         "DocBook 5.1+ configuration",
	 "XHTML configuration",
	 "Ebook configuration",
	 "ObdeLio XML Editor Configuration Pack",
	 "Translate ObdeLio XML Editor",
	 "TEI Lite configuration"},
    };

    /**
     * Guards the lazy creation of both cached fields below, so concurrent first callers build each
     * value only once.
     */
    protected static final Object LOCK = new Object();
    protected static VersionNumber versionNumber;
    protected static String versionString;

    protected Product() {}

    public static final VersionNumber getVersionNumber() {
	synchronized (LOCK) {
	    // Created on the first call only; every later call returns that same instance.
	    if (versionNumber == null) {
		versionNumber = new VersionNumber(VERSION_MAJOR, VERSION_MINOR,
						  VERSION_MICRO,
						  VERSION_LEVEL_TYPE,
						  VERSION_LEVEL);
	    }
	    return versionNumber;
	}
    }

    public static final String getVersionString() {
	synchronized (LOCK) {
	    if (versionString == null) {
		versionString = getVersionNumber().toString();
	    }
	    return versionString;
	}
    }

    // Find the directory in which the product is installed: the parent
    // of the directory containing the given jar file, or the parent of a
    // "class" directory found in the class path.
    public static final File findInstallDirectory(String jar) {
	String classpath =
	    System.getProperty("java.class.path");
	// With no class path property there is nothing to search, so the result is null.
	if (classpath == null) {
	    return null;
	}
	
	File installDir = null;
	
	// Splits on the platform path separator, which is ':' on Unix and ';' on Windows.
	String[] parts = StringUtil.split(classpath, File.pathSeparatorChar);
	for (String part: parts) {

	    part = part.trim();
	    if (part.length() == 0) {
		continue;
	    } else if (part.endsWith(jar) && classpathPartMatches(part, jar)) {
		File file = new File(part);
		if (file.isFile()) {
		    File jarFile;
		    try {
			// Canonical form resolves relative paths and links, so the parents taken below are
			// real directories; if it fails, the loop stops with installDir still null.
			jarFile = file.getCanonicalFile();
		    } catch (IOException e) {
			break;
		    }

		    // The jar's parent directory, normally "lib".
		    installDir = jarFile.getParentFile();
		    if (installDir == null) {
			break;
		    }

		    // The grandparent of the jar, e.g. "/opt/app/lib/xmleditor.jar" gives "/opt/app"; it
		    // is null if the jar sits directly under a root.
		    installDir = installDir.getParentFile();

		    // A matching entry that is not an existing file does not stop the loop; the next
		    // entries are still tried.
		    break;
		}
	    } else if (part.endsWith("class") // Implies usage during development
		           // or test.
		       && classpathPartMatches(part, "class")) {
		File file = new File(part);
		if (file.isDirectory()) {
		    File classDir;
		    try {
			classDir = file.getCanonicalFile();
		    } catch (IOException e) {
			return installDir;
		    }

		    // The parent of the class directory, e.g. "/work/proj/class" gives "/work/proj".
		    installDir = classDir.getParentFile();

		    break;
		}
	    }
	}

	return installDir;
    }

    // The end of part must be "jar" but we must check more thorougly in order
    // to detect file separators. For instance: "/foo/bar/baz/jar" 
    // vs. "/foo/bar/lib/foobarbaz.jar".
    private static final boolean classpathPartMatches(String part, String jar) {
	// Something like "xmleditor.jar".
	if (part.equals(jar)) {
	    return true;
	}

	// Rejects "/opt/lib/myxmleditor.jar" for jar "xmleditor.jar", because the character before the
	// name is 'y' rather than a separator.
	if (part.endsWith(File.separatorChar + jar)) {
	    // "/path/to/xmleditor.jar".
	    return true;
	}

	// Only checked where the separator is not '/', such as '\\' on Windows.
	if (File.separatorChar != '/' && part.endsWith("/" + jar)) {
	    // Strange hybrid "C:\path\to/xmleditor.jar".
	    return true;
	}

	return false;
    }
}
