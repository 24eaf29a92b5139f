/*
 * Stand-in CLI device for tests and the README. It runs a telnet server and an SSH server
 * (Apache MINA sshd) on 127.0.0.1, shows a device family's login dialogue and answers each command
 * line from a rules file, followed by the prompt. Every line it receives is appended to a
 * transcript file.
 *
 * Rules file (ISO-8859-1), one item per line:
 *   # comment, and blank lines           ignored
 *   @banner TEXT            sent first on connect; then waits for one key
 *   @user TEXT              login name prompt (omitted: the login asks for the password only)
 *   @password TEXT          password prompt (default "Password:")
 *   @fail TEXT              sent after wrong credentials, then the login prompt again; the
 *                           connection closes after 3 failures (default "Invalid password")
 *   @manager-prompt TEXT    prompt after a manager login (default "#")
 *   @operator-prompt TEXT   prompt after an operator login (default ">")
 *   @logout-confirm TEXT    asked by {close}; the key 'y' or 'Y' closes, any other key stays
 *   @keys                   after login every key is one input, with no echo (menu consoles)
 *   @ssh-login              over SSH too, the shell runs the login dialogue, which picks the role
 *   [manager|operator] /REGEX/ REPLY
 *                           a rule: REGEX is found (Matcher.find) in the received line; the rule
 *                           applies only to that role if one is named. First match wins; no
 *                           match gives an empty reply.
 *   | TEXT                  continues the item above on a new line (TEXT kept as written)
 * In TEXT and REPLY, "\n" is a line break and "\\" a backslash; leading blanks are dropped,
 * trailing blanks kept. A reply may contain, acted on in order:
 *   {prompt} the current prompt    {line} the received line
 *   {ask}    sends the text so far and reads one line without echo
 *   {push P} enters a prompt P     {pop} back to the previous prompt (at the login prompt: {close})
 *   {base}   back to the login prompt         {set-prompt P} replaces the current prompt
 *   {enable} an operator gives the login credentials again; manager ones make the session a
 *            manager session at the manager prompt, others get the @fail text
 *   {close}  ends the session (after @logout-confirm if set)
 * The reply is sent in one write (the text before an {ask}, {enable} or {close} goes first),
 * followed by a line break if it has text, and the prompt. Lines end with CR, LF, CR LF or CR NUL
 * and are echoed as typed, except passwords and {ask} answers; every line break sent is CR LF.
 * Telnet sessions start with WILL ECHO and WILL SGA and refuse options the client offers.
 * The transcript gets each line, password, {ask} answer and key received (not the banner key).
 * Roles: a role is set up when its user name or password is non-empty. If neither is, there is no
 * login and every session is a manager one. Without @user only the password is compared. Over
 * SSH the SSH password login picks the role (unless @ssh-login); the shell shows the banner, then
 * the prompt.
 */
package standin;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import org.apache.sshd.common.AttributeRepository.AttributeKey;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.keyprovider.SimpleGeneratorHostKeyProvider;

public class CliDevice
{
    private static final int IAC = 255, DONT = 254, DO = 253, WONT = 252, WILL = 251, SB = 250,
        SE = 240, ECHO = 1, SGA = 3;
    private static final Integer MANAGER = 1, OPERATOR = 2;
    private static final AttributeKey<Integer> ROLE = new AttributeKey<Integer>();
    // One host key for all devices of the JVM, generated in memory on first use.
    private static final SimpleGeneratorHostKeyProvider HOST_KEY =
        new SimpleGeneratorHostKeyProvider();

    private Hashtable m_dir = new Hashtable();
    private Vector m_rules = new Vector();
    private File m_transcript;
    private String m_mgrUser, m_mgrPassword, m_oprUser, m_oprPassword;
    private ServerSocket m_server;
    private SshServer m_sshd;
    private Vector m_sockets = new Vector();

    private static class Rule
    {
        Integer m_role;
        Pattern m_pattern;
        String m_reply;
    }

