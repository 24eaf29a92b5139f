/*
 * Tests Security2Driver against a fresh SNMP agent per test, covering two flat tables: authorized
 * managers (address plus mask) and community names. Helpers write rows straight into the agent,
 * the test calls one driver method, then reads the result back through getAuthMgrs or
 * getCommNames, so both the write and the read path are checked. Refusal tests expect a
 * VerifierException and then check that the table read back is unchanged.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.VerifierException;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * Authorized managers (IP table) and community names of Security2Driver, against the stand-in SNMP
 * device (seeded with the community row "public").
 */
public class Security2DriverTest {

    /**
     * Table prefix for manager rows, addressed as prefix + "." + column + "." + row; putManager
     * fills columns 2 to 5 of one row.
     */
    private static final String AUTH_IP = ".1.3.6.1.4.1.11.2.14.4.7.1";
    /**
     * putCommunity uses row 2 here because the seeded "public" row is read back first, as the
     * expected list in refusesToRemoveTheManagementCommunity shows.
     */
    private static final String COMM = ".1.3.6.1.4.1.11.2.14.4.5.1";

    /**
     * A new agent is started and stopped around every test, so rows seeded by one test never reach
     * another.
     */
    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    private Security2Driver driver = SnmpTestSupport.init(new Security2Driver());

    /**
     * Both managers use a host mask; MGR_A is seeded as row 2, while MGR_B is never seeded and
     * only serves as a replacement value.
     */
    private static final AuthMgr MGR_A = new AuthMgr("192.0.2.20", "255.255.255.255");
    private static final AuthMgr MGR_B = new AuthMgr("192.0.2.30", "255.255.255.255");

    /** Puts the station's manager and MGR_A on the device as rows 1 and 2. */
    private void seedManagers() {
        // The station manager goes in row 1 because the first manager must cover this station;
        // removesAManager expects it to survive.
        putManager(1, SnmpTestSupport.stationMgr());
        putManager(2, MGR_A);
    }

    private void putManager(int row, AuthMgr am) {
        // Address and mask are written as separate columns of the same row index.
        snmp.agent().put(AUTH_IP + ".2." + row, "a", am.getAddr());
        snmp.agent().put(AUTH_IP + ".3." + row, "a", am.getIpMask());
        snmp.agent().put(AUTH_IP + ".4." + row, "i", "2");
        snmp.agent().put(AUTH_IP + ".5." + row, "i", "1");
    }

    private void putCommunity(int row, String name) {
        snmp.agent().put(COMM + ".2." + row, "s", name);
        snmp.agent().put(COMM + ".3." + row, "i", "5");
        snmp.agent().put(COMM + ".4." + row, "i", "1");
        snmp.agent().put(COMM + ".5." + row, "i", "1");
    }

    @Test
    public void setsTheStationManagerFirst() throws Exception {
        driver.setAuthMgr(snmp.v2(), SnmpTestSupport.stationMgr());
        // The expected Arrays.asList is compared with the driver's Vector through List.equals, so
        // order and element equality both matter.
        assertEquals(Arrays.asList(SnmpTestSupport.stationMgr()), driver.getAuthMgrs(snmp.v2()));
    }

    @Test
    public void removesAManager() throws Exception {
        seedManagers();
        // The Vector holds the shared MGR_A constant rather than anything read from the device.
        driver.removeAuthMgrs(snmp.v2(), new Vector(Arrays.asList(MGR_A)));
        assertEquals(Arrays.asList(SnmpTestSupport.stationMgr()), driver.getAuthMgrs(snmp.v2()));
    }

    @Test
    public void modifiesAManager() throws Exception {
        seedManagers();
        // MGR_B is expected at MGR_A's former position, after the station manager.
        driver.modifyAuthMgr(snmp.v2(), MGR_A, MGR_B);
        assertEquals(Arrays.asList(SnmpTestSupport.stationMgr(), MGR_B), driver.getAuthMgrs(snmp.v2()));
    }

