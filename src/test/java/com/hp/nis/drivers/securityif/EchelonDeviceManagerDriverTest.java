/*
 * Tests EchelonDeviceManagerDriver against three back ends. Community, user and SNMP-version jobs
 * go through the TmsDriver.Device record for the DevID's address, trap receivers through the SNMP
 * agent's trap host table, and credential checks through a CLI device from CliTestSupport. The
 * record is looked up when the test instance is built, and reset() clears TmsDriver after each
 * test. Helpers write communities and users straight into the record and flatten its lists into
 * colon-joined strings, so a whole list compares with one assertEquals.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.util.GenDevice;
import com.procurve.netmgmt.cms.common.drivers.devmgr.SnmpV3USMUserInfo;
import com.procurve.netmgmt.cms.common.drivers.devmgr.Snmpv2CommunityInfo;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;

import standin.TmsDriver;

/**
 * EchelonDeviceManagerDriver: communities, USM users and SNMP server flags through the stand-in
 * TMS driver, trap receivers through the stand-in SNMP device (hpicfSecTrapHostTable) plus trap
 * forwarding, and the credential tests through SecurityCliEchelon against the stand-in CLI device.
 */
public class EchelonDeviceManagerDriverTest {

    private static final String TRAP_ROW = ".1.3.6.1.4.1.11.2.14.11.9.1.1.1.4.192.0.2.50";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    /**
     * The CLI device follows echelon.rules and accepts manager admin/mgrpw and operator
     * oper/oprpw. The transcript checks below show these are the credentials cli.devId sends.
     */
    @Rule
    public CliTestSupport cli = new CliTestSupport("echelon.rules", "admin", "mgrpw", "oper", "oprpw");

    private EchelonDeviceManagerDriver driver = SnmpTestSupport.init(new EchelonDeviceManagerDriver());

    /**
     * Field initializers run in declaration order, so snmp exists before dev is taken from it, and
     * dev exists before tms is looked up by its address.
     */
    private DevID dev = snmp.v2();

    /**
     * The TMS record for this address. Tests seed it directly and read it back to see what the
     * driver changed.
     */
    private TmsDriver.Device tms = TmsDriver.device(dev.getIpAddress());

    @After
    public void reset() {
        // Records are held by the TmsDriver class rather than by a test instance, so without this
        // reset one test's communities, users and flags would show up in the next.
        TmsDriver.reset();
    }

    /**
     * Adds a community straight to the record, without going through the driver.
     */
    private void seedCommunity(String name, String role, String access) {
        Snmpv2CommunityInfo c = new Snmpv2CommunityInfo();
        c.setName(name);
        c.setRole(role);
        c.setAccess(access);
        tms.m_communities.add(c);
    }

    private void seedUser(String name, String hash, String priv) {
        SnmpV3USMUserInfo u = new SnmpV3USMUserInfo();
        u.setUserName(name);
        u.setRole("manager");
        u.setAuthHash(hash);
        u.setAuthPassPhrase("authpw");
        u.setPrivEncrypt(priv);
        // A user without privacy gets an empty privacy pass phrase, which gives the "::" ending
        // expected in removesAUsmUser.
        u.setPrivPassPhrase(priv.length() > 0 ? "privpw" : "");
        tms.m_users.add(u);
    }

    /** name:role:access per community kept by the TMS driver. */
    private List<String> tmsCommunities() {
        List<String> out = new ArrayList<String>();
        for (Iterator it = tms.m_communities.iterator(); it.hasNext();) {
            Snmpv2CommunityInfo c = (Snmpv2CommunityInfo) it.next();
            out.add(c.getName() + ":" + c.getRole() + ":" + c.getAccess());
        }
        return out;
    }

