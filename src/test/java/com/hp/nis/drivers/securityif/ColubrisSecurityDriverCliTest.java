/*
 * Most tests run one driver job with a DevID from the cli rule and then check that the device
 * received an expected run of lines, usually starting with "configure terminal". Credential tests
 * compare error codes: 16 for manager level and 8 for refused credentials or a refused password.
 * The community tests also check that the driver's m_alp field is null after each job. The USM
 * user tests go through onKeptSession, which keeps the driver's session alive, opens it, runs the
 * job and closes it, in that order.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;

import java.util.Arrays;
import java.util.Collections;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * CLI jobs of ColubrisSecurityDriver (SecurityCliColubris) against the stand-in controller console
 * (colubris.rules): credentials, SNMP versions, the CLI manager, communities and SNMPv3 users. The
 * USM user jobs run on a session the host keeps alive, as they open none themselves.
 */
public class ColubrisSecurityDriverCliTest {

    @Rule
    public CliTestSupport cli = new CliTestSupport("colubris.rules", "admin", "mgrpass", "oper", "oprpass");

    private final ColubrisSecurityDriver driver = SnmpTestSupport.init(new ColubrisSecurityDriver());

    /**
     * indexOfSubList needs the lines to appear next to each other and in this order. A transcript
     * of "x", "configure terminal", "snmp-server version 2" passes for the last two lines, but one
     * with another line between them fails. The transcript is read once for the message and once
     * for the check.
     */
    private void assertSent(String... lines) throws Exception {
        assertTrue(cli.transcript().toString(),
                   Collections.indexOfSubList(cli.transcript(), Arrays.asList(lines)) >= 0);
    }

    @Test
    public void managerCredentialsGiveManagerLevel() throws Exception {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void wrongManagerPasswordIsRefused() throws Exception {
        DevID d = cli.devId(false);
        d.setMgrPasswod("wrong");
        assertEquals(8, driver.testMgrCredentials(d).getErr());
    }

    /** The credentials under test log in, not the DevID's. */
    @Test
    public void isManagerTestsTheGivenCredentials() throws Exception {
        // The DevID holds the correct manager password but the arguments do not, so code 8 shows
        // that the arguments are what log in.
        assertEquals(8, new SecurityCliColubris(cli.devId(false), null, null).isManager("admin", "wrong").getErr());
        DevID d = cli.devId(true);
        d.setMgrPasswod("wrong");
        // Here the DevID's password is wrong but the arguments are right, and the session is over
        // SSH, so 16 comes from the arguments.
        assertEquals(16, new SecurityCliColubris(d, null, null).isManager("admin", "mgrpass").getErr());
    }

    @Test
    public void enableSNMPV2() throws Exception {
        driver.enableSNMPV2(cli.devId(false));
        assertSent("configure terminal", "snmp-server version 2");
    }

    @Test
    public void enableSNMPV3() throws Exception {
        driver.enableSNMPV3(cli.devId(true));
        assertSent("configure terminal", "snmp-server version 3");
    }

    @Test
    public void disableSNMPV2() throws Exception {
        driver.disableSNMPV2(cli.devId(false));
        // Disabling version 2 is expected to send both the "2" and the "2c" form.
        assertSent("configure terminal", "no snmp-server version 2", "no snmp-server version 2c");
    }

    @Test
    public void disableSNMPV3() throws Exception {
        driver.disableSNMPV3(cli.devId(false));
        assertSent("configure terminal", "no snmp-server version 3");
    }

    @Test
    public void setCLIManager() throws Exception {
        driver.setCLIManager(cli.devId(false), "newmgr", "secret12");
        assertSent("configure terminal", "username newmgr secret12");
    }

    @Test
    public void weakCLIManagerPasswordIsRefused() throws Exception {
        try {
            // A password too weak for the device is refused, and the job throws DevMgrException
            // with code 8.
            driver.setCLIManager(cli.devId(false), "newmgr", "weak");
            fail();
        } catch (DevMgrException e) {
            assertEquals(8, e.getErrorCode());
        }
    }

    @Test
    public void setCommNameSetsTheWriteCommunity() throws Exception {
        driver.setCommName(cli.devId(false), new CommName("rwcomm", 5L, 5L));
        // The new community is expected to be sent with "snmp-server readwrite".
        assertSent("configure terminal", "snmp-server readwrite rwcomm");
    }

    @Test
    public void modifyCommNameSetsTheReadCommunity() throws Exception {
        driver.modifyCommName(cli.devId(false), new CommName("public", 3L, 2L), new CommName("rocomm", 3L, 2L));
        // The replacement for "public" is expected to be sent as a readonly community.
        assertSent("configure terminal", "snmp-server readonly rocomm");
    }

    /** Each community job logs out of the CLI session it opened. */
    @Test
    public void communityJobsCloseTheirCliSession() throws Exception {
        driver.setCommName(cli.devId(false), new CommName("rwcomm", 5L, 5L));
        // m_alp is reachable because the test is in the driver's package; null means no CLI
        // session is left open after the job.
        assertNull(driver.m_alp);
        driver.modifyCommName(cli.devId(false), new CommName("public", 3L, 2L), new CommName("rocomm", 3L, 2L));
        assertNull(driver.m_alp);
    }

    /**
     * Runnable cannot throw checked exceptions, so this interface lets the lambdas below call
     * driver methods that throw.
     */
    private interface Job { void run() throws Exception; }

    /** The host's sequence: keep the session alive, open it, run the job, close it. */
    private void onKeptSession(DevID d, Job job) throws Exception {
        // Keep-alive is switched on before the session opens, so the session from
        // openCliSessionHandler stays open for the job, which opens none itself.
        driver.keepCLISessionAlive(true);
        assertTrue(driver.openCliSessionHandler(d, 0));
        job.run();
        driver.closeCLISession();
    }

    @Test
    public void addUSMUsers() throws Exception {
        DevID d = cli.devId(false);
        // The driver takes a raw Vector of USMUser. For this user the device is expected to get
        // "security md5-des" and "access level read-write", followed by "end".
        Vector users = new Vector(Arrays.asList(new USMUser("snmpuser1", 2, "authpass1", 1, "privpass1", 5)));
        onKeptSession(d, () -> driver.addUSMUsers(d, users));
        assertSent("snmp-server user snmpuser1", "password authpass1", "security md5-des",
                   "access level read-write", "end");
    }

    @Test
    public void modifyUSMUsers() throws Exception {
        DevID d = cli.devId(false);
        Vector users = new Vector(Arrays.asList(new USMUser("snmpuser1", 3, "authpass2", 8, "privpass2", 6)));
        // This user differs from the one in addUSMUsers in its passwords and numeric arguments,
        // and the expected lines change to sha-aes and read-only.
        onKeptSession(d, () -> driver.modifyUSMUsers(d, users));
        assertSent("snmp-server user snmpuser1", "password authpass2", "security sha-aes",
                   "access level read-only", "end");
    }

    @Test
    public void removeUSMUsers() throws Exception {
        DevID d = cli.devId(false);
        // Removal is given only the name and one number, and is expected to send "no snmp-server
        // user" in configuration mode.
        Vector users = new Vector(Arrays.asList(new USMUser("snmpuser1", 5)));
        onKeptSession(d, () -> driver.removeUSMUsers(d, users));
        assertSent("configure terminal", "no snmp-server user snmpuser1");
    }
}
