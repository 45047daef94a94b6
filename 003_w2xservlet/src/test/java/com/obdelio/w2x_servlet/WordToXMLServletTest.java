package com.obdelio.w2x_servlet;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The web application of src/main/webapp, run in an embedded Jetty. */
class WordToXMLServletTest
{
    /**
     * One server serves all tests of the class; it is started once before them and stopped after.
     */
    private static Server server;
    private static URI uri;

    @BeforeAll
    static void start() throws Exception
    {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // Bound to loopback only; with no port set, Jetty picks a free one, which is read back
        // once the server has started.
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        // The path is relative, so the tests must run from the project directory.
        server.setHandler(new WebAppContext("src/main/webapp", "/"));
        server.start();
        uri = URI.create("http://127.0.0.1:" + connector.getLocalPort() + "/convert");
    }

    @AfterAll
    static void stop() throws Exception
    {
        server.stop();
    }

    /**
     * A minimal DOCX: a ZIP with only word/document.xml and one paragraph. text is inserted
     * unescaped, so it must hold no XML markup.
     */
    private static byte[] docx(String text) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("word/document.xml"));
            zip.write(("<w:document xmlns:w='http://schemas.openxmlformats.org/"
                       + "wordprocessingml/2006/main'><w:body><w:p><w:r><w:t>" + text
                       + "</w:t></w:r></w:p></w:body></w:document>")
                      .getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    /** Posts fields, name then value, and, if fileName is not null, the file field docx. */
    private static HttpResponse<String> post(String fileName, byte[] file, String... fields)
        throws Exception
    {
        // The boundary must not occur inside any part; none of the fields or files sent here
        // contains it.
        String boundary = "b0undary";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // fields holds name and value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < fields.length; i += 2) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\""
                        + fields[i] + "\"\r\n\r\n" + fields[i + 1] + "\r\n").getBytes());
        }
        if (fileName != null) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"docx\";"
                        + " filename=\"" + fileName + "\"\r\n\r\n").getBytes());
            body.write(file);
            body.write("\r\n".getBytes());
        }
        // The boundary followed by -- closes the body.
        body.write(("--" + boundary + "--\r\n").getBytes());

        HttpRequest request = HttpRequest.newBuilder(uri)
            .header("Content-Type", "multipart/form-data; boundary=" + boundary)
            .POST(HttpRequest.BodyPublishers.ofByteArray(body.toByteArray())).build();
        // ISO-8859-1 maps each byte to one char and back, so a binary ZIP body survives as a
        // String and is recovered with getBytes(ISO_8859_1).
        return HttpClient.newHttpClient().send(
            request, HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
    }

    @Test
    void convertsADOCXToAZippedXHTML() throws Exception
    {
        HttpResponse<String> response = post("report.docx", docx("Hello"), "conv", "xhtml");
        assertEquals(200, response.statusCode());
        assertEquals("application/zip", response.headers().firstValue("Content-Type").get());

        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(
                 response.body().getBytes(StandardCharsets.ISO_8859_1)))) {
            // The entry is named after the input file: report.docx gives
            // report-xhtml/report.xhtml.
            assertEquals("report-xhtml/report.xhtml", zip.getNextEntry().getName());
            String xhtml = new String(zip.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(xhtml.contains("<p>Hello</p>"), xhtml);
            // lang="en" is expected even though no params field was sent.
            assertTrue(xhtml.contains("lang=\"en\""), xhtml);
        }
    }

    @Test
    void badRequestsAreRefused() throws Exception
    {
        HttpResponse<String> response = post("report.docx", docx("x"), "conv", "pdf");
        assertEquals(400, response.statusCode());
        // Error messages reach the body HTML-escaped, so quotes show as &quot;.
        assertTrue(response.body().contains("Missing or unknown parameter &quot;conv&quot;"));

        response = post("report.txt", docx("x"), "conv", "xhtml");
        assertEquals(400, response.statusCode());
        assertTrue(response.body().contains("&quot;report.txt&quot; is not a DOCX file."));

        response = post(null, null, "conv", "xhtml");
        assertEquals(400, response.statusCode());
        assertTrue(response.body().contains("Missing parameter &quot;docx&quot;."));

        // The unclosed quote makes the options fail to parse, and the failure is answered with
        // 400.
        response = post("report.docx", docx("x"), "conv", "xhtml", "params", "-lang 'en");
        assertEquals(400, response.statusCode());
        assertTrue(response.body().contains("unbalanced quote"));
    }

    @Test
    void failedConversionsAreReported() throws Exception
    {
        // Bytes that are not a ZIP make the conversion fail, which gives 500 when not interactive.
        HttpResponse<String> response = post("bad.docx", "not a zip".getBytes(), "conv", "xhtml");
        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("Cannot convert &quot;bad.docx&quot;"));

        // With interactive=true, a failure gives 200 and an error page with the exception text in
        // a read-only textarea.
        response = post("bad.docx", "not a zip".getBytes(), "conv", "xhtml", "interactive", "true");
        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("<title>Error</title>"), response.body());
        assertTrue(response.body().contains("<textarea readonly=\"readonly\" rows=\"20\" cols=\"80\">"
                                            + "java.util.zip.ZipException"), response.body());

        // A missing file in interactive mode gives a plain message and no textarea.
        response = post(null, null, "conv", "xhtml", "interactive", "true");
        assertEquals(200, response.statusCode());
        assertTrue(response.body().contains("<p>No DOCX file was sent.</p>"), response.body());
        assertFalse(response.body().contains("<textarea"), response.body());
    }
}
