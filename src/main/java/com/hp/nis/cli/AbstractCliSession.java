package com.hp.nis.cli;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.sshd.client.SshClient;
import org.apache.sshd.client.channel.ChannelShell;
import org.apache.sshd.client.config.hosts.HostConfigEntryResolver;
import org.apache.sshd.client.keyverifier.AcceptAllServerKeyVerifier;
import org.apache.sshd.client.session.ClientSession;
import org.apache.sshd.common.keyprovider.KeyIdentityProvider;

/**
 * A CLI session with one device, over telnet or over an SSH shell (DevID.isManagementCliModeSSH()).
 * The constructor only stores its arguments. login() opens the connection, authenticate() answers
 * the login prompts (m_loginPattern[i] is answered with m_loginResponse[i], "" sends nothing) until
 * the pattern that starts with m_sentinal matches, and loginAuthenticate() does both and then sends
 * m_loginCmds. sendCLICommand() sends one command line and returns the reply without the echo and
 * the prompt. logout() sends m_logoutCmds and closes the connection; the same object can log in
 * again afterwards.
 * <p>
 * The device's host address is DevID.getIpAddress(). The ports come from the system properties
 * "cli.telnet.port" (default 23) and "cli.ssh.port" (default 22). Over SSH the user name and
 * password are getUserName()/getPassword() (the DevID's CLI credentials, or those a family answers
 * its login prompts with) and any server key is accepted, since the device's key is not known.
 * <p>
 * A thread per connection copies everything the device sends into a buffer. A read waits until a
 * pattern is found in the text received since the last read (VT100-filtered for telnetRead, as
 * received for telnetRawRead), then returns all of that text and empties the buffer; it returns
 * null when m_telnetTimeout ms pass first. Every write first discards text that no read has taken,
 * so a reply to an earlier write cannot be taken for the reply to this one.
 */
public abstract class AbstractCliSession {

    /** Timeout in ms when the DevID gives none. */
    protected static final int DEFAULT_TIMEOUT = 10000;

    /** Any last line that ends in '#' or '>' (and spaces) at the very end of the text read. */
    protected static final String DEFAULT_PROMPT = "[^\\r\\n]*[#>] *\\z";

    protected DevID m_devid;

    protected TracerIF m_t;

    protected PropertyDB m_privateData;

    /** Login prompts; m_loginResponse[i] answers m_loginPattern[i]. */
    protected Pattern[] m_loginPattern;

    protected String[] m_loginResponse;

    /**
     * Kept for the subclasses, which clear it while they run their own prompt loops and restore it
     * afterwards. The base reads and sendCLICommand do not depend on it.
     */
    protected String m_startOfPrompt = "\r";

    /**
     * Regex of the CLI prompt. A login pattern whose text starts with it means "logged in", and
     * sendCLICommand reads until it matches.
     */
    protected String m_sentinal = DEFAULT_PROMPT;

    /**
     * Set when authenticate() reaches the prompt and cleared by login() and logout(); logout()
     * sends m_logoutCmds only while it is true.
     */
    protected boolean m_loggedIn;

    /** Limit in ms for a whole login prompt loop. */
    protected int m_cliTimeout;

    /** Limit in ms for one read. */
    protected int m_telnetTimeout;

    protected Vt100Filter m_filter;

    /** Output stream of the open connection (telnet or SSH channel); null when closed. */
    protected OutputStream m_os;

    protected boolean m_addSentinal = true;

    /**
     * When true, every write after the first on a connection is prefixed with getSentinalErase().
     */
    protected boolean m_removeSentinal = false;

    /** True until the first write on a connection. */
    protected boolean m_firstAccess = true;

    /** Commands sent by loginAuthenticate() after authentication. */
    protected String[] m_loginCmds = new String[0];

    /** Commands sent by logout() before the connection is closed. */
    protected String[] m_logoutCmds = new String[0];

    private Connection m_conn;