    /** name:role:hash:authpw:priv:privpw per user kept by the TMS driver. */
    private List<String> tmsUsers() {
        List<String> out = new ArrayList<String>();
        for (Iterator it = tms.m_users.iterator(); it.hasNext();) {
            SnmpV3USMUserInfo u = (SnmpV3USMUserInfo) it.next();
            out.add(u.getUserName() + ":" + u.getRole() + ":" + u.getAuthHash() + ":" + u.getAuthPassPhrase()
                    + ":" + u.getPrivEncrypt() + ":" + u.getPrivPassPhrase());
        }
        return out;
    }

    @Test
    public void getsCommunityNames() throws Exception {
        seedCommunity("private", "manager", "unrestricted");
        seedCommunity("ops", "operator", "restricted");
        Vector names = driver.getCommNames(dev);
        // Names come back in the order they were seeded.
        assertEquals(Arrays.asList("private", "ops"), Arrays.asList(names.get(0).toString(), names.get(1).toString()));
        CommName ops = (CommName) names.get(1);
        // An operator/restricted community reads as views 3 and 2. A manager/unrestricted one has
        // write view 5.
        assertEquals(3L, ops.getReadView().longValue());
        assertEquals(2L, ops.getWriteView().longValue());
        assertEquals(5L, ((CommName) names.get(0)).getWriteView().longValue());
    }

    @Test
    public void setsACommunityName() throws Exception {
        seedCommunity("private", "manager", "unrestricted");
        // Views 3/2 are stored as role operator with access restricted, and the entry is appended
        // after the existing one.
        driver.setCommName(dev, new CommName("ops", 3L, 2L));
        assertEquals(Arrays.asList("private:manager:unrestricted", "ops:operator:restricted"), tmsCommunities());
    }

    /** The verifier returns false for a sixth community: nothing is added. */
    @Test
    public void addsNoCommunityPastTheMaximum() throws Exception {
        // Seeds five communities. setCommName then returns without an exception, and the count
        // stays at five.
        for (int i = 1; i <= 5; i++)
            seedCommunity("comm" + i, "operator", "restricted");
        driver.setCommName(dev, new CommName("ops", 3L, 2L));
        assertEquals(5, tms.m_communities.size());
    }

    @Test
    public void removesACommunityName() throws Exception {
        seedCommunity("private", "manager", "unrestricted");
        seedCommunity("ops", "operator", "restricted");
        // A CommName with only a name is enough to pick the entry to remove.
        driver.removeCommNames(dev, new Vector(Arrays.asList(new CommName("ops"))));
        assertEquals(Arrays.asList("private:manager:unrestricted"), tmsCommunities());
    }

    /** Same name, other views. */
    @Test
    public void modifiesACommunityName() throws Exception {
        seedCommunity("private", "manager", "unrestricted");
        seedCommunity("ops", "operator", "restricted");
        // Views 5/5 turn the entry into manager/unrestricted while it keeps its name and its place
        // in the list.
        driver.modifyCommName(dev, new CommName("ops", 3L, 2L), new CommName("ops", 5L, 5L));
        assertEquals(Arrays.asList("private:manager:unrestricted", "ops:manager:unrestricted"), tmsCommunities());
    }

    @Test
    public void renamesACommunityName() throws Exception {
        seedCommunity("private", "manager", "unrestricted");
        seedCommunity("noc-ro", "operator", "restricted");
        // A rename keeps the entry's role, access and position.
        driver.modifyCommName(dev, new CommName("noc-ro", 3L, 2L), new CommName("noc-ro2", 3L, 2L));
        assertEquals(Arrays.asList("private:manager:unrestricted", "noc-ro2:operator:restricted"), tmsCommunities());
    }

    @Test
    public void refusesToRemoveTheManagementCommunity() throws Exception {
        seedCommunity("private", "manager", "unrestricted");
        try {
            // Removing SnmpTestSupport.WRITE is refused with VerifierException, and the seeded
            // list is left unchanged.
            driver.removeCommNames(dev, new Vector(Arrays.asList(new CommName(SnmpTestSupport.WRITE))));
            fail("removed the management community");
        } catch (VerifierException e) {
            assertEquals(Arrays.asList("private:manager:unrestricted"), tmsCommunities());
        }
    }