    public CliDevice(File rules, File transcript, String mgrUser, String mgrPassword,
                     String oprUser, String oprPassword) throws IOException
    {
        m_transcript = transcript;
        m_mgrUser = mgrUser == null ? "" : mgrUser;
        m_mgrPassword = mgrPassword == null ? "" : mgrPassword;
        m_oprUser = oprUser == null ? "" : oprUser;
        m_oprPassword = oprPassword == null ? "" : oprPassword;
        m_dir.put("password", "Password:");
        m_dir.put("fail", "Invalid password");
        m_dir.put("manager-prompt", "#");
        m_dir.put("operator-prompt", ">");
        BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(rules),
                                                                    "ISO-8859-1"));
        try {
            String line, lastDir = null;
            Rule lastRule = null;
            for (int n = 1; (line = r.readLine()) != null; n++) {
                if (line.trim().length() == 0 || line.startsWith("#"))
                    continue;
                if (line.startsWith("|")) {
                    if (lastRule != null)
                        lastRule.m_reply += "\n" + unescape(line.substring(1));
                    else if (lastDir != null)
                        m_dir.put(lastDir, m_dir.get(lastDir) + "\n" + unescape(line.substring(1)));
                    continue;
                }
                if (line.startsWith("@")) {
                    String[] p = line.substring(1).split("[ \t]+", 2);
                    if (!(" banner user password fail manager-prompt operator-prompt"
                          + " logout-confirm keys ssh-login ").contains(" " + p[0] + " "))
                        throw new IOException(rules + ":" + n + ": unknown directive " + p[0]);
                    lastDir = p[0];
                    lastRule = null;
                    m_dir.put(p[0], p.length > 1 ? unescape(p[1]) : "");
                    continue;
                }
                Rule rule = new Rule();
                String rest = line;
                if (rest.startsWith("manager ") || rest.startsWith("operator ")) {
                    rule.m_role = rest.startsWith("manager ") ? MANAGER : OPERATOR;
                    rest = rest.substring(rest.indexOf(' ')).replaceFirst("^[ \t]+", "");
                }
                int end = 1;
                while (end < rest.length() && rest.charAt(end) != '/')
                    end += rest.charAt(end) == '\\' ? 2 : 1;
                if (!rest.startsWith("/") || end >= rest.length())
                    throw new IOException(rules + ":" + n + ": not a rule: " + line);
                rule.m_pattern = Pattern.compile(rest.substring(1, end));
                rule.m_reply = unescape(rest.substring(end + 1).replaceFirst("^[ \t]+", ""));
                m_rules.add(rule);
                lastRule = rule;
                lastDir = null;
            }
        } finally {
            r.close();
        }
    }

    private static String unescape(String s)
    {
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\' && i + 1 < s.length() && (s.charAt(i + 1) == 'n' || s.charAt(i + 1) == '\\'))
                c = s.charAt(++i) == 'n' ? '\n' : '\\';
            b.append(c);
        }
        return b.toString();
    }

    public int startTelnet(int port) throws IOException
    {
        m_server = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        final ServerSocket server = m_server;
        Thread t = new Thread("CliDevice telnet " + server.getLocalPort()) {
            public void run() {
                while (true) {
                    try {
                        Socket s = server.accept();
                        m_sockets.add(s);
                        spawn(new Session(s.getInputStream(),
                                          new BufferedOutputStream(s.getOutputStream()), null, s, null));
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        };
        t.setDaemon(true);
        t.start();
        return server.getLocalPort();
    }

    public int startSsh(int port) throws IOException
    {
        m_sshd = SshServer.setUpDefaultServer();
        m_sshd.setHost("127.0.0.1");
        m_sshd.setPort(port);
        m_sshd.setKeyPairProvider(HOST_KEY);
        m_sshd.setPasswordAuthenticator((user, password, session) -> {
            Integer role = check(user, password);
            if (role != null)
                session.setAttribute(ROLE, role);
            return role != null;
        });
        m_sshd.setShellFactory(channel -> new SshShell());
        m_sshd.start();
        return m_sshd.getPort();
    }

    public void stop()
    {
        try {
            if (m_server != null)
                m_server.close();
            if (m_sshd != null)
                m_sshd.stop(true);
        } catch (IOException e) {
        }
        for (int i = 0; i < m_sockets.size(); i++) {
            try {
                ((Socket) m_sockets.get(i)).close();
            } catch (IOException e) {
            }
        }
    }

    private static void spawn(Runnable r)
    {
        Thread t = new Thread(r, "CliDevice session");
        t.setDaemon(true);
        t.start();
    }

    private boolean hasLogin()
    {
        return (m_mgrUser + m_mgrPassword + m_oprUser + m_oprPassword).length() > 0;
    }

    /** The role these credentials log in as, or null if they are refused. */
    private Integer check(String user, String password)
    {
        if (!hasLogin())
            return MANAGER;
        boolean named = m_dir.get("user") != null;
        if ((m_mgrUser + m_mgrPassword).length() > 0 && password.equals(m_mgrPassword)
            && (!named || user.equals(m_mgrUser)))
            return MANAGER;
        if ((m_oprUser + m_oprPassword).length() > 0 && password.equals(m_oprPassword)
            && (!named || user.equals(m_oprUser)))
            return OPERATOR;
        return null;
    }

    private synchronized void record(String line)
    {
        try {
            FileOutputStream os = new FileOutputStream(m_transcript, true);
            os.write((line.replace("\r", "").replace("\n", "") + "\n").getBytes("ISO-8859-1"));
            os.close();
        } catch (IOException e) {
        }
    }

    private class SshShell implements Command
    {
        private InputStream m_in;
        private OutputStream m_out;
        private ExitCallback m_exit;

        public void setInputStream(InputStream in) { m_in = in; }
        public void setOutputStream(OutputStream out) { m_out = out; }
        public void setErrorStream(OutputStream err) { }
        public void setExitCallback(ExitCallback exit) { m_exit = exit; }
        public void destroy(ChannelSession channel) { }

        public void start(ChannelSession channel, Environment env)
        {
            Integer role = m_dir.get("ssh-login") != null ? null : channel.getSession().getAttribute(ROLE);
            spawn(new Session(m_in, m_out, role, null, m_exit));
        }
    }

    /** One connection: the login dialogue, then one rule reply per line (or key). */
    private class Session implements Runnable
    {
        private InputStream m_in;
        private OutputStream m_out;
        private Integer m_role;
        private Socket m_socket;
        private ExitCallback m_exit;
        private Vector m_prompts = new Vector();
        private boolean m_skipLf;

        Session(InputStream in, OutputStream out, Integer role, Socket socket, ExitCallback exit)
        {
            m_in = in;
            m_out = out;
            m_role = role;
            m_socket = socket;
            m_exit = exit;
        }

        public void run()
        {
            try {
                talk();
            } catch (IOException e) {
            }
            try {
                if (m_socket != null)
                    m_socket.close();
            } catch (IOException e) {
            }
            if (m_exit != null)
                m_exit.onExit(0);
        }

        private void talk() throws IOException
        {
            if (m_socket != null) {
                m_out.write(new byte[] { (byte) IAC, (byte) WILL, ECHO, (byte) IAC, (byte) WILL, SGA });
                m_out.flush();
            }
            String banner = (String) m_dir.get("banner");
            if (banner != null) {
                send(banner);
                if (readKey() < 0)
                    return;
                send("\r\n");
            }
            for (int tries = 0; m_role == null; ) {
                if (!hasLogin()) {
                    m_role = MANAGER;
                    break;
                }
                if (!credentials())
                    return;
                if (m_role == null) {
                    send(m_dir.get("fail") + "\r\n");
                    if (++tries == 3)
                        return;
                }
            }
            m_prompts.add(m_dir.get(MANAGER.equals(m_role) ? "manager-prompt" : "operator-prompt"));
            send(prompt());
            boolean keys = m_dir.get("keys") != null;
            while (true) {
                String line;
                if (keys) {
                    int k = readKey();
                    line = k < 0 ? null : String.valueOf((char) k);
                } else {
                    line = readLine(true);
                }
                if (line == null)
                    return;
                record(line);
                String reply = "";
                for (int i = 0; i < m_rules.size(); i++) {
                    Rule r = (Rule) m_rules.get(i);
                    if ((r.m_role == null || r.m_role.equals(m_role)) && r.m_pattern.matcher(line).find()) {
                        reply = r.m_reply;
                        break;
                    }
                }
                if (!answer(reply, line))
                    return;
            }
        }

        /** Asks for the login credentials once and sets m_role if they are good; false at EOF. */
        private boolean credentials() throws IOException
        {
            String user = "";
            if (m_dir.get("user") != null) {
                send((String) m_dir.get("user"));
                if ((user = readLine(true)) == null)
                    return false;
                record(user);
            }
            send((String) m_dir.get("password"));
            String password = readLine(false);
            if (password == null)
                return false;
            record(password);
            m_role = check(user, password);
            return true;
        }

        private String prompt()
        {
            return (String) m_prompts.lastElement();
        }

        /** Sends a rule's reply, acting on its {...} items; false when the session ends. */
        private boolean answer(String text, String line) throws IOException
        {
            StringBuffer out = new StringBuffer();
            int i = 0;
            while (i < text.length()) {
                char c = text.charAt(i);
                int j = c == '{' ? text.indexOf('}', i) : -1;
                String name = j < 0 ? "" : text.substring(i + 1, j), arg = "";
                if (name.indexOf(' ') >= 0) {
                    arg = name.substring(name.indexOf(' ') + 1);
                    name = name.substring(0, name.indexOf(' '));
                }
                if (name.equals("prompt"))
                    out.append(prompt());
                else if (name.equals("line"))
                    out.append(line);
                else if (name.equals("push"))
                    m_prompts.add(arg);
                else if (name.equals("set-prompt"))
                    m_prompts.set(m_prompts.size() - 1, arg);
                else if (name.equals("base"))
                    m_prompts.setSize(1);
                else if (name.equals("pop") && m_prompts.size() > 1)
                    m_prompts.removeElementAt(m_prompts.size() - 1);
                else if (name.equals("pop") || name.equals("close")) {
                    flush(out);
                    if (logout())
                        return false;
                } else if (name.equals("ask")) {
                    flush(out);
                    String a = readLine(false);
                    if (a == null)
                        return false;
                    record(a);
                } else if (name.equals("enable")) {
                    if (!MANAGER.equals(m_role)) {
                        flush(out);
                        if (!credentials())
                            return false;
                        if (MANAGER.equals(m_role)) {
                            m_prompts.setSize(0);
                            m_prompts.add(m_dir.get("manager-prompt"));
                        } else {
                            m_role = OPERATOR;
                            out.append(m_dir.get("fail")).append("\r\n");
                        }
                    }
                } else {
                    out.append(c);
                    i++;
                    continue;
                }
                i = j + 1;
            }
            if (out.length() > 0 && out.charAt(out.length() - 1) != '\n')
                out.append("\n");
            send(out.append(prompt()).toString());
            return true;
        }

        /** Handles @logout-confirm; true when the session is to end. */
        private boolean logout() throws IOException
        {
            String confirm = (String) m_dir.get("logout-confirm");
            if (confirm == null)
                return true;
            send(confirm);
            int k = readKey();
            if (k < 0)
                return true;
            record(String.valueOf((char) k));
            if (k == 'y' || k == 'Y')
                return true;
            send("\r\n");
            return false;
        }

        private void flush(StringBuffer out) throws IOException
        {
            send(out.toString());
            out.setLength(0);
        }

        /** Sends the text in one write, every line break as CR LF. */
        private void send(String s) throws IOException
        {
            m_out.write(s.replace("\r\n", "\n").replace("\n", "\r\n").getBytes("ISO-8859-1"));
            m_out.flush();
        }

        /** The next data byte; telnet commands are dropped, offered options refused. */
        private int readByte() throws IOException
        {
            while (true) {
                int b = m_in.read();
                if (b != IAC || m_socket == null)
                    return b;
                int c = m_in.read();
                if (c == IAC || c < 0)
                    return c;
                if (c >= WILL && c <= DONT) {
                    int opt = m_in.read();
                    if (opt < 0)
                        return -1;
                    if (c == WILL || (c == DO && opt != ECHO && opt != SGA)) {
                        m_out.write(new byte[] { (byte) IAC, (byte) (c == WILL ? DONT : WONT), (byte) opt });
                        m_out.flush();
                    }
                } else if (c == SB) {
                    for (int p = 0; (b = m_in.read()) >= 0 && !(p == IAC && b == SE); p = b)
                        ;
                }
            }
        }

        /** One key; CR LF and CR NUL count as one key (CR). */
        private int readKey() throws IOException
        {
            while (true) {
                int b = readByte();
                boolean skip = m_skipLf && (b == '\n' || b == 0);
                m_skipLf = b == '\r';
                if (!skip)
                    return b;
            }
        }

        /** One line, ended by CR, LF, CR LF or CR NUL; the end is answered with CR LF. */
        private String readLine(boolean echo) throws IOException
        {
            StringBuffer line = new StringBuffer();
            while (true) {
                int b = readKey();
                if (b < 0)
                    return null;
                if (b == '\r' || b == '\n') {
                    send("\r\n");
                    return line.toString();
                }
                if (b == 0)
                    continue;
                line.append((char) b);
                if (echo) {
                    m_out.write(b);
                    if (m_in.available() == 0)
                        m_out.flush();
                }
            }
        }
    }

    /** Arguments: rulesFile transcriptFile telnetPort sshPort mgrUser mgrPassword oprUser oprPassword */
    public static void main(String[] args)
    {
        if (args.length != 8) {
            System.err.println("usage: CliDevice rulesFile transcriptFile telnetPort sshPort"
                               + " mgrUser mgrPassword oprUser oprPassword");
            System.exit(2);
        }
        try {
            CliDevice d = new CliDevice(new File(args[0]), new File(args[1]), args[4], args[5],
                                        args[6], args[7]);
            System.out.println("telnet port " + d.startTelnet(Integer.parseInt(args[2])));
            System.out.println("ssh port " + d.startSsh(Integer.parseInt(args[3])));
            while (true)
                Thread.sleep(60000);
        } catch (Exception e) {
            e.printStackTrace();
            System.exit(1);
        }
    }
}
