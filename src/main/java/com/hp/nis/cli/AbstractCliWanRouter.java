package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.util.regex.Pattern;

/**
 * CLI session with a WAN router. The login answers the login name, user name and password
 * prompts, sends "enable" at the '>' prompt and ends at the privileged '#' prompt; the login
 * command then enters configuration mode. Errors read "Invalid input -> ...".
 */
public abstract class AbstractCliWanRouter extends AbstractCliSession {

    /** A last line that ends in '#' at the very end of the text read. */
    protected static final String ROUTER_PROMPT = "[^\\r\\n]*# *\\z";

    public AbstractCliWanRouter(DevID devid, TracerIF t, PropertyDB privateData) {
        super(devid, t, privateData);
        // A null DevID answers the user and password prompts with a bare carriage return.
        String user = devid == null ? "" : devid.getUsername();
        String pwd = devid == null ? "" : devid.getPassword();
        m_sentinal = ROUTER_PROMPT;
        // Six patterns for the six answers of m_loginResponse, in the same order; the last is the
        // '#' sentinel, which is answered with nothing.
        m_loginPattern = new Pattern[] {
            Pattern.compile("[Ll]ogin [Nn]ame:"),
            Pattern.compile("[Ll]ogin:"),
            Pattern.compile("[Uu]ser ?[Nn]ame:"),
            Pattern.compile("[Pp]assword:"),
            Pattern.compile("[^\\r\\n]*> *\\z"),
            Pattern.compile(m_sentinal) };
        // "Login name:" and "login:" both get the user name.
        m_loginResponse = new String[] { user + "\r", user + "\r", user + "\r", pwd + "\r", "enable\r", "" };
        m_loginCmds = new String[] { "configure terminal" };
        m_logoutCmds = new String[] { "end", "exit" };
    }
}
