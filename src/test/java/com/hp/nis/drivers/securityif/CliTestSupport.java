package com.hp.nis.drivers.securityif;

import com.hp.nis.doloader.DevID;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.rules.ExternalResource;

import standin.CliDevice;

/**
 * JUnit rule for the CLI driver tests: a fresh stand-in CLI device per test, playing the rules file
 * src/test/resources/cli/NAME, with telnet and SSH on ephemeral loopback ports (system properties
 * cli.telnet.port and cli.ssh.port). Its DevIDs carry the manager and operator credentials and,
 * for drivers that also use SNMP, the communities of SnmpTestSupport.
 */
public class CliTestSupport extends ExternalResource {

    private final String m_rules, m_extraRules;
    private final String m_mgrUser, m_mgrPassword, m_oprUser, m_oprPassword;
    private CliDevice m_device;
    private File m_transcript;

    public CliTestSupport(String rules, String mgrUser, String mgrPassword, String oprUser, String oprPassword) {
        this(rules, null, mgrUser, mgrPassword, oprUser, oprPassword);
    }

    /** A device playing the rules EXTRARULES before those of the file (the first rule that matches wins). */
    public CliTestSupport(String rules, String extraRules, String mgrUser, String mgrPassword, String oprUser,
                          String oprPassword) {
        m_rules = rules;
        m_extraRules = extraRules;
        m_mgrUser = mgrUser;
        m_mgrPassword = mgrPassword;
        m_oprUser = oprUser;
        m_oprPassword = oprPassword;
    }

    protected void before() throws Exception {
        // The temp files stay until the JVM exits.
        m_transcript = File.createTempFile("cli", ".txt");
        m_transcript.deleteOnExit();
        // Without a basedir property the path is taken from the working directory.
        File rules = new File(System.getProperty("basedir", "."), "src/test/resources/cli/" + m_rules);
        if (m_extraRules != null) {
            File f = File.createTempFile("cli", ".rules");
            f.deleteOnExit();
            // ISO-8859-1 maps each byte to one char and back, so the rules file is copied byte for
            // byte whatever its encoding.
            String own = new String(Files.readAllBytes(rules.toPath()), StandardCharsets.ISO_8859_1);
            // The extra rules go first, so they win over the file's. The "\n" keeps the last extra
            // rule apart from the file's first line.
            Files.write(f.toPath(), (m_extraRules + "\n" + own).getBytes(StandardCharsets.ISO_8859_1));
            rules = f;
        }
        m_device = new CliDevice(rules, m_transcript, m_mgrUser, m_mgrPassword, m_oprUser, m_oprPassword);
        // Port 0 takes any free port. The port actually bound goes into the system properties, and
        // each new device replaces it.
        System.setProperty("cli.telnet.port", String.valueOf(m_device.startTelnet(0)));
        System.setProperty("cli.ssh.port", String.valueOf(m_device.startSsh(0)));
    }

    protected void after() {
        m_device.stop();
    }

    /** A DevID with the device's manager and operator credentials, over telnet or SSH. */
    public DevID devId(boolean ssh) {
        // The loopback address, where the device listens.
        DevID d = new DevID(InetAddress.getLoopbackAddress(), null);
        d.setActiveSnmpVersion(2);
        d.setSnmpParameters(SnmpTestSupport.READ, SnmpTestSupport.WRITE);
        d.setSnmpTimeout(2000);
        d.setMgrUsername(m_mgrUser);
        d.setMgrPasswod(m_mgrPassword);
        d.setOpUsername(m_oprUser);
        d.setOpPassword(m_oprPassword);
        d.setManagementCliModeSSH(ssh);
        d.setCliTimeout(3000);
        return d;
    }

    /** Every line the device has received so far. */
    public List<String> transcript() throws Exception {
        // The file is read again on each call, so later lines show up; ISO-8859-1 decodes any
        // byte.
        return Files.readAllLines(m_transcript.toPath(), StandardCharsets.ISO_8859_1);
    }
}
