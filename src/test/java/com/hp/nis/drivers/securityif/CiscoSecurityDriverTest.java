/*
 * Each test takes a telnet DevID from the cli rule, may replace one password with a wrong one, and
 * calls the driver's manager or operator credential check. It then compares the error code: 16 for
 * manager level, 13 for operator level, 9 for refused credentials and 2 when "enable" gets no
 * reply.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;

import com.hp.nis.doloader.DevID;

import org.junit.Rule;
import org.junit.Test;

/**
 * Credential tests of CiscoSecurityDriver, against the stand-in switch console (alphinity.rules).
 */
public class CiscoSecurityDriverTest {

    @Rule
    public CliTestSupport cli = new CliTestSupport("alphinity.rules", "admin", "mgrpass", "oper", "oprpass");

    private CiscoSecurityDriver driver = SnmpTestSupport.init(new CiscoSecurityDriver());

    @Test
    public void managerCredentialsGiveManagerLevel() throws Exception {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void wrongManagerPasswordIsRefused() throws Exception {
        DevID d = cli.devId(false);
        d.setMgrPasswod("wrong");
        assertEquals(9, driver.testMgrCredentials(d).getErr());
    }

    @Test
    public void operatorCredentialsGiveOperatorLevel() throws Exception {
        assertEquals(13, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    /** The device closes the connection after the refused logins. */
    @Test
    public void wrongOperatorPasswordIsRefused() throws Exception {
        DevID d = cli.devId(false);
        d.setOpPassword("wrong");
        assertEquals(9, driver.testOprCredentials(d).getErr());
    }

    /** A read that times out inside the "enable" exchange fails the check (enable-timeout.rules). */
    @Test
    public void enableWithoutReplyFailsTheCheck() throws Exception {
        // This second device is not a Rule, so the test calls before and after itself; the finally
        // block stops it even when the assertion fails.
        CliTestSupport silent = new CliTestSupport("enable-timeout.rules", "admin", "mgrpass", "oper", "oprpass");
        silent.before();
        try {
            // The DevID comes from the silent device, so the check talks to the ports that
            // before() set for enable-timeout.rules.
            assertEquals(2, driver.testMgrCredentials(silent.devId(false)).getErr());
        } finally {
            silent.after();
        }
    }
}
