/*
 * Runs the shared trap receiver jobs against TrapReceiverDriver, on a device that already lists
 * 192.0.2.1. It adds checks for that row, a modify that keeps the address, and a refused
 * duplicate.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

import java.util.Arrays;

import org.junit.Test;

public class TrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new TrapReceiverDriver();
    }

    @Test
    public void getsTheSeededReceiver() {
        assertEquals(Arrays.asList("192.0.2.1"), before);
    }

    /** A receiver saved with its own address (a new filter only) is not its own duplicate. */
    @Test
    public void modifiesAReceiverKeepingItsAddress() throws Exception {
        driver.modifyTrapReceiver(snmp.v2(), receiver("192.0.2.1"), new TrapReceiver("192.0.2.1", "public", 30));
        assertEquals(Integer.valueOf(30), ((TrapReceiver) driver.getTrapReceivers(snmp.v2()).get(0)).getFilter());
    }

    @Test
    public void closesTheSessionWhenTheVerifierRefuses() throws Exception {
        try {
            driver.setTrapReceiver(snmp.v2(), (Object) receiver("192.0.2.1"));
            fail("duplicate accepted");
        } catch (VerifierException expected) {
        }
        assertFalse(sessionOpen());
    }
}
