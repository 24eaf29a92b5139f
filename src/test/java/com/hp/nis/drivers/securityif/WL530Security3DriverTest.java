/*
 * Exercises WL530Security3Driver against two test devices held by JUnit rules, a CLI device and an
 * SNMP agent. The credential tests, the manager password and adding USM users are checked through
 * the CLI transcript. The other jobs are checked through values seeded into or read back from the
 * SNMP agent. Each call gets a fresh DevID from the CLI rule, and USM and VACM rows are written
 * under the standard table OIDs, indexed by a length-prefixed engine ID and user name.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * WL530Security3Driver (CLI over SecurityCliWL530, the rest over SNMP), against the stand-in CLI
 * device playing wl530.rules (manager "admin"/"secret1") and the stand-in SNMP device.
 */
public class WL530Security3DriverTest {

    /**
     * Enterprise object whose .4.0 and .5.0 instances hold the SNMPv2 and SNMPv3 settings that the
     * enable and disable tests write and read.
     */
    private static final String SYS = ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.3";
    /**
     * usmUserEntry of the SNMP user-based security MIB; columns .3, .5, .8 and .13 are the user's
     * name, auth protocol, priv protocol and row status.
     */
    private static final String USM = ".1.3.6.1.6.3.15.1.2.2.1";
    /**
     * vacmGroupName column for security model 3 (USM), indexed by the user name only, without the
     * engine ID.
     */
    private static final String GROUP = ".1.3.6.1.6.3.16.1.2.1.3.3";
    private static final String BOB = ".3.98.111.98";                  // user "bob"
    /**
     * Engine ID index: length 4 followed by four octets, so bob's name cell is USM + ".3" +
     * ".4.1.2.3.4" + ".3.98.111.98".
     */
    private static final String ENGINE = ".4.1.2.3.4";
    /**
     * CLI line expected for USMUser("carol", 2, "authpass1", 1, "privpass1"): auth protocol 2 is
     * sent as md5 and priv protocol 1 as des.
     */
    private static final String CAROL_CMD = "snmpv3 user carol auth md5 authpass1 priv des privpass1";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("wl530.rules", "admin", "secret1", "", "");

    /**
     * JUnit creates a new test instance per method, so each test gets its own driver.
     */
    private WL530Security3Driver driver = SnmpTestSupport.init(new WL530Security3Driver());

    /** A USM user (MD5, DES) with a group row. */
    private void putUser(String index, String name) {
        snmp.agent().put(USM + ".3" + ENGINE + index, "s", name);
        snmp.agent().put(USM + ".5" + ENGINE + index, "o", ".1.3.6.1.6.3.10.1.1.2");
        snmp.agent().put(USM + ".8" + ENGINE + index, "o", ".1.3.6.1.6.3.10.1.2.2");
        // Row status 1 is active in the SNMP RowStatus convention, so the row counts as a live
        // user.
        snmp.agent().put(USM + ".13" + ENGINE + index, "i", "1");
        // getsUsmUsers expects this group name to come back as group 5.
        snmp.agent().put(GROUP + index, "s", "ManagerPriv");
    }

    private static Vector users(USMUser u) {
        // The driver's user methods take raw Vectors, so a single user is wrapped in a one-element
        // Vector.
        return new Vector(Arrays.asList(u));
    }

