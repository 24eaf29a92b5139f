package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

/**
 * CLI session with a WL420a access point: the same login as the WL420's.
 */
public abstract class AbstractCli420aWireless extends AbstractCli420Wireless {

    public AbstractCli420aWireless(DevID devid, TracerIF t, PropertyDB privateData) {
        // Adds nothing: the WL420's prompts and logout apply unchanged.
        super(devid, t, privateData);
    }
}
