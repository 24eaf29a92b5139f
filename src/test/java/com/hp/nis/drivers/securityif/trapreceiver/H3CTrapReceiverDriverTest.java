/*
 * Runs the shared trap receiver jobs against H3CTrapReceiverDriver. It overrides modifiesAReceiver
 * because this driver throws VerifierException on any modify.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

import org.junit.Test;

public class H3CTrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new H3CTrapReceiverDriver();
    }

    /** This driver refuses every modification. */
    @Test
    public void modifiesAReceiver() throws Exception {
        driver.setTrapReceiver(snmp.v2(), (Object) receiver("192.0.2.5"));
        try {
            driver.modifyTrapReceiver(snmp.v2(), receiver("192.0.2.5"), receiver("192.0.2.7"));
            fail("modification accepted");
        } catch (VerifierException expected) {
        }
        assertEquals(beforeAnd("192.0.2.5"), addresses());
    }
}
