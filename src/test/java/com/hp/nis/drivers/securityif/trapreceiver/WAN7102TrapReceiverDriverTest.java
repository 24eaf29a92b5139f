package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

public class WAN7102TrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new WAN7102TrapReceiverDriver();
    }
}
