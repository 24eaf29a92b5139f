package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.util.regex.Pattern;

/**
 * CLI session with a switch of the "Alphinity" family (and the trap receiver slots in it). The
 * login answers "Press any key to continue", the user name and password prompts and the stack
 * member question, and ends at the CLI prompt ('#' for the manager, '>' for the operator). The
 * login commands then turn paging off and enter configuration mode.
 */
public abstract class AbstractCliAlphinity extends AbstractCliSession {

    public AbstractCliAlphinity(DevID devid, TracerIF t, PropertyDB privateData) {
        super(devid, t, privateData);
        String user = devid == null ? "" : devid.getUsername();
        String pwd = devid == null ? "" : devid.getPassword();
        // The last prompt is compiled from m_sentinal as the base left it (DEFAULT_PROMPT), so a
        // '>' operator prompt ends the login too. Prompts are checked in array order, and the
        // first that matches is answered.
        m_loginPattern = new Pattern[] {
            Pattern.compile("Press any key to continue"),
            Pattern.compile("[Uu]sername:"),
            Pattern.compile("[Ll]ogin [Nn]ame"),
            Pattern.compile("[Pp]assword:"),
            Pattern.compile("Enter switch number to connect to or <CR>:"),
            Pattern.compile(m_sentinal) };
        // One answer per prompt, in order: a newline for the key prompt, the user for both name
        // prompts, and an empty line for the switch number.
        m_loginResponse = new String[] { "\n", user + "\r", user + "\r", pwd + "\r", "\r", "" };
        m_loginCmds = new String[] { "no page", "configure terminal" };
        m_logoutCmds = new String[] { "logout" };
    }

    /**
     * Saves the running configuration.
     */
    public String commit() throws CfgMgrException {
        return sendCLICommand("write mem");
    }
}
