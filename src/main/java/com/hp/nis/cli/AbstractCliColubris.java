package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

/**
 * CLI session with a wireless controller of the "Colubris" family. The login answers the user name
 * and password prompts and ends at the CLI prompt ('#' or '>'), as the base's does; the login
 * command then enters configuration mode, where the subclass's commands run.
 */
public abstract class AbstractCliColubris extends AbstractCliSession {

    public AbstractCliColubris(DevID devid, TracerIF t, PropertyDB privateData) {
        super(devid, t, privateData);
        // If this gets no prompt back, loginAuthenticate() logs out and returns 4.
        m_loginCmds = new String[] { "configure terminal" };
        // Sent in this order, without waiting for replies, and only when logged in.
        m_logoutCmds = new String[] { "end", "exit" };
    }
}
