package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.nis.doloader.DevID;

import org.junit.Rule;
import org.junit.Test;

/**
 * OmegaDriver's CLI credential jobs against the stand-in CLI device (src/test/resources/cli/omega.rules).
 */
public class OmegaDriverTest {

    @Rule
    public CliTestSupport cli = new CliTestSupport("omega.rules", "manager", "mgrpass", "operator", "oprpass");

    private OmegaDriver driver = SnmpTestSupport.init(new OmegaDriver());

    /** "aaa" in config mode answers "Incomplete command.": manager level (16). */
    @Test
    public void testMgrCredentials() throws Exception {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
        // The manager check must send "aaa" in config mode.
        assertTrue(cli.transcript().contains("aaa"));
    }

    /** "enable" refuses the operator credentials: operator level (13). */
    @Test
    public void testOprCredentials() throws Exception {
        assertEquals(13, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    /** A refused password is reported as a failed login (8). */
    @Test
    public void testMgrCredentialsWrongPassword() throws Exception {
        DevID d = cli.devId(false);
        d.setMgrPasswod("wrong");
        assertEquals(8, driver.testMgrCredentials(d).getErr());
    }

    @Test
    public void setCLIManager() throws Exception {
        driver.setCLIManager(cli.devId(false), "boss", "secret1");
        // The whole command is one line, matched verbatim: user, privilege and password together.
        assertTrue(cli.transcript().contains("username boss privilege 0 password secret1"));
    }

    @Test
    public void setCLIOperator() throws Exception {
        driver.setCLIOperator(cli.devId(false), "viewer", "secret2");
        // The operator line differs from the manager's only in user, privilege and password.
        assertTrue(cli.transcript().contains("username viewer privilege 5 password secret2"));
    }
}