    public AbstractCliSession(DevID devid, TracerIF t, PropertyDB privateData) {
        m_devid = devid;
        m_t = t;
        m_privateData = privateData;
        int timeout = DEFAULT_TIMEOUT;
        // A CLI timeout of 0 or less falls back to 10000 ms; the value is used as ms for both
        // limits.
        if (devid != null && devid.getCliTimeout() > 0) {
            timeout = devid.getCliTimeout();
        }
        m_telnetTimeout = timeout;
        m_cliTimeout = timeout;
        m_filter = new Vt100Filter();
        String user = devid == null ? "" : devid.getUsername();
        String pwd = devid == null ? "" : devid.getPassword();
        // Field initializers have already run, so the last prompt is compiled from DEFAULT_PROMPT.
        // A subclass that changes m_sentinal after super() must rebuild these prompts, or
        // authenticate() never sees the sentinel.
        m_loginPattern = new Pattern[] {
            Pattern.compile("[Uu]ser ?[Nn]ame:"),
            Pattern.compile("[Ll]ogin ?[Nn]ame:|[Ll]ogin:"),
            Pattern.compile("[Pp]assword:"),
            Pattern.compile(m_sentinal) };
        // Index-aligned with m_loginPattern and at least as long; authenticate() reads
        // m_loginResponse[j] for each matching j.
        m_loginResponse = new String[] { user + "\r", user + "\r", pwd + "\r", "" };
    }

    // ------------------------------------------------------------------ connection

    /**
     * Opens the connection (telnet, or SSH with password authentication). It does not answer any
     * prompt. An open connection is closed first.
     *
     * @return 0
     * @throws CfgMgrException code 1 when the device cannot be reached, code 5 when the SSH server
     *             refuses the credentials
     */
    protected int login() throws CfgMgrException {
        // Reset together, so a reconnect starts logged out and its first write gets no erase
        // prefix.
        closeConnection();
        m_loggedIn = false;
        m_firstAccess = true;
        // Code 1 here becomes 2 in loginAuthenticate().
        if (m_devid == null) {
            throw new CfgMgrException("No device to connect to", 1);
        }
        String host = m_devid.getIpAddress();
        boolean ssh = m_devid.isManagementCliModeSSH();
        // Integer.getInteger falls back to the default when the property is missing or not a
        // number.
        int port = ssh ? Integer.getInteger("cli.ssh.port", 22).intValue()
                       : Integer.getInteger("cli.telnet.port", 23).intValue();
        trace(6, "AbstractCliSession::login " + (ssh ? "ssh " : "telnet ") + host + ":" + port);
        Connection c = new Connection();
        try {
            if (ssh) {
                c.openSsh(host, port);
            } else {
                c.openTelnet(host, port);
            }
        } catch (CfgMgrException e) {
            // Frees whatever the failed open had set up, e.g. a started SSH client.
            c.close();
            trace(5, "AbstractCliSession::login failed: " + e.getMessage());
            throw e;
        }
        // Stored only after the open succeeded; the reader thread starts once m_os is set.
        m_conn = c;
        m_os = c.m_out;
        c.start();
        return 0;
    }

