package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.assertEquals;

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
}
