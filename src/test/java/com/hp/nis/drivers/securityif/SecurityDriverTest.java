/*
 * Tests SecurityDriver, whose authorized managers hang under a community row rather than in one
 * flat list. getCommNames returns each community with its manager list, and communities() turns
 * that into "name:addr,addr" strings, so a single assertion checks names, community order, manager
 * order and membership together. Managers are seeded straight into the agent under community row
 * 1; each test then calls one driver method and reads the whole structure back.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.VerifierException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * Community names with their authorized managers (icfAuthMgrTable) of SecurityDriver, against the
 * stand-in SNMP device (seeded with the community row 1 "public").
 */
public class SecurityDriverTest {

    /**
     * Manager rows are indexed by column, then community row, then manager row; putManager always
     * writes under community row 1.
     */
    private static final String AUTH_MGR = ".1.3.6.1.4.1.11.2.14.4.6.1";
    /**
     * Same community table prefix as in Security2DriverTest; refusesToModifyTheManagementCommunity
     * writes row 2 of it by hand.
     */
    private static final String COMM = ".1.3.6.1.4.1.11.2.14.4.5.1";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    private SecurityDriver driver = SnmpTestSupport.init(new SecurityDriver());

    /** The device keeps no mask for these managers: they read back as host entries. */
    private static final AuthMgr MGR_A = new AuthMgr("192.0.2.20", "255.255.255.255");
    /**
     * MGR_B is never seeded; it only replaces MGR_A in modifiesAManager.
     */
    private static final AuthMgr MGR_B = new AuthMgr("192.0.2.30", "255.255.255.255");

    /** Puts managers 192.0.2.10 (the station's) and MGR_A under community row 1 ("public"). */
    private void seedManagers() {
        // Row 1 holds the station's address, since the first manager must cover this station.
        putManager(1, "c0 00 02 0a");
        putManager(2, "c0 00 02 14");
    }

    /**
     * Addresses are written as hex octet strings with no mask column, and they read back in dotted
     * form.
     */
    private void putManager(int row, String hexAddr) {
        snmp.agent().put(AUTH_MGR + ".2.1." + row, "i", "1");
        snmp.agent().put(AUTH_MGR + ".3.1." + row, "x", hexAddr);
        snmp.agent().put(AUTH_MGR + ".5.1." + row, "i", "1");
    }

    /** name:manager,manager per community, as getCommNames gives them. */
    private List<String> communities() throws Exception {
        // Output follows getCommNames order; a community with no managers becomes just "name:",
        // for example "ops:".
        List<String> out = new ArrayList<String>();
        for (Iterator it = driver.getCommNames(snmp.v2()).iterator(); it.hasNext();) {
            CommName cn = (CommName) it.next();
            StringBuilder sb = new StringBuilder(cn.getName()).append(':');
            for (Iterator am = cn.getAuthMgrList().iterator(); am.hasNext();) {
                // The comma is appended only when another manager follows, so the string never
                // ends in a comma.
                sb.append(((AuthMgr) am.next()).getAddr()).append(am.hasNext() ? "," : "");
            }
            out.add(sb.toString());
        }
        return out;
    }

    @Test
    public void setsTheStationManagerFirst() throws Exception {
        // The community is named, not numbered, so the driver has to find the "public" row itself.
        driver.setAuthMgr(snmp.v2(), SnmpTestSupport.stationMgr(), "public");
        assertEquals(Arrays.asList("public:192.0.2.10"), communities());
    }

    @Test
    public void removesAManager() throws Exception {
        seedManagers();
        driver.removeAuthMgrs(snmp.v2(), new Vector(Arrays.asList(MGR_A)), "public");
        assertEquals(Arrays.asList("public:192.0.2.10"), communities());
    }

    @Test
    public void modifiesAManager() throws Exception {
        seedManagers();
        driver.modifyAuthMgr(snmp.v2(), MGR_A, MGR_B, "public");
        assertEquals(Arrays.asList("public:192.0.2.10,192.0.2.30"), communities());
    }

