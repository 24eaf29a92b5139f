/*
 * Exercises the WL420a drivers over two channels: CLI jobs are checked through the transcript of
 * the wl420a.rules device, and SNMP jobs through the values left in the SNMP agent after the call.
 * Each test gets fresh rules, a fresh agent and a fresh driver, and some seed the agent first, as
 * seedBob does. A few call SecurityCliWL420a directly after loginToDevice to reach errors the
 * driver reports as exceptions. Two tests run command-line mains and point them at the local
 * device through the device.address system property, which is cleared again in finally.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.WL420aTrapReceiverDriver;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * WL420aSecurityDriver and WL420a212SecurityDriver (the WL420a chain: CLI over SecurityCliWL420a,
 * the rest over SNMP) and the WL420a command-line programs, against the stand-in CLI device playing
 * wl420a.rules (manager "admin"/"admin") and the stand-in SNMP device.
 */
public class WL420aSecurityDriverTest {

    /**
     * Prefix of the device's own objects; setCLIManager leaves the user name under .11.1.0 and the
     * password under .11.2.0, and setSNMPReadPassword writes .13.1.0.
     */
    private static final String AP = ".1.3.6.1.4.1.11.2.14.11.6.4.1.1";
    private static final String VERSION_FILTER = AP + ".13.5.0";
    /**
     * The USM user table of the standard SNMPv3 user MIB; the columns used here are 3 (user name),
     * 5 (auth protocol), 8 (privacy protocol) and 13 (row status).
     */
    private static final String USM = ".1.3.6.1.6.3.15.1.2.2.1";
    /**
     * A row index is the engine ID and then the user name, each as a length byte followed by its
     * bytes.
     */
    private static final String BOB = ".4.1.2.3.4.3.98.111.98";          // engine 1.2.3.4, user "bob"
    /**
     * The VACM group-name column, indexed by security model 3 (USM) and then the same
     * length-prefixed name.
     */
    private static final String BOB_GROUP = ".1.3.6.1.6.3.16.1.2.1.3.3.3.98.111.98";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("wl420a.rules", "admin", "admin", "", "");

    private WL420aSecurityDriver driver = SnmpTestSupport.init(new WL420aSecurityDriver());

    /** The USM user "bob" (MD5, DES) in the group RWAuthPriv. */
    private void seedBob() {
        snmp.agent().put(USM + ".3" + BOB, "s", "bob");
        snmp.agent().put(USM + ".5" + BOB, "o", ".1.3.6.1.6.3.10.1.1.2");
        snmp.agent().put(USM + ".8" + BOB, "o", ".1.3.6.1.6.3.10.1.2.2");
        // Row status 1 is active, so the row stands for a live user.
        snmp.agent().put(USM + ".13" + BOB, "i", "1");
        snmp.agent().put(BOB_GROUP, "s", "RWAuthPriv");
    }

