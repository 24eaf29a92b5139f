/*
 * Drives a network device's command line to manage security settings: logging in and out, creating
 * users with a privilege level, checking whether given credentials reach privileged and config
 * mode, switching SSH password options, and adding, removing or replacing SNMPv3 users and
 * community names. Most configuration methods follow one sequence: turn the automatic sentinel off
 * with setAddSentinal(false), write a command ending in a carriage return, read until one of a
 * small array of prompt or error patterns matches, then act on which pattern matched. The three
 * telnet wrappers turn CfgMgrException into a null read or a dropped write, so callers test for
 * null to detect a timeout. The login helpers swap in their own pattern, response and prompt-start
 * tables, which are built from the shared m_username and m_password fields.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliOmega;
import com.hp.nis.cli.Vt100Filter;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.CommNmError;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @see com.hp.nis.cli
 */

public class SecurityCliOmega extends AbstractCliOmega {

    // Some Strings reused in many other classes

    protected static final String STR_NOPAGE = "no page";

    /**
     * STR_CONFIG_T, STR_ENABLE and STR_AAA_CMD are the strings the login tables and isMgrOrOp send
     * in answer to prompts; each gets a carriage return appended when it is sent.
     */
    protected static final String STR_CONFIG = "configure terminal";

    protected static final String STR_ENABLE = "enable";

    protected static final String STR_CONFIG_T = "config terminal";

    protected static final String STR_AAA_CMD = "aaa";

    protected static final String STR_EN_CMD = "enable";

    protected static final String STR_GET_MIB = "getmib";

    protected static final String STR_SET_MIB = "setmib";

    protected static final String TYPE_STR = "integer";

    protected static final String STR_AUTH_SSH_ENABLE_PRIMARY =
        "hpSwitchAuthenLoginPrimary.5";

    protected static final int SSH_KEY_AUTH = 6;

    /**
     * Caps the prompt-answering loop in isMgrOrOp and the miss counter in
     * authenticateForPwdEnable; each check is cnt > 40, so a loop stops on its 41st count.
     */
    protected static final int MAX_LOOP_COUNT = 40;

    protected static final String NO_AUTH_NO_PRIV = "RO";

    protected static final String AUTH_NO_PRIV = "RWAuth";

    protected static final String AUTH_PRIV = "RWPriv";

    protected static final String UNKNOWN_GROUP = "UNKNOWN_GRP";

    /**
     * These SSH strings are sent verbatim with a trailing carriage return by enableSSH,
     * disableSSH, disableEmptySSHPasswd and disablePasswordProtection; disableSSH sends both forms
     * of each disable command.
     */
    private static final String ENABLE_RSA_AUTH =
        "ip ssh  rsa-authentication yes";

    private static final String DISABLE_RSA_AUTH1 =
        "ip ssh  rsa-authentication no";

    private static final String DISABLE_RSA_AUTH2 =
        "no ip ssh key-authentication";

    private static final String ENABLE_PASSWD_AUTH =
        "ip ssh  password-authentication yes";

    private static final String DISABLE_PASSWD_AUTH1 =
        "ip ssh password-authentication no ";

    private static final String DISABLE_PASSWD_AUTH2 =
        "no ip ssh password-authentication";

    private static final String ENABLE_EMPTY_PASSWD =
        "ip ssh permit-empty-passwd yes";

    private static final String DISABLE_EMPTY_PASSWD =
        "ip ssh permit-empty-passwd no";

    /**
     * Instance initializers run after the superclass constructor returns, so these read whatever
     * m_devid it set; isMgrOrOp later overwrites both fields before it logs in.
     */
    private String m_username = m_devid.getUsername();

    private String m_password = m_devid.getPassword();

    /**
     * Creates a security CLI driver for the given device.
     */
    public SecurityCliOmega( DevID devid, TracerIF t, PropertyDB privateData ) {

        // All session setup is inherited; the two credential fields are filled right after this
        // call returns.
        super(devid, t, privateData);

    }

    // The SSH login uses the credentials that the login prompts answer.
    protected String getUserName() {
        // Returns the field, not the device value, so after isMgrOrOp it holds the name that call
        // chose.
        return m_username;
    }

    /**
     * May hold the caller's password or the device's operator password after isMgrOrOp, or an
     * empty string for a null argument.
     */
    protected String getPassword() {
        return m_password;
    }

    /**
     * If not logged into the device, log into this device.
     * @return - error status object
     * @see SecurityErrorStatus and login()
     */

    public SecurityErrorStatus loginToDevice() {
        // Any non-zero result from the inherited loginAuthenticate maps to status 8, a
        // DriverException is wrapped in the status, and only a zero result gives status 0.
        try {
            int res = loginAuthenticate();
            if (res != 0) {
                return new SecurityErrorStatus(8);
            }
        } catch (DriverException e) {
            return new SecurityErrorStatus(e);
        }
        return new SecurityErrorStatus(0);
    }

    /**
     * If logged in to a device, log out from this device.
     * @return - error status object
     * @see SecurityErrorStatus and logout()
     */

    public SecurityErrorStatus logoutFromDevice() {
        int res;
        try {
            // A non-zero result from the inherited logout maps to status 10; a DriverException is
            // carried in the returned status instead of being thrown.
            res = super.logout();
            if (res != 0) {
                return new SecurityErrorStatus(10);
            }
        } catch (DriverException e) {
            return new SecurityErrorStatus(e);
        }
        return new SecurityErrorStatus(0);
    }

    /**
     * Commit running-config into startup-config on a device
     * @return - error status string
     * @exception CfgMgrException
     */

    public String commit() throws CfgMgrException {
        // Returns whatever text the inherited sendCLICommand gives back for the write mem command;
        // its CfgMgrException passes through to the caller.
        return this.sendCLICommand("write mem");
    }