    @Test
    public void refusesADuplicateManager() throws Exception {
        seedManagers();
        try {
            // A new AuthMgr with MGR_A's address and mask is built here, so the duplicate is
            // recognised by value, not by the same object.
            driver.setAuthMgr(snmp.v2(), new AuthMgr("192.0.2.20", "255.255.255.255"));
            fail("duplicate accepted");
        } catch (VerifierException expected) {
        }
        assertEquals(Arrays.asList(SnmpTestSupport.stationMgr(), MGR_A), driver.getAuthMgrs(snmp.v2()));
    }

    /** Each manager job that the verifier refuses closes its session as well. */
    @Test
    public void refusedManagerJobsCloseTheSession() throws Exception {
        seedManagers();
        // Every removal job below targets the station manager, which must stay.
        Vector stationOnly = new Vector(Arrays.asList(SnmpTestSupport.stationMgr()));
        // The first three jobs re-add MGR_A (already in row 2) through each setAuthMgr overload;
        // the fourth turns MGR_A into the station manager; the last two remove the station
        // manager.
        SnmpTestSupport.Job[] jobs = {
            () -> driver.setAuthMgr(snmp.v2(), MGR_A),
            () -> driver.setAuthMgr(snmp.v2(), MGR_A, false),
            () -> driver.setAuthMgr(snmp.v2(), new Vector(Arrays.asList(MGR_A))),
            () -> driver.modifyAuthMgr(snmp.v2(), MGR_A, SnmpTestSupport.stationMgr()),
            () -> driver.removeAuthMgrs(snmp.v2(), stationOnly),
            () -> driver.removeAuthMgrs(snmp.v2(), stationOnly, false) };
        SnmpTestSupport.assertRefusedAndClosed(driver, jobs);
    }

    @Test
    public void getsTheCommunityNames() throws Exception {
        Vector names = driver.getCommNames(snmp.v2());
        // Only the seeded "public" row exists, with read view 2 and write view 1.
        assertEquals(1, names.size());
        CommName cn = (CommName) names.get(0);
        assertEquals("public", cn.getName());
        assertEquals(Long.valueOf(2), cn.getReadView());
        assertEquals(Long.valueOf(1), cn.getWriteView());
    }

    @Test
    public void setsACommunityName() throws Exception {
        driver.setCommName(snmp.v2(), new CommName("ops", 5L, 1L));
        // The new name is expected after the seeded one.
        assertEquals(Arrays.asList(new CommName("public"), new CommName("ops")), driver.getCommNames(snmp.v2()));
    }

    @Test
    public void removesACommunityName() throws Exception {
        driver.removeCommNames(snmp.v2(), new Vector(Arrays.asList(new CommName("public"))));
        // Removing the one seeded community leaves an empty list rather than an error.
        assertEquals(0, driver.getCommNames(snmp.v2()).size());
    }

    @Test
    public void modifiesACommunityName() throws Exception {
        // The renamed entry is expected in place of "public", not alongside it.
        driver.modifyCommName(snmp.v2(), new CommName("public"), new CommName("monitor", 3L, 2L));
        assertEquals(Arrays.asList(new CommName("monitor")), driver.getCommNames(snmp.v2()));
    }

    @Test
    public void refusesToRemoveTheManagementCommunity() throws Exception {
        // WRITE is the write community that snmp.v2() uses, so the driver needs this row for its
        // own SETs.
        putCommunity(2, SnmpTestSupport.WRITE);
        try {
            driver.removeCommNames(snmp.v2(), new Vector(Arrays.asList(new CommName(SnmpTestSupport.WRITE))));
            fail("management community removed");
        } catch (VerifierException expected) {
        }
        assertEquals(Arrays.asList(new CommName("public"), new CommName(SnmpTestSupport.WRITE)),
                driver.getCommNames(snmp.v2()));
    }

    /** Under SNMPv3 there is no management community (CommNameVerifier built without one). */
    @Test
    public void modifiesACommunityNameOverSnmpV3() throws Exception {
        // The v3 DevID carries a USM user and no communities.
        driver.modifyCommName(snmp.v3(), new CommName("public"), new CommName("monitor", 3L, 2L));
        assertEquals(Arrays.asList(new CommName("monitor")), driver.getCommNames(snmp.v3()));
    }
}