    /**
     * Answers the login prompts: each read waits for one of m_loginPattern, the response of the
     * first pattern that matches is written, and the loop ends when that pattern starts with
     * m_sentinal (logged in) or m_cliTimeout ms have passed.
     *
     * @return true when the sentinel prompt was reached; false when it was not, or the device
     *         closed the connection (credentials refused)
     * @throws CfgMgrException code 8 on an I/O failure, code 3 when the device sent nothing at all
     */
    protected boolean authenticate() throws CfgMgrException {
        boolean loggedIn = false;
        boolean answered = false;
        String tmp = m_startOfPrompt;
        // Restored in the finally block on every exit, including return and throw.
        m_startOfPrompt = null;
        try {
            long start = System.currentTimeMillis();
            // The time is checked only between reads, and each read may wait m_telnetTimeout, so
            // the loop can overrun. With 10000 for both, a read begun at 9999 ms can end near
            // 20000 ms; with m_telnetTimeout 0 a read can wait forever.
            while (!loggedIn && (System.currentTimeMillis() - start) < m_cliTimeout) {
                String prompt;
                try {
                    prompt = read(m_loginPattern, true);
                } catch (CfgMgrException e) {
                    Connection c = m_conn;
                    // An end of stream without an I/O error means the device hung up, as after
                    // refused credentials; this is reported as false, not as an exception.
                    if (c != null && c.closedByPeer()) {
                        trace(6, "AbstractCliSession::authenticate connection closed by the device");
                        return false;
                    }
                    throw e;
                }
                // Null is one read timing out; the loop goes on until m_cliTimeout.
                if (prompt == null) {
                    continue;
                }
                answered = true;
                // The first pattern in array order that is found anywhere in the text wins,
                // whatever its position in the text.
                for (int j = 0; j < m_loginPattern.length; j++) {
                    if (m_loginPattern[j].matcher(prompt).find()) {
                        if (m_loginResponse[j].length() > 0) {
                            // writeCmd() first drops text that arrived after this read returned.
                            writeCmd(m_loginResponse[j]);
                        }
                        // Compares the regex source text: only a pattern whose source begins with
                        // the current m_sentinal ends the login. If m_sentinal changed after the
                        // prompts were built, the loop runs until m_cliTimeout.
                        if (m_loginPattern[j].pattern().startsWith(m_sentinal)) {
                            loggedIn = true;
                            m_loggedIn = true;
                        }
                        break;
                    }
                }
            }
        } finally {
            m_startOfPrompt = tmp;
        }
        // Nothing matched within m_cliTimeout. If something matched but the prompt never came, the
        // result is false instead.
        if (!loggedIn && !answered) {
            throw new CfgMgrException("No login prompt from " + m_devid, 3);
        }
        return loggedIn;
    }

    /**
     * Full login: login(), authenticate(), then each of m_loginCmds.
     *
     * @return 0 when logged in; 9 when the credentials were refused or no CLI prompt came; 4 when
     *         a login command got no prompt back
     * @throws CfgMgrException code 2 when the device cannot be reached or the connection fails
     */
    public int loginAuthenticate() throws CfgMgrException {
        try {
            login();
        } catch (CfgMgrException e) {
            // Only refused SSH credentials (5) count as a login refusal; every other failure is
            // rethrown as code 2.
            if (e.getExceptionCode() == 5) {
                return 9;
            }
            throw new CfgMgrException(e.getMessage(), 2);
        }
        boolean ok;
        try {
            ok = authenticate();
        } catch (CfgMgrException e) {
            // Closes without logout commands, since the prompt was never reached.
            closeConnection();
            throw new CfgMgrException(e.getMessage(), 2);
        }
        if (!ok) {
            trace(5, "AbstractCliSession::loginAuthenticate login refused by " + m_devid);
            // m_loggedIn is false here, so this only closes the connection.
            logout();
            return 9;
        }
        m_loggedIn = true;
        if (m_loginCmds != null) {
            for (int i = 0; i < m_loginCmds.length; i++) {
                // Only a timeout (null) fails a login command; a reply holding an error message
                // still passes.
                if (sendCLICommand(m_loginCmds[i]) == null) {
                    trace(5, "AbstractCliSession::loginAuthenticate no prompt after " + m_loginCmds[i]);
                    logout();
                    return 4;
                }
            }
        }
        return 0;
    }

