/*
 * Runs the shared trap receiver jobs against WL420aTrapReceiverDriver and checks that both modify
 * overloads release the SNMP session.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.assertFalse;

import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

import org.junit.Test;

public class WL420aTrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new WL420aTrapReceiverDriver();
    }

    @Test
    public void closesTheSessionAfterAModify() throws Exception {
        WL420aTrapReceiverDriver wl = (WL420aTrapReceiverDriver) driver;
        wl.setTrapReceiver(snmp.v2(), (Object) receiver("192.0.2.5"));
        wl.modifyTrapReceiver(snmp.v2(), receiver("192.0.2.5"), receiver("192.0.2.7"));
        assertFalse(sessionOpen());
        // The second overload takes two more arguments, here 2000 and 1, and must close the
        // session as well.
        wl.modifyTrapReceiver(snmp.v2(), receiver("192.0.2.7"), receiver("192.0.2.8"), 2000, 1);
        assertFalse(sessionOpen());
    }
}
