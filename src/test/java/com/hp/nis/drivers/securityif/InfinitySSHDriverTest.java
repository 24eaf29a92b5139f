/*
 * Checks InfinitySSHDriver against the scripted switch console and the SNMP agent held by the two
 * rules; SSH tests pass true to cli.devId and telnet tests pass false. Jobs that change state over
 * SNMP are checked by reading the agent's value at a fixed OID after the call. Jobs run over the
 * CLI are checked by finding a command in the transcript and reading the line after it. The
 * authentication checks only assert the boolean the driver returns.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.doloader.DevID;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * SSH credentials, telnet, SSH and CLI password state and the authentication checks of
 * InfinitySSHDriver, against the stand-in switch console (alphinity.rules) and SNMP device.
 */
public class InfinitySSHDriverTest {

    /**
     * The test expects the string "2" here after disableTelnet and "1" after enableTelnet.
     */
    private static final String TELNET = ".1.3.6.1.4.1.11.2.14.11.1.4.3.0";
    /**
     * The test expects "2" here after disableSSH.
     */
    private static final String SSH = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.20.1.0";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("alphinity.rules", "admin", "mgrpass", "oper", "oprpass");

    private InfinitySSHDriver driver = SnmpTestSupport.init(new InfinitySSHDriver());

    @Test
    public void sshCredentialsLogIn() throws Exception {
        // A good SSH login is expected to return 0, and the "no page" line shows the driver
        // reached the console after logging in.
        assertEquals(0, driver.testSSHCredentials(cli.devId(true)).getErr());
        assertTrue(cli.transcript().contains("no page"));
    }

    @Test
    public void wrongSshPasswordIsRefused() throws Exception {
        DevID d = cli.devId(true);
        d.setMgrPasswod("wrong");
        // A wrong password over SSH gives 8, while the telnet driver's test expects 9 for the same
        // refusal.
        assertEquals(8, driver.testSSHCredentials(d).getErr());
    }

    /** Over SSH the operator test logs in with the operator's credentials, not the manager's. */
    @Test
    public void sshOperatorTestLogsInAsTheOperator() throws Exception {
        DevID d = cli.devId(true);
        assertEquals(13, driver.testOprCredentials(d).getErr());
        // The same DevID gives 13 with both passwords right and 8 once only the operator password
        // is changed, so the operator password is the one this login sends.
        d.setOpPassword("wrong");
        assertEquals(8, driver.testOprCredentials(d).getErr());
    }

    @Test
    public void setsPasswordAuthenticationForSshV1() throws Exception {
        DevID d = cli.devId(true);
        // setSSHCredentials writes the SSH version back into the DevID, which is why d is read
        // afterwards. Password authentication is set by a setmib with value 1.
        driver.setSSHCredentials(d, 1, 2);
        assertEquals(1, d.getSSHVersion());
        List<String> t = cli.transcript();
        assertTrue(t.toString(), t.contains("setmib hpSwitchAuthenLoginPrimary.5 -i 1"));
    }

    @Test
    public void refusesSshV2() throws Exception {
        try {
            // Version 2 must be refused with DevMgrException; if the call returns normally, fail
            // ends the test.
            driver.setSSHCredentials(cli.devId(true), 2, 2);
            fail("SSHv2 accepted");
        } catch (DevMgrException expected) {
        }
    }

    @Test
    public void telnetEnableDisableAndStatus() throws Exception {
        driver.disableTelnet(cli.devId(false));
        // The agent's value shows what the driver wrote over SNMP, and isTelnetEb then checks that
        // the driver reads the same state back.
        assertEquals("2", snmp.agent().get(TELNET));
        assertFalse(driver.isTelnetEb(cli.devId(false)));
        driver.enableTelnet(cli.devId(false));
        assertEquals("1", snmp.agent().get(TELNET));
        assertTrue(driver.isTelnetEb(cli.devId(false)));
    }

    @Test
    public void sshDisableAndStatus() throws Exception {
        driver.disableSSH(cli.devId(false));
        assertEquals("2", snmp.agent().get(SSH));
        assertFalse(driver.isSSHEb(cli.devId(false)));
    }

    @Test
    public void enablesSsh() throws Exception {
        driver.enableSSH(cli.devId(false));
        List<String> t = cli.transcript();
        // i > 0 requires some earlier line, and "write mem" must come right after "ip ssh" to save
        // the change.
        int i = t.indexOf("ip ssh");
        assertTrue(t.toString(), i > 0);
        assertEquals(t.toString(), "write mem", t.get(i + 1));
    }

    /** The operator's key generation gets no reply (alphinity.rules): a CLI timeout, error 4. */
    @Test
    public void enableSshTimeoutIsError4() throws Exception {
        DevID d = cli.devId(false);
        d.setCliParameters("", "", null, null, null);   // log in as the operator
        // The short CLI timeout bounds how long the test waits for the reply that never comes.
        d.setCliTimeout(1000);
        try {
            driver.enableSSH(d);
            fail("a command without a reply succeeded");
        } catch (DevMgrException e) {
            assertEquals(4, e.getErrorCode());
        }
    }

    @Test
    public void cliPasswordIsEnabled() throws Exception {
        assertTrue(driver.isCLIPwdEb(cli.devId(false)));
    }

    @Test
    public void disablesCliPassword() throws Exception {
        driver.disableCLIPwd(cli.devId(false));
        List<String> t = cli.transcript();
        // Disabling needs a confirmation, so the line right after "no password all" must be "y".
        int i = t.indexOf("no password all");
        assertTrue(t.toString(), i > 0);
        assertEquals(t.toString(), "y", t.get(i + 1));
    }

    @Test
    public void telnetOperatorAuthIsLocal() throws Exception {
        // With these passwords, operator authentication is local over telnet but not over SSH, and
        // manager authentication is the reverse. The four tests below each check one of these
        // cases.
        assertTrue(driver.isTelnetOprAuthLocal(cli.devId(false)));
    }

    @Test
    public void telnetManagerAuthIsNotLocal() throws Exception {
        assertFalse(driver.isTelnetMgrAuthLocal(cli.devId(false)));
    }

    @Test
    public void sshOperatorAuthIsNotLocal() throws Exception {
        assertFalse(driver.isSSHOprAuthLocal(cli.devId(true)));
    }

    @Test
    public void sshManagerAuthIsLocal() throws Exception {
        assertTrue(driver.isSSHMgrAuthLocal(cli.devId(true)));
    }
}
