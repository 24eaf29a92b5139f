/*
 * Runs the shared trap receiver jobs against EchelonTrapReceiverDriver, plus a check that a set
 * the device refuses surfaces as an IOException.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.fail;

import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

import java.io.IOException;

import org.junit.Test;

public class EchelonTrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new EchelonTrapReceiverDriver();
    }

    /** With the read community as the write one, the device refuses the set. */
    @Test
    public void reportsARefusedSet() throws Exception {
        try {
            // Passing public as both read and write community makes the device refuse the write.
            driver.setTrapReceiver(snmp.v2("public", "public"), (Object) receiver("192.0.2.5"));
            fail("refused set reported as success");
        } catch (IOException expected) {
        }
    }
}
