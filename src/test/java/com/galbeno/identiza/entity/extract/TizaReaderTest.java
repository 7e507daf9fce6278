/*
 * Tests for TizaReader. It opens row sources, namely CSV, Excel, XML, JDBC, serialized objects,
 * JSON documents, archives, and HTTP and FTP downloads, and serves each row as a map from heading
 * to value through readNext until it returns null. The tests start local HSQLDB, HTTP and FTP
 * servers and write their input into a JUnit temp directory, which is also set as
 * identiza.tempPath for each test. Most cases call getHeadings before reading rows, then check
 * re-reading after reset, copy, close, and the status messages that invalid readers carry.
 */
package com.galbeno.identiza.entity.extract;

import com.galbeno.identiza.entity.resolve.storage.RecordValues;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import org.apache.commons.compress.archivers.tar.TarArchiveEntry;
import org.apache.commons.compress.archivers.tar.TarArchiveOutputStream;
import org.apache.commons.compress.compressors.gzip.GzipCompressorOutputStream;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.hsqldb.server.Server;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.text.DateFormat;
import java.time.Duration;
import java.util.*;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class TizaReaderTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards.
     */
    @TempDir
    Path dir;

    static final String CSV = "id,name\n1,Ann\n2,Bob\n";

    /**
     * Setting the property before each test and clearing it after confines the reader's temp path
     * to this test's directory.
     */
    @BeforeEach
    void tempPath() {
        System.setProperty("identiza.tempPath", dir.toString());
    }

    @AfterEach
    void clearTempPath() {
        System.clearProperty("identiza.tempPath");
    }

    /**
     * Writes the text into the temp directory and returns the file's full path.
     */
    String write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toString();
    }

    /**
     * Drains a reader by calling readNext until it returns null, keeping the rows in order.
     */
    static List<Map<String, Object>> rows(TizaReader r) throws Exception {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m = r.readNext(); m != null; m = r.readNext()) {
            out.add(m);
        }
        return out;
    }

    /**
     * Base CSV settings with a double quote and a comma. Later key-value pairs are set after them,
     * so they override them, as fileType ZIP does.
     */
    static Properties props(String... kv) {
        Properties p = new Properties();
        p.setProperty("fileType", "CSV");
        p.setProperty("quote", "\"");
        p.setProperty("delimiter", ",");
        for (int i = 0; i < kv.length; i += 2) {
            p.setProperty(kv[i], kv[i + 1]);
        }
        return p;
    }

    /**
     * Checks the shared two-row CSV: headings id and name, and both rows as string values.
     */
    static void assertAnnBob(TizaReader r) throws Exception {
        assertEquals(List.of("id", "name"), r.getHeadings());
        assertEquals(List.of(Map.of("id", "1", "name", "Ann"), Map.of("id", "2", "name", "Bob")), rows(r));
    }

    @Test
    void csvWithQuoteCharOrHexAndDelimiter() throws Exception {
        // The space before name in the header is trimmed, and the comma inside the quoted field
        // stays part of the value.
        TizaReader r = TizaReader.createCSVReader(write("a.csv", "id, name\n1,\"Smith, Ann\"\n"), "\"", ",", null);
        assertTrue(r.isValid());
        assertEquals(List.of("id", "name"), r.getHeadings());
        assertEquals(List.of(Map.of("id", "1", "name", "Smith, Ann")), rows(r));

        // The quote is given in percent-hex form and the delimiter as an escaped tab. The tab
        // inside the quoted field stays in the value, which shows the hex form acts as the quote.
        TizaReader t = TizaReader.createCSVReader(write("t.tsv", "id\tname\n1\t\"A\tB\"\n"), "%22", "\\t", "UTF-8");
        t.getHeadings();
        assertEquals(List.of(Map.of("id", "1", "name", "A\tB")), rows(t));
        // copy gives a new reader on the same file and settings, read here the same way as the
        // original, headings first.
        TizaReader c = t.copy();
        c.getHeadings();
        assertEquals(1, rows(c).size());
    }

    @Test
    void csvCleansHeadersAndKeepsShortRows() throws Exception {
        // Headings are trimmed and their dot becomes an underscore. Values are trimmed, a surplus
        // value is dropped, and a short row gives only the columns it has.
        TizaReader r = TizaReader.createCSVReader(write("h.csv", " addr.city ,zip,x\nLondon , N1 ,a,extra\nParis\n"), "\"", ",", null);
        assertEquals(List.of("addr_city", "zip", "x"), r.getHeadings());
        assertEquals(List.of(Map.of("addr_city", "London", "zip", "N1", "x", "a"), Map.of("addr_city", "Paris")), rows(r));
    }

    @Test
    void csvCopyWithHexQuote() throws Exception {
        // The quote again comes in hex form; the pipe inside the tilde-quoted field survives in
        // the copy, so copy keeps the decoded quote.
        TizaReader c = TizaReader.createCSVReader(write("q.csv", "id|name\n1|~A|B~\n"), "%7E", "|", null).copy();
        c.getHeadings();
        assertEquals(List.of(Map.of("id", "1", "name", "A|B")), rows(c));
    }

    @Test
    void excelBySheetNumberAndMetadata() throws Exception {
        Date when = new GregorianCalendar(2024, 2, 5).getTime();
        Workbook wb = new HSSFWorkbook();
        String file = dir.resolve("b.xls").toString();
        // An extra first sheet puts Data at index 1, which createXLSReader takes as a zero-based
        // sheet index.
        wb.createSheet("Other");
        Sheet s = wb.createSheet("Data");
        Row h = s.createRow(0);
        String[] heads = {"name", "amount", "when", "flag"};
        for (int i = 0; i < heads.length; i++) {
            h.createCell(i).setCellValue(heads[i]);
        }
        CellStyle ds = wb.createCellStyle();
        ds.setDataFormat(wb.getCreationHelper().createDataFormat().getFormat("yyyy-mm-dd"));
        for (int i = 1; i <= 2; i++) {
            Row row = s.createRow(i);
            row.createCell(0).setCellValue("P" + i);
            row.createCell(1).setCellValue(i == 1 ? 12.5 : 3);
            row.createCell(2).setCellValue(when);
            row.getCell(2).setCellStyle(ds);
            row.createCell(3).setCellValue(i == 1);
        }
        try (OutputStream os = new FileOutputStream(file)) {
            wb.write(os);
        }
        // Date cells are expected in the default DateFormat rendering, not in the cell's own
        // format, so the expectation follows the JVM's locale.
        String day = DateFormat.getInstance().format(when);
        // The ROW value is this prefix plus the sheet's row number. Data starts at 1 because row 0
        // holds the headings.
        String sheet = "[/" + new File(file).getName() + "]Data!";

        TizaReader r = TizaReader.createXLSReader(file, 1, null);
        assertTrue(r.isValid());
        // A ROW heading comes before the sheet's own headings.
        assertEquals(List.of("ROW", "name", "amount", "when", "flag"), r.getHeadings());
        List<Map<String, Object>> got = rows(r);
        assertEquals(2, got.size());
        // Numbers come back as text, with 12.5 kept and a whole 3 shown without a decimal part.
        // Booleans come back as true or false.
        assertEquals(Map.of("ROW", sheet + 1, "name", "P1", "amount", "12.5", "when", day, "flag", "true"), got.get(0));
        assertEquals(Map.of("ROW", sheet + 2, "name", "P2", "amount", "3", "when", day, "flag", "false"), got.get(1));
        r.close();

        // The JSON range picks the Data sheet by name even though the index is 0. Per the
        // expectation, endRow 1 includes data row 1, while endCol 3 stops before the flag column.
        TizaReader m = TizaReader.createXLSReader(file, 0,
                "{\"sheetName\":\"Data\",\"startRow\":0,\"endRow\":1,\"startCol\":1,\"endCol\":3}");
        assertEquals(List.of("ROW", "amount", "when"), m.getHeadings());
        assertEquals(List.of(Map.of("ROW", sheet + 1, "amount", "12.5", "when", day)), rows(m));
        m.close();
    }

    @Test
    void excelSkipsEmptyRowAndKeepsLargeNumbersPlain() throws Exception {
        Workbook wb = new HSSFWorkbook();
        Sheet s = wb.createSheet("S");
        s.createRow(0).createCell(0).setCellValue("acct");
        // Row 2 is never created, so the reader must skip the gap while ROW keeps the sheet's
        // numbering. The large value must come back in plain digits, not scientific notation.
        s.createRow(1).createCell(0).setCellValue(12345678901.0);
        s.createRow(3).createCell(0).setCellValue(10000000);
        String file = dir.resolve("g.xls").toString();
        try (OutputStream os = new FileOutputStream(file)) {
            wb.write(os);
        }
        String row = "[/g.xls]S!";
        assertEquals(List.of(Map.of("ROW", row + 1, "acct", "12345678901"), Map.of("ROW", row + 3, "acct", "10000000")),
                rows(TizaReader.createXLSReader(file, 0, null)));
    }

    @Test
    void xmlWithNamespacedAndRepeatedElements() throws Exception {
        // Every element carries a namespace prefix. The reader is given rec without the prefix
        // here and ns:rec later, and both must find the records.
        String file = write("x.xml", "<ns:all xmlns:ns=\"urn:t\"><ns:rec><ns:name>Ann</ns:name>"
                + "<ns:addr><ns:line>1 Main</ns:line><ns:line>Flat 2</ns:line></ns:addr><ns:addr><ns:line>PO Box</ns:line></ns:addr>"
                + "</ns:rec><ns:rec><ns:name>Bob</ns:name></ns:rec></ns:all>");
        TizaReader r = TizaReader.createXMLReader(file, "rec");
        // Headings join nested paths with dots and mark repeated containers with (List). Row keys
        // put an index on every segment, so the second addr's first line is addr[1].line[0].
        assertTrue(r.getHeadings().containsAll(List.of("name", "addr.line", "addr (List)")));
        List<Map<String, Object>> expect = List.of(
                Map.of("name[0]", "Ann", "addr[0].line[0]", "1 Main", "addr[0].line[1]", "Flat 2", "addr[1].line[0]", "PO Box"),
                Map.of("name[0]", "Bob"));
        assertEquals(expect, rows(r));
        // reset starts again from the first record and gives the same rows.
        r.reset();
        assertEquals(expect, rows(r));
        assertEquals(expect, rows(TizaReader.createXMLReader(file, "ns:rec")));
    }

    @Test
    void xmlTextKeepsSpacesAroundEntity() throws Exception {
        // Indentation between elements leaves no value, but the spaces on each side of the decoded
        // entity stay in the name.
        String file = write("s.xml", "<r>\n <rec>\n  <name>Smith &amp; Sons Ltd</name>\n </rec>\n</r>");
        assertEquals(List.of(Map.of("name[0]", "Smith & Sons Ltd")), rows(TizaReader.createXMLReader(file, "rec")));
    }

    @Test
    void xmlResetEndsRunningParse() throws Exception {
        StringBuilder x = new StringBuilder("<r>");
        List<Map<String, Object>> expect = new ArrayList<>();
        // Thousands of records mean that ten reads leave the parse far from the end. The second
        // reset must drop that parse and deliver the full list again.
        for (int i = 0; i < 4003; i++) {
            x.append("<p><id>").append(i).append("</id></p>");
            expect.add(Map.of("id[0]", "" + i));
        }
        TizaReader r = TizaReader.createXMLReader(write("p.xml", x + "</r>"), "p");
        r.getHeadings();
        assertEquals(expect, rows(r));
        r.reset();
        for (int i = 0; i < 10; i++) {
            r.readNext();
        }
        r.reset();
        assertEquals(expect, rows(r));
    }

    @Test
    void jdbcReadsQueryAndReportsBadDriverOrDatabase() throws Exception {
        // An in-memory HSQLDB database, which the reader reaches through the same URL because it
        // runs in the same JVM.
        String url = "jdbc:hsqldb:mem:tiza";
        try (Connection c = DriverManager.getConnection(url, "SA", "")) {
            c.createStatement().execute("create table people (id int, name varchar(20))");
            c.createStatement().execute("insert into people values (1, 'Ann'), (2, 'Bob')");
            TizaReader r = TizaReader.createJDBCReader("org.hsqldb.jdbc.JDBCDriver", url, "SA", "", "select * from people order by id");
            assertTrue(r.isValid());
            // Headings come from the result set in upper case, as the database reports them.
            // Values keep their SQL types, so ID comes back as an Integer.
            assertEquals(List.of("ID", "NAME"), r.getHeadings());
            List<Map<String, Object>> expect = List.of(Map.of("ID", 1, "NAME", "Ann"), Map.of("ID", 2, "NAME", "Bob"));
            assertEquals(expect, rows(r));
            r.reset();
            assertEquals(expect, rows(r));
            r.close();
        }
        // A driver class that cannot be loaded leaves the reader invalid with a status message,
        // and readNext then returns null.
        TizaReader d = TizaReader.createJDBCReader("no.such.Driver", url, "SA", "", "select 1");
        assertFalse(d.isValid());
        assertEquals(List.of("Unable to load the driver class for the database"), d.getStatus());
        assertNull(d.readNext());
        // Nothing listens on port 1, so the connection fails and the status message must match
        // this exact text.
        TizaReader u = TizaReader.createJDBCReader("org.hsqldb.jdbc.JDBCDriver", "jdbc:hsqldb:hsql://127.0.0.1:1/none", "SA", "", "select 1");
        assertFalse(u.isValid());
        assertEquals(List.of("I couldnt get a conection to the database"), u.getStatus());
    }

    @Test
    void testJDBCCreatesTableInLocalServer() throws Exception {
        // A HSQLDB server on port 9001 with an in-memory database named test. testJDBC is expected
        // to create an empty DEMODATA table there, and the server is shut down in finally so the
        // port is freed.
        Server s = new Server();
        s.setAddress("127.0.0.1");
        s.setPort(9001);
        s.setDatabaseName(0, "test");
        s.setDatabasePath(0, "mem:test");
        s.setSilent(true);
        s.setLogWriter(null);
        s.start();
        try {
            TizaReader.testJDBC(new String[0]);
            try (Connection c = DriverManager.getConnection("jdbc:hsqldb:hsql://127.0.0.1/test", "sa", null)) {
                assertFalse(c.createStatement().executeQuery("select * from public.DEMODATA").next());
            }
        } finally {
            s.shutdown();
        }
    }

    @Test
    void objectStreamOfRecordValues() throws Exception {
        File f = dir.resolve("o.ser").toFile();
        try (ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(f))) {
            // Each RecordValues is written as one object. The reader yields its map as a row and
            // keeps the Integer values.
            os.writeObject(new RecordValues(Map.of("id", 1, "name", "Ann")));
            os.writeObject(new RecordValues(Map.of("id", 2)));
        }
        TizaReader r = TizaReader.createOBJECTReader(f.getPath());
        assertTrue(r.isValid());
        assertEquals(List.of(Map.of("id", 1, "name", "Ann"), Map.of("id", 2)), rows(r));
        r.reset();
        assertEquals(2, rows(r).size());
    }

    @Test
    void jsonDocumentsGiveFlatRowsWithDottedKeys() throws Exception {
        JsonObject a = JsonParser.parseString("{\"name\":\"Ann\",\"addr\":{\"city\":\"Oslo\",\"zip\":101},\"tags\":[\"x\",\"y\"]}").getAsJsonObject();
        JsonObject b = JsonParser.parseString("{\"name\":\"Bob\"}").getAsJsonObject();
        // JSON objects are flattened: nested fields get dotted keys, array items an index suffix,
        // and numbers stay numbers. Unlike XML, single fields get no index.
        TizaReader r = TizaReader.createMongoReader(List.of(a, b));
        assertTrue(r.isValid());
        List<Map<String, Object>> expect = List.of(
                Map.of("name", "Ann", "addr.city", "Oslo", "addr.zip", 101, "tags[0]", "x", "tags[1]", "y"), Map.of("name", "Bob"));
        assertEquals(expect, rows(r));
        r.reset();
        assertEquals(expect, rows(r));
    }

    /**
     * Builds an in-memory zip in which every named entry holds the shared CSV text.
     */
    byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            for (String n : names) {
                z.putNextEntry(new ZipEntry(n));
                z.write(CSV.getBytes(StandardCharsets.UTF_8));
                z.closeEntry();
            }
        }
        return bo.toByteArray();
    }

    /**
     * Writes a gzip tar under in/ with each entry holding the CSV. The size is set before the
     * entry is put because the tar header records it, and CSV.length() equals the byte count only
     * because the text is ASCII.
     */
    String tarGz(String... names) throws IOException {
        File f = dir.resolve("in/a.tar.gz").toFile();
        f.getParentFile().mkdirs();
        try (TarArchiveOutputStream t = new TarArchiveOutputStream(new GzipCompressorOutputStream(new FileOutputStream(f)))) {
            for (String n : names) {
                TarArchiveEntry e = new TarArchiveEntry(n);
                e.setSize(CSV.length());
                t.putArchiveEntry(e);
                t.write(CSV.getBytes(StandardCharsets.UTF_8));
                t.closeArchiveEntry();
            }
        }
        return f.getPath();
    }

    @Test
    void archivesUnzipWithPatternAndFeedReader() throws Exception {
        String out = dir.resolve("out").toString();
        Path zip = Files.write(dir.resolve("a.zip"), zip("data.csv", "notes.txt"));
        // unzip returns the paths of the extracted entries that match the regular expression, here
        // only data.csv. With a null pattern it extracts both entries.
        assertEquals(List.of(out + "/data.csv"), TizaReader.unzip(zip.toString(), out, ".*\\.csv"));
        assertEquals(CSV, Files.readString(Path.of(out, "data.csv")));
        assertEquals(2, TizaReader.unzip(zip.toString(), out, null).size());

        String tgz = tarGz("data.csv", "notes.txt");
        assertEquals(List.of(out + "/data.csv"), TizaReader.unzip(tgz, out, ".*\\.csv"));

        // A bare .GZ file, with the suffix in upper case, is expanded next to itself without the
        // suffix, not into the output directory.
        File gz = dir.resolve("in/d.csv.GZ").toFile();
        try (OutputStream os = new GZIPOutputStream(new FileOutputStream(gz))) {
            os.write(CSV.getBytes(StandardCharsets.UTF_8));
        }
        List<String> got = TizaReader.unzip(gz.getPath(), out, null);
        assertEquals(List.of(dir.resolve("in/d.csv").toString()), got);
        assertEquals(CSV, Files.readString(Path.of(got.get(0))));

        // Each ZIP reader extracts the entry that matches extractPattern and reads it with the CSV
        // settings, from a zip and from a tar.gz alike.
        assertAnnBob(TizaReader.createZIPReader(props("fileType", "ZIP", "filename", zip.toString(), "extractPattern", ".*\\.csv"), "g"));
        assertAnnBob(TizaReader.createZIPReader(props("fileType", "ZIP", "filename", tgz, "extractPattern", ".*data.*"), "g"));

        // A zip holding another zip under an entry with no extension. With no pattern, the reader
        // is expected to open the inner archive and reach data.csv.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            z.putNextEntry(new ZipEntry("inner"));
            z.write(zip("data.csv"));
        }
        Path nested = Files.write(dir.resolve("n.zip"), bo.toByteArray());
        assertAnnBob(TizaReader.createZIPReader(props("fileType", "ZIP", "filename", nested.toString()), "g"));
    }

    @Test
    void unzipSkipsEntriesOutsideTarget() throws Exception {
        String out = dir.resolve("out").toString();
        // ../evil.csv would resolve outside out. It is left out of both the zip and the tar
        // results, and no file appears in the parent directory.
        Path zip = Files.write(dir.resolve("a.zip"), zip("../evil.csv", "ok.csv"));
        assertEquals(List.of(out + "/ok.csv"), TizaReader.unzip(zip.toString(), out, null));
        assertEquals(List.of(out + "/ok.csv"), TizaReader.unzip(tarGz("../evil.csv", "ok.csv"), out, null));
        assertFalse(Files.exists(dir.resolve("evil.csv")));
    }

    /**
     * Sends the headers with the exact body length, then the body, and closes the exchange to
     * complete the response.
     */
    static void reply(HttpExchange x, int code, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        x.sendResponseHeaders(code, b.length);
        x.getResponseBody().write(b);
        x.close();
    }

    HttpServer http() throws IOException {
        // Port 0 lets the system pick a free port, which the tests read back from getAddress.
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // /open answers 200 only when the X-Key header is k1 and 403 otherwise, still sending the
        // CSV body.
        s.createContext("/open", x -> reply(x, "k1".equals(x.getRequestHeaders().getFirst("X-Key")) ? 200 : 403, CSV));
        // /secure requires HTTP Basic credentials u and pw.
        s.createContext("/secure", x -> reply(x, 200, CSV)).setAuthenticator(new BasicAuthenticator("r") {
            public boolean checkCredentials(String u, String p) {
                return u.equals("u") && p.equals("pw");
            }
        });
        s.start();
        return s;
    }

    @Test
    void httpDownloadWithHeadersOrBasicAuth() throws Exception {
        HttpServer s = http();
        try {
            String base = "http://127.0.0.1:" + s.getAddress().getPort();
            // httpheaders is a JSON object of request headers, while httpusername and httppassword
            // supply Basic auth.
            assertAnnBob(TizaReader.createHTTPReader(base + "/open", props("httpheaders", "{\"X-Key\":\"k1\"}"), "g"));
            assertAnnBob(TizaReader.createHTTPReader(base + "/secure", props("httpusername", "u", "httppassword", "pw"), "g"));

            // Without the header the server answers 403. The reader is then invalid with a status
            // message, and both readNext and getHeadings return null.
            TizaReader bad = TizaReader.createHTTPReader(base + "/open?no-key", props(), "g");
            assertFalse(bad.isValid());
            assertEquals(List.of("An error occurred getting the file from the HTTP server"), bad.getStatus());
            assertNull(bad.readNext());
            assertNull(bad.getHeadings());
        } finally {
            s.stop(0);
        }
    }

    /**
     * An FTP server on a free port with one user whose home is the ftp folder. The folder is
     * created first so the home directory exists when the user logs in.
     */
    DefaultFtpServer ftp() throws Exception {
        Files.createDirectories(dir.resolve("ftp"));
        FtpServerFactory f = new FtpServerFactory();
        ListenerFactory l = new ListenerFactory();
        l.setServerAddress("127.0.0.1");
        l.setPort(0);
        f.addListener("default", l.createListener());
        BaseUser u = new BaseUser();
        u.setName("u");
        u.setPassword("pw");
        u.setHomeDirectory(dir.resolve("ftp").toString());
        f.setUserManager(new PropertiesUserManagerFactory().createUserManager());
        f.getUserManager().save(u);
        DefaultFtpServer s = (DefaultFtpServer) f.createServer();
        s.start();
        return s;
    }

    @Test
    void ftpDownloadThroughCreateReader() throws Exception {
        DefaultFtpServer s = ftp();
        write("ftp/data.csv", CSV);
        Files.write(dir.resolve("ftp/a.zip"), zip("data.csv"));
        try {
            String base = "ftp://127.0.0.1:" + s.getListener("default").getPort();
            // createReader chooses FTP from the URL scheme, downloads the file and reads it as
            // CSV.
            assertAnnBob(TizaReader.createReader(base + "/data.csv", props("ftpusername", "u", "ftppassword", "pw"), "g"));
            assertAnnBob(TizaReader.createFTPReader(base + "/a.zip", props("fileType", "ZIP", "ftpusername", "u", "ftppassword", "pw"), "g"));
            // A missing remote file makes createReader return null rather than an invalid reader.
            assertNull(TizaReader.createReader(base + "/none.csv", props("ftpusername", "u", "ftppassword", "pw"), "g"));
        } finally {
            s.stop();
        }
    }

    @Test
    void ftpFetchesZipInBinaryMode() throws Exception {
        DefaultFtpServer s = ftp();
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        try (ZipOutputStream z = new ZipOutputStream(bo)) {
            // Stored entries with CRLF line ends: a text-mode transfer could rewrite those bytes
            // and break the archive, so this passes only if the zip is fetched in binary mode.
            z.setLevel(0);
            z.putNextEntry(new ZipEntry("data.csv"));
            z.write(CSV.replace("\n", "\r\n").getBytes(StandardCharsets.UTF_8));
        }
        Files.write(dir.resolve("ftp/b.zip"), bo.toByteArray());
        try {
            assertAnnBob(TizaReader.createFTPReader("ftp://127.0.0.1:" + s.getListener("default").getPort() + "/b.zip",
                    props("fileType", "ZIP", "ftpusername", "u", "ftppassword", "pw"), "g"));
        } finally {
            s.stop();
        }
    }

    @Test
    void createReaderDispatchesByUrlAndFileType() throws Exception {
        HttpServer s = http();
        try {
            assertAnnBob(TizaReader.createReader("http://127.0.0.1:" + s.getAddress().getPort() + "/secure",
                    props("httpusername", "u", "httppassword", "pw"), "g"));
        } finally {
            s.stop(0);
        }
        // Local files are read with the CSV settings whether they end in .csv or .dat, and
        // fileType ZIP sends a file to the archive reader. A .xml file with a rootNode property
        // yields XML-style rows.
        assertAnnBob(TizaReader.createReader(write("f.csv", CSV), props(), "g"));
        assertAnnBob(TizaReader.createReader(write("f.dat", CSV), props(), "g"));
        assertAnnBob(TizaReader.createReader(Files.write(dir.resolve("f.zip"), zip("data.csv")).toString(), props("fileType", "ZIP"), "g"));
        String xml = write("f.xml", "<r><rec><id>1</id></rec></r>");
        assertEquals(List.of(Map.of("id[0]", "1")), rows(TizaReader.createReader(xml, props("rootNode", "rec"), "g")));
        // An unsupported fileType gives an invalid reader with a status message, not null.
        TizaReader bad = TizaReader.createReader(write("f.bin", CSV), props("fileType", "PDF"), "g");
        assertFalse(bad.isValid());
        assertEquals(List.of("File can not be processed"), bad.getStatus());
    }

    @Test
    void decodeDatesFillsBothPlaceholderForms() {
        Date d = new GregorianCalendar(2024, 2, 5).getTime();
        // Two placeholder forms, $pattern; and {pattern}, are each replaced by the date formatted
        // with that pattern. Text without placeholders comes back unchanged.
        assertEquals("http://h/20240305/f-03.csv", TizaReader.decodeDates("http://h/$yyyyMMdd;/f-$MM;.csv", d));
        assertEquals("ftp://h/2024/05.csv", TizaReader.decodeDates("ftp://h/{yyyy}/{dd}.csv", d));
        assertEquals("plain", TizaReader.decodeDates("plain", d));
    }

    @Test
    void readNextAfterCloseOrOnInvalidReader() throws Exception {
        TizaReader r = TizaReader.createCSVReader(write("c.csv", CSV), "\"", ",", null);
        r.getHeadings();
        // After close, readNext on a CSV reader throws IOException. Yet getHeadings starts reading
        // afresh, so all rows can be read again.
        r.close();
        assertThrows(IOException.class, r::readNext);
        assertAnnBob(r);

        TizaReader x = TizaReader.createXMLReader(write("c.xml", "<r><rec><id>1</id></rec></r>"), "rec");
        x.getHeadings();
        // A closed XML reader returns null instead of throwing.
        x.close();
        assertNull(x.readNext());

        // An empty or missing workbook gives an invalid reader whose reads return null.
        TizaReader e = TizaReader.createXLSReader(write("empty.xls", ""), 0, null);
        assertFalse(e.isValid());
        assertNull(e.readNext());
        assertNull(e.getHeadings());
        assertFalse(TizaReader.createXLSReader(dir.resolve("none.xls").toString(), 0, null).isValid());

        TizaReader n = TizaReader.createXMLReader(dir.resolve("none.xml").toString(), "rec");
        // A missing XML file must not block. The calls run under a preemptive timeout so that a
        // hang fails the test instead of stalling it, and readNext must return null.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertNull(n.readNext());
            n.getHeadings();
        });
    }
}
