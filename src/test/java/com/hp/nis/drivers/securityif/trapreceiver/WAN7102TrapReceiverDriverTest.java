/*
 * Runs the shared trap receiver jobs against WAN7102TrapReceiverDriver. It adds checks that
 * refused writes, refused deletes and timed-out walks each raise IOException and leave no SNMP
 * session held.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

import java.io.IOException;

import org.junit.Test;

public class WAN7102TrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new WAN7102TrapReceiverDriver();
    }

    /** With the read community as the write one, the device refuses the row writes and deletes. */
    @Test
    public void reportsARefusedSetAndClosesTheSession() throws Exception {
        try {
            // Public as the write community makes the device refuse the row write.
            driver.setTrapReceiver(snmp.v2("public", "public"), (Object) receiver("192.0.2.5"));
            fail("refused set reported as success");
        } catch (IOException expected) {
        }
        assertFalse(sessionOpen());
        // A set with the proper communities puts a row on the device, so the refused remove-all
        // has a row to delete.
        driver.setTrapReceiver(snmp.v2(), (Object) receiver("192.0.2.5"));
        try {
            driver.removeAllTrapReceivers(snmp.v2("public", "public"));
            fail("refused delete reported as success");
        } catch (IOException expected) {
        }
        assertFalse(sessionOpen());
    }

    /** An unknown community gets no answer, so the table walk times out. */
    @Test
    public void reportsAFailedWalkAndClosesTheSession() throws Exception {
        DevID d = snmp.v2("nobody", "nobody");
        // A short timeout keeps the unanswered walk brief before it fails.
        d.setSnmpTimeout(200);
        try {
            driver.getTrapReceivers(d);
            fail("failed walk reported as success");
        } catch (IOException expected) {
        }
        assertFalse(sessionOpen());
    }
}
