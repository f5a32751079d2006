package com.rennero.raymedi;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

/**
 * Runs the command-line programs as the README says: in a JVM of their own, with the app's
 * classpath and -Draymedi.app.path, in a working directory of the test.
 */
public class Commands {

    /** Exit code and output (stdout and stderr) of a run. */
    public static class Result {
        public int exit;
        public String output;
    }

    /** A fresh app dir in the directory: dev_help/db_config.ini of the project's app dir, and web/. */
    public static File appDir(File dir) throws Exception {
        File app = new File(dir, "app");
        new File(app, "web").mkdirs();
        new File(app, "dev_help").mkdirs();
        Files.copy(new File("app/dev_help/db_config.ini").toPath(), new File(app, "dev_help/db_config.ini").toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        return app;
    }

    /** Runs mainClass with args in dir; jvmOptions go before the class name. */
    public static Result run(File dir, File app, List<String> jvmOptions, String mainClass, String... args) throws Exception {
        List<String> cmd = new ArrayList<String>();
        // The child runs on the same runtime as the test JVM, and on the same classpath (see -cp
        // below).
        cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
        cmd.addAll(jvmOptions);
        // With a null app the child gets no -Draymedi.app.path at all.
        if (app != null) {
            cmd.add("-Draymedi.app.path=" + app.getAbsolutePath());
        }
        cmd.add("-cp");
        cmd.add(System.getProperty("java.class.path"));
        cmd.add(mainClass);
        cmd.addAll(Arrays.asList(args));
        // stderr is merged into stdout, so output holds both in the order they were written.
        Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        InputStream in = p.getInputStream();
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // All output is read before waitFor. A child that fills its pipe would block and never
        // exit.
        for (int n; (n = in.read(buf)) > 0;) {
            bytes.write(buf, 0, n);
        }
        byte[] out = bytes.toByteArray();
        Result r = new Result();
        r.exit = p.waitFor();
        // ISO-8859-1 maps every byte to one char, so any output decodes without loss or error.
        r.output = new String(out, StandardCharsets.ISO_8859_1);
        return r;
    }

    public static Result run(File dir, File app, String mainClass, String... args) throws Exception {
        return run(dir, app, new ArrayList<String>(), mainClass, args);
    }

    /** Copies a directory tree of the test resources into target. */
    public static void copyTree(Path source, Path target) throws Exception {
        // Files.walk yields a directory before its contents, so each directory exists before its
        // files are copied.
        try (Stream<Path> paths = Files.walk(source)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // The relative path is resolved as a string, so source and target may be on
                // different file systems.
                Path t = target.resolve(source.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(t);
                } else {
                    Files.copy(p, t, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** A connection to the MariaDB database of the app. */
    public static Connection connect() throws Exception {
        return DriverManager.getConnection("jdbc:mysql://localhost:3306/raymedi", "raymedi", "raymedi");
    }

    /**
     * Runs the statements in order on one connection. The first one that fails throws, and the
     * rest are not run.
     */
    public static void execute(String... statements) throws Exception {
        try (Connection con = connect(); Statement st = con.createStatement()) {
            for (String s : statements) {
                st.execute(s);
            }
        }
    }
}
