package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CLI session with an H3C (or 3Com) switch. performLogin() answers the user name and password
 * prompts with getUserName()/getPassword() (which a subclass may override) and ends at the user
 * view prompt "&lt;name&gt;"; it then turns paging off (disablePageMode()). sendCLICommand() follows
 * the view changes: it waits for any "&lt;...&gt;" or "[...]" prompt. performLogout() runs
 * executeLogoutCommand(), which sends "return" and "quit" and closes the connection.
 * <p>
 * telnetWrite() and telnetRawRead() throw nothing here: a failed write is dropped and a failed
 * read returns null.
 */
public abstract class AbstractCliH3C extends AbstractCliSession {

    /** User view "&lt;name&gt;" or system view and its sub-views "[name]", "[name-ui-vty0-4]". */
    protected static final String H3C_PROMPT = "(<[^<>\\r\\n]+>|\\[[^\\[\\]\\r\\n]+\\]) *\\z";

    /** A Comware error line ("% Unrecognized command found at '^' position.") or "Error: ...". */
    private static final Pattern COMMAND_ERROR = Pattern.compile("(^|[\\r\\n])\\s*(%|[Ee]rror\\s*:)");

    /**
     * Uses the default telnet and CLI timeouts (the DevID's CLI timeout).
     */
    public AbstractCliH3C(DevID devid, TracerIF t, PropertyDB privateData) {
        super(devid, t, privateData);
        // Set after super(), so the base constructor's login prompts still end at DEFAULT_PROMPT;
        // performLogin() rebuilds them with this value. The \z anchor means only a prompt at the
        // very end of the text ends a read, e.g. "<sw1>" or "[sw1-ui-vty0-4]".
        m_sentinal = H3C_PROMPT;
        m_logoutCmds = new String[] { "return", "quit" };
    }

    /**
     * @param telnetTimeout limit of one read, in seconds
     * @param cliTimeout limit of the login dialogue, in seconds
     */
    public AbstractCliH3C(DevID devid, TracerIF t, PropertyDB privateData, int telnetTimeout, int cliTimeout) {
        this(devid, t, privateData);
        // Seconds to ms: 30 becomes 30000, and a value above 2147483 overflows int. A cliTimeout
        // of 0 lets the login loop end before any read, so performLogin() returns 2.
        m_telnetTimeout = telnetTimeout * 1000;
        m_cliTimeout = cliTimeout * 1000;
    }

    /**
     * Logs in with getUserName()/getPassword() and turns paging off.
     *
     * @return 0 when logged in; otherwise the non-zero result of the login, or the code of the
     *         failure
     */
    public int performLogin() {
        // Read at each login, not in the constructor, so an override that depends on subclass
        // fields set after super() is honoured.
        String user = getUserName();
        String pwd = getPassword();
        m_loginPattern = new Pattern[] {
            Pattern.compile("[Uu]ser ?[Nn]ame:|[Ll]ogin:"),
            Pattern.compile("[Pp]assword:"),
            Pattern.compile(m_sentinal) };
        // A null user or password is sent as an empty line.
        m_loginResponse = new String[] { (user == null ? "" : user) + "\r", (pwd == null ? "" : pwd) + "\r", "" };
        try {
            int res = loginAuthenticate();
            if (res != 0) {
                return res;
            }
            // Turns paging off so long replies arrive before the prompt. Its reply is not checked,
            // so a timeout (null) still counts as logged in; a CfgMgrException from it closes the
            // session below.
            disablePageMode();
            return 0;
        } catch (CfgMgrException e) {
            stackTrace(1, "AbstractCliH3C::performLogin failed on " + m_devid, e);
            // The logout commands go out only if authentication had reached the prompt; otherwise
            // this only closes the connection.
            closeQuietly();
            // A code of 0 becomes 2, so a failure never reads as success.
            return e.getExceptionCode() != 0 ? e.getExceptionCode() : 2;
        }
    }