    @Test
    public void refusesADuplicateManager() throws Exception {
        seedManagers();
        try {
            // Same address and mask as MGR_A in a new object, so the duplicate is found by value.
            driver.setAuthMgr(snmp.v2(), new AuthMgr("192.0.2.20", "255.255.255.255"), "public");
            fail("duplicate accepted");
        } catch (VerifierException expected) {
        }
        assertEquals(Arrays.asList("public:192.0.2.10,192.0.2.20"), communities());
    }

    /** Each manager job that the verifier refuses closes its session as well. */
    @Test
    public void refusedManagerJobsCloseTheSession() throws Exception {
        seedManagers();
        // Matches manager row 1, so modifying MGR_A into it would make a duplicate.
        AuthMgr station = new AuthMgr("192.0.2.10", "255.255.255.255");
        // Both removal jobs below name a loopback manager and must be refused and leave the
        // session closed.
        Vector loopback = new Vector(Arrays.asList(new AuthMgr("127.0.0.1", "255.255.255.255")));
        SnmpTestSupport.Job[] jobs = {
            () -> driver.setAuthMgr(snmp.v2(), MGR_A, "public"),
            () -> driver.setAuthMgr(snmp.v2(), MGR_A, "public", false),
            () -> driver.setAuthMgr(snmp.v2(), new Vector(Arrays.asList(MGR_A)), "public"),
            () -> driver.modifyAuthMgr(snmp.v2(), MGR_A, station, "public"),
            () -> driver.removeAuthMgrs(snmp.v2(), loopback, "public"),
            () -> driver.removeAuthMgrs(snmp.v2(), loopback, "public", false) };
        SnmpTestSupport.assertRefusedAndClosed(driver, jobs);
    }

    @Test
    public void setsACommunityName() throws Exception {
        seedManagers();
        // The new community is appended with no managers, and the managers of "public" stay as
        // seeded.
        driver.setCommName(snmp.v2(), new CommName("ops", 5L, 1L));
        assertEquals(Arrays.asList("public:192.0.2.10,192.0.2.20", "ops:"), communities());
    }

    @Test
    public void removesACommunityName() throws Exception {
        driver.setCommName(snmp.v2(), new CommName("ops", 5L, 1L));
        // "public" is removed while "ops" remains, so the list does not become empty.
        driver.removeCommNames(snmp.v2(), new Vector(Arrays.asList(new CommName("public"))));
        assertEquals(Arrays.asList("ops:"), communities());
    }

    @Test
    public void modifiesACommunityNameKeepingItsManagers() throws Exception {
        seedManagers();
        // The renamed entry is given the managers read back from "public", so both addresses are
        // expected under "monitor".
        Vector names = driver.getCommNames(snmp.v2());
        CommName renamed = new CommName("monitor", 3L, 2L);
        renamed.getAuthMgrList().addAll(((CommName) names.get(0)).getAuthMgrList());
        driver.modifyCommName(snmp.v2(), new CommName("public"), renamed);
        assertEquals(Arrays.asList("monitor:192.0.2.10,192.0.2.20"), communities());
    }

    @Test
    public void refusesToModifyTheManagementCommunity() throws Exception {
        // Adds the write community that snmp.v2() uses as community row 2, writing columns 2 to 5
        // by hand.
        snmp.agent().put(COMM + ".2.2", "s", SnmpTestSupport.WRITE);
        snmp.agent().put(COMM + ".3.2", "i", "5");
        snmp.agent().put(COMM + ".4.2", "i", "1");
        snmp.agent().put(COMM + ".5.2", "i", "1");
        try {
            driver.modifyCommName(snmp.v2(), new CommName(SnmpTestSupport.WRITE), new CommName("other", 5L, 1L));
            fail("management community modified");
        } catch (VerifierException expected) {
        }
        // No managers are seeded in this test, so both communities read back with empty lists.
        assertEquals(Arrays.asList("public:", SnmpTestSupport.WRITE + ":"), communities());
    }
}
