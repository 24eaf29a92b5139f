/*
 * Checks the H3C driver by running each job against a CLI device that follows h3c.rules.
 * assertSent then checks the transcript for the commands the job sent, in order. Every manager job
 * begins with the LOGIN lines, so assertJob checks those first and then, separately, the job's own
 * commands. Some tests seed SNMP values in the agent, and the last ones run the command-line mains
 * through runMain, which turns System.exit into an exception and captures standard output. LOGIN,
 * assertSent and runMain are static and package-visible, so other tests in the package can use
 * them.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * The H3C driver's CLI jobs against the stand-in H3C switch (cli/h3c.rules), and the command-line
 * programs H3CCommonDevMgrDriver.main and SecurityCliH3C.main. The 3Com variants are in
 * A3ComDevMgrDriverTest.
 */
public class H3CDevMgrDriverTest {

    /**
     * The lines of a manager login, in order: user, password, then the setup commands sent before
     * any job command.
     */
    static final String[] LOGIN = { "admin", "adminpw", "screen-length disable", "system-view",
                                    "snmp-agent mib-view included view_all iso" };

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    /**
     * The device follows h3c.rules and accepts manager admin/adminpw and operator oper/operpw. The
     * transcript checks below show these credentials being sent.
     */
    @Rule
    public CliTestSupport cli = new CliTestSupport("h3c.rules", "admin", "adminpw", "oper", "operpw");

    /**
     * Returns a new, initialised driver on each call. A test that needs one driver across several
     * steps keeps the returned value.
     */
    private H3CDevMgrDriver driver() {
        return SnmpTestSupport.init(new H3CDevMgrDriver());
    }

    /** The lines appear in the transcript in this order (others may come between). */
    static void assertSent(List<String> transcript, String... lines) {
        // The position at only moves forward, so each expected line must be found after the
        // previous match. For lines a,b against [a,x,b], the matches are at 0 and then 2. Against
        // [b,a], a is found at 1, and b is then searched for from 2 and not found.
        int at = 0;
        for (String line : lines) {
            while (at < transcript.size() && !transcript.get(at).equals(line)) {
                at++;
            }
            // The post-increment tests the match position and then steps past it, so one
            // transcript line cannot satisfy two expected lines.
            if (at++ >= transcript.size()) {
                fail("'" + line + "' not sent in order " + Arrays.asList(lines) + ": " + transcript);
            }
        }
    }

    /**
     * The manager session of a job: login, then the job's commands. (The logout lines are written
     * without waiting and the connection closed at once, so the device may not read them.)
     */
    private void assertJob(String... cmds) throws Exception {
        List<String> t = cli.transcript();
        // Two separate calls, so the job's commands are searched from the start of the transcript
        // again, not only after the login lines.
        assertSent(t, LOGIN);
        assertSent(t, cmds);
    }

