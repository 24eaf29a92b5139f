/*
 * Drives a wireless access point's command line through the session kept by the base class, and
 * turns each outcome into a SecurityErrorStatus code or a DevMgrException. It logs in and out,
 * tests a username and password with a full login, adds SNMPv3 users by answering an interactive
 * prompt dialogue, reads the firmware version and the community names, sets a read-write
 * community, and saves with "write mem". The credential fields start as the DevID's values.
 * isManager and isOperator overwrite them, so getUserName and getPassword return the last pair
 * tested. The firmware string from getFirmwareVersion is what addSNMPV3Users expects as fwVer,
 * where getGroup turns it into the group answer. The configuration methods call
 * setAddSentinal(false) before their raw reads and set it back to true before each DevMgrException
 * they throw and before returning.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCli420aWireless;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityCliWL420a  extends AbstractCli420aWireless{

    /**
     * Credentials for the next login. Seeded from the DevID in the constructor, replaced by
     * isMgrOrOp, read by loginToDevice1 and by the two getters below.
     */
    private String m_username;
    private String m_password;
   
    /**
     * Upper bound on follow-up reads for one user in addSNMPV3Users, so a prompt the loop cannot
     * answer ends in a timeout instead of looping.
     */
    protected static final int  MAX_LOOP_COUNT    = 40;
    
    /**
     * Group names that getGroup returns when the firmware version is absent, not of three parts,
     * or has a minor number of zero or less.
     */
    protected final static String NO_AUTH_NO_PRIV =     "RO";
    protected final static String AUTH_NO_PRIV    =     "RWAuth";
    protected final static String AUTH_PRIV       =     "RWPriv";
    protected final static String UNKNOWN_GROUP   =     "UNKNOWN_GRP";
    
    /**
     * Group names that getGroup returns for firmware with minor number 1 and patch number 1 or
     * less, in the two authenticated cases.
     */
    protected final static String RW_AUTH       =     "RWAuthNoPriv";
    protected final static String RW_PRIV       =     "RWAuthPriv";
    
    /**
     * Group strings that getGroup returns for newer firmware: minor number 2 or more, or minor 1
     * with patch above 1.
     */
    protected final static String INT_NO_AUTH_NO_PRIV =     "1";
    protected final static String INT_AUTH_NO_PRIV    =     "2";
    protected final static String INT_AUTH_PRIV       =     "3";
    
    public SecurityCliWL420a(DevID devid, TracerIF tracer,PropertyDB privateData) {
		super(devid, tracer,privateData);
		m_username = m_devid.getUsername();
		m_password = m_devid.getPassword();
	}

    // The SSH login uses the credentials that the login prompts answer.
    protected String getUserName() {
        return m_username;
    }

    protected String getPassword() {
        return m_password;
    }

	/**
	 * Status 8 when loginAuthenticate returns nonzero, a status built from the exception on
	 * DriverException, and 0 otherwise.
	 */
	public SecurityErrorStatus loginToDevice() {
        int res;
        
        try {

			res = loginAuthenticate();
			if (res != 0) {
			    return new SecurityErrorStatus(8);
			}			    
		} catch (DriverException e) {
			return new SecurityErrorStatus(e);
		}
        return new SecurityErrorStatus(0);
    }	
	
    /**
     * Status 10 when the base logout returns nonzero; a DriverException is wrapped into the status
     * instead of thrown.
     */
    public SecurityErrorStatus logoutFromDevice() {
        int res;
        try {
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
     * A full login used for the credential checks. The connection is dropped whenever
     * authentication fails. A CfgMgrException with code 8 or 3 during authentication gives status
     * 2 and any other code gives 9. Codes 8 and 1 at connect give 2, other codes give 8, and a
     * nonzero connect result or any other exception also gives 2.
     */
    public SecurityErrorStatus loginToDevice1() {
        try {
            SecurityErrorStatus status = new SecurityErrorStatus();
            
            resetPatterns();
            // The prompts are answered with the credentials under test.
            m_loginResponse[0] = m_username + "\r";
            m_loginResponse[1] = m_password + "\r";
            int result = super.login();
            
            if(result == 0)
            {
                try
                {
                    // On a false result the session is closed before the status is returned, so a
                    // rejected credential never leaves a half-open login behind.
                    if(!authenticate())
                    {
                        trace(8, "SecurityCliAlphinity::login failed login; disconnecting now");
                        super.logout();
                        return new SecurityErrorStatus(9);
                    } 
                    result = 0;
                    // m_loggedIn is set here and nowhere else in this class, only after
                    // authenticate has accepted the credentials.
                    m_loggedIn = true;            
                    
                }catch(CfgMgrException cme)
                {
                    stackTrace(8, "SecurityCliAlphinity::login CfgMgrException", cme);
                    try
                    {
                        // A failure while closing is dropped so that the status still reflects the
                        // authentication error.
                        super.logout();
                    }catch(IOException failure){
                        // ignore
                    }
                    if(cme.getExceptionCode() == 8
                            || cme.getExceptionCode() == 3)
                    {
                        return new SecurityErrorStatus(2);
                    }else
                    {
                        return new SecurityErrorStatus(9);
                    }
                    
                }catch(IOException ioe)
                {
                     stackTrace(8, "SecurityCliAlphinity::login IOException", ioe);
                    try
                    {
                        super.logout();
                    }catch(IOException failure){
                        // ignore
                    }
                    return new SecurityErrorStatus(2);
                }
            }else
            {
                return new SecurityErrorStatus(2);
            }
        }catch(CfgMgrException cme)
        {
            if (cme.getExceptionCode() == 8) {
                return new SecurityErrorStatus(2);
            }else if(cme.getExceptionCode() == 1)
            {
                return new SecurityErrorStatus(2);
            }else
            {
                return new SecurityErrorStatus(8);
            }
        }catch(Exception e)
        {
            return new SecurityErrorStatus(2);
        }
        // Reached only after a successful authenticate. isManager and isOperator turn this 0 into
        // their own success codes.
        return new SecurityErrorStatus(0);
        
    }
    
    public String commit() throws CfgMgrException{
        return sendCLICommand("write mem");
    }
    
    /**
     * Failures become a null result instead of a CfgMgrException. Every caller here treats null as
     * a CLI timeout and throws DevMgrException code 4.
     */
    @Override
    protected String telnetRawRead(Pattern[] termPattern) {
        String str = null;
        try {
             str = super.telnetRawRead(termPattern);
        }catch(CfgMgrException cme) 
        {
            str = null;
        }
        return str;
    }
    
    @Override
    protected String telnetRead(Pattern[] termPattern) {
        String str = null;
        try {
             str = super.telnetRead(termPattern);
        }catch(CfgMgrException cme) 
        {
            str = null;
        }
        return str;
    }

    @Override
    protected void telnetWrite(String cliCmd) {
        try {
            super.telnetWrite(cliCmd);
        }catch(CfgMgrException cme) 
        {
            //do nothing
        }
    }
    
    @Override
    protected void telnetRawWrite(String cmd) {
        try 
        {
            super.telnetRawWrite(cmd);
        }catch(CfgMgrException cme)
        {}
        catch(IOException ioe)
        {}
    }
    
    private SecurityErrorStatus isMgrOrOp(String username, String password)
    {
        m_username = username;
        m_password = password;
        
        return this.loginToDevice1();
    }
    
    /**
     * Runs the same login test as isOperator; only the code written on success differs (16 here,
     * 13 there). Any nonzero login status is returned unchanged.
     */
    public SecurityErrorStatus isManager(String username, String password)
    {
        SecurityErrorStatus status = isMgrOrOp(username, password);        
        // always log out, whatever the login result
        logoutFromDevice();
        if(status.getErr() == 0)
        {
            status.setErr(16);
        }
        return status;
    }
    public SecurityErrorStatus isOperator(String username, String password) 
    {
        SecurityErrorStatus status = isMgrOrOp(username, password);
        // always log out, whatever the login result
        logoutFromDevice();
        if(status.getErr() == 0)
        {
            status.setErr(13);
        }        
        
        return status;
    }
    
    /**
     * Enters config mode, then for each user checks passphrase lengths, sends "snmpv3 user" and
     * answers prompts read by read until a '#' appears. Users are processed in list order, so when
     * a later user fails validation or the dialogue, the earlier users have already been sent to
     * the device.
     */
    public void addSNMPV3Users(Vector userList, String fwVer) throws DevMgrException
    {
        // The index of each pattern matters: the loop below checks indices 0 to 4 as prompts to
        // answer, 5 and 7 to 15 as errors, and 6 last as the end of the user.
        Pattern[] currentPattern = new Pattern[16];
        currentPattern[0] = Pattern.compile("User Name");
        currentPattern[1] = Pattern.compile("Group Name");
        currentPattern[2] = Pattern.compile("Authtype");
        currentPattern[3] = Pattern.compile("Passphrase");
        currentPattern[4] = Pattern.compile("Privacy");
        currentPattern[5] = Pattern.compile("ERROR: error command index or argument");
        // With find(), the ASCII run may be empty, so any read containing a '#' matches.
        currentPattern[6] = Pattern.compile("(\\p{ASCII})*#");    
        currentPattern[7] = Pattern.compile("Incomplete command");    
        currentPattern[8] = Pattern.compile("Invalid input detected at");    
        currentPattern[9] = Pattern.compile("Invalid Group");    
        currentPattern[10] = Pattern.compile("Expected Security level");
        currentPattern[11] = Pattern.compile("Invalid Auth Passphrase");
        currentPattern[12] = Pattern.compile("Invalid Priv type");
        currentPattern[13] = Pattern.compile("Invalid Auth type");
        currentPattern[14] = Pattern.compile("Invalid Priv Passphrase");
        currentPattern[15] = Pattern.compile("Error updating user");
        
        setAddSentinal(false);
        this.telnetWrite("config"+'\r');
        // This reply is checked only for null; its text is not inspected.
        String res = this.telnetRawRead(currentPattern);
        if (res == null) {
            trace(5, "SecurityCLIWL420::addSNMPV3Users::Error1: CLI Timeout");
            setAddSentinal(true);
            throw new DevMgrException(4);
        }
        
        
        for(int i=0; i<userList.size(); i++) {
            
            USMUser us = (USMUser) userList.get(i);
            // Lengths are checked only when the auth protocol is not 1, and the privacy passphrase
            // only when the privacy protocol is also nonzero. For example, auth protocol 2 with a
            // 5-character auth passphrase throws code 9 before anything is sent for that user.
            if(us.getAuthProtocol() != 1){
                if (us.getAuthPwd().length() < 8 || us.getAuthPwd().length() > 32) {
                    trace(5, "SecurityCliAlphinity::setUSMUser: " 
                    + "Error while adding SNMPV3 user" + "Authentication password must be 8-32 characters long");
                    setAddSentinal(true);
                    throw new DevMgrException(9,
                            "Authentication password must be 8-32 characters long");
                }
                else if(us.getPrivProtocol()!= 0)
                { 
                    	if (us.getPrivPwd().length() < 8 || us.getPrivPwd().length() > 32) {
                    		trace(5, "SecurityCliAlphinity::setUSMUser: " 
                    				+ "Error while adding SNMPV3 user:" + "Privacy password must be 8-32 characters long");
                    		setAddSentinal(true);
                    		throw new DevMgrException(9,
                    				"Privacy password must be 8-32 characters long");
                    	}
                }
            }
            
            // Reset for each user, so that user's first "Passphrase" prompt gets the auth
            // passphrase and the next one gets the privacy passphrase, alternating after that.
            boolean passAuthPhase = true;
            
            String cmd = "snmpv3 user";
            this.telnetWrite(cmd+'\r');
            String userName = us.getUSMUserName();
            res = this.telnetRawRead(currentPattern);
            if (res == null)
            {
                setAddSentinal(true);
                trace(5, "SecurityCLIWL420::addSNMPV3Users::Error2: CLI Timeout");
                throw new DevMgrException(4);
            }
            
            // Counts the follow-up reads for this user, checked against MAX_LOOP_COUNT below.
            int cnt=0;
            while (res != null) {
                // One read can hold several prompts. Each one that matches is answered, in the
                // fixed order user name, group, auth type, passphrase, privacy, before any error
                // pattern is checked.
                Matcher matcher = currentPattern[0].matcher(res);
                if (matcher.find()) {
                    cmd = userName +'\r';
                    this.telnetWrite(cmd);
                }
                matcher = currentPattern[1].matcher(res);
                if(matcher.find()) {
                    // The group depends on the protocols and on fwVer. For example, auth protocol
                    // 1 with firmware "1.1.2" answers "1".
                    cmd = getGroup(us, fwVer);
                    this.telnetWrite(cmd.trim()+'\r');
                }
                matcher = currentPattern[2].matcher(res);
                if(matcher.find()) {
                    // Auth protocol 1 answers with an empty line and 2 answers "md5". Any other
                    // value throws code 8 with the device text.
                    if(us.getAuthProtocol() == 1) {
                        this.telnetWrite("\r");
                    }
                    else if (us.getAuthProtocol() == 2) {
                        this.telnetWrite("md5"+'\r');
                    }
                    else {
                        setAddSentinal(true);
                        throw new DevMgrException(8, res);
                    }
                }
                matcher = currentPattern[3].matcher(res);
                if (matcher.find()) {
                    String pwd;
                    if (passAuthPhase) {
                        pwd	= us.getAuthPwd();
                        passAuthPhase = false;
                    }
                    else {
                        pwd	= us.getPrivPwd();
                        passAuthPhase = true;
                    }
                    
                    this.telnetWrite(pwd+'\r');
                }
                matcher = currentPattern[4].matcher(res);
                if(matcher.find()) {
                    // Privacy protocol 1 answers "des"; every other value answers with an empty
                    // line.
                    if(us.getPrivProtocol() == 1) {
                        this.telnetWrite("des"+'\r');
                    }
                    else {
                        this.telnetWrite("\r");
                    }
                }
                matcher = currentPattern[5].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error5: error command index or argument");
                    throw new DevMgrException(8, res);
                }
                matcher = currentPattern[7].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error6: Incomplete command");
                    throw new DevMgrException(8, res);
                }
                
                matcher = currentPattern[8].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error7: Invalid input detected");
                    throw new DevMgrException(8, res);
                }
                
                matcher = currentPattern[9].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error8: Invalid Group");
                    throw new DevMgrException(8, res);
                }
                
                matcher = currentPattern[10].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error9: Expected Security level");
                    throw new DevMgrException(8, res);
                }
                
                matcher = currentPattern[11].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error10: Invalid Auth Passphrase");
                    throw new DevMgrException(8, res);
                }
                
                matcher = currentPattern[12].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error11: Invalid Priv type");
                    throw new DevMgrException(8, res);
                }
                
                matcher = currentPattern[13].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error12: Invalid Auth type");
                    throw new DevMgrException(8, res);
                }
                
                matcher = currentPattern[14].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error13: Invalid Priv Passphrase");
                    throw new DevMgrException(8, res);
                }
                matcher = currentPattern[15].matcher(res);
                if(matcher.find()) {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error14: limit exceeded");
                    throw new DevMgrException(8, res);
                }
                // back at the prompt, with no error above: this user is done
                matcher = currentPattern[6].matcher(res);
                if(matcher.find()) {
                    break;
                }
                res = this.telnetRawRead(currentPattern);

                // A null read, or more than 40 rounds for one user (an unanswered prompt must not
                // loop forever), is reported as a timeout, code 4.
                if(res == null || ++cnt > MAX_LOOP_COUNT)
                {
                    setAddSentinal(true);
                    trace(5, "SecurityCLIWL420::addSNMPV3Users::Error7: CLI timeout");
                    throw new DevMgrException(4);
                }                
            }
        }
        // Reached only after every user ended at a '#' prompt; an empty list writes "config" and
        // returns here.
        setAddSentinal(true);
        return;
    }
    
    /**
     * Sends "end", then "show version", and returns the text of the first line containing
     * "Software Version" after its first colon and one more character. For example, "Software
     * Version: 1.2.3" has its colon at index 16, so the result is substring(18), "1.2.3".
     */
    public String getFirmwareVersion() throws DevMgrException
    {
        String fwVer = null;
        
        Pattern[] currentPattern = new Pattern[2];
        currentPattern[0] = Pattern.compile("Software Version");
        currentPattern[1] = Pattern.compile("(\\p{ASCII})*#");
        
        setAddSentinal(false);
        this.telnetWrite("end"+'\r');
        // Only null is checked here; the reply to "end" is otherwise ignored.
        String res = this.telnetRawRead(currentPattern);
        if (res == null) {
            setAddSentinal(true);
            trace(5, "SecurityCLIWL420::getFirmwareVersion::Error1: CLI timeout");
            throw new DevMgrException(4);
        }
        // The sentinel goes back to true before sendCLICommand, so the later throws in this method
        // leave it unchanged.
        setAddSentinal(true);
        
        try {
            res = this.sendCLICommand("show version");
        }catch(CfgMgrException e)
        {
            trace(5, "SecurityCLIWL420::getFirmwareVersion::Error2: CLI command execution failed");
            throw new DevMgrException(e);
        }
        if (res == null) {
            trace(5, "SecurityCLIWL420::getFirmwareVersion::Error3: CLI timeout");
            throw new DevMgrException(4);
        }

        Matcher matcher;
        boolean found = false;
        
        // Lines are scanned in order and the first match wins; no match throws code 8 with the
        // whole output.
        StringTokenizer strTokenizer = new StringTokenizer(res,"\n");
        while (strTokenizer.hasMoreElements()) {
            String line = strTokenizer.nextToken();
            matcher = currentPattern[0].matcher(line);

            if (matcher.find()) {
                fwVer = line.substring(line.indexOf(":")+2);
                found = true;
                break;
            }
        }
        if(found)
            return fwVer;
        else {
            trace(5, "SecurityCLIWL420::getFirmwareVersion::Error1: unknown pattern: " + res);
            throw new DevMgrException(8, res);
        }                

    }
    
    /**
     * Leaves config mode with "end", runs "show snmp-server" and reads up to a '#', then parses
     * the output with the one-argument overload. A null read at either step throws code 4.
     */
    public Vector getCommNames() throws DevMgrException
    {
        Vector commNames = new Vector();

        Pattern[] pattern = new Pattern[1];
        pattern[0] = Pattern.compile("(\\p{ASCII})*#");    
        setAddSentinal(false);
        this.telnetWrite("end" + '\r');
        String res = this.telnetRawRead(pattern);
        
        if (res == null) {
            setAddSentinal(true);
            trace(5, "SecurityCLIWL420::getCommNames::Error1: CLI Timeout");
            throw new DevMgrException(4);
        }
                
        Pattern[] currentPattern = new Pattern[1];
        currentPattern[0] = Pattern.compile("(\\p{ASCII})*#");  

        this.telnetWrite("show snmp-server" + '\r');
        
        res = this.telnetRawRead(currentPattern);
        if (res == null) {
            setAddSentinal(true);
            trace(5, "SecurityCLIWL420::getCommNames::Error2: CLI Timeout");
            throw new DevMgrException(4);
        }
        
        Matcher matcher = currentPattern[0].matcher(res);
        // Output without any '#' throws code 8 with the text instead of being parsed.
        if (matcher.find()) {
            commNames = this.getCommNames(res);
        }
        else {
            setAddSentinal(true);
            trace(5, "SecurityCLIWL420::getCommNames::Error3: " + res);
            throw new DevMgrException(8, res);
        }
        setAddSentinal(true);
        return commNames;
        
    }
    
    /**
     * Scans lines for "ro" and then "rw". Because the character class may match nothing, any line
     * containing either pair of letters counts. The name is the text after the first colon plus
     * one character, trimmed. For example, "x ro: public" gives "public".
     */
    public Vector getCommNames(String result) 
    {
        Vector commNames = new Vector();
        int count = 0;
        Pattern[] currentPattern = new Pattern[2];
        currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*(ro)");
        currentPattern[1] = Pattern.compile("[a-zA-z_0-9 ]*(rw)");
         
        StringTokenizer strTokenizer = new StringTokenizer(result,"\n");
        while (strTokenizer.hasMoreElements()) {
            String line = strTokenizer.nextToken();
            
            Matcher matcher = currentPattern[0].matcher(line);
            if(matcher.find()) {
                // A matching line counts even when its name turns out empty and nothing is added.
                count++;
                String commName = line.substring(line.indexOf(":")+2);
                commName = commName.trim();
                if(commName.length() != 0) {
                    // Read-only entries get 2 as the last CommName argument; read-write entries
                    // below get 5.
                    CommName cn = new CommName(commName,5L,2L);
                    commNames.add(cn);
                }
            }
            
            
            matcher = currentPattern[1].matcher(line);
            if(matcher.find()) {
                count++;
                String commName = line.substring(line.indexOf(":")+2);
                commName = commName.trim();
                if(commName.length() != 0) {
                    CommName cn = new CommName(commName,5L,5L);
                    commNames.add(cn);
                }
            }
            
            // Scanning stops after two counted matches, so only the first two matching lines are
            // used. One line that contains both "ro" and "rw" counts twice.
            if(count == 2)
                break;
        }        
        return commNames;
    }
    
    /**
     * Enters config mode, then sends "snmp-server community <commString> rw ". Success means a
     * reply containing '#'. A null read throws code 4, and a reply without '#' throws code 8.
     */
    public void setSNMPReadWriteCommString(String commString) throws DevMgrException {
        Pattern[] currentPattern = new Pattern[1];
        currentPattern[0] = Pattern.compile("(\\p{ASCII})*#");
        
        setAddSentinal(false);
        this.telnetWrite("config"+'\r');
        String res = this.telnetRawRead(currentPattern);
        if (res == null) {
            setAddSentinal(true);
            trace(5, "SecurityCLIWL420::setSNMPReadWriteCommString::Error1: CLI Timeout");
            throw new DevMgrException(4);
        }
        String cmd = "snmp-server community ";
        cmd += commString + " rw ";
        
        this.telnetWrite(cmd + '\r');
        
        res = this.telnetRawRead(currentPattern);
        if (res == null) {
            setAddSentinal(true);
            trace(5, "SecurityCLIWL420::setSNMPReadWriteCommString::Error2: CLI Timeout");
            throw new DevMgrException(4);
        }
        setAddSentinal(true);
        Matcher matcher = currentPattern[0].matcher(res);        
        if (!matcher.find()) {
            trace(5, "SecurityCLIWL420::setSNMPReadWriteCommString::Error3:" + res);
            throw new DevMgrException(8, res);
        }        
    }
    
    /**
     * Picks the group answer from the protocols and from the firmware version split on dots. Only
     * a version of exactly three parts is used, and only its second and third numbers are read. A
     * non-numeric part gives UNKNOWN_GRP. A null version or any other part count gives the case's
     * default group.
     */
    private String getGroup(USMUser us, String fwVer){
        int authProtocol = us.getAuthProtocol();
        int privprotocol = us.getPrivProtocol();
        
        // Auth protocol 1 selects this branch whatever the privacy protocol. Worked cases: "1.0.5"
        // gives "RO", "1.1.1" gives "RO", "1.1.2" gives "1", "1.2.0" gives "1".
        if(authProtocol == 1){
            if(fwVer != null){
                String vers [] = fwVer.split("[.]");
                if(vers != null && vers.length == 3){
                    try{
                        int ver = Integer.parseInt(vers[1]);
                        if(ver < 1){
                            return NO_AUTH_NO_PRIV;
                        }
                        
                        int ver1 = Integer.parseInt(vers[2]);
                        if(ver == 1 && ver1 > 1){
                            return INT_NO_AUTH_NO_PRIV;
                        }
                        
                        if(ver <= 1){
                            return NO_AUTH_NO_PRIV;
                        }
                        
                        return INT_NO_AUTH_NO_PRIV;                        
                        
                    }catch(Exception ex){
                        return UNKNOWN_GROUP;
                    }
                }
            }
            return NO_AUTH_NO_PRIV;
        }
        else if(authProtocol == 2 && privprotocol == 0){
            
            if(fwVer != null){
                String vers [] = fwVer.split("[.]");
                if(vers != null && vers.length == 3){
                    try{
                        int ver = Integer.parseInt(vers[1]);
                        if(ver <= 0){
                            return AUTH_NO_PRIV;
                        }
                        
                        int ver1 = Integer.parseInt(vers[2]);
                        if(ver == 1 && ver1 > 1){
                            return INT_AUTH_NO_PRIV;
                        }
                        
                        if(ver <= 1){
                            return RW_AUTH;
                        }
                        
                        return INT_AUTH_NO_PRIV;                        
                        
                    }catch(Exception ex){
                        return UNKNOWN_GROUP;
                    }
                }
            }
            return AUTH_NO_PRIV;
        }
        else if(authProtocol == 2 && privprotocol == 1){
            if(fwVer != null){
                String vers [] = fwVer.split("[.]");
                if(vers != null && vers.length == 3){
                    try{
                        int ver = Integer.parseInt(vers[1]);
                        if(ver <= 0){
                            return AUTH_PRIV;
                        }
                        
                        int ver1 = Integer.parseInt(vers[2]);
                        if(ver == 1 && ver1 > 1){
                            return INT_AUTH_PRIV;
                        }
                        
                        if(ver <= 1){
                            return RW_PRIV;
                        }
                        
                        return INT_AUTH_PRIV;                       
                        
                    }catch(Exception ex){
                        return UNKNOWN_GROUP;
                    }
                }
            }
            return AUTH_PRIV;
        }
        // Any other protocol pair, such as auth 2 with privacy 2, falls through to UNKNOWN_GRP.
        return UNKNOWN_GROUP;
    }
    
        /**
         * Off until enableTrace is called. It controls only the static one-argument trace below,
         * not the two-argument trace used by the methods above.
         */
        private static boolean      s_debug         = false;

        public static void trace(String msg) {
            if (s_debug) {
                System.out.println(msg);
            }
        }

        public static void enableTrace() {
            s_debug = true;
        }
    /**
     * Builds a DevID for the host named in args[0] with SSH enabled, runs isManager and then
     * isOperator with the same pair, and prints the text of each code. It passes null for the
     * tracer and the private data.
     */
    public static void main(String[] args){
        try{
        DevID devId = new DevID(InetAddress.getByName(args[0]), "apwl");
        devId.setOpUsername("admin");
        devId.setOpPassword("admin");
        devId.setMgrUsername("admin");
        devId.setActiveSnmpVersion(1);
        devId.setMgrPasswod("admin");
        devId.setSnmpReadCommName("public");
        devId.setSnmpWriteCommName("public");
        devId.setIsSshSupported(true);
        devId.setManagementCliModeSSH(true);
        devId.setSSHAuthType(2);
        devId.setSSHVersion(1);
        SecurityCliWL420a wlcli = new SecurityCliWL420a(devId,null,null);
        SecurityErrorStatus err =wlcli.isManager("admin", "admin");
        System.out.println("Result Mgr : " + SecurityErrorStatus.getErrString(err.getErr()));
        err =wlcli.isOperator("admin", "admin");
        System.out.println("Result Oper: " + SecurityErrorStatus.getErrString(err.getErr()));
        }catch(UnknownHostException uhe)
        {
            uhe.printStackTrace();
        }catch(Exception e)
        {
            e.printStackTrace();
        }
       
    }
}
