/*
 * Turns several kinds of input (CSV files, Excel sheets, JDBC query results, files of serialized
 * record objects, XML files and in-memory JSON documents) into one stream of records, each
 * returned by readNext as a map from column name to value. The static factories choose the source:
 * createReader routes by URL scheme to a local file, an FTP download or an HTTP download into the
 * user temp path, then picks a type-specific private constructor by file extension or the
 * "fileType" property, unpacking zip, tar.gz or gz archives on the way. Each constructor sets
 * TYPE, and reset, readNext, getHeadings, copy and close all branch on it. XML is parsed by a SAX
 * handler on a single background thread that pushes finished records into a bounded queue, which
 * the caller's thread polls. Many failures are recorded as messages with status -1 instead of
 * being thrown, so callers check isValid and getStatus.
 */
package com.galbeno.identiza.entity.extract;

import au.com.bytecode.opencsv.CSVReader;

import com.galbeno.identiza.db.Node;
import com.galbeno.identiza.entity.resolve.processing.IdentizaException;
import com.galbeno.identiza.entity.resolve.storage.RecordValues;
import com.galbeno.identiza.metadata.IdentizaSettings;
import com.galbeno.monster.db.Document;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveInputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorInputStream;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.poi.EmptyFileException;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Serializable through the custom writeObject and readObject below; open handles such as the CSV
 * reader, result set, object stream and workbook are transient and are not written.
 */
public class TizaReader implements Serializable {

    private transient XPath xPath = XPathFactory.newInstance().newXPath();
    /**
     * Shared by every instance and by the static factory and download helpers.
     */
    protected static Logger logger = Logger.getLogger("com.galbeno.identiza.TizaReader");


    /**
     * Codes stored in TYPE. Each constructor sets exactly one of them, and a reader built by
     * errorReader keeps -1, so no dispatch branch matches it.
     */
    public static final int CSV = 0;
    public static final int JDBC = 1;
    public static final int OBJECTSTREAM = 2;
    public static final int EXCEL = 3;
    public static final int XML = 4;
    public static final int MONGO = 5;
    public static final int EDGAR = 6;


    /**
     * Returns the live list of error messages, not a status code; a fresh error reader holds
     * exactly one message.
     */
    public ArrayList<String> getStatus() {
        return errors;
    }

    /**
     * Status is 1 once a constructor opened its source, -1 after a failure recorded by a
     * constructor or errorReader, and 0 after stop().
     */
    public boolean isValid() {
        return (status == 1);
    }

    /**
     * The metadata string is parsed as JSON; when it holds a "sheetName" entry, the sheet and its
     * row and column bounds come from it instead of from sheetno.
     */
    public static TizaReader createXLSReader(String filename, int sheetno, String metadata) throws IOException {
        return new TizaReader(filename, sheetno, metadata);
    }

    /**
     * The file must hold a sequence of serialized RecordValues objects; it is opened at once, so a
     * missing file throws here.
     */
    public static TizaReader createOBJECTReader(String filename) throws IOException {
        return new TizaReader(filename);
    }

    /**
     * The quote argument is a literal double or single quote or a hex character code with optional
     * percent signs; a delimiter given as the two characters backslash and t means a tab.
     */
    public static TizaReader createCSVReader(String filename, String quote, String delimiter, String encoding) throws UnsupportedEncodingException, FileNotFoundException {
        return new TizaReader(filename, quote, delimiter, encoding);
    }

    /**
     * The query runs inside the constructor. A driver class that cannot be loaded or a connection
     * that fails yields an invalid reader with a message, while a failing query throws
     * SQLException.
     */
    public static TizaReader createJDBCReader(String driver, String connection, String user, String passwd, String sql) throws SQLException {
        return new TizaReader(driver, connection, user, passwd, sql);
    }

    /**
     * Nothing is opened here; the background parse starts on the first read or heading request.
     */
    public static TizaReader createXMLReader(String absolutePath, String rootNode) throws IOException {
        return new TizaReader(absolutePath, rootNode);
    }

    /**
     * reset asks the Iterable for a new iterator, so it must support being iterated more than once
     * for reset to restart from the first document.
     */
    public static TizaReader createMongoReader(Iterable<JsonObject> docs) throws IOException {
        return new TizaReader(docs);
    }


    /**
     * -1 until a constructor assigns a type code; every per-type branch compares against this
     * value.
     */
    protected int TYPE = -1;
    /**
     * Human-readable label of the source (file name, SQL text or a fixed phrase); getDisplay
     * substitutes a placeholder when it is null.
     */
    private String display;


    /**
     * Characters handed to CSVReader; both are serialized, and copy re-encodes the quote as hex so
     * the CSV constructor can parse it back.
     */
    char _delimiter;
    char _quote;
    String filename;
    /**
     * Kept exactly as passed, so it can stay null; reset then opens the file with the platform
     * default charset rather than UTF-8.
     */
    String encoding;
    transient CSVReader csv;
    transient ObjectInputStream objectStream;
    private transient ResultSet rs;
    transient Connection dbConnection = null;
    String sql = null;
    /**
     * Column names in record order: the trimmed header line for CSV, "ROW" followed by header
     * cells for Excel, result-set metadata names for JDBC, and sampled element paths for XML.
     */
    List<String> cols = new ArrayList<>();

    /**
     * Connection details are kept so copy can open a second, independent connection with the same
     * query.
     */
    private String driver    ;
    private String connection;
    private String username    ;
    private String password;
    /**
     * readNext also synchronizes on this Boolean object while it reads.
     */
    Boolean valid = true;

    /**
     * Unpacks the archive named by the "filename" property into the user temp path, keeping only
     * entries whose full extracted path matches the "extractPattern" regex, and returns a reader
     * for the first extracted file only. It returns null when no entry was extracted.
     */
    public static TizaReader createZIPReader(Properties properties, String groupName) throws IOException, SQLException {

        List<String> filePaths = getZIPFile(properties.getProperty("extractPattern"), properties, groupName);
        String fileType = properties.getProperty("fileType");

        // Every branch of the body returns, so only the first path in the list is ever looked at.
        for(String filePath : filePaths) { //only do first file
            if (filePath != null) {
                // Extension wins over the "fileType" property and is compared case-insensitively;
                // for example "feed.CSV" becomes a CSV reader even when fileType says XML.
                // "fileType" must be set whenever no extension matches.
                if (filePath.toUpperCase().endsWith("XLS")) {
                    return createXLSReader(filePath, Integer.parseInt(properties.getProperty("sheetno", "0")), "{}");
                } else if (filePath.toUpperCase().endsWith("CSV")) {
                    return createCSVReader(filePath,
                            properties.getProperty("quote"),
                            properties.getProperty("delimiter"),
                            properties.getProperty("encoding"));
                } else if (filePath.toUpperCase().endsWith("XML")) {
                    return createXMLReader(filePath, properties.getProperty("rootNode"));
                } else if (fileType.equalsIgnoreCase("ZIP")) {
                    properties.setProperty("filename", filePath);
                    return createZIPReader(properties, groupName);
                } else if (fileType.equalsIgnoreCase("CSV")) {
                    return createCSVReader(filePath,
                            properties.getProperty("quote"),
                            properties.getProperty("delimiter"),
                            properties.getProperty("encoding"));
                } else if (fileType.equalsIgnoreCase("XML")) {
                    return createXMLReader(filePath, properties.getProperty("rootNode"));
                } else {
                    logger.severe("File can not be processed, I simply cant tell what type it is");
                    return errorReader("File can not be processed, I simply cant tell what type it is");
                }
            } else {
                // Tab-free default of "sheetno" is 0, so an .xls entry without that property reads
                // the first sheet; this branch covers a null path in the list.
                return errorReader("Could get a file from the zip");
            }
        }
        // Reached only when the filter left nothing extracted, or the archive had no file entries.
        return null;
    }

