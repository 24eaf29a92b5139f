package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.assertEquals;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;
import com.hp.nis.drivers.securityif.SnmpTestSupport;
import com.hp.nis.drivers.util.GenDevice;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * The trap receiver jobs (set and get, remove, remove all, modify) run through one driver against
 * the stand-in SNMP device; a subclass names the driver and may seed the device first. Receiver
 * addresses are documentation addresses: they are only stored in the stand-in.
 */
public abstract class TrapReceiverJobs {

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    protected AbstractDevMgrDriver driver;

    /** The receivers' addresses on the device before the test's job. */
    protected List<String> before;

    protected abstract AbstractDevMgrDriver newDriver();

    /** Prepares the seeded device; nothing by default. */
    protected void seed() {
    }

    @Before
    public void setUp() throws Exception {
        // Seeding comes first so the new driver meets the prepared device. before is read only
        // after init because addresses() goes through the driver.
        seed();
        driver = SnmpTestSupport.init(newDriver());
        before = addresses();
    }

    protected static TrapReceiver receiver(String addr) {
        return new TrapReceiver(addr, "public", 28);
    }

    protected List<String> addresses() throws Exception {
        List<String> out = new ArrayList<String>();
        // Keeps the driver's order, so every list comparison here is order-sensitive.
        for (Iterator it = driver.getTrapReceivers(snmp.v2()).iterator(); it.hasNext();) {
            out.add(((TrapReceiver) it.next()).getAddr());
        }
        return out;
    }

    /** Whether the driver still holds an SNMP session. */
    protected boolean sessionOpen() throws Exception {
        // Reads GenDevice's private m_snmp by reflection. Renaming that field breaks every session
        // check.
        Field f = GenDevice.class.getDeclaredField("m_snmp");
        f.setAccessible(true);
        return f.get(driver) != null;
    }

    /**
     * Added addresses are expected after the existing ones, in the order given.
     */
    protected List<String> beforeAnd(String... added) {
        List<String> out = new ArrayList<String>(before);
        out.addAll(Arrays.asList(added));
        return out;
    }

    @Test
    public void setsAndGetsAReceiver() throws Exception {
        driver.setTrapReceiver(snmp.v2(), (Object) receiver("192.0.2.5"));
        assertEquals(beforeAnd("192.0.2.5"), addresses());
    }

    @Test
    public void removesAReceiver() throws Exception {
        driver.setTrapReceiver(snmp.v2(), new Vector(Arrays.asList(receiver("192.0.2.5"), receiver("192.0.2.6"))));
        driver.removeTrapReceivers(snmp.v2(), new Vector(Arrays.asList(receiver("192.0.2.5"))));
        assertEquals(beforeAnd("192.0.2.6"), addresses());
    }

    @Test
    public void removesAllReceivers() throws Exception {
        driver.setTrapReceiver(snmp.v2(), new Vector(Arrays.asList(receiver("192.0.2.5"), receiver("192.0.2.6"))));
        driver.removeAllTrapReceivers(snmp.v2());
        // Expected empty: seeded receivers must go as well.
        assertEquals(new ArrayList<String>(), addresses());
    }

    @Test
    public void modifiesAReceiver() throws Exception {
        driver.setTrapReceiver(snmp.v2(), (Object) receiver("192.0.2.5"));
        driver.modifyTrapReceiver(snmp.v2(), receiver("192.0.2.5"), receiver("192.0.2.7"));
        assertEquals(beforeAnd("192.0.2.7"), addresses());
    }
}
