/*
 * Runs only the shared trap receiver jobs against WL530TrapReceiverDriver, unchanged.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

public class WL530TrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new WL530TrapReceiverDriver();
    }
}