    @Test
    public void getsUsmUsers() throws Exception {
        // md5 maps to auth 2 and sha to 3, des to priv 1 and an empty cipher to 0, and role
        // manager maps to group 5.
        seedUser("alice", "md5", "des");
        seedUser("bob", "sha", "");
        Vector users = driver.getUSMUsers(dev);
        USMUser alice = (USMUser) users.get(0), bob = (USMUser) users.get(1);
        assertEquals("alice", alice.getUSMUserName());
        assertEquals(2, alice.getAuthProtocol());
        assertEquals("authpw", alice.getAuthPwd());
        assertEquals(1, alice.getPrivProtocol());
        assertEquals("privpw", alice.getPrivPwd());
        assertEquals(5, alice.getGroup());
        assertEquals(3, bob.getAuthProtocol());
        assertEquals(0, bob.getPrivProtocol());
    }

    @Test
    public void getsAUsmUserWithoutAuthentication() throws Exception {
        // An empty hash gives auth protocol 1 and an empty cipher gives priv 0.
        seedUser("carol", "", "");
        USMUser carol = (USMUser) driver.getUSMUsers(dev).get(0);
        assertEquals("carol", carol.getUSMUserName());
        assertEquals(1, carol.getAuthProtocol());
        assertEquals(0, carol.getPrivProtocol());
    }

    /** sysObjectID cannot be read, so no TMS driver is loaded: the jobs are logged and send nothing. */
    @Test
    public void sendsNothingWithoutATmsDriver() throws Exception {
        // Wrong communities and a 200 ms timeout make the sysObjectID read fail quickly. All three
        // jobs still return normally, and the record stays empty.
        DevID d = snmp.v2("wrong", "wrong");
        d.setSnmpTimeout(200);
        driver.enableSNMPV2(d);
        driver.setCommName(d, new CommName("ops", 3L, 2L));
        driver.addUSMUsers(d, new Vector(Arrays.asList(new USMUser("alice", 2, "authpw", 1, "privpw", 6))));
        assertFalse(tms.m_snmpV2Enabled);
        assertTrue(tms.m_communities.isEmpty());
        assertTrue(tms.m_users.isEmpty());
    }

    @Test
    public void addsAUsmUser() throws Exception {
        // Group 6 is stored as role operator, auth 2 as MD5 and priv 1 as DES, together with both
        // pass phrases.
        driver.addUSMUsers(dev, new Vector(Arrays.asList(new USMUser("alice", 2, "authpw", 1, "privpw", 6))));
        assertEquals(Arrays.asList("alice:operator:MD5:authpw:DES:privpw"), tmsUsers());
    }

    @Test
    public void modifiesAUsmUser() throws Exception {
        seedUser("alice", "MD5", "");
        // Group 5 gives role manager and auth 3 gives SHA. The existing record is updated, not
        // duplicated.
        driver.modifyUSMUsers(dev, new Vector(Arrays.asList(new USMUser("alice", 3, "shapw", 1, "privpw", 5))));
        assertEquals(Arrays.asList("alice:manager:SHA:shapw:DES:privpw"), tmsUsers());
    }

    @Test
    public void removesAUsmUser() throws Exception {
        seedUser("alice", "MD5", "");
        seedUser("bob", "MD5", "");
        // Only the name picks the user to remove. bob keeps his seeded fields, including the empty
        // privacy pair.
        driver.removeUSMUsers(dev, new Vector(Arrays.asList(new USMUser("alice", 5))));
        assertEquals(Arrays.asList("bob:manager:MD5:authpw::"), tmsUsers());
    }

    @Test
    public void enablesAndDisablesSnmpV2() throws Exception {
        // Each change is checked both in the record and through the driver's own query.
        driver.enableSNMPV2(dev);
        assertTrue(tms.m_snmpV2Enabled);
        assertTrue(driver.isSNMPV2Eb(dev));
        driver.disableSNMPV2(dev);
        assertFalse(tms.m_snmpV2Enabled);
        assertFalse(driver.isSNMPV2Eb(dev));
    }

