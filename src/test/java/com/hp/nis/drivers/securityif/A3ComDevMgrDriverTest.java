/*
 * Each test runs one 3Com driver job, or one of the two command-line programs, against the CLI
 * device of the cli rule over telnet, then reads the transcript of the lines that device received.
 * assertJob checks that transcript with assertSent, first against the LOGIN sequence and then
 * against the job's own commands, and fails if "screen-length disable" was ever sent. The
 * transcript it returns lets a test check further lines. conservativeCommandReadsEachPageOnce
 * instead drives a SecurityCli3Com session directly, from login to logout.
 */
package com.hp.nis.drivers.securityif;

import static com.hp.nis.drivers.securityif.H3CDevMgrDriverTest.assertSent;
import static com.hp.nis.drivers.securityif.H3CDevMgrDriverTest.runMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.hp.nis.devmgr.common.CommName;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * The 3Com drivers where their code differs from the H3C one (H3CDevMgrDriverTest): the 3Com
 * session's login and logout (paging set per VTY), and the CommwareV3 session's commands; and the
 * command-line programs SecurityCli3Com.main and SecurityCli3ComV3.main.
 */
public class A3ComDevMgrDriverTest {

    /** The 3Com manager login: no "screen-length disable", paging off on the user's VTY instead. */
    private static final String[] LOGIN = { "admin", "adminpw", "system-view",
        "snmp-agent mib-view included view_all iso", "display users", "user-interface vty 1",
        "screen-length 0", "quit" };

    /**
     * The manager credentials given here are the first two lines of LOGIN, so a manager login with
     * the rule's DevID sends exactly those lines.
     */
    @Rule
    public CliTestSupport cli = new CliTestSupport("h3c.rules", "admin", "adminpw", "oper", "operpw");

    /**
     * The generic return type keeps the concrete driver class, so a test can call the A3Com or
     * A3ComV3 methods on the result without a cast.
     */
    private static <T extends AbstractDevMgrDriver> T init(T driver) {
        return SnmpTestSupport.init(driver);
    }

    /**
     * The transcript is read once and shared by all three checks; it is returned so that callers
     * can assert on lines that must not appear.
     */
    private List<String> assertJob(String... cmds) throws Exception {
        List<String> t = cli.transcript();
        assertSent(t, LOGIN);
        assertSent(t, cmds);
        assertFalse(t.contains("screen-length disable"));
        return t;
    }

    @Test
    public void enableSNMPV2() throws Exception {
        init(new A3ComDevMgrDriver()).enableSNMPV2(cli.devId(false));
        // After the version command the job is expected to go back to VTY 1 and send "undo
        // screen-length" (with two spaces, as written here), then "quit".
        assertJob("snmp-agent sys-info version v2c", "user-interface vty 1", "undo  screen-length", "quit");
    }

    @Test
    public void v3RemoveCommNames() throws Exception {
        // The driver API takes a Vector of CommName, so a one-element list is wrapped in one.
        init(new A3ComV3DevMgrDriver()).removeCommNames(cli.devId(false),
            new Vector<CommName>(Arrays.asList(new CommName("oldcomm"))));
        assertJob("undo snmp-agent community oldcomm");
    }

    @Test
    public void v3EnableTelnet() throws Exception {
        init(new A3ComV3DevMgrDriver()).enableTelnet(cli.devId(false));
        // The job must still log in and undo the paging setting, but no "telnet server enable"
        // line may reach the device.
        assertFalse(assertJob("undo  screen-length").contains("telnet server enable"));
    }

    @Test
    public void v3IsSSHEb() throws Exception {
        assertFalse(init(new A3ComV3DevMgrDriver()).isSSHEb(cli.devId(false)));
        // The false result must be returned without "display ssh server status" being sent, so it
        // does not come from a status query to the device.
        assertFalse(assertJob("undo  screen-length").contains("display ssh server status"));
    }

    @Test
    public void v3SetCLIManager() throws Exception {
        init(new A3ComV3DevMgrDriver()).setCLIManager(cli.devId(false), "newmgr", "newmgrpw");
        assertJob("local-user newmgr", "password simple newmgrpw", "service-type telnet ssh", "level 3", "quit",
                  "ssh user newmgr service-type stelnet", "ssh user newmgr authentication-type all");
    }

    @Test
    public void securityCli3ComMain() throws Exception {
        runMain(() -> SecurityCli3Com.main(new String[] {
            "127.0.0.1", "admin", "adminpw", "telnet", "public", "private", "testSnmpCommunities" }));
        List<String> t = cli.transcript();
        // Only the credentials and the two community displays are checked here, not the whole
        // LOGIN sequence that assertJob expects.
        assertSent(t, "admin", "adminpw", "display snmp-agent community read", "display snmp-agent community write");
        assertFalse(t.contains("screen-length disable"));
    }

    @Test
    public void securityCli3ComV3Main() throws Exception {
        runMain(() -> SecurityCli3ComV3.main(new String[] {
            "127.0.0.1", "admin", "adminpw", "telnet", "public", "private", "testCreateOperator" }));
        // testCreateOperator adds a level 1 local user with SSH access, lists the local users and
        // then removes that user again.
        assertJob("local-user unittestOperid", "password simple unittestOperid123", "level 1", "quit",
                  "ssh user unittestOperid service-type stelnet", "display local-user",
                  "undo local-user unittestOperid");
    }

    /** Each page of a paged display is returned once; a page that never comes returns no output. */
    @Test
    public void conservativeCommandReadsEachPageOnce() throws Exception {
        SecurityCli3Com c = new SecurityCli3Com(cli.devId(false), null, null);
        // An error code of 0 means the login succeeded; the logout sits in the finally block so
        // the session ends even when an assertion fails.
        assertEquals(0, c.loginToDevice().getErr());
        try {
            String out = c.sendConservativeCommand("display current-configuration");
            // With limit -1, split keeps trailing empty pieces, so the number of pieces minus one
            // is the number of occurrences even when the output ends with the word: "a snmp-agent
            // b" gives 2 pieces, so 1 occurrence.
            assertEquals(out, 1, out.split("snmp-agent", -1).length - 1);
            assertEquals(out, 1, out.split("return", -1).length - 1);
            // The device never sends a page for this command, so the call must return null rather
            // than empty text.
            assertNull(c.sendConservativeCommand("display logbuffer"));
        } finally {
            c.logoutFromDevice();
        }
    }
}
