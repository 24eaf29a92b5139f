/*
 * Runs every test twice through JUnit's Parameterized runner, once with WL520SecurityDriver and
 * once with WL520aSecurityDriver, so the two separate copies of the SNMP code are held to the same
 * results. Each test writes through the driver, or seeds rows straight into the agent, and then
 * reads back through the driver's getter or checks the agent's cells. snmp.v2() supplies the
 * device each call talks to. One test also reads GenDevice's private session field by reflection
 * to check that it is cleared.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.drivers.securityif.trapreceiver.WL520TrapReceiverDriver;
import com.hp.nis.drivers.securityif.trapreceiver.WL520aTrapReceiverDriver;
import com.hp.nis.drivers.util.GenDevice;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * The SNMP jobs of WL520SecurityDriver and WL520aSecurityDriver (each has its own copy of the code:
 * authorized managers, trap receivers, password setters), against the stand-in SNMP device.
 */
@RunWith(Parameterized.class)
public class WL520SnmpJobsTest {

    /**
     * Cell keys are ACCESS or TRAP + column + "." + row, as putManager and removesATrapReceiver
     * build them.
     */
    private static final String BASE = ".1.3.6.1.4.1.11898.2.1";
    private static final String ACCESS = BASE + ".4.4.1";
    private static final String TRAP = BASE + ".4.5.1";

    /**
     * An all-ones mask makes each entry a single host.
     */
    private static final AuthMgr MGR_A = new AuthMgr("192.0.2.20", "255.255.255.255");
    private static final AuthMgr MGR_B = new AuthMgr("192.0.2.30", "255.255.255.255");

    /**
     * The name pattern puts the driver name into each test's display name, which tells the two
     * runs apart.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> drivers() {
        return Arrays.asList(new Object[][] { { "WL520" }, { "WL520a" } });
    }

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    private AbstractWirelessSecurityDriver driver;

    public WL520SnmpJobsTest(String name) {
        // The cast gives the conditional one type, the abstract driver, so every test calls the
        // same methods on either driver.
        driver = SnmpTestSupport.init(name.equals("WL520") ? (AbstractWirelessSecurityDriver) new WL520SecurityDriver()
                                                          : new WL520aSecurityDriver());
    }

    private void putManager(int row, AuthMgr am) {
        snmp.agent().put(ACCESS + ".2." + row, "a", am.getAddr());
        snmp.agent().put(ACCESS + ".3." + row, "a", am.getIpMask());
        // Columns 4 and 6 get the same fixed values on every seeded row.
        snmp.agent().put(ACCESS + ".4." + row, "i", "2");
        snmp.agent().put(ACCESS + ".6." + row, "i", "1");
    }

    /** The station's manager and MGR_A as rows 1 and 2. */
    private void seedManagers() {
        putManager(1, SnmpTestSupport.stationMgr());
        putManager(2, MGR_A);
    }

    @Test
    public void setsTheStationManager() throws Exception {
        driver.setAuthMgr(snmp.v2(), SnmpTestSupport.stationMgr());
        assertEquals(Arrays.asList(SnmpTestSupport.stationMgr()), driver.getAuthMgrs(snmp.v2()));
    }

    @Test
    public void removesAManager() throws Exception {
        seedManagers();
        driver.removeAuthMgrs(snmp.v2(), new Vector(Arrays.asList(MGR_A)));
        assertEquals(Arrays.asList(SnmpTestSupport.stationMgr()), driver.getAuthMgrs(snmp.v2()));
    }

    @Test
    public void modifiesAManager() throws Exception {
        seedManagers();
        driver.modifyAuthMgr(snmp.v2(), MGR_A, MGR_B);
        // The replacement takes MGR_A's place after the station row, so the order is kept.
        assertEquals(Arrays.asList(SnmpTestSupport.stationMgr(), MGR_B), driver.getAuthMgrs(snmp.v2()));
    }

