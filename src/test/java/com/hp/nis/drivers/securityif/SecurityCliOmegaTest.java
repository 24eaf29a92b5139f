package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
        SecurityCliOmega.main(new String[] { "127.0.0.1" });
        assertTrue(cli.transcript().isEmpty());
    }

    /** Blank credentials are tested as the device's operator pair. */
    @Test
    public void blankCredentialsLogInAsTheOperator() throws Exception {
        SecurityCliOmega c = new SecurityCliOmega(cli.devId(false), SnmpTestSupport.TRACER, null);
        assertEquals(13, c.isOperator("", "").getErr());
    }
}
