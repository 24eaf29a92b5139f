package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

/**
 * CLI session with a WL520 access point. The login answers the user name and password prompts and
 * ends at the CLI prompt ('#' or '>'), as the base's does.
 */
public abstract class AbstractCli520Wireless extends AbstractCliSession {

    public AbstractCli520Wireless(DevID devid, TracerIF t, PropertyDB privateData) {
        super(devid, t, privateData);
        // Keeps the base's login prompts and prompt regex; only the logout differs.
        m_logoutCmds = new String[] { "exit" };
    }
}
