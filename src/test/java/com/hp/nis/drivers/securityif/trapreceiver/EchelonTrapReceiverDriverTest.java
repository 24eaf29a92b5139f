package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

public class EchelonTrapReceiverDriverTest extends TrapReceiverJobs {

    protected AbstractDevMgrDriver newDriver() {
        return new EchelonTrapReceiverDriver();
    }
}
