package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.DevMgrException;

import org.junit.Rule;
import org.junit.Test;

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
        // The 10 s timeout fails the test if main waits for input or a reply.
        SecurityCliOmega.main(new String[] { "127.0.0.1" });
        assertTrue(cli.transcript().isEmpty());
    }

    /** Blank credentials are tested as the device's operator pair. */
    @Test
    public void blankCredentialsLogInAsTheOperator() throws Exception {
        SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
        assertEquals(13, c.isOperator("", "").getErr());
    }

    /** A device that stops answering after "config terminal": no level was seen, a timeout (2). */
    @Test
    public void aTimeoutAfterEnableIsNoSuccess() throws Exception {
        // d is not a rule, so it is started and stopped by hand. The finally stops it even when an
        // assertion fails.
        CliTestSupport d = new CliTestSupport("omega.rules", "manager /^config terminal$/ {set-prompt Omega(config)}",
            "manager", "mgrpass", "operator", "oprpass");
        d.before();
        try {
            SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
            assertEquals(2, c.isManager("manager", "mgrpass").getErr());
        } finally {
            d.after();
        }
    }

    /** A null user name is typed as an empty one when "enable" asks again. */
    @Test
    public void aNullUserNameIsTypedEmpty() throws Exception {
        // This device has empty manager and operator user names.
        CliTestSupport d = new CliTestSupport("omega.rules", "", "manager", "mgrpass", "", "oprpass");
        d.before();
        try {
            SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
            assertEquals(13, c.isOperator(null, "oprpass").getErr());
            // A null name must not be typed as the text "null", which string concatenation would
            // give.
            assertFalse(d.transcript().toString(), d.transcript().contains("null"));
        } finally {
            d.after();
        }
    }

    /** A user that the device refuses, before its prompt, is not reported as created. */
    @Test
    public void aRefusedUserIsNotCreated() throws Exception {
        // Any "username " command is answered with Invalid input.
        CliTestSupport d = new CliTestSupport("omega.rules", "manager /^username / Invalid input -> {line}",
            "manager", "mgrpass", "operator", "oprpass");
        d.before();
        try {
            SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
            // Login must succeed first, so the exception can only come from the refused user
            // command.
            assertEquals(0, c.loginToDevice().getErr());
            c.createManagerUser("boss", "secret1");
            fail("a refused user was reported as created");
        } catch (DevMgrException e) {
            // refused
        } finally {
            d.after();
        }
    }
}
