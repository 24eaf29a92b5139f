package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

public class WL420aTrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new WL420aTrapReceiverDriver();
    }
}