    @Test
    public void enablesAndDisablesSnmpV3() throws Exception {
        driver.enableSNMPV3(dev);
        assertTrue(tms.m_snmpV3Enabled);
        assertTrue(driver.isSNMPV3Eb(dev));
        driver.disableSNMPV3(dev);
        assertFalse(tms.m_snmpV3Enabled);
        assertFalse(driver.isSNMPV3Eb(dev));
    }

    @Test
    public void getsTrapReceivers() throws Exception {
        snmp.agent().put(TRAP_ROW, "i", "1");
        // Putting 1 in the trap row is enough for its receiver to be listed.
        assertEquals("[192.0.2.50]", driver.getTrapReceivers(dev).toString());
    }

    /** Sleeps 10 s (the driver's pause before trap forwarding). */
    @Test
    public void setsATrapReceiver() throws Exception {
        // The cast to Object picks the overload whose second parameter is Object, not the Vector
        // form.
        Vector table = driver.setTrapReceiver(dev, (Object) new TrapReceiver("192.0.2.50"));
        assertEquals("[192.0.2.50]", table.toString());
        // The driver writes 1 to the row and turns on trap forwarding in the record.
        assertEquals("1", snmp.agent().get(TRAP_ROW));
        assertTrue(tms.m_trapForwarding);
    }

    /** A failed walk of the trap table closes the session as well. */
    @Test
    public void closesTheSessionWhenTheTrapTableCannotBeRead() throws Exception {
        DevID d = snmp.v2("wrong", "wrong");
        d.setSnmpTimeout(200);
        try {
            driver.getTrapReceivers(d);
            fail("read the trap table with a wrong community");
        } catch (IOException e) {
            // Reads the private m_snmp field that the driver inherits from GenDevice. A null value
            // shows that the session was closed after the failed walk.
            Field f = GenDevice.class.getDeclaredField("m_snmp");
            f.setAccessible(true);
            assertNull(f.get(driver));
        }
    }

    /** Sleeps 10 s. */
    @Test
    public void removesATrapReceiver() throws Exception {
        snmp.agent().put(TRAP_ROW, "i", "1");
        Vector table = driver.removeTrapReceivers(dev, new Vector(Arrays.asList(new TrapReceiver("192.0.2.50"))));
        assertEquals("[]", table.toString());
        // The row is deleted and the returned table is empty, while forwarding stays on in the
        // record.
        assertNull(snmp.agent().get(TRAP_ROW));
        assertTrue(tms.m_trapForwarding);
    }

    @Test
    public void testsManagerCredentials() throws Exception {
        // Expects code 16, and expects "enable" among the lines the device received.
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
        assertTrue(cli.transcript().contains("enable"));
    }

    @Test
    public void testsOperatorCredentials() throws Exception {
        assertEquals(13, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    /** The manager login is refused; the retry logs in as operator, where "enable" is refused too. */
    @Test
    public void refusesAWrongManagerPassword() throws Exception {
        DevID d = cli.devId(false);
        d.setMgrPasswod("wrong");
        // Expects code 9. In the joined transcript, the operator login and its "enable" come
        // before the refused manager login.
        assertEquals(9, driver.testMgrCredentials(d).getErr());
        List<String> t = cli.transcript();
        assertTrue(String.join(",", t).contains("oper,oprpw,enable,admin,wrong"));
    }

    /** A read that times out inside the "enable" exchange fails the check (enable-timeout.rules). */
    @Test
    public void enableWithoutReplyFailsTheCheck() throws Exception {
        // A second CLI device with its own rules. Its before and after are called by hand because
        // it is not a rule field.
        CliTestSupport silent = new CliTestSupport("enable-timeout.rules", "admin", "mgrpw", "oper", "oprpw");
        silent.before();
        try {
            // Expects code 2 when the reply to "enable" never comes.
            assertEquals(2, driver.testMgrCredentials(silent.devId(false)).getErr());
        } finally {
            silent.after();
        }
    }
}
