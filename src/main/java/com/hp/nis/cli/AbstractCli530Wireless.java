package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

/**
 * CLI session with a WL530 access point: the same login as the WL520's.
 */
public abstract class AbstractCli530Wireless extends AbstractCli520Wireless {

    public AbstractCli530Wireless(DevID devid, TracerIF t, PropertyDB privateData) {
        // Adds nothing: the WL520's login and logout apply unchanged.
        super(devid, t, privateData);
    }
}
