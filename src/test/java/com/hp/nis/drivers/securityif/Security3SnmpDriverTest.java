package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * USM users and SNMPv3 of Security3SnmpDriver: the users are read and removed over SNMP, added
 * through the CLI (then put in a group over SNMP), SNMPv3 is switched through the CLI. Against the
 * stand-in SNMP device and switch console (alphinity.rules: SNMPv3 is off for a manager session and
 * on for an operator session).
 */
public class Security3SnmpDriverTest {

    /**
     * GROUP rows use a leading 3 and then the same length-prefixed name that ends BOB, without the
     * engine ID. Column 3 holds the group name.
     */
    private static final String USM = ".1.3.6.1.6.3.15.1.2.2.1";
    private static final String GROUP = ".1.3.6.1.6.3.16.1.2.1";
    /** Engine ID (5 octets) and name "bob". */
    private static final String BOB = ".5.128.0.0.11.3.3.98.111.98";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("alphinity.rules", "admin", "mgrpass", "oper", "oprpass");

    private Security3SnmpDriver driver = SnmpTestSupport.init(new Security3SnmpDriver());

    /** User "bob": MD5, DES, in group ManagerPriv. */
    private void seedBob() {
        // Columns: 3 is the name, 5 and 8 are the auth and privacy protocol OIDs, and 13 is set to
        // 1.
        snmp.agent().put(USM + ".3" + BOB, "s", "bob");
        snmp.agent().put(USM + ".5" + BOB, "o", ".1.3.6.1.6.3.10.1.1.2");
        snmp.agent().put(USM + ".8" + BOB, "o", ".1.3.6.1.6.3.10.1.2.2");
        snmp.agent().put(USM + ".13" + BOB, "i", "1");
        snmp.agent().put(GROUP + ".3.3.3.98.111.98", "s", "ManagerPriv");
        snmp.agent().put(GROUP + ".5.3.3.98.111.98", "i", "1");
    }

    @Test
    public void getsUsers() throws Exception {
        seedBob();
        Vector users = driver.getUSMUsers(snmp.v2());
        assertEquals(1, users.size());
        USMUser u = (USMUser) users.get(0);
        assertEquals("bob", u.getUSMUserName());
        // Worked values: the auth OID ending .1.1.2 reads back as 2, the privacy OID ending .1.2.2
        // as 1, and group ManagerPriv as 5.
        assertEquals(2, u.getAuthProtocol());
        assertEquals(1, u.getPrivProtocol());
        assertEquals(5, u.getGroup());
    }

    /** A user without auth and without a group row is given the group of users without auth. */
    @Test
    public void getsAUserWithoutAuthAndGroup() throws Exception {
        String dan = ".5.128.0.0.11.3.3.100.97.110";
        snmp.agent().put(USM + ".3" + dan, "s", "dan");
        snmp.agent().put(USM + ".5" + dan, "o", ".1.3.6.1.6.3.10.1.1.1");
        snmp.agent().put(USM + ".8" + dan, "o", ".1.3.6.1.6.3.10.1.2.1");
        snmp.agent().put(USM + ".13" + dan, "i", "1");
        // Reading the users writes the missing group row as a side effect, and that row is what
        // the test checks.
        driver.getUSMUsers(snmp.v2());
        assertEquals(USMUser.getGroupStr(4), snmp.agent().get(GROUP + ".3.3.3.100.97.110"));
    }

    /** SecuritySnmpAlphinity: each SET that the device does not take (wrong write community) is an error. */
    @Test
    public void alphinityUsersThatAreNotSetAreErrors() throws Exception {
        SecuritySnmpAlphinity alphinity = SnmpTestSupport.init(new SecuritySnmpAlphinity());
        // The read community is right, so GETs answer, but the wrong write community makes every
        // SET fail. The 200 ms timeout keeps the three refused calls short.
        DevID d = snmp.v2(SnmpTestSupport.READ, "wrong");
        d.setSnmpTimeout(200);
        try {
            alphinity.createOperatorUser("oper2", "oprpass2", d);
            fail("operator created");
        } catch (DevMgrException e) {
        }
        try {
            alphinity.createManagerUser("admin2", "mgrpass2", d);
            fail("manager created");
        } catch (DevMgrException e) {
        }
        try {
            alphinity.disablePasswordProtection(d);
            fail("password protection disabled");
        } catch (DevMgrException e) {
        }
    }

    @Test
    public void addsAUser() throws Exception {
        USMUser u = new USMUser("carol", 2, "authpass1", 1, "privpass1");
        driver.addUSMUsers(cli.devId(false), new Vector(Arrays.asList(u)));
        List<String> t = cli.transcript();
        // i > 0 requires the command to have been sent and not to be the first transcript line.
        int i = t.indexOf("snmpv3 user carol auth md5 authpass1 priv privpass1");
        assertTrue(t.toString(), i > 0);
        // "write mem" must come right after the user command.
        assertEquals(t.toString(), "write mem", t.get(i + 1));
        // The user with auth and privacy is then put in group ManagerPriv over SNMP.
        assertEquals("ManagerPriv", snmp.agent().get(GROUP + ".3.3.5.99.97.114.111.108"));
    }

    @Test
    public void removesAUser() throws Exception {
        seedBob();
        // Name and protocols are enough to remove a user, and both the USM row and the group row
        // must go.
        driver.removeUSMUsers(snmp.v2(), new Vector(Arrays.asList(new USMUser("bob", 2, 1))));
        assertNull(snmp.agent().get(USM + ".3" + BOB));
        assertNull(snmp.agent().get(GROUP + ".3.3.3.98.111.98"));
    }

    @Test
    public void snmpV3Status() throws Exception {
        // The rules report SNMPv3 off for this session.
        assertFalse(driver.isSNMPV3Eb(cli.devId(false)));
    }

    @Test
    public void enablesSnmpV3() throws Exception {
        driver.enableSNMPV3(cli.devId(false));
        List<String> t = cli.transcript();
        int i = t.indexOf("snmpv3 enable");
        assertTrue(t.toString(), i > 0);
        // authentication and privacy passwords, then "no" to the SHA user and to restrict-access
        assertTrue(t.toString(), t.get(i + 1).length() > 0 && t.get(i + 2).length() > 0);
        assertEquals(t.toString(), Arrays.asList("n", "n"), t.subList(i + 3, i + 5));
        // the initial user is put in a group
        assertEquals("1", snmp.agent().get(GROUP + ".5.3.7.105.110.105.116.105.97.108"));
    }

    @Test
    public void disablesSnmpV3() throws Exception {
        seedBob();
        DevID d = cli.devId(false);
        // Blank manager credentials must not stop the disable.
        d.setMgrUsername("");
        d.setMgrPasswod("");
        driver.disableSNMPV3(d);
        // The USM users are removed over SNMP as part of disabling.
        assertNull(snmp.agent().get(USM + ".3" + BOB));
        List<String> t = cli.transcript();
        int i = t.indexOf("no snmpv3 enable");
        assertTrue(t.toString(), i > 0);
        // The device's confirmation prompt is answered "y".
        assertEquals(t.toString(), "y", t.get(i + 1));
    }
}
