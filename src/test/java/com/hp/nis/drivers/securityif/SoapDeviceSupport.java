package com.hp.nis.drivers.securityif;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

import org.junit.rules.ExternalResource;

import standin.SoapDevice;

/**
 * JUnit rule for the SOAP driver tests: the stand-in SOAP device (standin.SoapDevice) of the SOAP
 * version a test starts, stopped after the test. ColubrisSOAPHelper reads its configuration once per
 * JVM from the working folder, so the folder is made once: a temporary jcore.working.folder whose
 * config/colubrissoap holds the shipped colubrissoap.properties with SOAP_TCP_PORT set to a port free
 * at start, and the key stores of stubs/make-keystores.sh. Every device listens on that one port.
 * The 2.5.0 driver's trap receiver cache file lands there too; it is deleted before each test.
 */
public class SoapDeviceSupport extends ExternalResource {

    /**
     * These are set once in the static block and shared by every test in the JVM.
     */
    public static final File FOLDER;
    public static final File CONFIG;
    public static final int PORT;

    static {
        try {
            File base = new File(System.getProperty("basedir", "."));
            FOLDER = Files.createTempDirectory("colubris").toFile();
            CONFIG = new File(FOLDER, "config/colubrissoap");
            CONFIG.mkdirs();
            // Binding port 0 on loopback picks a free port, which is freed again so the devices
            // can bind it in start.
            ServerSocket s = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
            PORT = s.getLocalPort();
            s.close();
            // ISO-8859-1 maps every byte to one char and back, so the file is rewritten byte for
            // byte except for the port line.
            String props = new String(Files.readAllBytes(
                new File(base, "config/colubrissoap/colubrissoap.properties").toPath()), StandardCharsets.ISO_8859_1);
            // (?m) makes ^ and $ match at each line, so only whole SOAP_TCP_PORT lines are
            // replaced.
            props = props.replaceAll("(?m)^SOAP_TCP_PORT=.*$", "SOAP_TCP_PORT=" + PORT);
            Files.write(new File(CONFIG, "colubrissoap.properties").toPath(), props.getBytes(StandardCharsets.ISO_8859_1));
            // Made once per build folder (next to the test classes), as making them takes seconds.
            File keys = new File(new File(SoapDeviceSupport.class.getProtectionDomain().getCodeSource()
                                          .getLocation().toURI()).getParentFile(), "colubris-keystores");
            ProcessBuilder pb = new ProcessBuilder("bash", new File(base, "stubs/make-keystores.sh").getPath(),
                                                   keys.getPath());
            // CP passes the test classpath to the script.
            pb.environment().put("CP", System.getProperty("java.class.path"));
            pb.redirectErrorStream(true);
            Process p = pb.start();
            // stderr is merged and read to the end before waitFor, so the script cannot block on a
            // full pipe, and its output goes into the failure message.
            String out = new String(p.getInputStream().readAllBytes());
            if (p.waitFor() != 0)
                throw new IllegalStateException("make-keystores.sh failed: " + out);
            // CONFIG is a new temporary folder, so these copies never meet an existing file, on
            // which Files.copy would throw.
            for (String f : new String[] {"colubris.1.dat", "colubris.2.dat", "soapdevice.p12"})
                Files.copy(new File(keys, f).toPath(), new File(CONFIG, f).toPath());
            // This is set only after the folder is complete, since the configuration is read once
            // per JVM.
            System.setProperty("jcore.working.folder", FOLDER.getPath());
            Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                try (Stream<java.nio.file.Path> files = Files.walk(FOLDER.toPath())) {
                    // Reverse order deletes files before their folders, which must be empty to be
                    // deleted.
                    files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                } catch (Exception e) {
                }
            }));
        } catch (Exception e) {
            // A failure here makes this class unusable for the rest of the JVM, and later uses get
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    private SoapDevice m_device;

    /** The 2.5.0 driver's trap receiver cache of the device 127.0.0.1. */
    public static File cacheFile() {
        return new File(CONFIG, "127.0.0.1");
    }

    protected void before() {
        // Each test starts without the cache. Deleting a missing file just returns false.
        cacheFile().delete();
    }

    protected void after() {
        // m_device stays null when the test never called start.
        if (m_device != null)
            m_device.stop();
    }

    /** Starts a device answering GetSOAPVersion with soapVersion ("2.4.0" ... "2.7.0"). */
    public SoapDevice start(String soapVersion) throws Exception {
        m_device = new SoapDevice(soapVersion, new File(CONFIG, "soapdevice.p12").getPath(), "standin");
        m_device.start(PORT);
        return m_device;
    }
}