    private void closeQuietly() {
        try {
            logout();
        } catch (CfgMgrException e) {
            // closing anyway
        }
    }

    /**
     * Logs out (executeLogoutCommand()).
     *
     * @return 0
     */
    public int performLogout() {
        // Always 0: a failed logout is only traced.
        executeLogoutCommand();
        return 0;
    }

    /**
     * The session logout: sends "return" and "quit" and closes the connection.
     */
    protected void executeLogoutCommand() {
        try {
            logout();
        } catch (CfgMgrException e) {
            stackTrace(1, "AbstractCliH3C::executeLogoutCommand failed on " + m_devid, e);
        }
    }

    /**
     * Turns paging off for this session ("screen-length disable").
     *
     * @return the reply
     */
    protected String disablePageMode() throws CfgMgrException {
        return sendCLICommand("screen-length disable");
    }

    /**
     * Saves the configuration without asking ("save force").
     */
    public String commit() throws CfgMgrException {
        return sendCLICommand("save force");
    }

    /**
     * @return true when the reply is null or holds an error line (starting with '%' or "Error:")
     */
    protected boolean hasCommandError(String response) {
        if (response == null) {
            return true;
        }
        // Only a '%' or "Error:" at the start of the text or of a line (after blanks) counts: "%
        // Unrecognized command" does, "load 5%" does not.
        return COMMAND_ERROR.matcher(response).find();
    }

    /**
     * One list per match of the regex in the text, holding its capture groups 1..n in order (a
     * group that did not take part is left out).
     *
     * @return null when the text is null
     */
    protected List<List<String>> getAllMatchingGroups(String text, String regex) {
        if (text == null) {
            return null;
        }
        List<List<String>> all = new ArrayList<List<String>>();
        // Compiled on each call; a bad regex throws PatternSyntaxException.
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            List<String> groups = new ArrayList<String>();
            for (int i = 1; i <= m.groupCount(); i++) {
                // Skipping groups shifts the rest, so with optional groups the lists can differ in
                // length, and a list index need not equal the group number.
                if (m.group(i) != null) {
                    groups.add(m.group(i));
                }
            }
            all.add(groups);
        }
        return all;
    }

    /**
     * Sends the command and checks the reply for the expected texts.
     *
     * @param matchAll true: every expected text must be in the reply; false: one is enough
     * @return false also when the command fails or times out
     */
    protected boolean sendAndVerifyResponse(String cmd, String[] expected, boolean matchAll) {
        String response;
        try {
            response = sendCLICommand(cmd);
        } catch (CfgMgrException e) {
            stackTrace(1, "AbstractCliH3C::sendAndVerifyResponse failed: " + cmd, e);
            return false;
        }
        if (response == null) {
            return false;
        }
        // With no expected texts the result is matchAll itself. A null array throws
        // NullPointerException.
        for (int i = 0; i < expected.length; i++) {
            // A plain, case-sensitive substring test, not a regex.
            boolean in = response.indexOf(expected[i]) >= 0;
            if (in && !matchAll) {
                return true;
            }
            if (!in && matchAll) {
                return false;
            }
        }
        return matchAll;
    }

    /**
     * Writes the text; a failure is traced and dropped.
     */
    protected void telnetWrite(String cliCmd) {
        try {
            // sendCLICommand() and the login write through the base's private methods, not this
            // one, so they still throw on failure.
            super.telnetWrite(cliCmd);
        } catch (CfgMgrException e) {
            trace(5, "AbstractCliH3C::telnetWrite failed: " + e.getMessage());
        }
    }

    /**
     * Reads as received until one of the patterns.
     *
     * @return null on timeout or failure
     */
    protected String telnetRawRead(Pattern[] termPattern) {
        try {
            // sendCLICommand() and the login read through the base's private read(), so only
            // direct callers see this null.
            return super.telnetRawRead(termPattern);
        } catch (CfgMgrException e) {
            trace(5, "AbstractCliH3C::telnetRawRead failed: " + e.getMessage());
            return null;
        }
    }
}