    /**
     * The trailing slash means destination paths built by unzip contain a doubled separator, which
     * the canonical check in isInsideDirectory removes.
     */
    private static List<String> getZIPFile(String extractPattern, Properties properties, String groupName) throws IOException {
        return unzip(properties.getProperty("filename"), IdentizaSettings.getUserTempPath()+"/", extractPattern);
    }


    /**
     * Picks the format by name suffix: ".tar.gz" as a gzip-compressed tar, any other ".gz" as a
     * single compressed file, and anything else as a zip. It returns the paths of the files
     * written, in archive order.
     */
    public static List<String> unzip(String zipFilePath, String destDirectory, String filter) throws IOException {
        ArrayList<String> ret = new ArrayList<>();
        File destDir = new File(destDirectory);
        if (!destDir.exists()) {
            destDir.mkdir();
        }
        // This test must come before the ".GZ" test, since a name such as "x.tar.gz" also ends in
        // ".GZ" and would otherwise be treated as one compressed file.
        if (zipFilePath.toUpperCase().endsWith("TAR.GZ")) {

            GzipCompressorInputStream gzipIn = new GzipCompressorInputStream(new FileInputStream(zipFilePath));
            TarArchiveInputStream zipIn = new TarArchiveInputStream(gzipIn);
            TarArchiveEntry entry = (TarArchiveEntry) zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                // Entry names are relative to the archive root and may include subfolders or ".."
                // parts; the containment check below resolves them.
                String filePath = destDirectory + File.separator + entry.getName();
                // Entries whose canonical path falls outside the destination, such as "../x", are
                // logged and not written.
                if (!isInsideDirectory(destDirectory, filePath)) {
                    logger.severe("Skipping entry " + entry.getName() + " as it lies outside " + destDirectory);
                } else if (!entry.isDirectory()) {
                    try {
                        // String.matches needs the whole path to match, not the entry name alone;
                        // for example ".*\.csv" matches "/tmp//sub/a.csv", while "a.csv" alone
                        // does not. A null filter keeps every file.
                        if (filter == null || filePath.matches(filter)) {
                            logger.info("Extracting " + filePath + " from zip file " + zipFilePath);
                            ret.add(extractFile(zipIn, filePath));
                        }
                    } catch (PatternSyntaxException w) {
                        logger.severe("Couldnt tell if we needed this file as the pattern is throwing an error " + w.toString());
                    }
                } else {
                    // if the entry is a directory, make the directory
                    File dir = new File(filePath);
                    // mkdir creates only the last folder level, so file entries further down
                    // depend on their parent directory entries coming first in the archive.
                    dir.mkdir();
                }
                // For tar input, fetching the next header also skips any data of the current entry
                // that was not read.
                entry = (TarArchiveEntry) zipIn.getNextEntry();
            }
            zipIn.close();

        } else if (zipFilePath.toUpperCase().endsWith(".GZ")) {
            // A plain .gz holds a single file, written beside the source with the suffix removed
            // case-insensitively; "/data/feed.csv.gz" becomes "/data/feed.csv". The destination
            // folder and the filter play no part here.
            GZIPInputStream gzipIn = new GZIPInputStream(new FileInputStream(zipFilePath));
            logger.info("Extracting gz file " + zipFilePath);
            ret.add(extractFile(gzipIn, zipFilePath.replaceAll("(?i)\\.gz$", "")));
        } else {

            ZipInputStream zipIn = new ZipInputStream(new FileInputStream(zipFilePath));
            ZipEntry entry = zipIn.getNextEntry();
            // iterates over entries in the zip file
            while (entry != null) {
                String filePath = destDirectory + File.separator + entry.getName();
                if (!isInsideDirectory(destDirectory, filePath)) {
                    logger.severe("Skipping entry " + entry.getName() + " as it lies outside " + destDirectory);
                } else if (!entry.isDirectory()) {
                    try {
                        if (filter == null || filePath.matches(filter)) {
                            logger.info("Extracting " + filePath + " from zip file " + zipFilePath);
                            ret.add(extractFile(zipIn, filePath));
                        }
                    } catch (PatternSyntaxException w) {
                        logger.severe("Couldnt tell if we needed this file as the pattern is throwing an error " + w.toString());
                    }
                } else {
                    // if the entry is a directory, make the directory
                    File dir = new File(filePath);
                    dir.mkdir();
                }
                // Closing the entry before asking for the next keeps the zip stream positioned at
                // the following local header.
                zipIn.closeEntry();
                entry = zipIn.getNextEntry();
            }
            zipIn.close();
        }
        return ret;
    }

    /**
     * Canonical paths resolve "." and ".." and symbolic links first. Path.startsWith compares
     * whole name elements, so "/tmp/ab/x" is not inside "/tmp/a" even though the strings share
     * that prefix.
     */
    private static boolean isInsideDirectory(String destDirectory, String filePath) throws IOException {
        File base = new File(destDirectory + File.separator).getCanonicalFile();
        File target = new File(filePath).getCanonicalFile();
        return target.toPath().startsWith(base.toPath());
    }

    /**
     * Extracts a zip entry (file entry)
     *
     * @param zipIn
     * @param filePath
     * @throws IOException
     */
    private static String extractFile(InputStream zipIn, String filePath) throws IOException {
        // Copies the stream to the file in 30000-byte chunks until read returns -1. The input
        // stream is left open because for archives it is the shared archive stream, which must
        // move on to the next entry.
        BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(filePath));
        byte[] bytesIn = new byte[30000];
        int read = 0;
        while ((read = zipIn.read(bytesIn)) != -1) {
            bos.write(bytesIn, 0, read);
        }
        bos.close();
        return filePath;
    }

    /**
     * Builds optional request headers from the JSON in "httpheaders", downloads the URL, stores
     * the local path in "filename" and dispatches like createFileReader. A malformed URI or a
     * non-200 response ends in the generic error reader.
     */
    public static TizaReader createHTTPReader(String fileName, Properties properties, String groupName) throws IOException, SQLException {
        try {
            logger.info("Downloading a file from a site " + fileName);

            Document headers = new Document();
            if (properties.getProperty("httpheaders") != null) {
                headers = Document.parse(properties.getProperty("httpheaders"));
            }
            String filePath = getHTTPFile(fileName, properties.getProperty("httpusername"), properties.getProperty("httppassword"), headers);
            if (filePath != null) {
                properties.setProperty("filename", filePath);
                String fileType = properties.getProperty("fileType");

                // The downloaded name is "download" plus a hash code, which ends in a digit, so
                // these extension tests cannot match and the "fileType" property decides the
                // reader in practice.
                if (filePath.toUpperCase().endsWith("ZIP")) {
                    return createZIPReader(properties, groupName);
                } else if (filePath.toUpperCase().endsWith("CSV")) {
                    return createCSVReader(filePath,
                            properties.getProperty("quote"),
                            properties.getProperty("delimiter"),
                            properties.getProperty("encoding"));
                } else if (filePath.toUpperCase().endsWith("XML")) {
                    return createXMLReader(filePath, properties.getProperty("rootNode"));
                } else if (fileType.equalsIgnoreCase("ZIP")) {
                    return createZIPReader(properties, groupName);
                } else if (fileType.equalsIgnoreCase("CSV")) {
                    return createCSVReader(filePath,
                            properties.getProperty("quote"),
                            properties.getProperty("delimiter"),
                            properties.getProperty("encoding"));
                } else if (fileType.equalsIgnoreCase("XML")) {
                    return createXMLReader(filePath, properties.getProperty("rootNode"));
                } else {
                    return errorReader("File can not be processed " + fileType);
                }
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return errorReader("An error occurred getting the file from the HTTP server");
    }

    /**
     * Replaces every "$pattern;" and then every "{pattern}" in the string with d formatted by
     * SimpleDateFormat using that pattern; for example "f_$yyyy;.csv" becomes "f_" followed by the
     * four-digit year of d and ".csv".
     */
    public static String decodeDates(String url, Date d) {
        if (url.indexOf("$") > -1) {
            HashMap<String, String> substitutions = new HashMap<>();
            for (int i = 0; i < url.length(); i++) {
                // A dollar sign counts only when a semicolon follows somewhere later; the text
                // between them is taken as the pattern, and an invalid pattern makes
                // SimpleDateFormat throw IllegalArgumentException.
                if (url.charAt(i) == '$' && url.indexOf(";", i + 1) > -1) {
                    String bit = url.substring(i + 1, url.indexOf(";", i + 1));
                    SimpleDateFormat sdf = new SimpleDateFormat(bit);
                    // Keying the map by escaped marker collapses repeated markers into one
                    // replaceAll that replaces all of them. The pattern text itself is not
                    // escaped, so regex characters in it act as regex in the search.
                    substitutions.put("\\$" + bit + "\\;", sdf.format(d));
                }
            }
            for (String find : substitutions.keySet()) {
                url = url.replaceAll(find, substitutions.get(find));
            }
        }
        // Same pass for brace markers, run on the string already changed by the dollar pass.
        if (url.indexOf("{") > -1) {
            HashMap<String, String> substitutions = new HashMap<>();
            for (int i = 0; i < url.length(); i++) {
                if (url.charAt(i) == '{' && url.indexOf("}", i + 1) > -1) {
                    String bit = url.substring(i + 1, url.indexOf("}", i + 1));
                    SimpleDateFormat sdf = new SimpleDateFormat(bit);
                    substitutions.put("\\{" + bit + "\\}", sdf.format(d));
                }
            }
            for (String find : substitutions.keySet()) {
                url = url.replaceAll(find, substitutions.get(find));
            }
        }
        return url;
    }

    /**
     * Saves the response body to "download" plus the URL's hash code in the user temp path. A
     * non-empty file already at that path is reused with no request, so repeated calls with the
     * same URL string download it only once.
     */
    public static String getHTTPFile(String url, String username, String password, Document headers) throws URISyntaxException, ClientProtocolException, IOException {
        String target = "download" + url.hashCode();
        target = IdentizaSettings.getUserTempPath() + "/" + target;
        File targetFile = new File(target);
        if (targetFile.exists() && targetFile.length() > 0) {
            logger.info("Target file was already available locally and it seems ok - aborting download (" + target + ")");
        } else {
            HttpClient httpClient = null;
            // Credentials, when a username is given, apply to any host and port; without one a
            // plain client is used.
            if (username != null) {
                CredentialsProvider credsProvider = new BasicCredentialsProvider();
                credsProvider.setCredentials(
                        new AuthScope(AuthScope.ANY_HOST, AuthScope.ANY_PORT),
                        new UsernamePasswordCredentials(username, password));
                httpClient = HttpClients.custom().
                        setDefaultCredentialsProvider(credsProvider).
                        build();
            } else {
                httpClient = new DefaultHttpClient();
            }
            HttpGet http = new HttpGet();
            http.setURI(new URI(url));
            if (headers != null) {
                for (String header : headers.keySet()) {
                    // Header values are cast to String, so every value in the headers document
                    // must be a string.
                    http.setHeader(header, (String) headers.get(header));
                }
            }
            HttpResponse resp = httpClient.execute(http);
            // Anything other than 200, redirects included, returns null with no file written,
            // which the caller turns into an error reader.
            if (resp.getStatusLine().getStatusCode() != 200) {
                logger.severe("HTTP get Expected 200 but got " + resp.getStatusLine().getStatusCode() + ", for " + url);
                return null;
            } else {
                HttpEntity entity = resp.getEntity();
                InputStream is = entity.getContent();
                byte[] b = new byte[30000];
                FileOutputStream fs = new FileOutputStream(target);
                int r = 0;
                while ((r = is.read(b)) != -1) {
                    fs.write(b, 0, r);
                }
                fs.close();
                is.close();
            }
        }
        return target;
    }

    /**
     * Scheme matching ignores case; any string not starting with http, https, ftp or ftps is
     * treated as a local file path.
     */
    public static TizaReader createReader(String url, Properties properties, String groupName) throws IOException, SQLException {
        if (!(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://"))) {
            if (!(url.toLowerCase().startsWith("ftp://") || url.toLowerCase().startsWith("ftps://"))) {
                return createFileReader(url, properties, groupName);
            } else {
                return createFTPReader(url, properties, groupName);
            }
        } else {
            return createHTTPReader(url, properties, groupName);
        }
    }

    /**
     * Unlike the HTTP and ZIP paths, extension tests here are case-sensitive, so "DATA.CSV" falls
     * through to the "fileType" property. There is no Excel branch, so an .xls path ends in the
     * error reader unless fileType names another type.
     */
    public static TizaReader createFileReader(String filePath, Properties properties, String groupName) throws IOException, SQLException {
        String fileType = properties.getProperty("fileType");
        if (filePath == null) {
            return null;
        } else if (filePath.endsWith("zip")) {
            properties.setProperty("filename", filePath);
            return createZIPReader(properties, groupName);
        } else if (filePath.endsWith("csv")) {
            return createCSVReader(filePath,
                    properties.getProperty("quote"),
                    properties.getProperty("delimiter"),
                    properties.getProperty("encoding"));
        } else if (filePath.endsWith("xml")) {
            return createXMLReader(filePath, properties.getProperty("rootNode"));
        } else if (fileType.equalsIgnoreCase("ZIP")) {
            properties.setProperty("filename", filePath);
            return createZIPReader(properties, groupName);
        } else if (fileType.equalsIgnoreCase("CSV")) {
            return createCSVReader(filePath,
                    properties.getProperty("quote"),
                    properties.getProperty("delimiter"),
                    properties.getProperty("encoding"));
        } else if (fileType.equalsIgnoreCase("XML")) {
            return createXMLReader(filePath, properties.getProperty("rootNode"));
        } else {
            return errorReader("File can not be processed");
        }
    }

    /**
     * Downloads over FTP and then dispatches like createFileReader. The downloaded name ends in
     * digits, so the extension tests do not match and the "fileType" property decides; its ZIP
     * branch points "filename" at the download before unpacking.
     */
    public static TizaReader createFTPReader(String fileName, Properties properties, String groupName) throws IOException, SQLException {
        String filePath = getFTPFile(properties.getProperty("extractPattern"), fileName, properties.getProperty("ftpusername"), properties.getProperty("ftppassword"));
        String fileType = properties.getProperty("fileType");
        if (filePath == null) {
            return null;
        } else if (filePath.endsWith("zip")) {
            return createZIPReader(properties, groupName);
        } else if (filePath.endsWith("csv")) {
            return createCSVReader(filePath,
                    properties.getProperty("quote"),
                    properties.getProperty("delimiter"),
                    properties.getProperty("encoding"));
        } else if (filePath.endsWith("xml")) {
            return createXMLReader(filePath, properties.getProperty("rootNode"));
        } else if (fileType.equalsIgnoreCase("ZIP")) {
            properties.setProperty("filename", filePath);
            return createZIPReader(properties, groupName);

        } else if (fileType.equalsIgnoreCase("CSV")) {
            return createCSVReader(filePath,
                    properties.getProperty("quote"),
                    properties.getProperty("delimiter"),
                    properties.getProperty("encoding"));
        } else if (fileType.equalsIgnoreCase("XML")) {
            return createXMLReader(filePath, properties.getProperty("rootNode"));
        } else {
            return errorReader("File can not be processed");
        }

    }

    /**
     * Saves the remote file to "download" plus the hash code of the URL string in the user temp
     * path and returns its absolute path, or null on any failure. A non-empty existing file is
     * reused without connecting.
     */
    public static String getFTPFile(String extractPattern, String fileName, String username, String password) {
        String target = "download" + fileName.hashCode();
        target = IdentizaSettings.getUserTempPath() + "/" + target;
        File targetFile = new File(target);
        if (targetFile.exists() && targetFile.length() > 0) {
            logger.info("Target file was already available locally and it seems ok - aborting download (" + target + ")");
        } else {
            try {
                URL url = new URL(fileName);
                FTPClient ftp = new FTPClient();
                // FTP's standard control port is used when the URL names none; getPort returns -1
                // in that case.
                int port = 21;
                if (url.getPort() != -1) {
                    port = url.getPort();
                }
                ftp.connect(url.getHost(), port);
                // Login is attempted only when both username and password are given; otherwise the
                // transfer runs on the fresh connection without a login.
                if (username != null && password != null) {
                    ftp.login(username, password);
                }
                // Binary mode keeps archive and other non-text bytes unchanged.
                ftp.setFileType(FTPClient.BINARY_FILE_TYPE);
                OutputStream targetFileStream = new FileOutputStream(targetFile);
                boolean retrieved = ftp.retrieveFile(url.getFile(), targetFileStream);
                targetFileStream.close();
                // A failed transfer can leave an empty file behind; the length check above stops
                // it from being mistaken for a cached copy on the next call.
                if (!retrieved) {
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return targetFile.getAbsolutePath();
    }


////XLS


    private TizaReader(String filename, int sheetno, String metadata) throws IOException {
        // Backslashes become forward slashes, so openExcel can find the short file name after the
        // last "/".
        this.filename = filename.replaceAll("\\\\", "/");
        this.TYPE = EXCEL;
        this.display = filename;
        this.sheetno = sheetno;
        if (metadata != null) {
            this.metaDoc = (JsonObject) new JsonParser().parse(metadata);
        } else {
            this.metaDoc = new JsonObject();
        }
        openExcel();
        // openExcel clears valid on any failure, which becomes status -1 here.
        status = valid ? 1 : -1;
        errors.clear();
    }

//XML

    private TizaReader(String xmlfilename, String rootNode) throws IOException {
        this.TYPE = XML;
        this.display = xmlfilename;
        // Status is set to 1 without opening the file; a missing file only ends the background
        // parse, so reads then return null as if the source were empty.
        filename = xmlfilename;
        this.rootNode = rootNode;
        status = 1;
        errors.clear();
    }

    ////OBJECTSTREAM

    private TizaReader(String filename) throws IOException {
        this.filename = filename.replaceAll("\\\\", "/");
        FileInputStream stream = new FileInputStream(this.filename);
        // ObjectInputStream reads the stream header at once, so a file that is not an object
        // stream fails here.
        objectStream = new ObjectInputStream(stream);
        this.TYPE = OBJECTSTREAM;
        this.display = filename;
        status = 1;
        errors.clear();

    }



    ////CSV
    private TizaReader(String filename, String quote, String delimiter, String encoding) throws UnsupportedEncodingException, FileNotFoundException {

        logger.info("TizaReader init'd");
        this.encoding = encoding;
        // Only this local copy gets the UTF-8 default, for the first open below; the field keeps
        // the value passed in.
        if (encoding == null) {
            encoding = "UTF-8";
        }
        this.filename = filename.replaceAll("\\\\", "/");
        // Turns the two-character text backslash-t, as typed in configuration, into a real tab.
        if (delimiter.equals("\\t")) {
            delimiter = "\t";
        }
        if (delimiter.length() > 0) {
            // Only the last character is used: ";" gives ';' and "ab" gives 'b'. An empty string
            // leaves the delimiter as the zero character.
            _delimiter = delimiter.charAt(delimiter.length() - 1);
        }
        // Splitting on "x" keeps the text before any "x". A lone quote character is used as is;
        // anything else is read as hex with percent signs removed, so "%22" and "22" both give
        // code 0x22, a double quote, and "27" gives a single quote.
        String[] quoteBits = quote.split("x");
        if (quoteBits.length > 0) {
            if (quoteBits[0].equalsIgnoreCase("\"") || quoteBits[0].equalsIgnoreCase("'")) {
                _quote = quoteBits[0].charAt(0);
            } else {
                _quote = (char) Integer.parseInt(quoteBits[0].replaceAll("%", ""), 16);
            }
        }

        InputStreamReader reader = new InputStreamReader(new FileInputStream(filename), encoding);
        csv = new CSVReader(reader, _delimiter, _quote);

        this.TYPE = CSV;
        this.display = filename;
        status = 1;
        errors.clear();
        // getHeadings reopens the file through reset and consumes the first line to fill cols; the
        // reset that follows reopens it once more.
        cols = getHeadings();
        try {
            reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used by errorReader and by subclasses; TYPE stays -1 and status 0 until something sets them.
     */
    protected TizaReader() {
        logger.info("TizaReader init'd");
    }

    /**
     * Builds a placeholder reader that carries one message. With valid false, reset, readNext and
     * getHeadings do nothing, and readNext returns null.
     */
    private static TizaReader errorReader(String error) {
        TizaReader reader = new TizaReader();
        reader.errors.add(error);
        reader.status = -1;
        reader.valid = false;
        return reader;
    }

    ////SQL

    private TizaReader(String driver, String connection, String user, String passwd, String sql) throws SQLException {
        logger.info("TizaReader init'd");

        this.sql = sql;
        this.driver = driver;
        this.connection = connection;
        this.username = user;
        this.password = passwd;
        try {
            // Creating an instance of the driver class lets it register with DriverManager before
            // the connection is requested.
            Class.forName(driver).newInstance();
        } catch (Exception x) {
            logger.severe("Unable to load the driver class!");
            errors.add("Unable to load the driver class for the database");
            status = -1;
            valid=false;
            // Returning here leaves TYPE at -1 as well as valid false.
            return;
        }

        try {
            dbConnection = DriverManager.getConnection(connection, user, passwd);
        } catch (SQLException x) {
            logger.severe("Couldn't get connection!");
            errors.add("I couldnt get a conection to the database");
            status = -1;
            valid=false;
            return;
        }
        Statement statement = dbConnection.createStatement();
        rs = statement.executeQuery(sql);

        // JDBC column indexes start at 1, so the loop runs from 1 through colCount inclusive.
        int colCount = rs.getMetaData().getColumnCount();

        for (int c = 1; c <= colCount; c++) {
            cols.add(rs.getMetaData().getColumnName(c));
        }
        this.TYPE = JDBC;
        this.display = sql;
        status = 1;

    }

///MONGO

    private TizaReader(Iterable<JsonObject> docs) {
        this.TYPE = MONGO;
        this.display = "Reprocessing records";
        this.docs = docs;
        this.docIterator = docs.iterator();
        status = 1;
    }

    /**
     * For CSV and Excel records readNext pairs values with these names by position, so the list's
     * length caps how many fields each record keeps.
     */
    public void setColumns(List<String> headings) {
        cols = headings;
    }

    public int getType() {
        return TYPE;
    }


    /**
     * Writes thirteen values in a fixed order that readObject must read back in the same order;
     * primitives are boxed so every value goes through writeObject. Connection settings, sheet
     * number and JSON documents are not written.
     */
    private void writeObject(java.io.ObjectOutputStream out) throws ClassNotFoundException, IOException {

        out.writeObject(new Character(_delimiter));
        out.writeObject(new Character(_quote));
        out.writeObject(cols);
        out.writeObject(display);
        out.writeObject(driver);
        out.writeObject(encoding);
        out.writeObject(filename);
        out.writeObject(password);
        out.writeObject(sql);
        out.writeObject(new Integer(TYPE));
        out.writeObject(username);
        out.writeObject(new Boolean(valid));
        out.writeObject(rootNode);

    }

    /**
     * Any failure is printed and leaves the remaining fields unread. Fields not read here, such as
     * the error list and the record queue, come back null or zero, because field initializers do
     * not run during deserialization.
     */
    private void readObject(java.io.ObjectInputStream in) throws ClassNotFoundException, IOException {
        try {
            _delimiter = (Character) in.readObject();
            _quote = (Character) in.readObject();
            cols = (ArrayList<String>) in.readObject();
            display = (String) in.readObject();
            driver = (String) in.readObject();
            encoding = (String) in.readObject();
            filename = (String) in.readObject();
            password = (String) in.readObject();
            sql = (String) in.readObject();
            TYPE = (Integer) in.readObject();
            username = (String) in.readObject();
            valid = (Boolean) in.readObject();
            rootNode = (String) in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reopens the source so the next readNext starts again from the first record; an invalid
     * reader is left alone.
     */
    public void reset() throws SQLException, IOException {

        if (valid) {
            if (TYPE == CSV) {
                InputStreamReader reader = encoding != null
                        ? new InputStreamReader(new FileInputStream(filename), encoding)
                        : new InputStreamReader(new FileInputStream(filename));
                csv = new CSVReader(reader, _delimiter, _quote);
            } else if (TYPE == EXCEL) {
                openExcel();
            } else if (TYPE == JDBC) {
                Statement statement = dbConnection.createStatement();
                rs = statement.executeQuery(sql);
            } else if (TYPE == OBJECTSTREAM) {
                filename = filename.replaceAll("\\\\", "/");
                InputStream stream = new FileInputStream(filename);
                objectStream = new ObjectInputStream(stream);
            } else if (TYPE == XML) {
                // Clearing the flag first makes the running SAX handler throw on its next callback
                // and leave its queue-offer wait, so the old parse can end before a new one
                // starts.
                execRunning = false;
                if (exec != null) {
                    exec.shutdownNow();
                    try {
                        // Waits up to one minute for the old parse thread; after that a new
                        // executor is used regardless.
                        exec.awaitTermination(1, TimeUnit.MINUTES);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                exec = Executors.newSingleThreadExecutor();
                if (recordQueue != null) {
                    recordQueue.clear();
                } else {
                    // A queue created here holds 2000 records, while the field's initial queue
                    // holds 10000.
                    recordQueue = new LinkedBlockingQueue<>(2000);
                }
                // Clearing started lets startXML launch a new parse.
                started = false;
                startXML();
            } else if (TYPE == MONGO) {
                docIterator = docs.iterator();
            }
        }
    }

    /**
     * Builds an independent reader with the same settings by calling the matching constructor
     * again, so the source is reopened from the start. The CSV quote goes in as hex text, for
     * example '"' as "22", which the CSV constructor parses back; a MONGO copy shares the same
     * Iterable. Unknown types, including error readers, give null.
     */
    public TizaReader copy() throws SQLException, IOException {
        if (TYPE == CSV) {
            return new TizaReader(filename, Integer.toHexString(_quote), ""+_delimiter, encoding);
        } else if (TYPE == EXCEL) {
            return new TizaReader(filename, sheetno, metaDoc.toString());
        } else if (TYPE == JDBC) {
            return new TizaReader(driver, connection, username, password, sql);
        } else if (TYPE == OBJECTSTREAM) {
            return new TizaReader(filename);
        } else if (TYPE == XML) {
            return new TizaReader(filename, rootNode);
        } else if (TYPE == MONGO) {
            return new TizaReader(docs);
        }
        return null;
    }

    /**
     * Returns the next record, or null at the end of the source or when the reader is invalid.
     */
    public Map<String, Object> readNext() throws Exception {
        Map<String, Object> retval = null;

        synchronized (valid) {
            if (valid) {
                if (TYPE == CSV) {
                    String[] v = csv.readNext();
                    // Values are trimmed and paired with cols by position. Extra fields are
                    // dropped, and missing ones leave their columns out; with cols [a, b, c] the
                    // line "1, 2" gives {a=1, b=2}.
                    if (v != null) {


                        retval = new HashMap<String, Object>();
                        int pos = 0;
                        for (String column : cols) {
                            if (pos > v.length - 1) {
                                break; //break out of for loop
                            }
                            Object value = v[pos].trim();
                            retval.put(column, value);
                            pos++;
                        }
                    }
                } else if (TYPE == EXCEL) {
                    // Slot 0 of the row array holds the row label, which lines up with the "ROW"
                    // name at the head of cols.
                    String[] v = readExcelRow();
                    if (v != null) {
                        retval = new HashMap<String, Object>();
                        int pos = 0;
                        for (String column : cols) {
                            if (pos > v.length - 1) {
                                break; //break out of for loop
                            }
                            Object value = v[pos];
                            retval.put(column, value);
                            pos++;
                        }
                    }
                } else if (TYPE == MONGO) {
                    if (docIterator.hasNext()) {
                        retval = new HashMap<String, Object>();
                        JsonObject d = docIterator.next();
                        Node.flattenDoc("", Document.parse(d.toString()), retval, "");
                    }
                } else if (TYPE == XML) {
                    retval = readXMLRow();
                } else if (TYPE == JDBC) {
                    // Column names are read from the metadata at every row instead of from cols.
                    if (rs.next()) {
                        retval = new HashMap<String, Object>();
                        // JDBC column indexes start at 1
                        for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++) {
                            retval.put(rs.getMetaData().getColumnName(c), rs.getObject(c));
                        }
                    }
                } else if (TYPE == OBJECTSTREAM) {
                    RecordValues rv = null;
                    try {
                        rv = (RecordValues) objectStream.readObject();
                        retval = rv.toHashMap();
                    } catch (EOFException e) {//means at end
                    }
                }
            }
        }
        return retval;
    }

    /**
     * Starts the parse and, if no columns are known yet, drains records to gather their keys with
     * sibling indexes removed ("Entity[0].Name[1]" becomes "Entity.Name"). Then it resets the
     * reader so reading starts fresh, adds a labelled entry for each dotted prefix, and returns
     * the sorted column list.
     */
    private List<String> getXMLCols(boolean forMetadata) {
        HashSet<String> columns = new HashSet<>();
        startXML();
        if (cols == null || cols.size() == 0) {
            try {
                boolean nonStop = true;
                int lastcolcount = 0;
                int c = 0;
                while (nonStop && (execRunning || !recordQueue.isEmpty())) {
                    Map<String, Object> rec = recordQueue.poll();
                    if (rec != null) {
                        for (String col : rec.keySet()) {
                            columns.add(col.replaceAll("\\[[0-9]*?\\]", ""));
                        }
                        c++;
                        // Checks for new names every 1000 records, or once the parser has
                        // finished. Sampling stops when a check finds no new names, for example 12
                        // names after 1000 records and still 12 after 2000; the first check stops
                        // only if nothing was found.
                        if (c % 1000 == 0 || !execRunning) {
                            if (columns.size() == lastcolcount) {
                                nonStop = false;
                            }
                            lastcolcount = columns.size();
                        }
                    }
                }
                reset();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Map<String, Set<String>> metadata = new HashMap<>();
        for (String col : columns) {
            StringBuilder incrementalParts = new StringBuilder();
            // Records each prefix's next parts: "a.b.c" maps "a." to {b} and "a.b." to {c}.
            String[] colparts = col.split("\\.");
            for (int pos = 0; pos < colparts.length - 1; pos++) {
                String colpart = colparts[pos];
                String nextpart = colparts[pos + 1];
                incrementalParts.append(colpart + ".");

                if (metadata.containsKey(incrementalParts.toString())) {
                    metadata.get(incrementalParts.toString()).add(nextpart);
                } else {
                    Set<String> set = new HashSet<>();
                    set.add(nextpart);
                    metadata.put(incrementalParts.toString(), set);
                }
            }
        }

        for (String key : metadata.keySet()) {
            // A "." key comes from names starting with a dot and is left out. A prefix followed by
            // one child name is labelled List and one followed by several is labelled Group, so
            // "a." with {b} adds "a (List)".
            if (!key.equalsIgnoreCase(".")) {
                String type = "Group";
                if (metadata.get(key).size() == 1) {
                    type = "List";
                }
                if (key.endsWith(".")) {
                    key = key.substring(0, key.length() - 1);
                }
                columns.add(key + " (" + type + ")");
            }
        }

        cols.addAll(columns); //Add any thats grabbed from records
        Collections.sort(cols);
        return cols;
    }

    /**
     * The started flag makes this run at most once per reset, so repeated calls from readNext or
     * getXMLCols never start a second parse. It needs exec and recordQueue to be set.
     */
    public void startXML() {
        if (!execRunning && !started) {
            execRunning = true;
            started = true;
            recordQueue.clear();
            SAXHandler handler = new SAXHandler(rootNode);
            exec.submit(new BackgroundSAXTask(handler));
        }
    }

    /**
     * Polls without blocking and keeps looping until a record arrives or the parser has finished
     * and the queue is empty; then it returns null. A record polled on the last pass is still
     * returned after the loop.
     */
    private Map<String, Object> readXMLRow() throws InterruptedException {
        startXML();
        Map<String, Object> record = null;
        if (recordQueue != null) {
            do {
                if (record != null) {
                    return record;
                }
                record = recordQueue.poll();
            } while (execRunning || !recordQueue.isEmpty());
        }
        return record;
    }

    public String getDisplay() {
        if (display == null) {
            return "Starting job";
        }
        return display;
    }

    public List<String> getHeadings() {

        if (valid) {
            try {

                if (TYPE == CSV) {
                    reset();
                    // Dots in header names become underscores, so "addr.city" becomes "addr_city".
                    // An empty file gives a null line here; the failure is printed and null
                    // returned.
                    String[] cs = csv.readNext();
                    cols = new ArrayList<>();
                    for (String c : cs) {
                        cols.add(c.trim().replaceAll("\\.", "_"));
                    }
                    return cols;
                } else if (TYPE == EXCEL) {
                    return cols;
                } else if (TYPE == JDBC) {
                    return cols;
                } else if (TYPE == OBJECTSTREAM) {
                    return cols;
                } else if (TYPE == XML) {
                    cols = getXMLCols(true);
                    return cols;
                } else if (TYPE == MONGO) {
                    // Caught by the handler below, so a MONGO reader gets null instead of an
                    // exception.
                    throw new IdentizaException("Please dont call get headings on a collection, its stupid");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        } else return null;
    }

    //Mongo has no close


    public void close() {
        try {
            if (TYPE == CSV) {
                csv.close();
            } else if (TYPE == EXCEL) {
                closeExcel();
            } else if (TYPE == JDBC) {
                rs.close();
            } else if (TYPE == OBJECTSTREAM) {
                objectStream.close();
            } else if (TYPE == XML) {
                // The executor and queue are dropped without shutdown; clearing the flag makes the
                // SAX handler throw on its next callback, which ends the parse.
                recordQueue = null;
                exec = null;
                execRunning = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

////XLS ----------------------------------------------------
    ///EXCEL


    private int sheetno;
    private transient Sheet sheet;
    private transient Workbook workbook;
    /**
     * Index of the last Excel row handed out; openExcel sets it to the header row so the first
     * read starts below it.
     */
    private int rowcount = -1;
    /**
     * Element name whose every occurrence becomes one XML record, with or without a namespace
     * prefix.
     */
    private String rootNode = "lei:LEIRecord";
    /**
     * Volatile because the parser thread writes it and the reading thread polls it; true means
     * more records may still arrive.
     */
    volatile boolean execRunning = false;
    private boolean started = false;
    private transient ExecutorService exec = Executors.newSingleThreadExecutor();
    /**
     * Bounded so the parser thread waits when the reader falls behind; reset keeps this queue or
     * creates a 2000-record one.
     */
    protected LinkedBlockingQueue<Map<String, Object>> recordQueue = new LinkedBlockingQueue<>(10000);
    private ArrayList<String> errors = new ArrayList<>();
    protected int status;
    private Iterable<JsonObject> docs;
    private Iterator<JsonObject> docIterator;
    /**
     * Holds everything from the last "/" of the path, slash included; "/data/x.xls" gives
     * "/x.xls".
     */
    private String shortFile;

    private JsonObject metaDoc;

    /**
     * Opens the workbook read-only and fixes the sheet and its bounds, either from metadata (which
     * must then supply startRow, endRow, startCol and endCol) or from sheetno, with the first row
     * as header. It fills cols with "ROW" plus the header cells, using null for empty header
     * cells. Any failure only sets valid to false.
     */
    private void openExcel() {
        try {
            logger.info("Opening excel sheet " + filename + " please increase all power in the building");
            if (filename.indexOf("/") > -1) {
                shortFile = filename.substring(filename.lastIndexOf("/"));
            } else {
                shortFile = filename;
            }
            File xlfile = new File(filename);
            if (xlfile.exists()) {
                workbook = WorkbookFactory.create(xlfile, null, true);
                Row r = null;
                if (metaDoc != null && metaDoc.get("sheetName") != null) {

                    String sheetName = metaDoc.get("sheetName").getAsString();
                    if (sheetName == null) {
                        sheetName = "sheet1";
                    }
                    sheet = workbook.getSheet(sheetName);
                    XLSlastRowNum = metaDoc.get("endRow").getAsInt();
                    XLSfirstRowNum = metaDoc.get("startRow").getAsInt();

                    XLSlastColNum = metaDoc.get("endCol").getAsInt();
                    XLSfirstColNum = metaDoc.get("startCol").getAsInt();
                    r = sheet.getRow(XLSfirstRowNum);
                } else {
                    sheet = workbook.getSheetAt(sheetno);
                    XLSfirstRowNum = 0;
                    XLSfirstColNum = 0;
                    XLSlastRowNum = sheet.getLastRowNum();
                    r = sheet.getRow(this.XLSfirstRowNum);
                    // getLastCellNum gives one past the last cell index, so the column end is
                    // exclusive here and in the loops below.
                    XLSlastColNum = r.getLastCellNum();
                }

                cols = new ArrayList<>();
                cols.add("ROW");
                for (int c = XLSfirstColNum; c < XLSlastColNum; c++) {
                    Cell cell = r.getCell(c);
                    if (cell != null) {
                        cols.add(getCellAsString(cell));
                    } else {
                        cols.add(null);
                    }
                }
                // The header row counts as already consumed; readExcelRow increments before
                // reading.
                rowcount = XLSfirstRowNum;
            } else {
                logger.severe(filename + " does not exist");
                valid = false;
            }
        } catch (EmptyFileException efe) {
            logger.severe(filename + " is empty");
            valid = false;
        } catch (Exception e) {
            e.printStackTrace();
            valid = false;
        }
    }

    /**
     * Row bounds are inclusive; the column end is exclusive, as explained in openExcel.
     */
    private int XLSfirstRowNum = 0,
            XLSlastRowNum,
            XLSfirstColNum = 0,
            XLSlastColNum;


    /**
     * Returns the next non-empty row as strings, or null at the end of the range; any exception
     * also gives null, which readNext treats as the end of the data.
     */
    private String[] readExcelRow() {
        rowcount++; // move on once
        if (rowcount > XLSlastRowNum) {//reaches end
            return null;
        }
        Row r = null;
        String[] values = null;
        try {
            r = sheet.getRow(rowcount);
            // Missing rows are skipped, but only up to the last row; if all remaining rows are
            // missing, r stays null and null is returned.
            while (r == null && rowcount < XLSlastRowNum) { // step over empty rows
                r = sheet.getRow(++rowcount);
            }
            if (r != null) {
                // Sized with one spare slot beyond cols, or to the row's cell count if that is
                // larger.
                values = new String[Math.max(cols.size() + 1, r.getLastCellNum())];
                // Label such as "[/x.xls]Data!5" for row 5 of sheet "Data" in /x.xls, matching the
                // "ROW" column.
                values[0] = "[" + shortFile + "]" + sheet.getSheetName() + "!" + r.getRowNum();
                for (int c = XLSfirstColNum; c < XLSlastColNum; c++) {
                    Cell cell = r.getCell(c);
                    if (cell != null) {
                        // Shifted so the first configured column lands in slot 1; with startCol 2,
                        // cell 2 goes to slot 1.
                        values[c - XLSfirstColNum + 1] = getCellAsString(cell);
                    } else {
                        values[c - XLSfirstColNum + 1] = null; //pad records so people know a blank
                    }
                }
            } else {
                return null;
            }
        } catch (Exception e) {
            return null;
        }
        return values;
    }

    private String getCellAsString(Cell cell) {

        switch (cell.getCellType()) {

            case Cell.CELL_TYPE_STRING:
                return cell.getRichStringCellValue().getString();

            case Cell.CELL_TYPE_NUMERIC:
                if (DateUtil.isCellDateFormatted(cell)) {
                    // Date-formatted numbers are rendered with the default locale's short date and
                    // time format.
                    return DateFormat.getInstance().format(cell.getDateCellValue());
                } else {
                    // Trailing zeros are removed without scientific notation: 12.0 gives "12",
                    // 1.50 gives "1.5" and 100.0 gives "100". The ".0" check below trims any such
                    // suffix toPlainString still leaves.
                    String d = BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
                    if (d.endsWith(".0")) {
                        d = d.replaceAll("\\.0$", "");
                    }
                    return d;
                }
            case Cell.CELL_TYPE_BOOLEAN:
                return Boolean.toString(cell.getBooleanCellValue());

            case Cell.CELL_TYPE_FORMULA:
                // Formula cells are rendered by Cell.toString and are not evaluated here.
                return cell.toString();

            default:
                return cell.toString();
        }


    }

    private void closeExcel() {
        try {
            workbook.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Standalone helper that connects to a local HSQLDB test database and creates a demo table,
     * printing each statement's result; it ignores args and uses no instance state.
     */
    public static void testJDBC(String[] args) {
        Connection dbConnection;
        try {
            Class.forName("org.hsqldb.jdbc.JDBCDriver").newInstance();
        } catch (Exception x) {
            logger.severe("Unable to load the driver class!");
            return;
        }

        try {
            dbConnection = DriverManager.getConnection("jdbc:hsqldb:hsql://localhost/test", "sa", null);
        } catch (SQLException x) {
            logger.severe("Couldn't get connection!");
            return;
        }

        try {
            Statement statement = dbConnection.createStatement();
            System.out.println(statement.execute("create table public.public.DEMODATA (acctid varchar(100), name varchar(255), stline1 varchar(255), stline2 varchar(255), city varchar(255), statecode varchar(255), postcode varchar(255))"));
            System.out.println(statement.execute("commit"));
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    ///XML

    class BackgroundSAXTask implements Runnable {

        private SAXHandler handler;
        private SAXParser parser;

        public BackgroundSAXTask(SAXHandler handler) {
            try {
                SAXParserFactory parserFactory = SAXParserFactory.newInstance();
                // do not resolve external entities or DTDs
                parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                parserFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
                parser = parserFactory.newSAXParser();
                this.handler = handler;
            } catch (ParserConfigurationException | SAXParseException e) {
                e.printStackTrace();
            } catch (SAXException e) {
                e.printStackTrace();
            }

        }

        @Override
        public void run() {
            try {

                parser.parse(new FileInputStream(filename), handler);
                // A normal end clears the flag so readers stop once the queue is drained.
                execRunning = false;
            } catch (SAXException e) {
                execRunning = false;
                // SAXException also covers the handler's own abort; clearing the queue lets
                // polling loops see an empty queue and stop.
                recordQueue.clear(); //stop blocking
            } catch (FileNotFoundException e) {
                execRunning = false;
                e.printStackTrace();
            } catch (IOException e) {
                execRunning = false;
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds one flat map per root element. Keys are dotted paths with sibling indexes, such as
     * "Entity[0].Name[1]" for the second Name under the first Entity, and values are the trimmed
     * text of leaf elements.
     */
    class SAXHandler extends DefaultHandler {
        String content;
        String rootNode;
        Stack<String> path = new Stack<>();
        boolean inRoot = false;
        Map<String, Object> record = new HashMap<>();
        Map<String, Integer> pathCountList = new HashMap<>();

        Integer pathCount = 0;
        public int count;

        public SAXHandler(String rootNode) {
            this.rootNode = rootNode;
            this.content = "";
            count = 0;
        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes)
                throws SAXParseException {
            // Stops the parse as soon as reset, close or stop clears the flag.
            if (!execRunning) {
                throw new SAXParseException("XML Reader Aborted prematurely", null);
            }
            // A null root name becomes empty, which no element name equals, so no records are
            // produced.
            if (rootNode == null) {
                rootNode = "";
            }
            // Removes namespace prefixes up to each colon, so "lei:Entity" becomes "Entity".
            String sqName = qName.replaceAll(".*?:", "");
            if (!inRoot && (rootNode.equalsIgnoreCase(qName) || rootNode.equalsIgnoreCase(sqName))) {
                //gobble up nodes until we get to root
                inRoot = true;
                // A fresh path stack per record keeps the paths from one record out of the next.
                path = new Stack<>();
            } else if (inRoot) {
                String lookuppath;
                String parentPath = "";
                lookuppath = sqName;
                if (!path.isEmpty()) {
                    parentPath = path.peek();
                    lookuppath = parentPath + "." + sqName;
                }
                // Counts siblings under the same parent path, so the first Name under Entity[0] is
                // Name[0] and the next is Name[1].
                pathCount = pathCountList.get(lookuppath);
                if (pathCount != null && lookuppath.length() != 0) {
                    pathCount++;
                } else {
                    pathCount = 0;
                }
                pathCountList.put(lookuppath, pathCount);
                String delim = "";
                if (parentPath.length() > 0) {
                    delim = ".";
                }
                String thispath = parentPath + delim + sqName + "[" + pathCount + "]";

                path.push(thispath);

            }
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXParseException {

            if (!execRunning) {
                throw new SAXParseException("XML Reader Aborted prematurely", null);
            }
            if (inRoot) {
                String thispath = "";
                if (!path.isEmpty()) {
                    thispath = path.pop();
                }
                content = content.trim();
                if (content.length() > 0) {
                    // Only elements with non-blank text are stored; parent elements get nothing
                    // because content is cleared at each child's end tag.
                    record.put(thispath, content);
                }

                String sqName = qName.replaceAll(".*?:", "");
                if (rootNode.equalsIgnoreCase(qName) || rootNode.equalsIgnoreCase(sqName)) {
                    count++;
                    // When the queue is full, waits a second and retries until there is room or
                    // the reader is stopped, in which case this record is dropped.
                    while (execRunning && !recordQueue.offer(record)) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A new map is started because the queued one now belongs to the consumer;
                    // indexes restart with each record.
                    record = new HashMap<>();
                    pathCountList = new HashMap<>();
                    inRoot = false;
                }
            }
            // Cleared after every end tag so text never runs over from one element into the next.
            content = "";
        }

        @Override
        public void characters(char[] ch, int start, int length)
                throws SAXParseException {

            if (!execRunning) {
                throw new SAXParseException("XML Reader Aborted prematurely", null);
            }
            // SAX may deliver one text node in several chunks, so chunks are appended until the
            // end tag.
            content = content + String.copyValueOf(ch, start, length);
        }
    }


    /**
     * Sets status to 0, so isValid turns false, and makes any running XML parse abort at its next
     * callback; other source types keep reading.
     */
    public void stop() {
        status = 0;
        execRunning = false;
    }

    /**
     * Unpacks a fixed local tar.gz archive into a fixed folder, prints each extracted path and
     * exits the JVM.
     */
    public static void main(String[] args){

        try {
            for(String s : unzip("/private/tmp/tmp/b9efc25b-2fe0-4dd2-bb51-2f5b401ff05e.tar.gz", "/private/tmp/tmp/b9efc25b-2fe0-4dd2-bb51-2f5b401ff05e.tar", null)){
                System.out.println(s);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
        System.exit(0);

    }
}
