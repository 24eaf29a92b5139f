package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.util.regex.Pattern;

/**
 * CLI session with a WL520 access point. The login answers the user name and password prompts and
 * ends at the CLI prompt ('#' or '>').
 */
public abstract class AbstractCli520Wireless extends AbstractCliSession {

    public AbstractCli520Wireless(DevID devid, TracerIF t, PropertyDB privateData) {
        super(devid, t, privateData);
        String user = devid == null ? "" : devid.getUsername();
        String pwd = devid == null ? "" : devid.getPassword();
        m_loginPattern = new Pattern[] {
            Pattern.compile("[Uu]ser ?[Nn]ame:|[Ll]ogin:"),
            Pattern.compile("[Pp]assword:"),
            Pattern.compile(m_sentinal) };
        m_loginResponse = new String[] { user + "\r", pwd + "\r", "" };
        m_logoutCmds = new String[] { "exit" };
    }
}