    @Test
    public void testsManagerCredentials() throws Exception {
        // An accepted login is expected to give error code 16; refusesAWrongPassword expects 8 for
        // a refused one.
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    /** The operator test logs in with the DevID's CLI login as well, and reports it as manager. */
    @Test
    public void testsOperatorCredentials() throws Exception {
        assertEquals(16, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        DevID dev = cli.devId(false);
        // Only the manager password changes; the rest of the DevID still matches the device's
        // login.
        dev.setMgrPasswod("wrong");
        assertEquals(8, driver.testMgrCredentials(dev).getErr());
    }

    @Test
    public void setsTheCliManager() throws Exception {
        driver.setCLIManager(cli.devId(false), "admin", "newpass1");
        // containsAll checks that both commands were sent, but not their order.
        assertTrue(cli.transcript().containsAll(Arrays.asList("configure terminal", "password manager newpass1")));
    }

    @Test
    public void getsUsmUsers() throws Exception {
        putUser(BOB, "bob");
        Vector list = driver.getUSMUsers(cli.devId(false));
        assertEquals(1, list.size());
        USMUser bob = (USMUser) list.get(0);
        assertEquals("bob", bob.getUSMUserName());
        // The driver is expected to map the MD5 auth OID to 2, the DES priv OID to 1 and
        // ManagerPriv to group 5.
        assertEquals(2, bob.getAuthProtocol());
        assertEquals(1, bob.getPrivProtocol());
        assertEquals(5, bob.getGroup());
    }

    /** A user without a group row keeps the group it was read with; the others keep theirs. */
    @Test
    public void getsUsmUsersWithoutAGroupRow() throws Exception {
        putUser(BOB, "bob");
        // dan's index is its length 3 followed by its ASCII codes; dan gets the no-privacy
        // protocol and no group row.
        String dan = ".3.100.97.110";
        snmp.agent().put(USM + ".3" + ENGINE + dan, "s", "dan");
        snmp.agent().put(USM + ".5" + ENGINE + dan, "o", ".1.3.6.1.6.3.10.1.1.2");
        snmp.agent().put(USM + ".8" + ENGINE + dan, "o", ".1.3.6.1.6.3.10.1.2.1");
        snmp.agent().put(USM + ".13" + ENGINE + dan, "i", "1");
        Vector list = driver.getUSMUsers(cli.devId(false));
        assertEquals(2, list.size());
        // bob is listed first and keeps group 5, and dan still appears, so a missing group row
        // does not drop a user.
        assertEquals(5, ((USMUser) list.get(0)).getGroup());
        assertEquals("dan", ((USMUser) list.get(1)).getUSMUserName());
    }

    @Test
    public void addsAUsmUser() throws Exception {
        driver.addUSMUsers(cli.devId(false), users(new USMUser("carol", 2, "authpass1", 1, "privpass1")));
        assertTrue(cli.transcript().contains(CAROL_CMD));
    }

    /** The user is removed over SNMP, then added again over the CLI. */
    @Test
    public void modifiesAUsmUser() throws Exception {
        // Seeds carol's USM and group rows so the modify has an existing user to remove.
        putUser(".5.99.97.114.111.108", "carol");
        driver.modifyUSMUsers(cli.devId(false), users(new USMUser("carol", 2, "authpass1", 1, "privpass1")));
        // The re-add goes over the CLI, so the old name cell stays absent from the SNMP agent.
        assertNull(snmp.agent().get(USM + ".3" + ENGINE + ".5.99.97.114.111.108"));
        assertTrue(cli.transcript().contains(CAROL_CMD));
    }

    @Test
    public void removesAUsmUser() throws Exception {
        putUser(BOB, "bob");
        // A user built from its name and protocols, without passwords, is enough for removal.
        driver.removeUSMUsers(cli.devId(false), users(new USMUser("bob", 2, 1)));
        assertNull(snmp.agent().get(USM + ".3" + ENGINE + BOB));
        assertNull(snmp.agent().get(GROUP + BOB));
    }

    @Test
    public void enablesSnmpV2() throws Exception {
        // Seeds 2, the value the disable test expects, so the enable must change it before
        // isSNMPV2Eb reads it back.
        snmp.agent().put(SYS + ".4.0", "i", "2");
        driver.enableSNMPV2(cli.devId(false));
        assertTrue(driver.isSNMPV2Eb(cli.devId(false)));
    }

    @Test
    public void disablesSnmpV2() throws Exception {
        driver.disableSNMPV2(cli.devId(false));
        // The test seeds nothing, so the 2 read here comes from the driver's write.
        assertEquals("2", snmp.agent().get(SYS + ".4.0"));
        assertFalse(driver.isSNMPV2Eb(cli.devId(false)));
    }

    @Test
    public void enablesSnmpV3() throws Exception {
        snmp.agent().put(SYS + ".5.0", "i", "2");
        driver.enableSNMPV3(cli.devId(false));
        assertTrue(driver.isSNMPV3Eb(cli.devId(false)));
    }

    @Test
    public void disablesSnmpV3() throws Exception {
        driver.disableSNMPV3(cli.devId(false));
        assertEquals("2", snmp.agent().get(SYS + ".5.0"));
        assertFalse(driver.isSNMPV3Eb(cli.devId(false)));
    }

    @Test
    public void setsTheSnmpReadPassword() throws Exception {
        driver.setSNMPReadPassword(cli.devId(false), "newread");
        assertEquals("newread", driver.getSNMPReadPassword(cli.devId(false)));
    }

    @Test
    public void setsTheSnmpWritePassword() throws Exception {
        driver.setSNMPWritePassword(cli.devId(false), "newwrite");
        assertEquals("newwrite", driver.getSNMPWritePassword(cli.devId(false)));
    }

    @Test
    public void getsCommunityNames() throws Exception {
        Vector names = driver.getCommNames(cli.devId(false));
        // The names are expected in the order public then private, with write views 2 and 5.
        assertEquals(Arrays.asList(new CommName("public"), new CommName("private")), names);
        assertEquals(Long.valueOf(2), ((CommName) names.get(0)).getWriteView());
        assertEquals(Long.valueOf(5), ((CommName) names.get(1)).getWriteView());
    }
}
