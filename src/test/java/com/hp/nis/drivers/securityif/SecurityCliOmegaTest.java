package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;

/**
 * The command-line check SecurityCliOmega.main, run in-process against the stand-in CLI device.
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
}