    /**
     * Sends m_logoutCmds (when logged in) without waiting for replies, and closes the connection.
     * Safe when not connected.
     *
     * @return 0
     */
    public int logout() throws CfgMgrException {
        Connection c = m_conn;
        // A failed write stops the remaining commands, but the connection is still closed.
        if (c != null && m_loggedIn && m_logoutCmds != null) {
            for (int i = 0; i < m_logoutCmds.length; i++) {
                try {
                    // write(), not writeCmd(): no sentinel text is added and m_firstAccess is
                    // untouched.
                    write(m_logoutCmds[i] + "\r");
                } catch (CfgMgrException e) {
                    break;
                }
            }
        }
        closeConnection();
        m_loggedIn = false;
        m_firstAccess = true;
        return 0;
    }

    private void closeConnection() {
        Connection c = m_conn;
        // Cleared before close(), so writes and reads after this throw code 8 even if close()
        // fails part way.
        m_conn = null;
        m_os = null;
        if (c != null) {
            c.close();
        }
    }

    // ------------------------------------------------------------------ commands

    /**
     * Sends one command line (a "\r" is appended) and reads until the prompt (m_sentinal).
     *
     * @return the reply without the echoed command line and without the prompt line ("" when the
     *         command prints nothing), or null when no prompt came within m_telnetTimeout ms
     * @throws CfgMgrException code 8 when not connected or on an I/O failure
     */
    public String sendCLICommand(String cmd) throws CfgMgrException {
        // Compiled from the current m_sentinal on each call, so setSentinal() applies to the next
        // command.
        Pattern prompt = Pattern.compile(m_sentinal);
        // writeCmd() drops unread text first, so leftover output cannot end this read early.
        writeCmd(cmd + "\r");
        String res = read(new Pattern[] { prompt }, true);
        if (res == null) {
            trace(5, "AbstractCliSession::sendCLICommand timeout on '" + cmd + "' to " + m_devid);
            return null;
        }
        // The prompt: the last match at the end of the text.
        Matcher m = prompt.matcher(res);
        // Cuts at the start of the last match. For "foo\r\nsw1# " with DEFAULT_PROMPT, the match
        // starts at 5 and leaves "foo\r\n". An empty match stops the search at its position.
        int cut = res.length();
        while (m.find()) {
            cut = m.start();
            if (m.end() == m.start()) {
                break;
            }
        }
        res = res.substring(0, cut);
        // The echo: the first line, when it holds the command.
        res = stripLineBreaks(res, true);
        String echo = cmd.trim();
        if (echo.length() > 0) {
            int nl = indexOfLineBreak(res);
            String first = nl < 0 ? res : res.substring(0, nl);
            // endsWith lets a prompt or other text before the echo stay on that line, e.g.
            // "sw1(config)# show vlan". A first output line that ends with the command's text is
            // removed in the same way.
            if (first.trim().endsWith(echo)) {
                res = nl < 0 ? "" : res.substring(nl);
            }
        }
        // Strips only the outer line breaks: "\r\nshow x\r\nl1\r\nl2\r\n" gives "l1\r\nl2".
        return stripLineBreaks(stripLineBreaks(res, true), false);
    }

