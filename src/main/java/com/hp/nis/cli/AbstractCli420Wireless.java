package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.util.regex.Pattern;

/**
 * CLI session with a WL420 access point. The login answers the user name and password prompts and
 * ends at the privileged '#' prompt; there are no login commands (the subclasses enter "config"
 * themselves).
 */
public abstract class AbstractCli420Wireless extends AbstractCliSession {

    public AbstractCli420Wireless(DevID devid, TracerIF t, PropertyDB privateData) {
        super(devid, t, privateData);
        // Replaces the prompts the base constructor installed with this class's own.
        resetPatterns();
    }

    /**
     * Installs the login prompts again (with the DevID's credentials), so that earlier dialogues
     * cannot change what the next login answers.
     */
    protected void resetPatterns() {
        String user = m_devid == null ? "" : m_devid.getUsername();
        String pwd = m_devid == null ? "" : m_devid.getPassword();
        // Set before the prompts are built: the last prompt is compiled from it, and
        // authenticate() only ends at a pattern that starts with m_sentinal.
        m_sentinal = DEFAULT_PROMPT;
        m_loginPattern = new Pattern[] {
            Pattern.compile("[Uu]ser ?[Nn]ame:|[Ll]ogin:"),
            Pattern.compile("[Pp]assword:"),
            Pattern.compile(m_sentinal) };
        // One answer per prompt, in the same order; "" sends nothing at the prompt.
        m_loginResponse = new String[] { user + "\r", pwd + "\r", "" };
        m_startOfPrompt = "\r";
        m_loginCmds = new String[0];
        m_logoutCmds = new String[] { "exit" };
        m_filter = new Vt100Filter();
    }
}