    /** Runs a command-line program that ends in System.exit, and returns what it printed. */
    static String runMain(Runnable main) {
        // The current security manager and stdout are saved here and restored in finally, even if
        // the program fails.
        SecurityManager old = System.getSecurityManager();
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // This manager allows everything except exit, which it turns into a SecurityException
        // whose message carries the status.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission p) { }
            public void checkExit(int status) { throw new SecurityException("exit " + status); }
        });
        // Autoflush is on, so each printed line reaches the buffer before it is read.
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } catch (SecurityException e) {
            // Only exit status 0 is accepted. A main that returns without calling exit also
            // passes.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setOut(out);
            System.setSecurityManager(old);
        }
        return buf.toString();
    }

    @Test
    public void testMgrCredentials() throws Exception {
        // Expects code 16, with the login and "system-view" in order in the transcript.
        assertEquals(16, driver().testMgrCredentials(cli.devId(false)).getErr());
        assertSent(cli.transcript(), "admin", "adminpw", "system-view");
    }

    @Test
    public void testMgrCredentialsWrongPassword() throws Exception {
        DevID d = cli.devId(false);
        d.setMgrPasswod("wrong");
        // The wrong password is tried three times, "system-view" is never sent, and the code is 8.
        assertEquals(8, driver().testMgrCredentials(d).getErr());
        assertSent(cli.transcript(), "admin", "wrong", "admin", "wrong", "admin", "wrong");
        assertFalse(cli.transcript().contains("system-view"));
    }

    @Test
    public void testMgrCredentialsOverSsh() throws Exception {
        // Over SSH. After the check, the DevID still holds the operator user and password.
        DevID d = cli.devId(true);
        assertEquals(16, driver().testMgrCredentials(d).getErr());
        assertSent(cli.transcript(), "system-view");
        assertEquals("oper", d.getOpUsername());
        assertEquals("operpw", d.getOpPassword());
    }

    @Test
    public void testOprCredentials() throws Exception {
        assertEquals(13, driver().testOprCredentials(cli.devId(false)).getErr());
        assertSent(cli.transcript(), "oper", "operpw", "system-view");
    }

    @Test
    public void setCommName() throws Exception {
        // Views 5/5 send both a read and a write community command. The double space is part of
        // the driver's command text.
        driver().setCommName(cli.devId(false), new CommName("newcomm", new Long(5), new Long(5)));
        assertJob("snmp-agent community read  newcomm mib-view view_all",
                  "snmp-agent community write  newcomm mib-view view_all");
    }

    @Test
    public void modifyCommName() throws Exception {
        // The old community has views 5/2. The driver shows both community lists, removes the old
        // name as a read community, and adds the new one as read only.
        driver().modifyCommName(cli.devId(false), new CommName("oldcomm", new Long(5), new Long(2)),
                                new CommName("newcomm", new Long(5), new Long(2)));
        assertJob("display snmp-agent community read", "display snmp-agent community write",
                  "undo snmp-agent community read oldcomm",
                  "snmp-agent community read  newcomm mib-view view_all");
        assertFalse(cli.transcript().contains("snmp-agent community write  newcomm mib-view view_all"));
    }

    @Test
    public void removeCommNames() throws Exception {
        driver().removeCommNames(cli.devId(false), new Vector<CommName>(Arrays.asList(new CommName("oldcomm"))));
        assertJob("undo snmp-agent community read oldcomm");
    }

    @Test
    public void addUSMUsers() throws Exception {
        // Group 2 with auth 2 and priv 1 gives group ManagerPriv, md5 and des56, with the pass
        // phrases given inline.
        USMUser u = new USMUser("u1", 2, "authpw1", 1, "privpw1", 2);
        driver().addUSMUsers(cli.devId(false), new Vector<USMUser>(Arrays.asList(u)));
        assertJob("snmp-agent group v3  ManagerPriv read-view view_all write-view view_all",
                  "snmp-agent usm-user v3  u1 ManagerPriv authentication-mode  md5 authpw1 privacy-mode  des56 privpw1");
    }

    @Test
    public void modifyUSMUsers() throws Exception {
        // Group 4 with no protocols gives OperatorNoAuth and a user line with no modes.
        driver().modifyUSMUsers(cli.devId(false), new Vector<USMUser>(Arrays.asList(new USMUser("u2", 4))));
        assertJob("snmp-agent group v3  OperatorNoAuth read-view view_all write-view view_all",
                  "snmp-agent usm-user v3  u2 OperatorNoAuth");
    }

    @Test
    public void removeUSMUsers() throws Exception {
        driver().removeUSMUsers(cli.devId(false), new Vector<USMUser>(Arrays.asList(new USMUser("u1", 2))));
        // Removal names the user's group and ends with "local".
        assertJob("undo  snmp-agent usm-user v3  u1 ManagerPriv local");
    }

    @Test
    public void enableSNMPV2() throws Exception {
        driver().enableSNMPV2(cli.devId(false));
        assertJob("snmp-agent sys-info version v2c");
    }

    @Test
    public void disableSNMPV2() throws Exception {
        driver().disableSNMPV2(cli.devId(false));
        assertJob("undo snmp-agent sys-info version v2c");
    }

    @Test
    public void isSNMPV2Eb() throws Exception {
        // With this device's version display, v2c reads as off and v3 as on (the next test).
        assertFalse(driver().isSNMPV2Eb(cli.devId(false)));
        assertJob("display snmp-agent sys-info version");
    }

    @Test
    public void isSNMPV3Eb() throws Exception {
        assertTrue(driver().isSNMPV3Eb(cli.devId(false)));
        assertJob("display snmp-agent sys-info version");
    }

    @Test
    public void enableTelnet() throws Exception {
        driver().enableTelnet(cli.devId(false));
        assertJob("telnet server enable");
    }

    @Test
    public void enableSSH() throws Exception {
        driver().enableSSH(cli.devId(false));
        // SSH setup first checks for an RSA key and creates one, answering the key prompt with an
        // empty line, and only then enables the server.
        assertJob("user-interface vty 0 4", "authentication-mode scheme", "protocol inbound all", "quit",
                  "display public-key local rsa public", "public-key local create rsa", "",
                  "ssh server enable");
    }

    @Test
    public void disableSSH() throws Exception {
        driver().disableSSH(cli.devId(false));
        assertJob("undo ssh server enable");
    }

    /** A job whose manager login fails reports it instead of returning as if it had been done. */
    @Test
    public void failedLoginIsReported() throws Exception {
        // The login fails, so the job must throw DevMgrException and never send its command.
        DevID bad = cli.devId(false);
        bad.setMgrPasswod("wrong");
        try {
            driver().disableSSH(bad);
            fail("disableSSH returned although the login failed");
        } catch (DevMgrException e) {
        }
        assertFalse(cli.transcript().contains("undo ssh server enable"));
    }

    /** A manager login that fails while the session is kept alive is not kept: the next job logs in. */
    @Test
    public void failedLoginIsNotKeptAlive() throws Exception {
        H3CDevMgrDriver driver = driver();
        DevID bad = cli.devId(false);
        bad.setMgrPasswod("wrong");
        // With keep-alive on, a failed openCLISession must leave no session behind, so the next
        // job with good credentials logs in again and LOGIN shows up in the transcript.
        driver.keepCLISessionAlive(true);
        try {
            driver.openCLISession(bad, 0);
            fail("the login with a wrong password succeeded");
        } catch (DevMgrException e) {
        }
        driver.disableSSH(cli.devId(false));
        assertJob("undo ssh server enable");
    }

    @Test
    public void isSSHEb() throws Exception {
        assertFalse(driver().isSSHEb(cli.devId(false)));
        assertJob("display ssh server status");
    }

    @Test
    public void setSSHCredentials() throws Exception {
        // Both the manager and the operator user get an ssh user line.
        driver().setSSHCredentials(cli.devId(false), 2, 2);
        assertJob("ssh user admin service-type all authentication-type password",
                  "ssh user oper service-type all authentication-type password");
    }

    @Test
    public void setCLIManager() throws Exception {
        driver().setCLIManager(cli.devId(false), "newmgr", "newmgrpw");
        // The manager gets level 3 and telnet/ssh service. setCLIOperator below gives level 1.
        assertJob("local-user newmgr", "password simple newmgrpw", "service-type telnet ssh",
                  "authorization-attribute level 3", "quit",
                  "ssh user newmgr service-type all authentication-type password");
    }

    @Test
    public void setCLIOperator() throws Exception {
        driver().setCLIOperator(cli.devId(false), "newopr", "newoprpw");
        assertJob("local-user newopr", "password simple newoprpw", "authorization-attribute level 1");
    }

    /** vacmAccessTable index (RFC 3415): group "private", context "", model 2 (v2c), level 1. */
    @Test
    public void getCommNamesWriteView() throws Exception {
        // Seeds the agent so that the driver reads community "private" with write view view_all,
        // which it reports as view 5.
        snmp.agent().put(".1.3.6.1.6.3.16.1.2.1.3.2.7.112.114.105.118.97.116.101", "s", "private");
        snmp.agent().put(".1.3.6.1.6.3.16.1.4.1.6.7.112.114.105.118.97.116.101.0.2.1", "s", "view_all");
        CommName c = (CommName) driver().getCommNames(snmp.v2()).get(0);
        assertEquals("private", c.getName());
        assertEquals(Long.valueOf(5), c.getWriteView());
    }

    @Test
    public void commonDriverMain() throws Exception {
        snmp.agent().put(".1.3.6.1.6.3.16.1.2.1.3.2.6.112.117.98.108.105.99", "s", "public");
        // Arguments: device address, read and write communities, manager user and password, then
        // the method to run.
        String out = runMain(() -> H3CCommonDevMgrDriver.main(new String[] {
            "127.0.0.1", "public", "private", "admin", "adminpw", "getCommNames" }));
        assertTrue(out, out.contains("retrieved community name: public"));
    }

    /** The program's DevID has no sysOID; its CLI methods take the H3C CLI. */
    @Test
    public void commonDriverMainTestsMgrCredentials() throws Exception {
        // Same arguments, but with testMgrCredentials as the method. The printed status shows a
        // manager-level login.
        String out = runMain(() -> H3CCommonDevMgrDriver.main(new String[] {
            "127.0.0.1", "public", "private", "admin", "adminpw", "testMgrCredentials" }));
        assertTrue(out, out.contains("Status of isManager is: Logged in at manager level"));
    }

    @Test
    public void securityCliMain() throws Exception {
        // Arguments: address, manager user and password, protocol, communities, then the check to
        // run. The check toggles v2c and reads the version after each change.
        runMain(() -> SecurityCliH3C.main(new String[] {
            "127.0.0.1", "admin", "adminpw", "telnet", "public", "private", "testEnableDisableSnmpV2" }));
        assertJob("display snmp-agent sys-info version", "undo snmp-agent sys-info version v2c",
                  "display snmp-agent sys-info version", "snmp-agent sys-info version v2c",
                  "display snmp-agent sys-info version", "undo snmp-agent sys-info version v2c");
    }
}