    /**
     * Narrows the inherited read so it never throws CfgMgrException; a failure becomes null, and
     * every caller of this method in the class treats null as a CLI timeout.
     */
    protected String telnetRawRead(Pattern[] termPattern) {
        String str = null;
        try {
            str = super.telnetRawRead(termPattern);
        } catch ( CfgMgrException e ) {
            str = null;
        }
        return str;
    }
    
    /**
     * Same null-on-failure contract as telnetRawRead; several callers ignore the returned text and
     * use the call only to wait for the next prompt.
     */
    protected String telnetRead(Pattern[] termPattern) {
        String str = null;
        try {
            str = super.telnetRead(termPattern);
        } catch ( CfgMgrException e ) {
            str = null;
        }
        return str;
    }
    
    /**
     * Write failures are dropped, so a command that never went out shows up only as a later null
     * or unmatched read.
     */
    protected void telnetWrite(String cliCmd) {
        try {
            super.telnetWrite(cliCmd);
        } catch ( CfgMgrException e ) {
            //just leave
        }
    }
    
    
    /**
     * Create a manager user on a device
     *
     * @param username name of user to be created
     * @param password password of user to be created
     * @throws DevMgrException
     * @see com.hp.nis.devmgr
     */

    public void createManagerUser( String username, String password )
        throws DevMgrException {

        // Passes privilege 0 into the username command; createOperatorUser uses the same path with
        // 5.
        createUser( username, password, 0 );

    }

    /**
     * Create a user on a device with the given privilege.
     *
     * @param username
     *            name of user to be created
     * @param password
     *            password of user to be created
     * @param privilege
     *            privilege of the user
     * @throws DevMgrException
     */

    public void createUser( String username, String password, int privilege )
        throws DevMgrException {

        Pattern[] currentPattern;
        Matcher matcher;
        String res;

        // Index 0 matches any "#" prompt, and index 1 matches the device's "Invalid input ->"
        // error. An error line that ends at a "#" prompt is no success.
        currentPattern =
            new Pattern[] {
                Pattern.compile( "(\\p{ASCII})*#" ),
                Pattern.compile( "(\\p{ASCII})*#*Invalid input ->" ) };
        // The name and password are spliced into one CLI line ending in a carriage return, so a
        // control character such as an embedded carriage return would split the command; they are
        // refused with code 9 before anything is sent, while null values pass the check.
        if ( containsControlChar( username ) || containsControlChar( password ) ) {
            trace(5, "SecurityCliOmega::createUser: user name or password contains control characters");
            throw new DevMgrException( 9,
                "User name and password must not contain control characters" );
        }
        // We don't want VDMLoop to add this sentinal. We are explicitly doing
        // this.
        setAddSentinal( false );
        // The username command is written only for a non-empty name, but the read below runs
        // either way, so an empty name just waits for whatever prompt comes next.
        if ( ( username != null ) && ( username.length() != 0 ) ) {

            telnetWrite("username "
                + username + " privilege " + privilege + " password "
                + password + "\r");
        }

        // Example: writing "username ops1 privilege 5 password ..." and reading back
        // "switch(config)#" matches index 0 but not index 1, so the user counts as created.
        res = telnetRawRead(currentPattern);

        // Null means the read timed out or failed; the sentinel is restored before throwing so the
        // next command sent by the base class behaves as usual.
        if ( res == null ) {
            // We are adding the sentinal now. VDM will not add the sentinal
            setAddSentinal( true );
            trace(5, "SecurityCliOmega::createUser: CLI Timeout");
            throw new DevMgrException( 4 );
        }

        // If the sub-classes of us set a sentinal pattern, telnetRead() will
        // come here, when VDMLoop terminates.
        matcher = currentPattern[0].matcher( res );
        // Success needs a "#" prompt and no "Invalid input ->" anywhere in the text; on success,
        // empty SSH passwords are then turned off when the device is managed over SSH.
        if ( matcher.find() && !currentPattern[1].matcher( res ).find() ) {
            disableEmptySSHPasswd();
            setAddSentinal( true );
            return;
        }

        // Reached when the text has no "#" at all or has both a "#" and the error; any error match
        // ends with code 4.
        matcher = currentPattern[1].matcher( res );
        if ( matcher.find() ) {
            setAddSentinal( true );
            throw new DevMgrException( 4 );
        }
        // Reached when neither pattern matched, that is no "#" and no error text; this still
        // counts as success and disables empty SSH passwords.
        disableEmptySSHPasswd();

        // Automatically add the sentinal for users of our class.
        setAddSentinal( true );

    }