    @Test
    public void testsManagerCredentials() throws Exception {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void testsOperatorCredentials() throws Exception {
        assertEquals(13, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        DevID dev = cli.devId(false);
        dev.setMgrPasswod("wrong");
        assertEquals(9, driver.testMgrCredentials(dev).getErr());
    }

    /** The user name and password given are the ones tested, not the DevID's. */
    @Test
    public void testsTheCredentialsGiven() throws Exception {
        SecurityCliWL420a c = new SecurityCliWL420a(cli.devId(false), SnmpTestSupport.TRACER, null);
        assertEquals(9, c.isOperator("admin", "wrong").getErr());
    }

    @Test
    public void setsTheCliManager() throws Exception {
        driver.setCLIManager(cli.devId(false), "admin2", "secret2");
        assertEquals("admin2", snmp.agent().get(AP + ".11.1.0"));
        assertEquals("secret2", snmp.agent().get(AP + ".11.2.0"));
    }

    @Test
    public void getsUsmUsers() throws Exception {
        seedBob();
        Vector users = driver.getUSMUsers(cli.devId(false));
        assertEquals(1, users.size());
        USMUser bob = (USMUser) users.get(0);
        assertEquals("bob", bob.getUSMUserName());
        assertEquals(2, bob.getAuthProtocol());
        assertEquals(1, bob.getPrivProtocol());
        // 2, 1 and 5 are the driver's own codes for the MD5 and DES OIDs and the group RWAuthPriv
        // seeded above.
        assertEquals(5, bob.getGroup());
    }

    /** A user without auth and without a group row is put in the read-only group RO. */
    @Test
    public void getsAUsmUserWithoutAuthAndGroup() throws Exception {
        String dan = ".4.1.2.3.4.3.100.97.110";
        snmp.agent().put(USM + ".3" + dan, "s", "dan");
        snmp.agent().put(USM + ".5" + dan, "o", ".1.3.6.1.6.3.10.1.1.1");
        snmp.agent().put(USM + ".8" + dan, "o", ".1.3.6.1.6.3.10.1.2.1");
        snmp.agent().put(USM + ".13" + dan, "i", "1");
        USMUser u = (USMUser) driver.getUSMUsers(cli.devId(false)).get(0);
        assertEquals(6, u.getGroup());
        // Reading the user also writes its missing group row, so the agent now holds RO for it.
        assertEquals("RO", snmp.agent().get(".1.3.6.1.6.3.16.1.2.1.3.3.3.100.97.110"));
    }

    /** Firmware from 2.1.2 on, newer minor releases included, is the 2.1.2 driver's, and only its. */
    @Test
    public void driver212TakesFirmwareFrom212On() throws Exception {
        WL420a212SecurityDriver d212 = new WL420a212SecurityDriver();
        for (String v : new String[] {"2.1.2", "2.2.0", "2.3.1"})
            assertTrue(v, d212.myDevice(field -> v));
        for (String v : new String[] {"2.0.5", "2.1.1"})
            assertFalse(v, d212.myDevice(field -> v));
        WL420aSecurityDriver d = new WL420aSecurityDriver();
        // The base driver takes exactly the versions the 2.1.2 driver refuses, so no tested
        // version belongs to both.
        for (String v : new String[] {"2.0.5", "2.1.1"})
            assertTrue(v, d.myDevice(field -> v));
        for (String v : new String[] {"2.1.2", "2.2.0"})
            assertFalse(v, d.myDevice(field -> v));
    }

    /** The dialogue of "snmpv3 user", with the group of firmware 2.1.2 ("3"). */
    private static final List<String> CAROL = Arrays.asList(
        "snmpv3 user", "carol", "3", "md5", "authpass1", "des", "privpass1");

    @Test
    public void addsAUsmUser() throws Exception {
        driver.addUSMUsers(cli.devId(false), new Vector(Arrays.asList(
            new USMUser("carol", 2, "authpass1", 1, "privpass1"))));
        List<String> t = cli.transcript();
        // indexOfSubList needs these three lines back to back: show version is sent between
        // leaving and re-entering config.
        assertTrue(t.toString(), Collections.indexOfSubList(t, Arrays.asList("end", "show version", "config")) >= 0);
        assertTrue(t.toString(), Collections.indexOfSubList(t, CAROL) >= 0);
    }

    /** An error that comes back with the prompt fails the user, and so does a device that stops answering. */
    @Test
    public void aRefusedOrUnansweredUsmUserIsNotAdded() throws Exception {
        String[] replies = { "Invalid Group", "{close}" };
        for (int i = 0; i < replies.length; i++) {
            // The extra rule answers snmpv3 user with the two prompts and then the reply under
            // test, either an error text or no further answer.
            CliTestSupport d = new CliTestSupport("wl420a.rules", "/^snmpv3 user$/ User Name: {ask}Group Name: {ask}" + replies[i],
                "admin", "admin", "", "");
            d.before();
            try {
                SecurityCliWL420a c = new SecurityCliWL420a(cli.devId(false), SnmpTestSupport.TRACER, null);
                // Checking the login first keeps the catch from taking a failed login as a refused
                // user.
                assertEquals(0, c.loginToDevice().getErr());
                // The firmware version is passed directly here, the one to which CAROL's group "3"
                // belongs.
                c.addSNMPV3Users(new Vector(Arrays.asList(new USMUser("carol", 2, "authpass1", 1, "privpass1"))), "2.1.2");
                fail(replies[i] + ": the user was reported as added");
            } catch (DevMgrException e) {
                // not added
            } finally {
                d.after();
            }
        }
    }

    /** A password of the wrong length is refused before anything is sent, with the sentinel back on. */
    @Test
    public void aShortPasswordLeavesTheSentinelOn() throws Exception {
        SecurityCliWL420a c = new SecurityCliWL420a(cli.devId(false), SnmpTestSupport.TRACER, null);
        assertEquals(0, c.loginToDevice().getErr());
        try {
            // "short" has fewer characters than "authpass1", which the driver accepts in
            // addsAUsmUser.
            c.addSNMPV3Users(new Vector(Arrays.asList(new USMUser("carol", 2, "short", 1, "privpass1"))), "2.1.2");
            fail("a short password was taken");
        } catch (DevMgrException e) {
            assertEquals(9, e.getErrorCode());
        }
        assertTrue(c.getAddSentinal());
    }

    @Test
    public void modifiesAUsmUser() throws Exception {
        driver.modifyUSMUsers(cli.devId(false), new Vector(Arrays.asList(
            new USMUser("carol", 2, "authpass1", 1, "privpass1"))));
        // Modifying runs the same snmpv3 user dialogue as adding.
        assertTrue(Collections.indexOfSubList(cli.transcript(), CAROL) >= 0);
    }

    @Test
    public void removesAUsmUser() throws Exception {
        seedBob();
        driver.removeUSMUsers(cli.devId(false), new Vector(Arrays.asList(new USMUser("bob", 2, 1))));
        assertNull(snmp.agent().get(USM + ".3" + BOB));
        // Removing deletes both the USM row and the user's group mapping.
        assertNull(snmp.agent().get(BOB_GROUP));
    }

    @Test
    public void enablesSnmpV2() throws Exception {
        driver.enableSNMPV2(cli.devId(false));
        // The enable and disable jobs write one shared object: enabling either version leaves 4,
        // disabling v2 leaves 3 and disabling v3 leaves 2, and the isSNMPV2Eb and isSNMPV3Eb
        // checks then follow that value.
        assertEquals("4", snmp.agent().get(VERSION_FILTER));
        assertTrue(driver.isSNMPV2Eb(cli.devId(false)));
    }

    @Test
    public void disablesSnmpV2() throws Exception {
        driver.disableSNMPV2(cli.devId(false));
        assertEquals("3", snmp.agent().get(VERSION_FILTER));
        assertFalse(driver.isSNMPV2Eb(cli.devId(false)));
    }

    @Test
    public void enablesSnmpV3() throws Exception {
        driver.enableSNMPV3(cli.devId(false));
        assertEquals("4", snmp.agent().get(VERSION_FILTER));
        assertTrue(driver.isSNMPV3Eb(cli.devId(false)));
    }

    @Test
    public void disablesSnmpV3() throws Exception {
        driver.disableSNMPV3(cli.devId(false));
        assertEquals("2", snmp.agent().get(VERSION_FILTER));
        assertFalse(driver.isSNMPV3Eb(cli.devId(false)));
    }

    @Test
    public void setsTheSnmpReadPasswordOverSnmp() throws Exception {
        assertEquals("newread", driver.setSNMPReadPassword(cli.devId(false), "newread"));
        // The read community goes over SNMP, while the write community in the next test goes over
        // the CLI, with a trailing space in its command.
        assertEquals("newread", snmp.agent().get(AP + ".13.1.0"));
    }

    @Test
    public void setsTheSnmpWritePasswordOverCli() throws Exception {
        assertEquals("newwrite", driver.setSNMPWritePassword(cli.devId(false), "newwrite"));
        assertTrue(cli.transcript().contains("snmp-server community newwrite rw "));
    }

    @Test
    public void getsCommunityNamesOverCli() throws Exception {
        // Nothing is seeded in the agent, so the names and their write views 2 and 5 come from the
        // 2.1.2 driver's CLI session.
        Vector names = SnmpTestSupport.init(new WL420a212SecurityDriver()).getCommNames(cli.devId(false));
        assertEquals(Arrays.asList(new CommName("public"), new CommName("private")), names);
        assertEquals(Long.valueOf(2), ((CommName) names.get(0)).getWriteView());
        assertEquals(Long.valueOf(5), ((CommName) names.get(1)).getWriteView());
    }

    @Test
    public void securityCliMainLogsInOverSsh() throws Exception {
        // runMain swaps System.out for a buffer and restores it in finally, so the main's printed
        // results can be searched.
        String out = WL420CliSecurityDriverTest.runMain(new Runnable() {
            public void run() {
                SecurityCliWL420a.main(new String[] { "127.0.0.1" });
            }
        });
        assertTrue(out, out.contains("Result Mgr : Logged in at manager level"));
        assertTrue(out, out.contains("Result Oper: Logged in at operator level"));
    }

    /** Reads the receivers over SNMPv1 and replaces 203.0.113.14 (row 3) by 203.0.113.16. */
    @Test
    public void trapReceiverMainRunsAgainstTheDevice() throws Exception {
        snmp.agent().put(AP + ".13.3.1.2.3", "s", "public");
        snmp.agent().put(AP + ".13.3.1.3.3", "a", "203.0.113.14");
        System.setProperty("device.address", "127.0.0.1");
        try {
            WL420aTrapReceiverDriver.main(new String[0]);
        } finally {
            // Cleared in finally so the property does not reach later tests in the same JVM.
            System.clearProperty("device.address");
        }
        String addrs = "";
        for (int row = 1; row <= 4; row++) {
            // An empty row comes back as null and is joined as the text "null", which the check
            // ignores.
            addrs += snmp.agent().get(AP + ".13.3.1.3." + row) + " ";
        }
        assertTrue(addrs, addrs.contains("203.0.113.16") && !addrs.contains("203.0.113.14"));
    }
}
