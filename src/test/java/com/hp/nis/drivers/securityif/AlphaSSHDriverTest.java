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
 * Telnet and SSH state of AlphaSSHDriver (its own SNMP code, and SSH enabled through
 * SecurityCliAlphinity), against the stand-in SNMP device and switch console (alphinity.rules).
 */
public class AlphaSSHDriverTest {

    /**
     * The agent holds these values as strings: "1" when enabled and "2" when disabled, as the
     * tests below expect.
     */
    private static final String TELNET = ".1.3.6.1.4.1.11.2.14.11.1.4.3.0";
    private static final String SSH = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.20.1.0";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("alphinity.rules", "admin", "mgrpass", "oper", "oprpass");

    private AlphaSSHDriver driver = SnmpTestSupport.init(new AlphaSSHDriver());

    @Test
    public void telnetEnableDisableAndStatus() throws Exception {
        driver.disableTelnet(snmp.v2());
        assertEquals("2", snmp.agent().get(TELNET));
        assertFalse(driver.isTelnetEb(snmp.v2()));
        driver.enableTelnet(snmp.v2());
        assertEquals("1", snmp.agent().get(TELNET));
        assertTrue(driver.isTelnetEb(snmp.v2()));
    }

    @Test
    public void sshDisableAndStatus() throws Exception {
        driver.disableSSH(snmp.v2());
        assertEquals("2", snmp.agent().get(SSH));
        assertFalse(driver.isSSHEb(snmp.v2()));
    }

    @Test
    public void enablesSsh() throws Exception {
        driver.enableSSH(cli.devId(false));
        List<String> t = cli.transcript();
        int i = t.indexOf("ip ssh");
        // The check is i > 0, not >= 0, so "ip ssh" must come after at least one earlier line.
        assertTrue(t.toString(), i > 0);
        // "write mem" must follow "ip ssh" directly.
        assertEquals(t.toString(), "write mem", t.get(i + 1));
    }

    /** A DevID with only the operator's credentials, so the CLI session is an operator one. */
    private DevID operatorSession() {
        DevID d = cli.devId(false);
        // Empty manager credentials make the driver log in with the operator's.
        d.setMgrUsername("");
        d.setMgrPasswod("");
        return d;
    }

    /** Without a host key "ip ssh" generates one; a key generation that gives no prompt back is a timeout. */
    @Test
    public void keyGenerationWithoutReplyIsATimeout() throws Exception {
        try {
            driver.enableSSH(operatorSession());
            fail();
        } catch (DevMgrException e) {
            // Code 4 is the timeout.
            assertEquals(4, e.getErrorCode());
        }
        // The key generation command was sent before the reply timed out.
        assertTrue(cli.transcript().contains("crypto key generate ssh rsa"));
    }

    /** A getmib reply without a value ("Invalid input: getmib") fails the job with a DevMgrException. */
    @Test
    public void refusedGetmibFailsTheJob() throws Exception {
        try {
            driver.getSSHCredentials(operatorSession());
            fail();
        } catch (DevMgrException e) {
            assertEquals(8, e.getErrorCode());
        }
        try {
            driver.setSSHCredentials(operatorSession(), 2, 2);
            fail();
        } catch (DevMgrException e) {
            assertEquals(8, e.getErrorCode());
        }
        // isSSHOprAuthLocal fails with code 4, not the 8 of the two jobs above.
        try {
            driver.isSSHOprAuthLocal(operatorSession());
            fail();
        } catch (DevMgrException e) {
            assertEquals(4, e.getErrorCode());
        }
    }
}