    @Test
    public void setsAndGetsATrapReceiver() throws Exception {
        // The cast to Object picks the setTrapReceiver overload declared with an Object parameter.
        driver.setTrapReceiver(snmp.v2(), (Object) new TrapReceiver("192.0.2.5", "public", 0));
        assertEquals(Arrays.asList(new TrapReceiver("192.0.2.5")), driver.getTrapReceivers(snmp.v2()));
    }

    @Test
    public void removesATrapReceiver() throws Exception {
        snmp.agent().put(TRAP + ".2.1", "a", "192.0.2.5");
        snmp.agent().put(TRAP + ".3.1", "s", "public");
        snmp.agent().put(TRAP + ".5.1", "i", "1");
        driver.removeTrapReceivers(snmp.v2(), new Vector(Arrays.asList(new TrapReceiver("192.0.2.5"))));
        assertNull(snmp.agent().get(TRAP + ".2.1"));
    }

    @Test
    public void keepsTheOtherTrapReceiverWithItsCommunity() throws Exception {
        driver.setTrapReceiver(snmp.v2(), new Vector(Arrays.asList(new TrapReceiver("192.0.2.5", "alpha", 0),
                                                                    new TrapReceiver("192.0.2.6", "beta", 0))));
        driver.removeTrapReceivers(snmp.v2(), new Vector(Arrays.asList(new TrapReceiver("192.0.2.6"))));
        assertEquals("[192.0.2.5 (alpha)]", driver.getTrapReceivers(snmp.v2()).toString());
    }

    @Test
    public void closesTheSessionAfterModifyingATrapReceiver() throws Exception {
        // m_snmp is private to GenDevice, so it is read by reflection; null there means the driver
        // closed its session.
        Field session = GenDevice.class.getDeclaredField("m_snmp");
        session.setAccessible(true);
        driver.setTrapReceiver(snmp.v2(), (Object) new TrapReceiver("192.0.2.5", "public", 0));
        driver.modifyTrapReceiver(snmp.v2(), new TrapReceiver("192.0.2.5"), new TrapReceiver("192.0.2.7", "public", 0));
        assertNull(session.get(driver));
        // The five-argument modifyTrapReceiver is called through the trap-receiver driver types,
        // so the driver is cast to whichever one it is. Both branches must also leave the session
        // closed.
        if (driver instanceof WL520TrapReceiverDriver) {
            ((WL520TrapReceiverDriver) driver).modifyTrapReceiver(snmp.v2(), new TrapReceiver("192.0.2.7"),
                                                                  new TrapReceiver("192.0.2.8", "public", 0), 2000, 1);
        } else {
            ((WL520aTrapReceiverDriver) driver).modifyTrapReceiver(snmp.v2(), new TrapReceiver("192.0.2.7"),
                                                                   new TrapReceiver("192.0.2.8", "public", 0), 2000, 1);
        }
        assertNull(session.get(driver));
    }

    @Test
    public void setsTheSnmpReadPassword() throws Exception {
        driver.setSNMPReadPassword(snmp.v2(), "newread1");
        // Each password test writes through the setter and reads back through the matching getter,
        // so it checks that the pair uses the same object.
        assertEquals("newread1", driver.getSNMPReadPassword(snmp.v2()));
    }

    @Test
    public void setsTheSnmpWritePassword() throws Exception {
        driver.setSNMPWritePassword(snmp.v2(), "newwrite1");
        assertEquals("newwrite1", driver.getSNMPWritePassword(snmp.v2()));
    }

    @Test
    public void setsTheTelnetPassword() throws Exception {
        driver.setTelnetPassword(snmp.v2(), "newtelnet");
        assertEquals("newtelnet", driver.getTelnetPassword(snmp.v2()));
    }

    @Test
    public void setsTheHttpPassword() throws Exception {
        driver.setHTTPPassword(snmp.v2(), "newhttp");
        assertEquals("newhttp", driver.getHTTPPassword(snmp.v2()));
    }
}