    /**
     * -1 when the text holds no line break.
     */
    private static int indexOfLineBreak(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\r' || c == '\n') {
                return i;
            }
        }
        return -1;
    }

    /**
     * Strips line breaks from the start only (leading) or from the end only.
     */
    private static String stripLineBreaks(String s, boolean leading) {
        int b = 0;
        int e = s.length();
        if (leading) {
            while (b < e && (s.charAt(b) == '\r' || s.charAt(b) == '\n')) {
                b++;
            }
        } else {
            while (e > b && (s.charAt(e - 1) == '\r' || s.charAt(e - 1) == '\n')) {
                e--;
            }
        }
        return s.substring(b, e);
    }

    /**
     * Reads until one of the patterns is found in the VT100-filtered text.
     *
     * @return the filtered text read, including the match; null on timeout
     * @throws CfgMgrException code 8 when not connected, on an I/O failure or when the device
     *             closed the connection
     */
    protected String telnetRead(Pattern[] termPattern) throws CfgMgrException {
        return read(termPattern, true);
    }

    /**
     * As telnetRead, but the text is returned (and matched) as received.
     */
    protected String telnetRawRead(Pattern[] termPattern) throws CfgMgrException {
        return read(termPattern, false);
    }

    /**
     * Writes the text as given, with the sentinel rules applied (see getSentinal()). Callers
     * supply their own "\r".
     */
    protected void telnetWrite(String cliCmd) throws CfgMgrException {
        writeCmd(cliCmd);
    }

    /**
     * Writes the text exactly as given.
     */
    protected void telnetRawWrite(String cmd) throws CfgMgrException, IOException {
        write(cmd);
    }

    private void writeCmd(String cliCmd) throws CfgMgrException {
        if (m_removeSentinal && !m_firstAccess) {
            cliCmd = getSentinalErase() + cliCmd;
        }
        // getSentinal() returns "" here, so writes are unchanged unless a subclass overrides it.
        if (m_addSentinal) {
            cliCmd += getSentinal();
        }
        write(cliCmd);
        // Set only after a successful write; a failed write leaves it true.
        m_firstAccess = false;
    }

    private void write(String text) throws CfgMgrException {
        Connection c = m_conn;
        if (c == null || m_os == null) {
            throw new CfgMgrException("Not connected to " + m_devid, 8);
        }
        // Text that no read has taken is lost here.
        c.discard();
        try {
            // One byte per char; chars above 255 are sent as '?'.
            m_os.write(text.getBytes(StandardCharsets.ISO_8859_1));
            m_os.flush();
        } catch (IOException e) {
            trace(5, "TelnetWrite Failed: " + m_devid);
            throw new CfgMgrException(e.getMessage(), 8);
        }
    }

    private String read(Pattern[] patterns, boolean filtered) throws CfgMgrException {
        Connection c = m_conn;
        if (c == null) {
            throw new CfgMgrException("Not connected to " + m_devid, 8);
        }
        // A null filter gives the text as received (raw read).
        return c.read(patterns, filtered ? m_filter : null, m_telnetTimeout);
    }

    // ------------------------------------------------------------------ settings

    /** Read timeout in ms (0: no limit). */
    public void setSoTimeout(int ms) {
        // A value of 0 or less also makes connects use DEFAULT_TIMEOUT.
        m_telnetTimeout = ms;
    }

    public int getSoTimeout() {
        return m_telnetTimeout;
    }

    public void setAddSentinal(boolean add) {
        m_addSentinal = add;
    }

    public boolean getAddSentinal() {
        return m_addSentinal;
    }

    /** Sets the prompt regex (m_sentinal). */
    public void setSentinal(String sentinal) {
        // The login prompts are not rebuilt; authenticate() compares them against this new value.
        m_sentinal = sentinal;
    }

    /**
     * The text typed after each written command while setAddSentinal(true). Reads here wait for
     * the prompt itself, so nothing is typed: the sentinel text is empty.
     */
    public String getSentinal() {
        return "";
    }

    /** The text typed before a command to erase the previous sentinel text: empty as well. */
    public String getSentinalErase() {
        return "";
    }

    /**
     * Replaces the login prompts and responses, the start of prompt, the login commands and the
     * logout commands. A null argument leaves that value unchanged.
     */
    public void updatePatterns(Pattern[] loginPattern, String[] loginResponse, String startOfPrompt,
                               String[] loginCmds, String[] logoutCmds) {
        // The arrays are kept as given, not copied. The new responses must be at least as long as
        // the login prompts.
        if (loginPattern != null) {
            m_loginPattern = loginPattern;
        }
        if (loginResponse != null) {
            m_loginResponse = loginResponse;
        }
        if (startOfPrompt != null) {
            m_startOfPrompt = startOfPrompt;
        }
        if (loginCmds != null) {
            m_loginCmds = loginCmds;
        }
        if (logoutCmds != null) {
            m_logoutCmds = logoutCmds;
        }
    }

    /** The SSH login name: the DevID's CLI user name. */
    protected String getUserName() {
        // A subclass override also changes the SSH login name and, in the H3C family, the answer
        // to the login prompt.
        return m_devid == null ? "" : m_devid.getUsername();
    }

    /** The SSH login password: the DevID's CLI password. */
    protected String getPassword() {
        return m_devid == null ? "" : m_devid.getPassword();
    }

    protected void trace(int level, String msg) {
        if (m_t != null) {
            m_t.trace(level, msg);
        }
    }

    protected void stackTrace(int level, String msg, Throwable e) {
        if (m_t != null) {
            m_t.stackTrace(level, msg, e);
        }
    }

    // ------------------------------------------------------------------ transport

    /**
     * One open connection: the telnet client or the SSH client, session and shell channel, and the
     * thread that copies the device's output into m_buf.
     */
    private class Connection implements Runnable {
        private TelnetClient m_telnet;
        private SshClient m_sshClient;
        private ClientSession m_session;
        private ChannelShell m_channel;
        private InputStream m_in;
        OutputStream m_out;
        /**
         * Guarded by this Connection's monitor; the reader thread appends and reads consume.
         */
        private final StringBuilder m_buf = new StringBuilder();
        private boolean m_eof;
        private IOException m_error;
        /**
         * volatile because close() runs on the caller's thread while run() reads it on the reader
         * thread.
         */
        private volatile boolean m_closing;

        void start() {
            Thread t = new Thread(this, "cli-reader " + m_devid);
            // A daemon thread, so an open connection does not keep the JVM alive.
            t.setDaemon(true);
            t.start();
        }

        void openTelnet(String host, int port) throws CfgMgrException {
            m_telnet = new TelnetClient();
            // With false, commons-net runs no reader thread of its own; reads happen on this
            // class's reader thread.
            m_telnet.setReaderThread(false);
            m_telnet.setConnectTimeout(connectTimeout());
            try {
                m_telnet.connect(host, port);
            } catch (IOException e) {
                throw new CfgMgrException("Cannot connect to " + host + ":" + port + ": " + e.getMessage(), 1);
            }
            m_in = m_telnet.getInputStream();
            m_out = m_telnet.getOutputStream();
        }

        void openSsh(String host, int port) throws CfgMgrException {
            long timeout = connectTimeout();
            m_sshClient = SshClient.setUpDefaultClient();
            m_sshClient.setServerKeyVerifier(AcceptAllServerKeyVerifier.INSTANCE);
            // No host config entries and no key identities, so only the password from
            // getPassword() is offered.
            m_sshClient.setHostConfigEntryResolver(HostConfigEntryResolver.EMPTY);
            m_sshClient.setKeyIdentityProvider(KeyIdentityProvider.EMPTY_KEYS_PROVIDER);
            m_sshClient.start();
            try {
                // verify() waits at most timeout ms.
                m_session = m_sshClient.connect(getUserName(), host, port).verify(timeout).getSession();
            } catch (IOException e) {
                throw new CfgMgrException("Cannot connect to " + host + ":" + port + ": " + e.getMessage(), 1);
            }
            try {
                m_session.addPasswordIdentity(getPassword());
                m_session.auth().verify(timeout);
            } catch (IOException e) {
                // Code 5 becomes 9 (login refused) in loginAuthenticate().
                throw new CfgMgrException("SSH authentication refused by " + host + ": " + e.getMessage(), 5);
            }
            try {
                m_channel = m_session.createShellChannel();
                // Output then carries VT100 sequences; filtered reads remove them with m_filter.
                m_channel.setPtyType("vt100");
                m_channel.open().verify(timeout);
            } catch (IOException e) {
                throw new CfgMgrException("Cannot open an SSH shell on " + host + ": " + e.getMessage(), 1);
            }
            // Inverted streams: getInvertedOut() is what the shell prints, and getInvertedIn() is
            // what is typed into it.
            m_in = m_channel.getInvertedOut();
            m_out = m_channel.getInvertedIn();
        }

        private int connectTimeout() {
            return m_telnetTimeout > 0 ? m_telnetTimeout : DEFAULT_TIMEOUT;
        }

        public void run() {
            byte[] b = new byte[8192];
            try {
                int n;
                // -1 ends the loop; empty reads add nothing.
                while ((n = m_in.read(b)) >= 0) {
                    if (n > 0) {
                        synchronized (this) {
                            // ISO-8859-1 maps each byte to one char, so splitting the output
                            // across reads changes nothing.
                            m_buf.append(new String(b, 0, n, StandardCharsets.ISO_8859_1));
                            notifyAll();
                        }
                    }
                }
            } catch (IOException e) {
                // An exception caused by close() is not stored as an error.
                if (!m_closing) {
                    synchronized (this) {
                        m_error = e;
                    }
                }
            } finally {
                synchronized (this) {
                    // Set on a normal end and on an error alike, and it wakes any waiting read.
                    m_eof = true;
                    notifyAll();
                }
            }
        }

        synchronized boolean closedByPeer() {
            // End of stream with no I/O error and no close() from this side: the device hung up.
            return m_eof && m_error == null && !m_closing;
        }

        /** Drops the text that no read has taken. */
        synchronized void discard() {
            m_buf.setLength(0);
        }

        synchronized String read(Pattern[] patterns, Vt100Filter filter, int timeout)
            throws CfgMgrException {
            // A timeout of 0 or less means no limit.
            long end = System.currentTimeMillis() + timeout;
            while (true) {
                // The whole raw buffer is filtered again on each pass, so a pattern split across
                // chunks or escape sequences is still found.
                if (m_buf.length() > 0) {
                    String text = m_buf.toString();
                    if (filter != null) {
                        text = filter.filter(text);
                    }
                    // Filtered text that comes out empty never ends a read, even with no patterns.
                    if (text.length() > 0 && found(patterns, text)) {
                        // Empties the whole buffer, including any text after the match.
                        m_buf.setLength(0);
                        return text;
                    }
                }
                // Buffered text is checked before the end of stream, so final output that holds a
                // pattern is still returned.
                if (m_eof) {
                    String msg = m_error != null ? m_error.getMessage() : "Connection closed by " + m_devid;
                    throw new CfgMgrException(msg, 8);
                }
                long left = end - System.currentTimeMillis();
                if (timeout > 0 && left <= 0) {
                    return null;
                }
                try {
                    // wait() releases the monitor so the reader can append; each wake-up, spurious
                    // or not, checks everything again.
                    wait(timeout > 0 ? left : 0);
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set for the caller.
                    Thread.currentThread().interrupt();
                    throw new CfgMgrException("Interrupted", 8);
                }
            }
        }

        private boolean found(Pattern[] patterns, String text) {
            // With no patterns, any non-empty text ends the read.
            if (patterns == null || patterns.length == 0) {
                return true;
            }
            for (int i = 0; i < patterns.length; i++) {
                if (patterns[i] != null && patterns[i].matcher(text).find()) {
                    return true;
                }
            }
            return false;
        }

        void close() {
            // Set first, so the reader thread's exception from the closed stream is not kept as an
            // error.
            m_closing = true;
            try {
                if (m_telnet != null && m_telnet.isConnected()) {
                    m_telnet.disconnect();
                }
            } catch (IOException e) {
                // closing anyway
            }
            // Parts the open never reached are null and skipped. A RuntimeException here skips the
            // remaining SSH steps.
            try {
                if (m_channel != null) {
                    m_channel.close(true);
                }
                if (m_session != null) {
                    m_session.close(true);
                }
                if (m_sshClient != null) {
                    m_sshClient.stop();
                }
            } catch (RuntimeException e) {
                // closing anyway
            }
        }
    }
}