    /**
     * Returns true as soon as any char is an ISO control character (U+0000 to U+001F or U+007F to
     * U+009F); for example "ab\rc" returns true at index 2, and null returns false.
     */
    private static boolean containsControlChar( String value ) {
        if ( value == null ) {
            return false;
        }
        for ( int i = 0; i < value.length(); i++ ) {
            if ( Character.isISOControl( value.charAt( i ) ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Acts only in SSH management mode: writes the permit-empty-passwd no command and waits for a
     * "#" or error reply, ignoring the text and any exception.
     */
    private void disableEmptySSHPasswd() {

        // if SSH is assigned, disabled password protection.
        //   ip ssh permit-empty-passwd no
        if ( m_devid.isManagementCliModeSSH() ) {
            Pattern[] currentPattern;
            currentPattern =
                new Pattern[] {
                    Pattern.compile( "(\\p{ASCII})*#" ),
                    Pattern.compile( "(\\p{ASCII})*#*Invalid input ->" ) };
            telnetWrite(DISABLE_EMPTY_PASSWD + "\r");
            try {
                telnetRead(currentPattern);
            } catch ( Exception e ) {
            }
        }
    }

    public void createOperatorUser( String username, String password )
        throws DevMgrException {

        // Same flow as createManagerUser, with privilege 5 in the username command.
        createUser( username, password, 5 );
    }

    /**
     * Patterns Reset. Some methods like createUser need a different
     *  configuration of the prompts than the base class.
     * This method is used only by isPasswordEnabled().
     */
    private void resetPatternsForPwdEnable() {

            
        // The m_cliTimeout value of 10000 is compared with differences of System.currentTimeMillis
        // in authenticateForPwdEnable, so it bounds that loop at 10 seconds.
        this.m_telnetTimeout = m_devid.getCliTimeout();
        this.m_cliTimeout = 10000;
        // Index order is what authenticateForPwdEnable relies on: 0 to 3 are login, user name and
        // password prompts, 4 a ">" prompt, 5 an "Invalid input" reply, 6 a "#" prompt and 7 the
        // sentinel.
        Pattern[] loginPattern =
            { Pattern.compile( "([a-zA-z_0-9 ]*[Ll]ogin [Nn]ame:)" ),
                Pattern.compile( "([a-zA-z_0-9 ]*[Ll]ogin:)" ),
                Pattern.compile( "[Uu]ser [Nn]ame:" ),
                Pattern.compile( "([a-zA-z_0-9 ]*[Pp]assword:)" ),              
                Pattern.compile( "(\\p{ASCII})*>" ),
                Pattern.compile( "(\\p{ASCII})*#*Invalid input ->" ),
                Pattern.compile( "(\\p{ASCII})*#" ), Pattern.compile( m_sentinal ) };

        // Parallel to loginPattern by index: ">" is answered with enable, an "Invalid input" reply
        // with config terminal, and the entries for "#" and the sentinel are empty so nothing is
        // written for them.
        String[] loginResponse =
            { m_username + "\r", m_username + "\r", m_username + "\r",
                m_password + "\r",
                STR_ENABLE + "\r", 
                STR_CONFIG_T + "\r", "", "" };
        String startOfPrompt = "\r";

        m_loginPattern = loginPattern;
        m_loginResponse = loginResponse;
        m_startOfPrompt = startOfPrompt;
        this.m_filter = new Vt100Filter();
    }

    /**
     * Authenticate to determine if SSH password is enabled.
     * @return true if a login, user name or password prompt was seen
     */

    protected boolean authenticateForPwdEnable() {

        boolean loggedIn = false;
        boolean isPwdEnable = false;
        int cnt = 0;
        // The prompt start is saved and cleared for the read loop; only the exit at the end of the
        // method puts the saved value back, the credential-prompt exit sets it to a carriage
        // return, and the "#" exit leaves it null.
        final String tmp = m_startOfPrompt;

        m_startOfPrompt = null;

        Matcher matcher;
        String prompt;
        long start = System.currentTimeMillis();

        // Runs until the sentinel is matched or m_cliTimeout milliseconds pass; each round reads
        // one chunk and acts on the lowest index that matches it, then breaks out of the scan.
        while ( !loggedIn
            && ( ( System.currentTimeMillis() - start ) < m_cliTimeout ) ) {
            prompt = telnetRead(m_loginPattern);

            for ( int j = 0; j < m_loginPattern.length; j++ ) {
                matcher = m_loginPattern[j].matcher( prompt );
                if ( matcher.find() ) {
                    // Any login, user name or password prompt means the device asked for
                    // credentials, so the method returns true without sending them.
                    if ( ( j == 0 ) || ( j == 1 ) || ( j == 2 )
                        || ( j == 3 ) ) {
                        isPwdEnable = true;
                        m_startOfPrompt = "\r";
                        return isPwdEnable;
                    }

                    // A "#" prompt seen before any credential prompt means no password stood in
                    // the way; isPwdEnable is still false here, so false is returned.
                    if (j == 6 ) {
                        return isPwdEnable;
                    } 
                    // Other matches, such as ">" or "Invalid input", are answered from the
                    // parallel response array; empty entries send nothing.
                    if ( m_loginResponse[j].length() > 0 ) {
                        telnetWrite(m_loginResponse[j] );
                    }

                    // The sentinel is the last pattern, so matching it ends the loop and sets the
                    // inherited logged-in flag.
                    if ( m_loginPattern[j].pattern()
                        .startsWith( m_sentinal ) ) {
                        loggedIn = true;
                        m_loggedIn = true;
                    }
                    break;
                }
                // cnt counts misses across all rounds and is never reset; once it passes 40, each
                // later scan tests only index 0 before it breaks.
                cnt++;
                if ( cnt > MAX_LOOP_COUNT ) {
                    break;
                }
            }
        }

        m_startOfPrompt = tmp;

        return isPwdEnable;
    }

    /*
     * Check if SSH password is enabled on a device. 
     * @throws DevMgrException
     */

    public boolean isPasswordEnabled() throws DevMgrException {
        int res;
        boolean bFlag = false;
        // The probe tables must be in place before the inherited login and the probe run; the
        // probe only runs when login returns 0, and the session is closed on every path.
        resetPatternsForPwdEnable();
        try {
            res = super.login();
            if ( res == 0 ) {

                bFlag = authenticateForPwdEnable();

            }
        } catch ( Exception e ) {
            // Any exception from login or the probe closes the session first and is reported as
            // code 4, without the original exception.
            logoutFromDevice();
            throw new DevMgrException( 4 );
        }
        logoutFromDevice();

        return bFlag;
    }

    /**
     * Patterns Reset. Some methds like createUser need a different
     * configuration of the prompts than the base class.
     */
    private void resetPatterns1() {
        // Index order is what authenticate1 relies on: 0 and 1 are login prompts, 2 the password
        // prompt, 3 the sentinel and 4 a ">" prompt.
        this.m_telnetTimeout = m_devid.getCliTimeout();
        this.m_cliTimeout = 10000;
        Pattern[] loginPattern =
            { Pattern.compile( "([a-zA-z_0-9 ]*[Ll]ogin [Nn]ame:)" ),
                Pattern.compile( "([a-zA-z_0-9 ]*[Ll]ogin:)" ),
                Pattern.compile( "([a-zA-z_0-9 ]*[Pp]assword:)" ),
                Pattern.compile( m_sentinal ),
                Pattern.compile( "(\\p{ASCII})*>" ) };

        // The $BREAK marker on the sentinel and ">" entries tells authenticate1 to stop as logged
        // in instead of writing anything.
        String[] loginResponse =
            { m_username + "\r", m_username + "\r", m_password + "\r",
                "$BREAK", "$BREAK" };
        String startOfPrompt = "\r";

        m_loginPattern = loginPattern;
        m_loginResponse = loginResponse;
        m_startOfPrompt = startOfPrompt;
        m_filter = new Vt100Filter();
    }

    /**
     * Authenticate for this class.
     * @return true if a prompt marked "$BREAK" or the sentinal was reached
     * @exception CfgMgrException
     */

    protected boolean authenticate1() throws CfgMgrException {
        boolean loggedIn = false;
        boolean unamesent = false;
        // The prompt start is cleared for the read loop and restored only when the loop ends
        // normally; the early false return below leaves it null.
        final String tmp = m_startOfPrompt;

        m_startOfPrompt = null;
        Matcher matcher;

        String prompt;
        long start = System.currentTimeMillis();

        // Runs until a $BREAK entry or the sentinel matches, or m_cliTimeout milliseconds pass
        // (10000 after resetPatterns1); running out of time returns false.
        while ( !loggedIn
            && ( ( System.currentTimeMillis() - start ) < m_cliTimeout ) ) {

            prompt = telnetRead(m_loginPattern);

            for ( int j = 0; j < m_loginPattern.length; j++ ) {
                matcher = m_loginPattern[ j ].matcher( prompt );
                if ( matcher.find() ) {
                    // Checked before any write, so reaching the sentinel or a ">" prompt ends the
                    // login without sending a response.
                    if ( m_loginResponse[ j ].indexOf( "$BREAK" ) != -1 ) {
                        loggedIn = true;
                        break;
                    }

                    // A second login-name prompt means the first name was rejected, so the method
                    // gives up instead of retrying; for example "Login:" gets the name,
                    // "Password:" the password, and another "Login:" returns false.
                    if ( ( j == 0 ) || ( j == 1 ) ) {
                        if ( unamesent ) {
                            return false;
                        } else {
                            unamesent = true;
                        }
                    }

                    if ( m_loginResponse[ j ].length() > 0 ) {
                        telnetWrite(m_loginResponse[ j ] );
                    }

                    if ( m_loginPattern[ j ].pattern()
                        .startsWith( m_sentinal ) ) {
                        loggedIn = true;
                        m_loggedIn = true;
                    }
                    break;
                }
            }
        }
        m_startOfPrompt = tmp;

        // False means either the time ran out or a login name was asked for twice.
        return loggedIn;
    }

    /**
     * If not logged into the device, log into this device.
     * @return          - error status object
     * @see SecurityErrorStatus and login()
     */

    public SecurityErrorStatus loginToDevice1() {
        // Maps login outcomes to status codes: 9 means the credentials were rejected, 2 means an
        // IOException during authentication, 8 means any other failure, including a non-zero
        // result from super.login(), and 0 means success.
        int result;
        try {
            SecurityErrorStatus retVal = new SecurityErrorStatus();
            // resetPatterns1 builds its responses from m_username and m_password and must run
            // before authenticate1, which depends on its index layout.
            resetPatterns1();
            result = super.login();

            if ( result == 0 ) {
                try {
                    // False here means rejected credentials or a timeout; the session is closed
                    // and code 9 is returned.
                    if ( !authenticate1() ) {
                        trace(8, "SecurityCliOmega::login failed login; disconnecting now");
                        super.logout();
                        return new SecurityErrorStatus( 9 );
                    }
                    result = 0;
                    m_loggedIn = true;
                } catch ( IOException e ) {
                    stackTrace(8, "SecurityCliOmega::login IOException", e);
                    // The logout inside the IOException handler is best effort; its own
                    // IOException is ignored so code 2 is still returned.
                    try {
                        super.logout();
                    } catch ( IOException e2 ) {
                    }
                    return new SecurityErrorStatus( 2 );
                }
            } else {
                return new SecurityErrorStatus( 8 );
            }
        } catch ( CfgMgrException e ) {
            // Both handlers give the same code 8, so a CfgMgrException cannot be told apart from
            // any other failure.
            return new SecurityErrorStatus( 8 );
        } catch ( Exception e ) {
            return new SecurityErrorStatus( 8 );
        }

        return new SecurityErrorStatus( 0 );
    }

    private SecurityErrorStatus isMgrOrOp( String username, String password ) {

        SecurityErrorStatus err;
        // Credential choice: a null password becomes empty and a null name becomes empty; a blank
        // name with a blank password switches to the device's operator name and password;
        // otherwise the given name is used. Example: name "" and password "  " selects the
        // operator credentials.
        m_password = password == null ? "" : password;
        if ( username == null ) {
            m_username = username = "";
        } else if ( username.trim().length() == 0 && m_password.trim().length() == 0 ) {
            if ( m_devid != null ) {
                m_username = username = m_devid.getOpUsername();
                m_password = m_devid.getOpPassword();
            }
        } else {
            m_username = username;
        }
        // loginToDevice1 reads m_username and m_password through resetPatterns1, so they must be
        // set before this call.
        err = loginToDevice1();

        // Codes 8, 2 and 9 from the login all collapse to 8 for the caller; a zero result goes on
        // to the privilege check.
        if ( err.getErr() == 8
            || err.getErr() == 2
            || err.getErr() == 9 ) {
            err.setErr( 8 );
            return err;
        } else {
            Pattern[] currentPattern;
            Matcher matcher;
            String res;

            // Each index pairs with the response entry of the same number; in the loop every
            // pattern is tested in turn, not only the first match, so one read can trigger several
            // writes, such as a "(config)#" text matching both index 5 and index 6.
            currentPattern =
                new Pattern[] {
                    Pattern.compile( "([a-zA-z_0-9 ]*[Ll]ogin:)" ),
                    Pattern.compile( "[Uu]ser [Nn]ame:" ),
                    Pattern.compile( "([a-zA-z_0-9 ]*[Pp]assword:)" ),
                    Pattern.compile( "Incomplete command." ),
                    Pattern.compile(
                        "(\\p{ASCII})*Invalid input -> config terminal" ),
                    Pattern.compile( "(\\p{ASCII})*\\(config\\)#" ),
                    Pattern.compile( "(\\p{ASCII})*#" ),
                    Pattern.compile( "Error" + " - Incorrect username or"
                        + " password." ),
                    Pattern.compile( "Error" + " - incorrect password." ),
                    Pattern.compile( "(\\p{ASCII})*Invalid input -> aaa" ) };

            String[] response = new String[ currentPattern.length ];
            response[ 0 ] = username + "\r";
            response[ 1 ] = username + "\r";
            response[ 2 ] = m_password + "\r";
            response[ 3 ] = "";
            response[ 4 ] = "";
            response[ 5 ] =
                STR_AAA_CMD
                + "\r";
            response[ 6 ] =
                STR_CONFIG_T
                + "\r";
            // Indexes 3, 4, 7, 8 and 9 are outcome patterns handled in the loop, so their
            // responses stay empty.
            response[ 7 ] = "";
            response[ 8 ] = "";
            response[ 9 ] = "";

            // We don't want VDMLoop to add this sentinal. We are explicitly
            // doing this.
            setAddSentinal( false );

            // enable starts the climb: a password prompt is answered from m_password, a "#" prompt
            // with config terminal, and a "(config)#" prompt with aaa, whose reply is then checked
            // against index 9.
            telnetWrite(STR_ENABLE + "\r");

            res = telnetRawRead(currentPattern);

            // A null first read gives code 2; the sentinel is restored and the session closed
            // before returning.
            if ( res == null ) {
                err.setErr( 2 );
                // We are adding the sentinal now. VDM will not add the sentinal
                setAddSentinal( true );
                logoutFromDevice();
                return err;
            }

            // The loop has no success exit. It ends on an error pattern, or on a null read or after
            // MAX_LOOP_COUNT (40) rounds, both of which set code 2.
            int cnt = 0;
            // Answer prompts until an error is seen or the loop limit is reached
            while ( res != null ) {

                // Answer the login prompt
                matcher = currentPattern[ 0 ].matcher( res );
                if ( matcher.find() ) {

                    telnetWrite(response[ 0 ] );
                }

                // Answer the user name prompt
                matcher = currentPattern[ 1 ].matcher( res );
                if ( matcher.find() ) {

                    telnetWrite(response[ 1 ] );
                }

                // Answer the password prompt
                matcher = currentPattern[ 2 ].matcher( res );
                if ( matcher.find() ) {

                    telnetWrite(response[ 2 ] );
                }

                // Example: if the reply to a sent command contains "Incomplete command.", the
                // result is code 16 and the session is closed.
                matcher = currentPattern[ 3 ].matcher( res );
                if ( matcher.find() ) {

                    err.setErr( 16 );
                    setAddSentinal( true );
                    logoutFromDevice();

                    break;
                }

                // invalid input when config terminal is sent
                matcher = currentPattern[ 4 ].matcher( res );
                // Codes 13 and 16 are set by the loop itself; each outcome branch restores the
                // sentinel and logs out before leaving.
                if ( matcher.find() ) {

                    err.setErr( 13 );
                    setAddSentinal( true );
                    logoutFromDevice();

                    break;
                }

                // we come here if we have successfully entered config mode
                matcher = currentPattern[ 5 ].matcher( res );
                if ( matcher.find() ) {

                    telnetWrite(response[ 5 ] );
                }

                // we come here if we have successfully entered privileged mode
                matcher = currentPattern[ 6 ].matcher( res );
                if ( matcher.find() ) {
                    telnetWrite(response[ 6 ] );
                }

                // See if this is a bad username or password
                matcher = currentPattern[ 7 ].matcher( res );
                // Both incorrect-credential messages give code 13, the same code as a rejected
                // config terminal.
                if ( matcher.find() ) {

                    err.setErr( 13 );
                    setAddSentinal( true );
                    logoutFromDevice();

                    break;
                }

                // See if this is a bad password
                matcher = currentPattern[ 8 ].matcher( res );
                if ( matcher.find() ) {

                    err.setErr( 13 );

                    setAddSentinal( true );
                    logoutFromDevice();

                    break;
                }

                // A rejected aaa command gives code 16, the same code as an incomplete command.
                matcher = currentPattern[ 9 ].matcher( res );
                if ( matcher.find() ) {
                    err.setErr( 16 );
                    setAddSentinal( true );
                    logoutFromDevice();

                    break;
                }

                // Each round ends with a new read; a null read or the 41st read in the loop gives
                // code 2.
                res = telnetRawRead(currentPattern);

                cnt++;
                if ( res == null || cnt > MAX_LOOP_COUNT ) {
                    err.setErr( 2 );
                    setAddSentinal( true );
                    logoutFromDevice();

                    break;
                }

            }

        }
        return err;

    }

    /**
     * isManager and isOperator run the same check with the same arguments; neither tells the two
     * roles apart.
     */
    public SecurityErrorStatus isManager( String username, String password ) {
        return isMgrOrOp( username, password );

    }

    public SecurityErrorStatus isOperator( String username, String password ) {
        return isMgrOrOp( username, password );

    }

    public void disablePasswordProtection() throws DevMgrException {

        // In SSH mode empty passwords are permitted first through execCommand, which waits for a
        // "#" prompt and ignores the reply.
        if ( m_devid.isManagementCliModeSSH() ) {
            execCommand( m_devid, ENABLE_EMPTY_PASSWD );
        }
        Pattern[] currentPattern;
        Matcher matcher;
        String res;
        SecurityErrorStatus tmpError = new SecurityErrorStatus( 0 );

        currentPattern =
            new Pattern[] { Pattern.compile( "(\\p{ASCII})*#" ),
                Pattern.compile( "(\\p{ASCII})*#*Invalid input ->" ) };

        // We don't want VDMLoop to add this sentinal. We are explicitly doing
        // this.
        setAddSentinal( false );

        // Four commands go out in one write separated by carriage returns; only the first read
        // after them is examined.
        telnetWrite("no aaa authentication login default none\r"
            + "no aaa authentication enable default none\r"
            + "no enable telnet password\r" + "no enable super-user-password\r");

        res = telnetRawRead(currentPattern);

        if ( res == null ) {
            trace(5, "SecurityCliOmega::disablePasswordProtection: CLI Timeout");
            // We are adding the sentinal now. VDM will not add the sentinal
            setAddSentinal( true );
            throw new DevMgrException( 4 );
        }

        // A "#" anywhere counts as success even if an "Invalid input ->" also appears, unlike
        // createUser, which rejects that mix.
        matcher = currentPattern[ 0 ].matcher( res );
        if ( matcher.find() ) {
            setAddSentinal( true );
            return;
        }

        // Error text without any "#" throws code 8 carrying the device's reply.
        matcher = currentPattern[ 1 ].matcher( res );
        if ( matcher.find() ) {
            setAddSentinal( true );
            trace(5, "SecurityCliOmega::disablePasswordProtection: invalid input");
            throw new DevMgrException( 8, res );
        }
     
        // Automatically add the sentinal for users of our class.
        setAddSentinal( true );
     

    }

    /**
     * For each USMUser in list order: check the inputs, delete any existing group entry, create
     * the group entry, then create the user; the first failure throws and leaves earlier users
     * configured.
     */
    public void addUSMUsers( DevID devId, Vector list )
        throws DevMgrException {
        int sz = list.size();
        Vector invalidList = new Vector();
        setAddSentinal( false );
        StringBuffer cmd = new StringBuffer();
        Pattern[] currentPattern;
        for ( int i = 0; i < sz; i++ ) {
            USMUser us = (USMUser) list.get( i );
            // All three strings are sent on the command line, so a control character in any of
            // them is refused with code 9.
            if ( containsControlChar( us.getUSMUserName() )
                || containsControlChar( us.getAuthPwd() )
                || containsControlChar( us.getPrivPwd() ) ) {
                trace(5, "SecurityCliOmega::addUSMUsers: Error while adding SNMPV3 user:"
                    + "user name or password contains control characters");
                throw new DevMgrException( 9,
                    "User name and passwords must not contain control characters");
            }
            // Length rules apply only when the auth protocol is not 1: the auth password must be 8
            // to 16 characters and, when the privacy protocol is not 0, so must the privacy
            // password. Example: auth protocol 2 with a 7-character auth password throws code 9.
            if ( us.getAuthProtocol() != 1 ) {
                if ( us.getAuthPwd().length() <8 || us.getAuthPwd().length() >16 ) {
                    trace(5, "SecurityCliOmega::addUSMUsers: Error while adding SNMPV3 user"
				+"Authentication password must be 8-16 characters long");
		   throw new DevMgrException( 9, 
				"Authentication password must be 8-16 characters long");
                }  else if ( us.getPrivProtocol() != 0 ) {
			if ( us.getPrivPwd().length() <8 || us.getPrivPwd().length() >16 ) {
				trace(5, "SecurityCliOmega::addUSMUsers: Error while adding SNMPV3 user:"
				+"Privacy password must be 8-16 characters long");
			        throw new DevMgrException( 9,
					 "Privacy password must be 8-16 characters long");
				}
	    		}
		}
            cmd.append( "snmp-server " );
            String group = USMUser.getGroupStr( us.getGroup() );
            String auth = USMUser.getAuthProtoStr( us.getAuthProtocol() );
            String priv = USMUser.getPrivProtoStr( us.getPrivProtocol() );
            String authpass = us.getAuthPwd();
            String privpass = us.getPrivPwd();
            int intGroup;
            cmd.append( "group " );
            cmd.append( group );
            cmd.append( " " );
            cmd.append( "v3 " );
            // intGroup selects the access-entry form: 4 means no auth (auth protocol 1), 3 means
            // group 6 with auth, 1 means auth only, and 2 means auth plus privacy.
            if ( us.getAuthProtocol() == 1 ) {
                intGroup = 4;
            } else {
                if ( us.getGroup() == 6 ) {
                    intGroup = 3;
                } else {
                    if ( us.getPrivProtocol() == 0 ) {
                        intGroup = 1;
                    } else {
                        intGroup = 2;
                    }
                }
            }

            // Example: auth protocol 2, privacy protocol 0 and a group other than 6 give intGroup
            // 1 and the command "snmp-server group <g> v3 auth write v1default read v1default",
            // where <g> is the getGroupStr text.
            switch ( intGroup ) {
                case 1 :
                    cmd.append( "auth" );
                    cmd.append( " write v1default " );
                    break;
                case 2 :
                    cmd.append( "priv" );
                    cmd.append( " write v1default " );
                    break;
                case 3 :
                    cmd.append( "auth" );
                    cmd.append( " write none " );
                    break;
                case 4 :
                    cmd.append( "noauth" );
                    cmd.append( " write none " );
                default :
                    break;
            }
            cmd.append( "read v1default " );
            // The same entry is deleted first with a "no" prefix so the create below does not hit
            // an existing entry; the reply may be a config prompt or an access-entry message and
            // is only checked for null.
            telnetWrite("no " + cmd.toString() + "\r");

            currentPattern =
                new Pattern[] {
                    Pattern.compile( "(\\p{ASCII})*\\(config\\)#" ),
                    Pattern.compile(
                        "(\\p{ASCII})*"
                            + "Access Entry already exists" ),
                    Pattern.compile(
                        "(\\p{ASCII})*"
                            + "Access Entry does not exist" ) };

            String res = telnetRawRead(currentPattern);

            if ( res == null ) {
                trace(5, "SecurityCliOmega::addUSMUsers: CLI Timeout");
                throw new DevMgrException( 4 );
            }
            // The group entry is created with the same text that was just deleted; the reply must
            // contain "(config)#".
            telnetWrite(cmd.toString() + "\r");
            currentPattern =
                new Pattern[] {
                    Pattern.compile( "(\\p{ASCII})*\\(config\\)#" ) };

            res = telnetRawRead(currentPattern);

            if ( res == null ) {
                trace(5, "SecurityCliOmega::addUSMUsers: CLI Timeout");
                throw new DevMgrException( 4 );
            }
            // The user is created only when the group command returned a "(config)#" prompt;
            // otherwise the loop moves on without an error.
            Matcher matcher = currentPattern[ 0 ].matcher( res );
            if ( matcher.find() ) {
                cmd.delete( 0, cmd.length() );
                cmd.append( "snmp-server " );
                cmd.append( "user " );
                cmd.append( us.getUSMUserName() );
                cmd.append( " " );
                cmd.append( group );
                cmd.append( " " );
                cmd.append( "v3 " );
                cmd.append( " " );

                // Auth and priv clauses are added only when their protocol string is not NONE,
                // each followed by its password, giving for example "snmp-server user ops1 <g> v3
                // auth <auth> <pw> ".
                if ( !auth.equalsIgnoreCase( "NONE" ) ) {
                    cmd.append( "auth " );
                    cmd.append( auth );
                    cmd.append( " " );
                    cmd.append( authpass );
                    cmd.append( " " );
                }
                if ( !priv.equalsIgnoreCase( "NONE" ) ) {
                    cmd.append( "priv " );
                    cmd.append( priv );
                    cmd.append( " " );
                    cmd.append( privpass );
                    cmd.append( " " );

                }
                telnetWrite(cmd.toString() + "\r");
                cmd.delete( 0, cmd.length() );
                Pattern[] currentPattern1 =
                                          new Pattern[] {
                                                         Pattern.compile( "(\\p{ASCII})*#" )
                                                       };
                // The reply to the user command is neither checked nor reported; only the wait for
                // a "#" prompt matters.
                try {
                    telnetRead( currentPattern1);
                } catch ( Exception e ) {
                }
            }
        }
    }

    /**
     * Deletes each listed user with "no snmp-server user <name> <group> v3" and waits for a "#"
     * prompt; group entries created by addUSMUsers are left in place.
     */
    public void removeUSMUsers( DevID devId, Vector list )
        throws DevMgrException {
        int sz = list.size();
        Vector invalidList = new Vector();
        setAddSentinal( false );
        StringBuffer cmd = new StringBuffer();

        for ( int i = 0; i < sz; i++ ) {

            USMUser us = (USMUser) list.get( i );
            // Only the user name is checked, because it is the only caller-supplied text this
            // command sends.
            if ( containsControlChar( us.getUSMUserName() ) ) {
                trace(5, "SecurityCliOmega::removeUSMUsers: user name contains control characters");
                throw new DevMgrException( 9,
                    "User name must not contain control characters");
            }
            cmd.append( "no snmp-server " );
            String group = USMUser.getGroupStr( us.getGroup() );
            String auth = USMUser.getAuthProtoStr( us.getAuthProtocol() );
            String priv = USMUser.getPrivProtoStr( us.getPrivProtocol() );
            String authpass = us.getAuthPwd();
            String privpass = us.getPrivPwd();

            cmd.append( "user " );
            cmd.append( us.getUSMUserName() );
            cmd.append( " " );
            cmd.append( group );
            cmd.append( " " );
            cmd.append( "v3 " );
            cmd.append( " " );
            telnetWrite(cmd.toString() + "\r");
            cmd.delete( 0, cmd.length() );
            Pattern[] currentPattern1 =
                                      new Pattern[] {
                                                     Pattern.compile( "(\\p{ASCII})*#" )
                                                   };
            // The reply is ignored and a failed read yields null silently, so a user that was not
            // removed raises no error.
            telnetRead(currentPattern1);
        }
    }

    /**
     * Removes every listed user first, then adds them all again with the new settings; a failure
     * while adding leaves that user and the ones after it removed.
     */
    public void modifyUSMUsers( DevID devId, Vector list )
        throws DevMgrException {
        removeUSMUsers( devId, list );
        addUSMUsers( devId, list );
    }

    /**
     * Enable SSH on a device.
     *
     * @param devId device to apply configuration
     * @throws DevMgrException
     * @see com.hp.nis.devmgr
     */

    public void enableSSH( DevID devId ) throws DevMgrException {
        // Enable SSH on the device
        Pattern[] currentPattern;

        // Enables SSH password authentication and permits empty passwords, waiting for a "#"
        // prompt after each command; devId is not read and read failures are ignored.
        currentPattern = new Pattern[]
                                     { Pattern.compile( "(\\p{ASCII})*#" ) };
        telnetWrite(ENABLE_PASSWD_AUTH + "\r");
        try {
            telnetRead(currentPattern);
        } catch ( Exception e ) {
        }
        telnetWrite(ENABLE_EMPTY_PASSWD + "\r");
        try {
            telnetRead(currentPattern);
        } catch ( Exception e ) {

        }
    }

    /**
     * Disable SSH on a device
     *
     * @param devId device to apply configuration
     * @throws DevMgrException
     * @see com.hp.nis.devmgr
     */

    public void disableSSH( DevID devId ) throws DevMgrException {

        // Sends two forms of the RSA or key disable command, two forms of the
        // password-authentication disable command, then forbids empty passwords; each waits for
        // "#" and errors are ignored, so a form the device rejects does not stop the rest.
        telnetWrite(DISABLE_RSA_AUTH1 + "\r");
        Pattern[] currentPattern;

        currentPattern = new Pattern[]
                                     { Pattern.compile( "(\\p{ASCII})*#" ) };
        try {
            telnetRead(currentPattern);
        } catch ( Exception e ) {
        }
        telnetWrite(DISABLE_RSA_AUTH2 + "\r");
        try {
            telnetRead(currentPattern);
        } catch ( Exception e ) {
        }
        telnetWrite(DISABLE_PASSWD_AUTH1 + "\r");
        try { 
            telnetRead(currentPattern);
        } catch ( Exception e ) {
        }
        telnetWrite(DISABLE_PASSWD_AUTH2 + "\r");
        try {
            telnetRead(currentPattern);
        } catch ( Exception e ) {

        }
        telnetWrite(DISABLE_EMPTY_PASSWD + "\r");
        try {
            telnetRead(currentPattern);
        } catch ( Exception e ) {

        }

    }

    /**
     * Writes any command with a carriage return and waits for a "#" prompt; the reply is discarded
     * and devId is not read, so callers learn of failures only from later reads. A null cmd throws
     * NullPointerException.
     */
    public void execCommand( DevID devId, String cmd )
        throws DevMgrException {
        Pattern[] currentPattern;

        telnetWrite(cmd.toString()
            + "\r");

        currentPattern =
            new Pattern[] { Pattern.compile( "(\\p{ASCII})*#" ) };
        try {
            telnetRead(currentPattern);
        } catch ( Exception e ) {

        }
    }

    /**
     * Entries that are not CommName are skipped. Each name is validated by CommNmError before its
     * command is sent, and an invalid name throws VerifierException after earlier names in the
     * list were already removed.
     */
    public void removeCommNames( DevID devId, Vector cList )
        throws DevMgrException, VerifierException {
        String mode = "ro";
        Iterator iter = cList.iterator();
        StringBuffer cmd = new StringBuffer();

        while ( iter.hasNext() ) {
            Object cName = iter.next();

            if ( cName instanceof CommName ) {
                CommName cn = (CommName) cName;
                CommNmError cError = new CommNmError( cn.getName() );
                boolean retVal = cError.isOk();

                if ( !retVal ) {
                    trace(5, "SecurityCliOmega::removeCommNames: Invalid community name");
                    throw new VerifierException( "Bad CommName",
                        "Invalid community name " + cn.getName() );
                }
                // Write view 5 selects rw and any other value ro; for example a community "public"
                // with write view 5 sends "no snmp-server community public rw".
                if ( cn.getWriteView().longValue() == 5L ) {
                    mode = "rw";
                } else {
                    mode = "ro";
                }

                Pattern[] currentPattern =
                                         new Pattern[] {
                                                        Pattern.compile(
                                                                        "(\\p{ASCII})*"
                                                                        + "cannot find community" ),
                                                        Pattern.compile( "(\\p{ASCII})*\\(config\\)#" ) };
                
                setAddSentinal( false );
                telnetWrite("no snmp-server community " + cn.getName()
                        + " "
                        + mode
                        + "\r");
                // The reply may be "cannot find community" or a config prompt and is only checked
                // for null, so removing a community that does not exist is not an error.
                String res = telnetRawRead(currentPattern);
                
                if ( res == null ) {
                    // We are adding the sentinal now. VDM will not add the sentinal
                    setAddSentinal( true );
                    trace(5, "SecurityCliOmega::removeCommNames: CLI Timeout");
                    throw new DevMgrException( 4 );
                }

                
            }
        }
        // Automatically add the sentinal for users of our class.
        setAddSentinal( true );

    }

    /**
     * Adds one community with the same name check and rw or ro choice as removeCommNames; an
     * argument that is not a CommName does nothing.
     */
    public void setCommName( DevID devId, Object cName )
        throws DevMgrException, VerifierException {

        if ( cName instanceof CommName ) {
            String mode = "ro";
            CommName cn = (CommName) cName;
            CommNmError cError = new CommNmError( cn.getName() );
            boolean retVal = cError.isOk();

            if ( !retVal ) {
                trace(5, "SecurityCliOmega::setCommName: invalid community name");
                throw new VerifierException( "Bad CommName",
                    "Invalid community name " + cn.getName() );
            }

            if ( cn.getWriteView().longValue() == 5L ) {
                mode = "rw";
            }

            Pattern[] currentPattern =
                                     new Pattern[] {

                                                    Pattern.compile( "(\\p{ASCII})*\\(config\\)#" ) };

            // We don't want VDMLoop to add this sentinal. We are explicitly
            // doing this.
            setAddSentinal( false );

            telnetWrite("snmp-server community " + cn.getName()
                    + " "
                    + mode
                    + "\r");

            // Unlike removal, the reply here must contain "(config)#"; any other text is thrown
            // back with code 8.
            String res = telnetRawRead(currentPattern);

            if ( res == null ) {
                trace(5, "SecurityCliOmega::setCommName: CLI Timeout");
                throw new DevMgrException( 4 );
            }

            // Automatically add the sentinal for users of our class.
            setAddSentinal( true );

            Matcher matcher;

            // The sentinel is already restored at this point, so both the success return and the
            // code 8 throw leave it on.
            matcher = currentPattern[ 0 ].matcher( res );
            if ( matcher.find() ) {
                return;
            }

            trace(5, "SecurityCliOmega::setCommName: unknown pattern: " + res);
            throw new DevMgrException( 8, res );
            
 
            
        }
    }
    
    /**
     * Builds a DevID for the host named in the first argument, sets SNMP and operator and manager
     * credentials on it, and constructs the driver without calling any of its methods. A missing
     * argument throws ArrayIndexOutOfBoundsException, which the generic handler catches and
     * prints.
     */
    public static void main(String[] args) 
    {
        try {
            DevID devId = new DevID(InetAddress.getByName( args[0] ), null);
            devId.setSnmpPrivPassword("SNMP_PRIV_PASSWORD_PLACEHOLDER");
            devId.setSnmpAuthPassword("SNMP_AUTH_PASSWORD_PLACEHOLDER");
            devId.setOpUsername("oprusr");
            devId.setOpPassword("OPERATOR_PASSWORD_PLACEHOLDER");
            devId.setMgrUsername("mgrusr");
            devId.setMgrPasswod("MANAGER_PASSWORD_PLACEHOLDER");
            new SecurityCliOmega(devId, null, null);
        }
        catch (UnknownHostException e) {
            e.printStackTrace();
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

}
