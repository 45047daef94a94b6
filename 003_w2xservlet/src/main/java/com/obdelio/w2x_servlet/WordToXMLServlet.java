/*
 * Servlet that receives a DOCX upload and converts it with Processor using a named, preconfigured
 * conversion. It returns the output as a ZIP or an EPUB download. init reads the conversions, the
 * request limits, the work directories and the upload limits from the init parameters. service
 * wraps multipart requests so that doPost can see form fields and the uploaded part, and deletes
 * the parts afterwards. doPost validates the parameters, consults the RequestLimiter, then writes
 * the upload into a fresh temporary directory, converts it and sends the result. The temporary
 * directory is removed at the end whether the conversion succeeds or fails.
 */
package com.obdelio.w2x_servlet;

import com.obdelio.multipartreq.MultipartConfig;
import com.obdelio.multipartreq.MultipartRequest;
import com.obdelio.multipartreq.Part;
import com.obdelio.util.FileUtil;
import com.obdelio.util.StringUtil;
import com.obdelio.util.ThrowableUtil;
import com.obdelio.util.Zip;
import com.obdelio.w2x.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class WordToXMLServlet extends HttpServlet {
    @Override
    protected void
    service(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        ServletContext sctx = getServletContext();
        // Non-multipart requests go to the handlers unchanged.
        HttpServletRequest req2 = req; // Unless "multipart/form-data".
        Part[] parts = null;

        // Service "multipart/form-data" requests.

        if (MultipartRequest.isMultipartRequest(req)) {
            MultipartRequest mreq =
                new MultipartRequest(req, multipartConfig, sctx);
            try {
                // If the body exceeds the configured size, IllegalStateException is caught below
                // and answered with 413.
                parts = mreq.getParts().toArray(new Part[0]); // Parsing happens here.
                req2 = mreq;
            } catch (IllegalStateException e) {
                // Max request size exceeded.
                resp.sendError(HttpServletResponse.SC_REQUEST_ENTITY_TOO_LARGE,
                               e.getMessage());
                return;
            }
        }

        try {
            // Passing the wrapper means doPost receives the MultipartRequest, which its instanceof
            // check relies on.
            super.service(req2, resp);
        } finally {
            if (parts != null) {
                try {
                    for (int i = 0; i < parts.length; ++i) {
                        // The first exception stops deleting the remaining parts, and it is logged
                        // rather than thrown so the response is not affected.
                        parts[i].delete();
                    }
                } catch (Exception e) {
                    String msg = e.getClass().getName();
                    if (e.getMessage() != null) {
                        msg += ": " + e.getMessage();
                    }
                    sctx.log("cannot delete a part of a \"multipart/form-data\" request: " + msg, e);
                }
            }
        }
    }

    // ---------------------------------------------------------------------

    public void
    init()
        throws ServletException
    {
        ServletConfig cfg = getServletConfig();

        // ---

        String path = getServletContext().getRealPath("/");
        // getRealPath can return null, for example when the application is not unpacked. baseDir
        // then stays null and relative paths are not resolved against it.
        if (path != null) {
            this.baseDir = new File(path);

            File resolver = new File(baseDir, "w2x_resources");
            if (resolver.isDirectory()) {
                Processor.initResolver(FileUtil.fileToURL(resolver));
            }
        }

        // ---

        this.requestLimiter = new RequestLimiter(cfg, baseDir);

        // ---

        this.conversionSpecs = new HashMap<String, ConversionSpec>();

        // Only "conversion0" through "conversion99" are scanned. Gaps are allowed, and an entry
        // with a blank name is skipped.
        for (int i = 0; i < 100; ++i) {
            String prefix = "conversion" + Integer.toString(i);

            String name = cfg.getInitParameter(prefix + ".name");
            if (name != null) {
                name = name.trim();
            }

            if (name != null && name.length() > 0) {
                // Load options file.
                {
                    String parName = prefix + ".optionsFile";
                    // A null default makes the options file mandatory. Flags 0 require it to
                    // already exist and be readable.
                    File optionsFile =
                        ConfUtil.getFile(cfg, parName, null, 0, baseDir);
                    String[] args;
                    try {
                        args = Processor.loadOptionsFile(optionsFile);
                    } catch (Exception e) {
                        throw new ServletException(
                            Msg.msg("invalidParameter2",
                                    optionsFile.getPath(), parName,
                                    ThrowableUtil.reason(e))
                        );
                    }

                    // For example, ".epub" gives the suffix ".epub", and "." falls back to ".xml"
                    // in the ConversionSpec constructor.
                    String ext =
                        ConfUtil.getString(cfg, prefix + ".outputFileExtension",
                                           "xml");

                    conversionSpecs.put(name, new ConversionSpec(name, args, ext));
                }
            }
        }

        // Used only to list the valid choices when "conv" is missing or unknown.
        this.conversionSpecNames = conversionSpecs.keySet().toArray(StringUtil.EMPTY_LIST);

        // ---

        File tmpDir = ((File) getServletContext().getAttribute("javax.servlet.context.tempdir"));
        // By default the container's temp directory is used. The directory is created if needed
        // and must be writable.
        File workDir = ConfUtil.getFile(cfg, "workDir", tmpDir.getPath(), ConfUtil.CREATE | ConfUtil.DIRECTORY | ConfUtil.WRITABLE, baseDir);

        this.convertDir = new File(workDir, "conv");
        File uploadDir = new File(workDir, "upload");
        try {
            // Leftovers from earlier runs are wiped at each initialization before both
            // subdirectories are recreated.
            FileUtil.doDeleteFileOrDir(convertDir);
            FileUtil.doDeleteFileOrDir(uploadDir);
            FileUtil.checkedMkdir(convertDir);
            FileUtil.checkedMkdir(uploadDir);
        } catch (IOException e) {
            throw new ServletException(Msg.msg("cannotInitWorkDir", workDir, ThrowableUtil.reason(e)));
        }

        // ---

        int maxRequestSize =
            ConfUtil.getInt(cfg, "maxRequestSize", Integer.toString(20*1024*1024), 1024*1024, Integer.MAX_VALUE);
        int maxFileSize =
            ConfUtil.getInt(cfg, "maxFileSize", Integer.toString(10*1024*1024), 512*1024, Integer.MAX_VALUE);
        int fileSizeThreshold =
            ConfUtil.getInt(cfg, "fileSizeThreshold", Integer.toString(16*1024), 256, Integer.MAX_VALUE);

        // Defaults are 20 MiB per request, 10 MiB per file and 16 KiB in memory before spilling to
        // disk. The minimums are 1 MiB, 512 KiB and 256 bytes, and values below them stop
        // initialization.
        this.multipartConfig =
            new MultipartConfig(maxRequestSize,
                                maxFileSize,
                                fileSizeThreshold,
                                uploadDir.getPath());
    }

    protected void
    doPost(HttpServletRequest req, HttpServletResponse resp)
        throws ServletException, IOException
    {
        // Must come before the first parameter read below.
        ReqUtil.setCharacterEncoding(req);

        // "testing" only changes the name of an EPUB output in convert.
        boolean interactive = ReqUtil.getBoolean(req, "interactive", false);
        boolean returnTgzFlag = ReqUtil.getBoolean(req, "testing", false);

        ConversionSpec conversionSpec = null;

        {
            String name = ReqUtil.getString(req, "conv", null);
            if (name != null) {
                conversionSpec = conversionSpecs.get(name);
            }

            if (conversionSpec == null) {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    Msg.msg("missingOrUnknownParameter", "conv",
                            StringUtil.join(", ", conversionSpecNames))
                );
                return;
            }
        }

        {
            String params = ReqUtil.getString(req, "params", null);

            if (params != null) {
                String[] args;
                try {
                    // The parsed options are appended after the configured ones in a new spec, so
                    // the shared spec stored in conversionSpecs is not modified.
                    args = Processor.parseOptions(params, null);
                } catch (Exception e) {
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
                                   Msg.msg("invalidParameter2", params, "params",
                                           ThrowableUtil.reason(e))
                                  );
                    return;
                }

                conversionSpec = new ConversionSpec(conversionSpec, args);
            }
        }

        // The DOCX file ---

        String docx = ReqUtil.getString(req, "docx", null);
        Part docxPart = null;

        if (docx != null) {
            // Check file extension.

            String ext = FileUtil.getExtension(docx);
            // Only the extension of the "docx" value is checked, ignoring case. For example,
            // "a.DOCX" passes and "a.doc" is rejected.
            if (ext == null || !("docx".equalsIgnoreCase(ext))) {
                String message = Msg.msg("notADOCX", docx);
                if (interactive) {
                    RespUtil.sendAlert("error", message, null, baseDir, resp);
                } else {
                    resp.sendError(HttpServletResponse.SC_BAD_REQUEST,
                                   message);
               }

                return;
            }

            // An uploaded part is looked up only when the request came through the multipart
            // wrapper. Otherwise docxPart stays null and the request is answered as missing a
            // file.
            if (req instanceof MultipartRequest) {
                docxPart = ((MultipartRequest) req).getPart("docx");
            }
        }

        if (docxPart == null) {
            if (interactive) {
                RespUtil.sendAlert("information", Msg.msg("noDOCX"), null, baseDir, resp);
            } else {
                resp.sendError(HttpServletResponse.SC_BAD_REQUEST, Msg.msg("missingParameter", "docx"));
            }

            return;
        }

        // ---

        if (!requestLimiter.allowRequest(req, interactive, resp)) {
            // The limiter has already written the rejection, so nothing more is sent. Requests
            // that failed validation above never reach it and use none of the quota.
            return;
        }

        // ---

        String remoteAddr = req.getRemoteAddr();

        log(remoteAddr + ": converting \"" + docx + "\" (" + Long.toString(docxPart.getSize()) + "bytes)" + " to " + conversionSpec.name);

        File tmpDir = null;
        File result = null;

        try {
            try {
               // Each request gets its own directory under convertDir, so concurrent conversions
               // do not share files.
               tmpDir = FileUtil.createTempDirectory("w2x", convertDir);

               // Keep only the file name so the upload stays inside tmpDir.
               File docxFile = new File(tmpDir, new File(docx).getName());
               // Only the last name component of the client's value is used, which keeps the
               // written file inside tmpDir.
               docxPart.write(docxFile.getPath());
               result = convert(docxFile, conversionSpec, returnTgzFlag);
            } catch (Exception e) {
                String message = 
                    Msg.msg("cannotConvert", docx, conversionSpec.name,
                            ThrowableUtil.reason(e));

                if (interactive) {
                    RespUtil.sendAlert("error", message, e, baseDir, resp);
                } else {
                    resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
                                   message);
                }

                log(remoteAddr + ": cannot convert \"" + docx + "\" to " + conversionSpec.name + ": " + ThrowableUtil.detailedReason(e));

                // The error page has already been sent, so nothing is streamed after it.
                result = null; // Don't send any XML or TGZ or ZIP.
            }

            // ---

            if (result != null) {
                // The download is fully streamed before the finally block deletes the directory
                // that contains it.
                RespUtil.sendFile(result, null, resp);
            }
        } finally {
            if (tmpDir != null && tmpDir.exists()) {
                FileUtil.doDeleteFileOrDir(tmpDir);
            }
        }
    }

    // Private ---------------------------------------------------------------

    private static final class ConversionSpec {
        /**
         * A leading dot is removed. A bare "." or a null extension becomes "xml", and the stored
         * suffix always starts with a dot.
         */
        public ConversionSpec(String name, String[] args, String outputFileExtension)
        {
            if (outputFileExtension != null) {
                if (outputFileExtension.startsWith(".")) {
                    outputFileExtension = outputFileExtension.substring(1);
                    if (outputFileExtension.length() == 0) {
                        outputFileExtension = null;
                    }
                }
            }
            if (outputFileExtension == null) {
                outputFileExtension = "xml";
            }

            this.name   = name;
            this.args   = args;
            this.suffix = "." + outputFileExtension;
        }

        /**
         * Extra arguments go after the base arguments. A null extraArgs reuses the base array.
         */
        public ConversionSpec(ConversionSpec other, String[] extraArgs)
        {
            this.name = other.name;

            String[] args = other.args;
            if (extraArgs != null) {
                args = new String[other.args.length + extraArgs.length];
                System.arraycopy(other.args, 0, args, 0, other.args.length);
                System.arraycopy(extraArgs, 0, args, other.args.length, extraArgs.length);
            }
            this.args = args;

            this.suffix = other.suffix;
        }

        public final String   name;
        public final String[] args;
        public final String   suffix; // ".xml", ".html", ".epub", ...
    }

    // ---------------------------------------------------------------------

    private File
    convert(File docx, ConversionSpec conversionSpec, boolean returnTgzFlag)
        throws Exception
    {
        // The output directory and the ZIP are created next to the uploaded file, inside the
        // per-request directory.
        File tmpDir = docx.getParentFile();
        String baseName = docx.getName();
        baseName = FileUtil.setExtension(baseName, null);

        {
            String dirName = baseName + "-" + conversionSpec.name;
            File outDir = new File(tmpDir, dirName);
            FileUtil.checkedMkdir(outDir);

            Processor w2x = new Processor();
            w2x.configure(conversionSpec.args);

            // Compared ignoring case. For example, the suffix ".epub" selects the single-file path
            // below.
            boolean epubFlag = ".epub".equalsIgnoreCase(conversionSpec.suffix);

            String outName;
            // With base name B, spec "s" and suffix ".epub", the file is named "B-s.epub" when
            // testing is on and "B.epub" otherwise.
            if (epubFlag && returnTgzFlag) {
                outName = baseName + "-" + conversionSpec.name + conversionSpec.suffix;
            } else {
                outName = baseName + conversionSpec.suffix;
            }

            File outEntry = new File(outDir, outName);
            w2x.process(docx, outEntry, null);

            // An EPUB is sent as produced. Any other output is sent as a ZIP of the whole output
            // directory, so files generated beside outEntry are included.
            if (epubFlag) {
                // EPUB ---

                return outEntry;
            } 

            // Zip "outDir" (not outEntry) ---

            File result = new File(tmpDir, dirName + ".zip");
            // For base name B and spec "s", this produces B-s.zip next to the B-s directory.
            Zip.zip(outDir, true, null, result);
            return result;
        }
    }

    // Private ---------------------------------------------------------------

    private File baseDir;
    private RequestLimiter requestLimiter;
    /**
     * Filled only in init and afterwards only read.
     */
    private HashMap<String, ConversionSpec> conversionSpecs;
    private String[] conversionSpecNames;
    private File convertDir;
    private MultipartConfig multipartConfig;
}
