package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.nis.doloader.DevID;

import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;

/**
 * The CLI jobs of WL520SecurityDriver and WL520aSecurityDriver (SecurityCliWL520), against the
 * stand-in CLI device playing wl520.rules (manager "admin"/"secret1"). Their SNMP jobs are in
 * WL520SnmpJobsTest.
 */
public class WL520SecurityDriverTest {

    /**
     * The line is the old password followed by the new one twice. secret1 is the manager password
     * in the rule below.
     */
    private static final String PASSWD = "passwd secret1 newpass1 newpass1";

    @Rule
    public CliTestSupport cli = new CliTestSupport("wl520.rules", "admin", "secret1", "", "");

    private WL520SecurityDriver driver = SnmpTestSupport.init(new WL520SecurityDriver());

    @Test
    public void testsManagerCredentials() throws Exception {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    /** The operator test logs in with the DevID's CLI login as well, and reports it as manager. */
    @Test
    public void testsOperatorCredentials() throws Exception {
        // The result is 16, not 13, because both tests use the same login.
        assertEquals(16, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        DevID dev = cli.devId(false);
        dev.setMgrPasswod("wrong");
        // A wrong password gives 8 on this device, where the WL420 devices give 9.
        assertEquals(8, driver.testMgrCredentials(dev).getErr());
    }

    @Test
    public void setsTheCliManager() throws Exception {
        driver.setCLIManager(cli.devId(false), "admin", "newpass1");
        assertTrue(cli.transcript().contains(PASSWD));
    }

    /** Needs WL520aSecurityDriver to use the inherited m_cli (it threw NullPointerException). */
    @Test
    public void setsTheCliOperatorOnWL520a() throws Exception {
        SnmpTestSupport.init(new WL520aSecurityDriver()).setCLIOperator(cli.devId(false), "admin", "newpass1");
        assertTrue(cli.transcript().contains(PASSWD));
    }

    /** Needs WL520SecurityDriver to read the inherited m_keepSesssionAlive: one login for two jobs. */
    @Test
    public void keepsTheSessionAliveAcrossTwoJobs() throws Exception {
        driver.keepCLISessionAlive(true);
        driver.setCLIManager(cli.devId(false), "admin", "newpass1");
        driver.setCLIOperator(cli.devId(false), "admin", "newpass1");
        driver.keepCLISessionAlive(false);
        driver.closeCLISession();
        // "admin" is sent only at login, so a count of 1 means one session. The password line
        // appearing twice means both jobs ran.
        assertEquals(1, Collections.frequency(cli.transcript(), "admin"));
        assertEquals(2, Collections.frequency(cli.transcript(), PASSWD));
    }
}
