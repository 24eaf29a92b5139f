package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.DevMgrException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;

import standin.CliDevice;

/**
 * The command-line check SecurityCliOmega.main and the credential test with blank credentials, run
 * in-process against the stand-in CLI device.
 */
public class SecurityCliOmegaTest {

    @Rule
    public CliTestSupport cli = new CliTestSupport("omega.rules", "manager", "mgrpass", "operator", "oprpass");

    /** main reads only the host address; it builds the session and sends nothing. */
    @Test(timeout = 10000)
    public void main() throws Exception {
        SecurityCliOmega.main(new String[] { "127.0.0.1" });
        assertTrue(cli.transcript().isEmpty());
    }

    /** Blank credentials are tested as the device's operator pair. */
    @Test
    public void blankCredentialsLogInAsTheOperator() throws Exception {
        SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
        assertEquals(13, c.isOperator("", "").getErr());
    }

    /**
     * Starts a stand-in playing src/test/resources/cli/NAME with the given rules before its own
     * (the first rule that matches wins), its lines going to the transcript file, and points the
     * telnet sessions at it; the caller stops it.
     */
    static CliDevice standIn(String name, String rules, File transcript, String mgrUser, String mgrPassword,
                             String oprUser, String oprPassword) throws Exception {
        File f = File.createTempFile("cli", ".rules");
        f.deleteOnExit();
        String own = new String(Files.readAllBytes(new File(System.getProperty("basedir", "."),
            "src/test/resources/cli/" + name).toPath()), StandardCharsets.ISO_8859_1);
        Files.write(f.toPath(), (rules + "\n" + own).getBytes(StandardCharsets.ISO_8859_1));
        CliDevice d = new CliDevice(f, transcript, mgrUser, mgrPassword, oprUser, oprPassword);
        System.setProperty("cli.telnet.port", String.valueOf(d.startTelnet(0)));
        return d;
    }

    /** A device that stops answering after "config terminal": no level was seen, a timeout (2). */
    @Test
    public void aTimeoutAfterEnableIsNoSuccess() throws Exception {
        File t = File.createTempFile("cli", ".txt");
        t.deleteOnExit();
        CliDevice d = standIn("omega.rules", "manager /^config terminal$/ {set-prompt Omega(config)}", t,
                              "manager", "mgrpass", "operator", "oprpass");
        try {
            SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
            assertEquals(2, c.isManager("manager", "mgrpass").getErr());
        } finally {
            d.stop();
        }
    }

    /** A null user name is typed as an empty one when "enable" asks again. */
    @Test
    public void aNullUserNameIsTypedEmpty() throws Exception {
        File t = File.createTempFile("cli", ".txt");
        t.deleteOnExit();
        CliDevice d = standIn("omega.rules", "", t, "manager", "mgrpass", "", "oprpass");
        try {
            SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
            assertEquals(13, c.isOperator(null, "oprpass").getErr());
            assertFalse(Files.readAllLines(t.toPath()).toString(), Files.readAllLines(t.toPath()).contains("null"));
        } finally {
            d.stop();
        }
    }

    /** A user that the device refuses, before its prompt, is not reported as created. */
    @Test
    public void aRefusedUserIsNotCreated() throws Exception {
        File t = File.createTempFile("cli", ".txt");
        t.deleteOnExit();
        CliDevice d = standIn("omega.rules", "manager /^username / Invalid input -> {line}", t,
                              "manager", "mgrpass", "operator", "oprpass");
        try {
            SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
            assertEquals(0, c.loginToDevice().getErr());
            c.createManagerUser("boss", "secret1");
            fail("a refused user was reported as created");
        } catch (DevMgrException e) {
            // refused
        } finally {
            d.stop();
        }
    }
}
