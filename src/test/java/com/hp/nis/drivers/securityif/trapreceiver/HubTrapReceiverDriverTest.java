/*
 * Sets one receiver through HubTrapReceiverDriver on the test SNMP device and reads the whole
 * table back, counting its rows.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.assertEquals;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.drivers.securityif.SnmpTestSupport;

import java.util.Iterator;

import org.junit.Rule;
import org.junit.Test;

/** The hub driver rewrites the switch's trap table with filter 1 on every row. */
public class HubTrapReceiverDriverTest {

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Test
    public void setsEveryReceiverWithFilterOne() throws Exception {
        HubTrapReceiverDriver driver = SnmpTestSupport.init(new HubTrapReceiverDriver());
        // The receiver asks for filter 28, yet every row read back must carry filter 1.
        driver.setTrapReceiver(snmp.v2(), (Object) new TrapReceiver("192.0.2.5", "public", 28));
        int n = 0;
        for (Iterator it = driver.getTrapReceivers(snmp.v2()).iterator(); it.hasNext(); n++) {
            assertEquals(Integer.valueOf(1), ((TrapReceiver) it.next()).getFilter());
        }
        // n counts every row read back, and exactly two are expected after setting the one
        // receiver.
        assertEquals(2, n);
    }
}
