/*
 * Checks OmegaSSHDriver's SSH, telnet and CLI password jobs by the exact lines they send, read
 * from the transcript of the CliTestSupport rule. Expected strings must match whole lines,
 * including doubled and trailing spaces. A change of spacing in the driver's commands therefore
 * fails these tests, and so does a missing command.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * OmegaSSHDriver's SSH, telnet and CLI password jobs against the stand-in CLI device
 * (src/test/resources/cli/omega.rules).
 */
public class OmegaSSHDriverTest {

    @Rule
    public CliTestSupport cli = new CliTestSupport("omega.rules", "manager", "mgrpass", "operator", "oprpass");

    private OmegaSSHDriver driver = SnmpTestSupport.init(new OmegaSSHDriver());

    @Test
    public void testSSHCredentials() throws Exception {
        assertEquals(0, driver.testSSHCredentials(cli.devId(true)).getErr());
        // A good SSH login returns 0 and reaches configuration mode, which the "config terminal"
        // line shows.
        assertTrue(cli.transcript().contains("config terminal"));
    }

    /** Password authentication: enable it, then switch RSA off. */
    @Test
    public void setSSHCredentials() throws Exception {
        driver.setSSHCredentials(cli.devId(true), 2, 2);
        List<String> t = cli.transcript();
        int on = t.indexOf("ip ssh  password-authentication yes");
        // on >= 0 requires the enable line, and the RSA line must come after it. A missing RSA
        // line gives indexOf -1, which fails the second comparison.
        assertTrue(on >= 0 && t.indexOf("ip ssh  rsa-authentication no") > on);
    }

    @Test
    public void disableCLIPwd() throws Exception {
        driver.disableCLIPwd(cli.devId(false));
        // containsAll checks only that the four removal commands are present, not their order.
        assertTrue(cli.transcript().containsAll(Arrays.asList("no aaa authentication login default none",
            "no aaa authentication enable default none", "no enable telnet password",
            "no enable super-user-password")));
    }

    /** Over telnet the device asks for a login: the password is enabled. */
    @Test
    public void isCLIPwdEb() throws Exception {
        assertTrue(driver.isCLIPwdEb(cli.devId(false)));
    }

    @Test
    public void enableTelnet() throws Exception {
        driver.enableTelnet(cli.devId(false));
        // contains matches whole lines, so a "no telnet server" line would not satisfy this check.
        assertTrue(cli.transcript().contains("telnet server"));
    }

    @Test
    public void disableTelnet() throws Exception {
        driver.disableTelnet(cli.devId(false));
        assertTrue(cli.transcript().contains("no telnet server"));
    }

    @Test
    public void enableSSH() throws Exception {
        driver.enableSSH(cli.devId(false));
        List<String> t = cli.transcript();
        // Enabling SSH is checked through two lines: password authentication on and empty
        // passwords allowed.
        assertTrue(t.containsAll(Arrays.asList("ip ssh  password-authentication yes", "ip ssh permit-empty-passwd yes")));
    }

    @Test
    public void disableSSH() throws Exception {
        driver.disableSSH(cli.devId(false));
        assertTrue(cli.transcript().containsAll(Arrays.asList("ip ssh  rsa-authentication no",
            "no ip ssh key-authentication", "ip ssh password-authentication no ",
            "no ip ssh password-authentication", "ip ssh permit-empty-passwd no")));
    }

    /** Telnet and SSH status are fixed answers: the device is not asked. */
    @Test
    public void telnetAndSSHStatus() throws Exception {
        assertTrue(driver.isTelnetEb(cli.devId(false)));
        assertTrue(driver.isSSHEb(cli.devId(false)));
        assertTrue(cli.transcript().isEmpty());
    }
}
