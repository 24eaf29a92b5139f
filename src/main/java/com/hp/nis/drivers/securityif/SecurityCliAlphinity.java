/*
 * Manages a network switch's security settings by driving its command line over a telnet session.
 * It covers SSH enablement and the SSH login method, SNMPv3 users and enablement, whether
 * SNMPv1/v2 messages are accepted, manager and operator passwords, and probes of which credentials
 * reach which prompt. In enableSSH, setUSMUser and the SNMPv2 toggles, single commands go through
 * sendCLICommand, and a reply holding "invalid" or "wrong" text is rejected before "write mem" is
 * issued. Interactive dialogs switch the sentinel off with setAddSentinal(false), alternate
 * telnetWrite with a telnetRawRead for the prompt expected next, and switch it back on before
 * every return or throw. The login probes install their own prompt/answer tables and read the
 * credential fields that isManager and isOperator overwrite first.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliAlphinity;
import com.hp.nis.cli.Vt100Filter;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Relies on the base class for sendCLICommand, login, logout, trace and the session fields
 * m_loginPattern, m_loginResponse, m_sentinal, m_startOfPrompt, m_cliTimeout, m_loggedIn and
 * m_filter, which the methods below read or replace.
 */
public class SecurityCliAlphinity extends AbstractCliAlphinity {

  /**
   * The two show commands are parsed by isSNMPV3Eb and isSNMPV2Eb. The "snmpv3 only" pair is sent
   * by disableSNMPV2 and enableSNMPV2, so setting "snmpv3 only" turns v1/v2 acceptance off.
   */
  private static final String STR_SHOW_SNMPV3_EB = "show snmpv3 enable";
  private static final String STR_SHOW_SNMPV3_ONLY = "show snmpv3 only";
  private static final String STR_ENABLE_SNMPV3 = "snmpv3 enable";
  private static final String STR_NO_SNMPV3_ENABLE = "no snmpv3 enable";
  private static final String STR_NO_SNMPV3_ONLY = "no snmpv3 only";
  private static final String STR_SNMPV3_ONLY = "snmpv3 only";
  /**
   * enableSSH sends "ip ssh" once. It sends it twice when the first attempt asks for a host key,
   * with the key generation command in between.
   */
  private static final String ENABLE_SSH = "ip ssh";
  private static final String GENERATE_SSH_KEY = "crypto key generate ssh rsa";

  /**
   * getSSHAuthType, setSSHAuthType and isLocal build "getmib <variable>" and "setmib <variable> -i
   * <value>" command lines from these strings.
   */
  protected static final String STR_NOPAGE = "no page";
  protected static final String STR_CONFIG = "configure terminal";
  protected static final String STR_ENABLE = "enable";
  protected static final String STR_GET_MIB = "getmib";
  protected static final String STR_SET_MIB = "setmib";
  protected static final String TYPE_STR = "-i";

  // ssh authentication type result values
  protected static final int SSH_PWD_AUTH = 1;
  /**
   * These are raw values of the SSH login variable. The public methods expose them as 1 for key
   * authentication (raw 6) and 2 for anything else, so a raw 1 reads back as 2.
   */
  protected static final int SSH_KEY_AUTH = 6;

  /**
   * Bounds the prompt loops in isMgrOrOp and isMgr, so a device that keeps sending unrecognised
   * text cannot hold them forever.
   */
  protected static final int MAX_LOOP_COUNT = 40;

  // Authentication MIB variables
  protected static final String STR_AUTH_TELNET_LOGIN_PRIMARY =
      "hpSwitchAuthenLoginPrimary.2";
  /**
   * The telnet and SSH variables of each pair differ only in the index suffix, .2 versus .5.
   * getSSHAuthType and setSSHAuthType use this one, and isLocal reads one variable per public
   * query.
   */
  protected static final String STR_AUTH_SSH_LOGIN_PRIMARY =
      "hpSwitchAuthenLoginPrimary.5";
  protected static final String STR_AUTH_TELNET_ENABLE_PRIMARY =
      "hpSwitchAuthenEnablePrimary.2";
  protected static final String STR_AUTH_SSH_ENABLE_PRIMARY =
      "hpSwitchAuthenEnablePrimary.5";
  /**
   * isLocal returns true only when the leading digit of the variable's value equals this.
   */
  protected static final int PRIMARY_LOCAL = 1;

  // private data
  private String m_username;
  /**
   * Credentials used by resetPatterns1 to answer login prompts and returned by getUserName and
   * getPassword. They start as the device's stored login and are overwritten by isManager and
   * isOperator. isManager may switch them again to the operator pair, and they stay in place for
   * later logins on this object.
   */
  private String m_password;

  // constructors

  public SecurityCliAlphinity(DevID devid, TracerIF t,
      PropertyDB privateData) {
    super(devid, t, privateData);
    // Seeds the credential fields from the device record, so a plain login works before any
    // isManager or isOperator call replaces them.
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
   * Maps loginAuthenticate's result to a status: 0 stays 0 and any nonzero value becomes 8. A
   * DriverException is wrapped in the status rather than thrown.
   */
  public SecurityErrorStatus loginToDevice()
  {
     int res = 0;
     try {
        res = this.loginAuthenticate();
        if (res != 0) {
            return (new SecurityErrorStatus (8));
        }
        else {
            return (new SecurityErrorStatus (0));
        }
     }catch (DriverException e) {
       return (new SecurityErrorStatus (e));
     }
  }

  /**
   * A nonzero logout result becomes status 10, and a DriverException is wrapped rather than
   * thrown. The probe methods below call this and ignore the status it returns.
   */
  public SecurityErrorStatus logoutFromDevice()
  {
     int res = 0;
     try {
        res = super.logout();
        if(res != 0)
            return (new SecurityErrorStatus (10));
        else
            return (new SecurityErrorStatus (0));
     }catch (DriverException e) {
       return (new SecurityErrorStatus (e));
     }
  }

  /**
   * This method commits the current configuration to non-volatile storage.
   *
   * @return response.
   */
  public String commit() throws CfgMgrException
  {
      // enableSSH, setUSMUser and the SNMPv2 methods call this after a change and ignore its
      // exception, so a failed save does not fail them.
      return sendCLICommand("write mem");
  }

   /**
   * This method reads a response from the device.
   *
   * @return response, or null on failure.
   */
  protected String telnetRawRead(Pattern[] termPattern)
  {
	String str;

	str = null;
        try{
           // Turns a read failure into null, so callers treat it like a timeout and then throw
           // DevMgrException 4 or set status 2.
           str = super.telnetRawRead(termPattern);
        }catch(CfgMgrException e)
        {
           str = null;
        }
        return str;
  }
   /**
   * This method reads a response from the device in the VT100 format
   *
   * @return response, or null on failure.
   */
  protected String telnetRead(Pattern[] termPattern)
  {
	    String str;

        str = null;
        try{
           // Same null conversion for the filtered read. authenticate1 leaves its loop when this
           // returns null.
           str = super.telnetRead(termPattern);
        }catch(CfgMgrException e)
        {
           str = null;
        }
        return str;
  }

   /**
   * This method sends cmd to the device.
   */
  protected void telnetWrite(String cliCmd)
  {
     try{
        // Write failures are dropped here. Callers learn of a failed write only when the read that
        // follows times out or does not match.
        super.telnetWrite(cliCmd);
     }catch(CfgMgrException e)
     {
     }

  }

  /**
   * This method sends cmd to the device and does not get a response.
   */
  protected void telnetRawWrite(String cmd)
  {
     try{
        // Also drops IOException. A failed raw write surfaces only through the next read.
        super.telnetRawWrite(cmd);
     }
     catch(CfgMgrException e){
     }
     catch(IOException e){
     }
  }

  /**
  * Enables SSH in a device
  * @exception DevMgrException
  */
  public void enableSSH() throws DevMgrException
  {
      // Index 0 is the device's refusal when no host key exists and triggers key generation. Index
      // 1 is the confirmation the key generation reply must contain.
      Pattern[] currentPattern = new Pattern[2];
      currentPattern[0] =
        Pattern.compile("ssh cannot be enabled until a host key is configured");
      currentPattern[1] = Pattern.compile("Installing new RSA key");
      String res = null;
      try {
      	res = sendCLICommand(ENABLE_SSH);
      }
      catch(CfgMgrException e) {
        trace(5 ,"SecurityCliAlphinity::enableSSH: "+
            "Failed to execute the CLI command for enabling SSH");
	throw new DevMgrException(e);
      }

      // A null first reply is matched as empty text, so the host-key check fails and the null is
      // reported further down as a timeout (4).
      Matcher matcher = currentPattern[0].matcher(res == null ? "" : res);

      if (matcher.find()) {
         try {
	 	res = sendCLICommand(GENERATE_SSH_KEY);
	 }
	 catch(CfgMgrException e)
	 {
        	trace(5, "SecurityCliAlphinity::enableSSH: "+
            	"Failed to execute the CLI command for generating the key");
	      	throw new DevMgrException(e);
	 }
         // The key generation reply must contain "Installing new RSA key".
         if (res == null)
	   throw new DevMgrException(4);
         // If the key reply lacks the confirmation, the method throws 8 with that reply and never
         // retries "ip ssh".
         matcher = currentPattern[1].matcher(res);
         if (!matcher.find()) {
           trace(5, "SecurityCliAlphinity::enableSSH: "+
            "Failed to generate SSH key, unknown pattern:"+res);
      		throw new DevMgrException(
			   8, res);
         }
         try {
	 	// This is the second "ip ssh", sent now that a key exists. Its reply replaces res and is
	 	// what the checks below examine.
	 	res = sendCLICommand(ENABLE_SSH);
	 }
	 catch(CfgMgrException e)
	 {
        	trace(5 ,"SecurityCliAlphinity::enableSSH: "+
            	"Failed to execute the CLI command for enabling SSH");
	     	throw new DevMgrException(e);
	 }

      }

      if (res == null) {
	trace(5, "SecurityCliAlphinity::enableSSH: cli timeout");
	throw new DevMgrException(4);
      }

      // A nonempty reply containing "Invalid"/"invalid" or "Wrong"/"wrong" is rejected with 8, and
      // any other text passes. For example, "Invalid input: ip" fails while an empty reply counts
      // as success.
      Pattern[] response = new Pattern[2];
      response[0] = Pattern.compile("[Ii]nvalid");
      response[1] = Pattern.compile("[Ww]rong");
      boolean resOk = true;
      for (int i = 0; i < response.length; i++) {
          matcher = response[i].matcher(res);
          if (matcher.find()) {
              resOk = false;
              break;
          }
      }

      if (!res.equals("") && !resOk) {
        trace(5, "SecurityCliAlphinity::enableSSH: "+
            "unknown pattern:"+res);
	throw new DevMgrException(8, res);
      }

      // The change is saved only after the checks pass, and a save failure is ignored.
      try{
      	commit();
      }
      catch(CfgMgrException e){
      }

      return;
  }

  /**
  * Adds USM users in Device.
  * @param devId Device communication parameters
  * @param user USM user
  * @exception DevMgrException
  */
  public void setUSMUser (DevID devId, USMUser user) throws DevMgrException
  {
      String res = null;

      /*
       * If authentication is used, the authentication password and
       * (with privacy) the privacy password must be
       * at least 6 and at most 32 characters long.
       */

      if (user.getAuthProtocol() != 0) {

          // Length checks run only when an auth protocol is set (nonzero). For example, the
          // 5-character auth password "abc12" throws 9 before anything is sent, while 6 to 32
          // characters pass. The privacy password is checked only inside this branch and only for
          // privacy protocol 1.
          if ((user.getAuthPwd().length() < 6) ||
              (user.getAuthPwd().length() > 32))
          {
            trace(5, "SecurityCliAlphinity::setUSMUser: "+
            	"Error while adding SNMPV3 user"+
                "Authentication password must be 6-32 characters long");
      	    throw new DevMgrException(9,
				   "Authentication password must be 6-32 characters long");
          }

          if ((user.getPrivProtocol() == 1) &&
              ((user.getPrivPwd().length() < 6) ||
               (user.getPrivPwd().length() > 32)))
          {
            trace(5, "SecurityCliAlphinity::setUSMUser: "+
                "Error while adding SNMPV3 user:"+
                "Privacy password must be 6-32 characters long");
	    throw new DevMgrException(9,
				   "Privacy password must be 6-32 characters long");
          }
      }

      // Builds a single command line. Auth protocol 1 adds "auth md5", 2 adds "auth sha" and other
      // values add nothing; privacy protocol 1 appends "priv" under its own test. For example,
      // user "ops" with protocol 2 and "secret12" plus privacy 1 with "privpw99" gives "snmpv3
      // user ops auth sha secret12 priv privpw99".
      String cmd = "snmpv3 user " + user.getUSMUserName();

      if (user.getAuthProtocol() == 1)
      {
          cmd += " auth md5 " + user.getAuthPwd();

      } else
      if (user.getAuthProtocol() == 2)
      {
          cmd += " auth sha " + user.getAuthPwd();
      }

      if (user.getPrivProtocol() == 1)
      {
          cmd += " priv " + user.getPrivPwd();
      }

      try {
      	res = sendCLICommand(cmd);
      }
      catch(CfgMgrException e) {
       trace(5, "SecurityCliAlphinity::setUSMUser: "+
            "Error while executing CLI command for adding SNMPV3 user");
      	throw new DevMgrException(e);
      }

      // A null reply is a timeout (4), and the text checks below run only on a non-null reply.
      if (res == null) {
        trace(5, "SecurityCliAlphinity::setUSMUser: "+
            "Error while adding SNMPV3 user, timeout");
	throw new DevMgrException(4);
      }

      // Uses the same acceptance rule as enableSSH. An empty or clean reply passes, while text
      // holding invalid/wrong fails with 8 and nothing is saved.
      Pattern[] response = new Pattern[2];
      response[0] = Pattern.compile("[Ii]nvalid");
      response[1] = Pattern.compile("[Ww]rong");
      boolean resOk = true;
      for (int i = 0; i < response.length; i++) {
          Matcher matcher = response[i].matcher(res);
          if (matcher.find()) {
              resOk = false;
              break;
          }
      }

      if (!res.equals("") && !resOk) {
        trace(5, "SecurityCliAlphinity::setUSMUser: "+
            "Error while adding SNMPV3 user, unknown pattern:"+res);
      	throw new DevMgrException(8, res);
      }

      try{
      	commit();
      }
      catch(CfgMgrException e){
      }

      return;
  }

    /**
     * Enables SNMPV3
     * @param restrictSNMPV1V2Msgs indicates allow/restirct access to SNMP V1/V2 users
     * @param defUser default user
     * @exception DevMgrException
    */
    public void enableSNMPV3(boolean restrictSNMPV1V2Msgs, USMUser defUser) throws DevMgrException
    {
      // The dialog must be answered in the device's fixed order: authentication password, privacy
      // password, SHA question, restrict-access question, then the '#' prompt. Each step reads
      // until its single expected prompt and fails with 4 on a null read, or with 8 when the text
      // lacks that prompt.
      Pattern[] currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Enter authentication password:");
      
      // The sentinel is turned off for the whole dialog and turned back on before each throw below
      // and before the final return.
      setAddSentinal(false);
 
      String command = "snmpv3 enable\r";
      telnetWrite(command);

      String res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, timeout");
	setAddSentinal(true);
	throw new DevMgrException (4);
      }

      Matcher matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, unknown pattern:"+res);
	setAddSentinal(true);
	throw new DevMgrException (8, res);
      }

      // Set up default User
      String authPwd = defUser.getAuthPwd();
      // The default user's auth password answers the first prompt. Unlike setUSMUser, this method
      // checks no length here.
      command = authPwd+"\r";
      telnetWrite(command);

      currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Enter privacy password:");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, time out");
	setAddSentinal(true);
	throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, unknown pattern:"+res);
	setAddSentinal(true);
	throw new DevMgrException (8, res);
      }

      String privPwd = defUser.getPrivPwd();

      command = privPwd+"\r";
      telnetWrite(command);

      currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Would you like to create a user that uses SHA?");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, timeout");
	setAddSentinal(true);
	throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, unknown pattern:"+res);
	setAddSentinal(true);
	throw new DevMgrException (8, res);
      }

      // The SHA question is always answered "n".
      telnetWrite("n\r");

      currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*snmp restrict-access");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, timeout");
	setAddSentinal(true);
	throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
         trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, unknown pattern: "+res);
         setAddSentinal(true);
		 throw new DevMgrException (8, res);
      }

      // Answers "y" when restrictSNMPV1V2Msgs is true and "n" otherwise; the next read must then
      // reach the '#' prompt.
      if (restrictSNMPV1V2Msgs == true)
      {
        telnetWrite("y\r");
      }
      else
      {
        telnetWrite("n\r");
      }

      currentPattern = new Pattern[1];
      // The prefix class may match zero characters, so any '#' anywhere in the reply satisfies
      // this end-of-dialog check.
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*#");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, timeout");
	setAddSentinal(true);
	throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
        trace (5,"SecurityCliAlphinity::setUSMUser: Error while enabling SNMPV3, unknown pattern:"+res);
	setAddSentinal(true);
	throw new DevMgrException (8, res);
      }
      
      setAddSentinal(true);
      return ;
  }

  /**
  * Disables SNMPV3
  * @exception DevMgrException
  */
  public void disableSNMPV3 () throws DevMgrException
  {
      // Both patterns must appear in the first reply. The warning and the continue question are
      // checked separately, and each fails with 8 when absent.
      Pattern[] currentPattern = new Pattern[2];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Warning: all the users in the user table will be deleted.*");
      currentPattern[1] = Pattern.compile("[a-zA-z_0-9 ]*Do you wish to continue*");
      
      setAddSentinal(false);
      
      String command = "no snmpv3 enable\r";
      telnetWrite(command);

      String res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::disableSNMPV3: Error while disabling SNMPV3, timeout");
	setAddSentinal(true);
	throw new DevMgrException (4);
      }

      Matcher matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
        trace (5,"SecurityCliAlphinity::disableSNMPV3: Error while disabling SNMPV3, unknown pattern:"+res);
	setAddSentinal(true);
	throw new DevMgrException (8, res);
      }

      matcher = currentPattern[1].matcher(res);
      if (!matcher.find())
      {
        trace (5,"SecurityCliAlphinity::disableSNMPV3: Error while disabling SNMPV3, unknown pattern:"+res);
	setAddSentinal(true);
	throw new DevMgrException (8, res);
      }

      // Confirms the deletion, after which the reply must report that the user table was cleared.
      telnetWrite("y\r");

      currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*User table is cleared.*");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::disableSNMPV3: Error while disabling SNMPV3, timeout");
	setAddSentinal(true);
	throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
        trace (5,"SecurityCliAlphinity::disableSNMPV3: Error while disabling SNMPV3, unknown pattern:"+res);
	setAddSentinal(true);
	throw new DevMgrException (8, res);
      }

      setAddSentinal(true);
      return ;
  }

  /**
  * Creates Manager user with given username and password.
  * @param username
  * @param password
  * @exception DevMgrException
  */
  public void createManagerUser (String username, String password) throws DevMgrException
  {
      // A null password becomes empty, so the device receives a bare carriage return instead of
      // the text "null" that string concatenation would produce.
      if (password == null || password.length()==0) {
          password = "";
      }

      Pattern[] currentPattern = null;

      String res;
      String command;

      setAddSentinal(false);
      currentPattern = new Pattern[1];
      // The trailing ":*" allows zero or more colons, so the prompt also matches without its
      // colon.
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*New password for [Mm]anager:*");
      // An empty or null username sends only "password manager". Otherwise the username goes in
      // the same command after "user-name".
      if(username == null || username.length()==0)
	       command = "password manager\r";
      else
         command = "password manager user-name " + username + "\r";

      telnetWrite(command);
      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::createManagerUser: Error while creating CLI manager, timeout");
    	  setAddSentinal(true);
    	  throw new DevMgrException (4);
      }

      Matcher matcher = currentPattern[0].matcher(res);
      if (!matcher.find()) {
        trace (5,"SecurityCliAlphinity::createManagerUser: Error while creating CLI manager, unknown pattern:"+res);
	      setAddSentinal(true);
	      throw new DevMgrException (8, res);
      }

      // The same password answers both the entry prompt and the retype prompt.
      telnetWrite(password+"\r");

      currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Please retype new password for [Mm]anager:*");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::createManagerUser: Error while creating CLI manager, timeout");
    	  setAddSentinal(true);
    	  throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
             trace (5,"SecurityCliAlphinity::createManagerUser: Error while creating CLI manager, unknown pattern:"+res);
	         setAddSentinal(true);
	         throw new DevMgrException (8, res);
      }

      telnetWrite(password+"\r");

      currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*#");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::createManagerUser: Error while creating CLI manager, timeout");
    	  setAddSentinal(true);
    	  throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
    	  trace (5,"SecurityCliAlphinity::createManagerUser: Error while creating CLI manager, unknown pattern:"+res);
	      setAddSentinal(true);
	      throw new DevMgrException (8, res);
      }
      setAddSentinal(true);
      return;
  }

  /**
  * Creates Operator user with given username and password.
  * @param username
  * @param password
  * @exception DevMgrException
  */
  public void createOperatorUser (String username, String password) throws DevMgrException
  {
      new SecurityErrorStatus(0);

      setAddSentinal(false);

      // Handles a null password the same way as createManagerUser, so an empty password is sent as
      // a bare carriage return.
      if (password == null || password.length()==0) {
          password = "";
      }

      Pattern[] currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*New password for [Oo]perator:*");

      String res;
      String command;
      // An empty or null username uses the short form of the command. Otherwise the username
      // follows "user-name".
      if(username == null || username.length()==0)
	       command = "password operator\r";
      else
         command = "password operator user-name " + username + "\r";

      telnetWrite(command);
      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::createOperatorUser: Error while creating CLI operator, timeout");
	  setAddSentinal(true);
	  throw new DevMgrException (4);
      }

      Matcher matcher = currentPattern[0].matcher(res);
      if (!matcher.find()) {
        trace (5,"SecurityCliAlphinity::createOperatorUser: Error while creating CLI operator, unknown pattern:"+res);
	  setAddSentinal(true);
	  throw new DevMgrException (8, res);
      }

      telnetWrite(password+"\r");

      currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Please retype new password for [Oo]perator:*");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::createOperatorUser: Error while creating CLI operator, timeout");
    	  setAddSentinal(true);
    	  throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
    	  trace (5,"SecurityCliAlphinity::createOperatorUser: Error while creating CLI operator, unknown pattern:"+res);
	      setAddSentinal(true);
	      throw new DevMgrException (8, res);
      }

      telnetWrite(password+"\r");

      currentPattern = new Pattern[1];
      currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*#");

      res = telnetRawRead(currentPattern);
      if (res == null)
      {
        trace (5,"SecurityCliAlphinity::createOperatorUser: Error while creating CLI operator, timeout");
    	  setAddSentinal(true);
    	  throw new DevMgrException (4);
      }

      matcher = currentPattern[0].matcher(res);
      if (!matcher.find())
      {
    	  trace (5,"SecurityCliAlphinity::createOperatorUser: Error while creating CLI operator, unknown pattern:"+res);
	      setAddSentinal(true);
	      throw new DevMgrException (8, res);
      }
      
      setAddSentinal(true);
      return;
  }

    /**
     * Entries pair by index with the responses below. "Press any key" must stay first because the
     * scan stops at the first matching pattern, and the last entry is the sentinel with an empty
     * answer. The answers come from the device record directly, not from the credential fields.
     */
    private void resetPatternsForPwdEnable()
    {
      Pattern[] loginPattern = new Pattern[]
      {
        Pattern.compile("Press any key to continue"), // needs to be first
        Pattern.compile("([a-zA-z_0-9 ]*[Uu]sername:)"),
        Pattern.compile("[Ll]ogin [Nn]ame"),
        Pattern.compile("([a-zA-z_0-9 ]*[Pp]assword:)"),
        Pattern.compile("Enter switch number to connect to or <CR>:"),
        Pattern.compile(m_sentinal)
      };

      String[] loginResponse = new String[]
      {
        "\n",
        m_devid.getUsername()+"\r",
        m_devid.getUsername()+"\r",
        m_devid.getPassword()+"\r",
        "\r",
        ""
      };

      m_loginPattern = loginPattern;
      m_loginResponse = loginResponse;
      // Sets the prompt start and a fresh VT100 filter for the session that super.login opens
      // next.
      m_startOfPrompt = "\r";
      m_filter = new Vt100Filter();
    }

    /**
     * Returns true at the first username, login-name or password prompt (indices 1-3) without
     * answering it. Returns false when the sentinel comes first or m_cliTimeout elapses, answering
     * "Press any key" and the switch-number question along the way. m_startOfPrompt is cleared
     * during the scan and restored on the false path, but set to "\r" on the true path.
     */
    protected boolean authenticateForPwdEnable()
    {
	boolean loggedIn = false;
	boolean isPwdEnable = false;
	String tmp = m_startOfPrompt;
        m_startOfPrompt = null;
	long start = System.currentTimeMillis();
	while (!loggedIn && (System.currentTimeMillis() - start) < m_cliTimeout)
	{
	    String prompt = telnetRead(m_loginPattern);
	    for (int j = 0; j < m_loginPattern.length; j++)
	    {
		Matcher matcher = m_loginPattern[j].matcher(prompt);
		if (matcher.find())
		{
		    // A username/login/password prompt means password protection is enabled
		    if ((j == 1) || (j == 2) || (j == 3)) {
			isPwdEnable = true;
			m_startOfPrompt = "\r";
			return isPwdEnable;
		    } 
		    else if (m_loginResponse[j].length() > 0)
		    {
			telnetWrite(m_loginResponse[j]);
		    }
		    // Compares each matched pattern's text with m_sentinal by prefix; reaching the
		    // sentinel prompt ends the loop.
		    if (m_loginPattern[j].pattern().startsWith(m_sentinal))
		    {
			loggedIn = true;
		    }
		    break;
		}
	    }
	} /* while (not loggedIn && not timeout); */
        m_startOfPrompt = tmp;
	return isPwdEnable;
    }

    /**
     * Logs in with the probe tables, scans for a credential prompt and always logs out afterwards.
     * A nonzero super.login result gives false. Any exception during login or the scan becomes
     * DevMgrException 4 after logging out.
     */
    public boolean isPasswordEnabled() throws DevMgrException {
	boolean bFlag = false;
	resetPatternsForPwdEnable();
	try
	{
	    int res = super.login();
	    if (res == 0) {
		bFlag =  authenticateForPwdEnable();
	    }
	} catch (Exception e) {
	    logoutFromDevice();
	    throw new DevMgrException(4); 
	}
	logoutFromDevice();
	return bFlag;
    }

	private void resetPatterns1()
	{
	   // Same table as resetPatternsForPwdEnable, but the answers come from m_username and
	   // m_password and the credential patterns have no leading group. This lets isManager and
	   // isOperator log in with the credentials they set.
	   Pattern[] loginPattern = new Pattern[]
	   {
	      Pattern.compile("Press any key to continue"), // needs to be first
	      Pattern.compile("[Uu]sername:"),
	      Pattern.compile("[Ll]ogin [Nn]ame"),
	      Pattern.compile("[Pp]assword:"),
		  Pattern.compile("Enter switch number to connect to or <CR>:"),
	      Pattern.compile(m_sentinal)
	   };

	   String[] loginResponse = new String[]
	   {
	      "\n",
	      m_username+"\r",
	      m_username+"\r",
	      m_password + "\r",
	      "\r",
	      ""
	   };

	   m_loginPattern = loginPattern;
	   m_loginResponse = loginResponse;
	   m_startOfPrompt = "\r";
	   m_filter = new Vt100Filter();
	}

    /**
     * Answers each prompt from the table until the sentinel appears, setting both the local flag
     * and m_loggedIn. Returns false when a read yields null or m_cliTimeout passes, and restores
     * m_startOfPrompt on every exit.
     */
    protected boolean authenticate1() throws CfgMgrException
    {
	boolean loggedIn = false;
	String tmp = m_startOfPrompt;
        m_startOfPrompt = null;
	long start = System.currentTimeMillis();
	while (!loggedIn && (System.currentTimeMillis() - start) < m_cliTimeout)
	{
	    String prompt = telnetRead(m_loginPattern);
	    // null: the read timed out or the device closed the connection (credentials refused)
	    if (prompt == null)
		break;
	    for (int j = 0; j < m_loginPattern.length; j++)
	    {
		Matcher matcher = m_loginPattern[j].matcher(prompt);
		if (matcher.find())
		{
		    if (m_loginResponse[j].length() > 0)
		    {
			telnetWrite(m_loginResponse[j]);
		    }
		    if (m_loginPattern[j].pattern().startsWith(m_sentinal))
		    {
			loggedIn = true;
			m_loggedIn = true;
		    }
		    break;
		}
	    }
	} /* while (not loggedIn && not timeout); */
        m_startOfPrompt = tmp;
	return loggedIn;
    }

    /**
     * Maps the outcome to a status. Successful login and authentication give 0. authenticate()
     * returning false logs out and gives 9, and an IOException during authentication logs out and
     * gives 2. A CfgMgrException with code 8 or 1 gives 2 and any other code gives 8. Any other
     * exception, or a nonzero super.login result, gives 2.
     */
    public SecurityErrorStatus loginToDevice1()
    {
	 int result = 0;
         try {
	     new SecurityErrorStatus();
	     // Perform the login process.
	     resetPatterns1();
	     result = super.login();
	     if (result == 0)
	     {
		try
		{
		    if (!(authenticate()))
		    {
			trace(8, "SecurityCliAlphinity::login failed login; disconnecting now");
			super.logout();
			return (new SecurityErrorStatus (9));
		    }
		    else
		    {
			result = 0;
			m_loggedIn = true;
		    }
		}
		catch (IOException e)
		{
   		    stackTrace(8, "SecurityCliAlphinity::login IOException", e);
		    try
		    {
    		        super.logout();
		    }
		    catch (IOException e2){}
    		    return (new SecurityErrorStatus (2));
		}
	    }
	} catch (CfgMgrException e) {
	    if (e.getExceptionCode() == 8)
		return (new SecurityErrorStatus (2));
	    else if (e.getExceptionCode() == 1)
		return (new SecurityErrorStatus (2));
	    else
		return (new SecurityErrorStatus (8));
        } catch(Exception e) {
	    return (new SecurityErrorStatus (2));
        }
	return (new SecurityErrorStatus(result == 0 ? 0 : 2));
    }

	/**
	 * After logging in, sends "enable" and answers credential prompts with the given username and
	 * password. It classifies the first end prompt seen: "Invalid input: enable" or any '#' gives
	 * 16, any '>' gives 13, and a null read gives 2. Patterns are tested in order on each reply,
	 * so a reply holding both '#' and '>' yields 16. A failed login returns loginToDevice1's
	 * status after logging out.
	 */
	private SecurityErrorStatus isMgrOrOp(String username, String password)
	{
	    SecurityErrorStatus err = loginToDevice1();
	    if(err.getErr() != 0) 
	    {
		 logoutFromDevice();
		 return (err);
	    }
	    Pattern[] currentPattern = new Pattern[1];
	    currentPattern = new Pattern[6];
	    currentPattern[0] = Pattern.compile("[Uu]sername:");
	    currentPattern[1] = Pattern.compile("[Ll]ogin [Nn]ame");
	    currentPattern[2] = Pattern.compile("[Pp]assword:");
	    currentPattern[3] = Pattern.compile("Invalid input: enable");
	    currentPattern[4] = Pattern.compile("(\\p{ASCII})*#");
	    currentPattern[5] = Pattern.compile("(\\p{ASCII})*>");

	    String[] response = new String[currentPattern.length];
	    response[0] = username+"\r";
	    response[1] = username+"\r";
	    response[2] = password+"\r";
	    response[3] = "";
	    response[4] = "";
	    response[5] = "";

        setAddSentinal(false);
	    telnetWrite("enable\r");
	    String res = telnetRawRead(currentPattern);

    	// A null reply to "enable" ends the probe with 2 after restoring the sentinel and logging
    	// out.
    	if (res == null) {
	        err.setErr(2);
	        setAddSentinal(true);
		    logoutFromDevice();
	        return err;
    	}

	    System.out.println("res:"+res);
    	int cnt = 0;
    	// A reply with only a credential prompt gets its answer and no end match, so the loop
    	// reads again. For example, "Password:" followed by "switch# " ends with 16.
    	while(res != null) {
	        Matcher matcher = currentPattern[0].matcher(res);
	        if (matcher.find())
	           telnetWrite(response[0]);
     	    matcher = currentPattern[1].matcher(res);
	        if (matcher.find())
	           telnetWrite(response[1]);

	        matcher = currentPattern[2].matcher(res);
	        if (matcher.find())
	           telnetWrite(response[2]);

	        matcher = currentPattern[3].matcher(res);
	        if (matcher.find())
            {
	            err.setErr(16);
	            setAddSentinal(true);
	       	    logoutFromDevice();
	            break;
  	        }

	        matcher = currentPattern[4].matcher(res);
	        if (matcher.find())
	        {
            	err.setErr(16);
	            setAddSentinal(true);
		        logoutFromDevice();
		        break;
		    }

	        matcher = currentPattern[5].matcher(res);
	        if (matcher.find())
	        {
           	    err.setErr(13);
	            setAddSentinal(true);
   		        logoutFromDevice();
	            break;
    	    }

    	    res = telnetRawRead(currentPattern);
    	    // Gives up after MAX_LOOP_COUNT (40) reads that produced no terminal prompt, or when a
    	    // read times out, and reports 2.
    	    if (res == null || ++cnt>MAX_LOOP_COUNT) {
                err.setErr(2);
	            setAddSentinal(true);
		        logoutFromDevice();
    	        break;
 	        }
 	    }
    	return err;
	}


	/**
	 * Runs the same dialog as isMgrOrOp but tracks whether any credential prompt was answered. A
	 * '#' or "Invalid input: enable" gives 16 when one was, or when both username and password are
	 * empty, and 9 otherwise; a '>' always gives 9. For example, if "enable" goes straight to
	 * "switch#" with username "admin", no prompt was answered, so the result is 9.
	 */
	private SecurityErrorStatus isMgr(String username, String password)
	{
	    SecurityErrorStatus err = loginToDevice1();
	    if(err.getErr() != 0) 
	    {
    	 	logoutFromDevice();
    	 	return (err);
		}
		
		Pattern[] currentPattern = new Pattern[1];
		currentPattern = new Pattern[6];
		currentPattern[0] = Pattern.compile("[Uu]sername:");
		currentPattern[1] = Pattern.compile("[Ll]ogin [Nn]ame");
		currentPattern[2] = Pattern.compile("[Pp]assword:");
		currentPattern[3] = Pattern.compile("Invalid input: enable");
		currentPattern[4] = Pattern.compile("(\\p{ASCII})*#");
		currentPattern[5] = Pattern.compile("(\\p{ASCII})*>");

		String[] response = new String[currentPattern.length];
		response[0] = username+"\r";
		response[1] = username+"\r";
		response[2] = password+"\r";
		response[3] = "";
		response[4] = "";
		response[5] = "";

		setAddSentinal(false);
		boolean enterCredentails = false;

		telnetWrite("enable\r");
		String res = telnetRawRead(currentPattern);

		if (res == null) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}

		int cnt = 0;
		while(res != null) {
			Matcher matcher = currentPattern[0].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[0]);
				enterCredentails = true;
			}
			matcher = currentPattern[1].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[1]);
				enterCredentails = true;
			}
			matcher = currentPattern[2].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[2]);
				enterCredentails = true;
			}
			matcher = currentPattern[3].matcher(res);
			if (matcher.find())
			{
				if(enterCredentails)
				{
					err.setErr(16);
				}else{
					if(username.equals("") && password.equals("")){
						err.setErr(16);
					}else{
						err.setErr(9);
					}
				}
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			matcher = currentPattern[4].matcher(res);
			if (matcher.find())
			{
				if(enterCredentails)
				{
					err.setErr(16);
				}else{
					if(username.equals("") && password.equals("")){
						err.setErr(16);
					}else{
						err.setErr(9);
					}
				}
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			matcher = currentPattern[5].matcher(res);
			if (matcher.find())
			{
				err.setErr(9);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			res = telnetRawRead(currentPattern);
			if (res == null || ++cnt>MAX_LOOP_COUNT) {
				err.setErr(2);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
		}
		return err;
	}

    /**
     * Null arguments become empty strings and become the login credentials. A status of 0, 13 or
     * 16 from isMgrOrOp is returned directly. Any other status waits 3 seconds, switches the login
     * credentials to the device's operator pair, and returns isMgr's result for the original
     * username and password.
     */
    public SecurityErrorStatus isManager(String username, String password)
    {
	if(username == null) {
		    username = "";
	}

	if(password == null) {
		    password = "";
	}

	m_username = username;
	m_password = password;

	SecurityErrorStatus err = isMgrOrOp(username, password);
	if(err.getErr() == 13 || err.getErr() == 0 ||  err.getErr() == 16){
	
	}else {
	try{
		Thread.sleep(3000);
	}catch(InterruptedException ie){
	
	}
         m_username = m_devid.getOpUsername();
         m_password = m_devid.getOpPassword();
	 err = isMgr(username, password);
        }
	return err;
    }

    /**
     * A null password becomes empty, while a whitespace-only one is replaced by the device's
     * operator password when a device record exists. The username is handled the same way with the
     * operator username. The pair becomes the login credentials, and isMgrOrOp's status is
     * returned, for example 13 when "enable" leaves a '>' prompt.
     */
    public SecurityErrorStatus isOperator(String username, String password)
    {

	    if(password == null){
    	    password = "";
 	    }else if (password.trim().length()== 0 && m_devid != null) {
    	    password = m_devid.getOpPassword();
	    }

	    if(username == null) {
		username = "";
	    }else if(username.trim().length()== 0 && m_devid != null) {
	       username = m_devid.getOpUsername();
	    }

	   m_username = username;
	   m_password = password;

	   return isMgrOrOp(username, password);
    }

    /**
     * Tries "no password all" first, answering a confirmation question in either wording with "y".
     * If the device answers "Invalid input", the operator password and then the manager password
     * are removed one at a time. Any other reply must contain a '#' prompt. Unknown replies in
     * this method throw 4, not 8.
     */
    public void disablePasswordProtection() throws DevMgrException 
    {
        setAddSentinal(false);
	    Pattern[] currentPattern = new Pattern[4];
	    currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Password protection will be deleted, do you want to continue*");
	    currentPattern[1] = Pattern.compile("[a-zA-z_0-9 ]*Password protection for all will be deleted, continue*");
	    currentPattern[2] = Pattern.compile("[a-zA-z_0-9 ]*Invalid input:*");
	    currentPattern[3] = Pattern.compile("[a-zA-z_0-9 ]*#");

	    telnetWrite("no password all\r");
  	    String res = telnetRawRead(currentPattern);
	    if (res == null)
    	{
        	trace (5,"SecurityCliAlphinity::disablePasswordProtection: Error while removing CLI password, timeout");
		setAddSentinal(true);
        throw new DevMgrException (4);
	    }

	    Matcher matcher = currentPattern[0].matcher(res);
	    Matcher matcher2 = currentPattern[1].matcher(res);
	    if (!matcher.find() && !matcher2.find())
	    {
		// "Invalid input" means "no password all" was refused, so the method falls back to the
		// per-account commands.
		matcher = currentPattern[2].matcher(res);
		if(matcher.find())
		{
		    // "no password all" not supported: remove operator and manager passwords separately
		    Pattern[] operPattern = new Pattern[2];
		    operPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Password protection for [Oo]perator will be deleted, continue*");
		    operPattern[1] = Pattern.compile("[a-zA-z_0-9 ]*#");

		    telnetWrite("no password operator\r");
		    res = telnetRawRead(operPattern);
		    if (res == null)
		    {
			trace (5,"SecurityCliAlphinity::disablePasswordProtection: Error while removing CLI password, timeout");
			setAddSentinal(true);
			throw new DevMgrException (4);
		    }
		
		    matcher = operPattern[0].matcher(res);
		    if(matcher.find()) {
			Pattern[] currentPattern2 = new Pattern[1];
			currentPattern2[0] = Pattern.compile("[a-zA-z_0-9 ]*#");
			telnetWrite("y\r");
			res = telnetRawRead(currentPattern2);
		
			if (res == null)
			{
			    	trace (5,"SecurityCliAlphinity::disablePasswordProtection: Error while removing CLI password, timeout");
				setAddSentinal(true);
			    	throw new DevMgrException (4);
			}
		    }
		
		    // When no confirmation was asked, res is still the reply to "no password operator".
		    // Either way it must contain '#' before the manager step starts.
		    matcher = operPattern[1].matcher(res);
		    if (!matcher.find())
		    {
			    trace (5,"SecurityCliAlphinity::disablePasswordProtection: Error while removing CLI password, unknown pattern:"+res);
			    setAddSentinal(true);
			    throw new DevMgrException (4);
		    }

		    Pattern[] mgrPattern = new Pattern[2];
		    mgrPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Password protection for [Mm]anager will be deleted, continue*");
		    mgrPattern[1] = Pattern.compile("[a-zA-z_0-9 ]*#");

		    telnetWrite("no password manager \r");
		    res = telnetRawRead(mgrPattern);
		     
		    if (res == null)
		    {
			trace (5,"SecurityCliAlphinity::disablePasswordProtection: Error while removing CLI password, timeout");
			setAddSentinal(true);
			throw new DevMgrException (4);
		    }
		
		    matcher = mgrPattern[0].matcher(res);
		    // A confirmed manager removal returns here. Without a confirmation question, the
		    // manager reply falls through to the '#' check below.
		    if(matcher.find()) {
			Pattern[] currentPattern3 = new Pattern[1];
			currentPattern3[0] = Pattern.compile("[a-zA-z_0-9 ]*#");
			telnetWrite("y\r");
			res = telnetRawRead(currentPattern3);
		
			if (res == null)
			{
			    	trace (5,"SecurityCliAlphinity::disablePasswordProtection: Error while removing CLI password, timeout");
				setAddSentinal(true);
				throw new DevMgrException (4);
	            	}
			setAddSentinal(true);
			return;
		    }
		}
	        // Reached with the reply to "no password all" (neither confirmation nor Invalid input)
	        // or to "no password manager" (no confirmation). A missing '#' is reported as 4.
	        matcher = currentPattern[3].matcher(res);
	        if (!matcher.find())
	        {
              trace (5,"SecurityCliAlphinity::disablePasswordProtection: Error while removing CLI password, unknown pattern:"+res);
		      setAddSentinal(true);
		      throw new DevMgrException (4);
		    }		
		setAddSentinal(true);
		return;
	    }

	    Pattern[] currentPattern1 = new Pattern[1];
	    currentPattern1[0] = Pattern.compile("[a-zA-z_0-9 ]*#");
	
	    // After the confirmation, the reply only has to be non-null; its text is not matched
	    // against currentPattern1.
	    telnetWrite("y\r");
	    res = telnetRawRead(currentPattern1);
	
	    if (res == null)
	    {
	    	trace (5,"SecurityCliAlphinity::disablePasswordProtection: Error while removing CLI password, timeout");
		setAddSentinal(true);
	    	throw new DevMgrException (4);
	    }		

		setAddSentinal(true);
	    return;
	}

    /**
     * Sends "snmpv3 only" so the device accepts SNMPv3 messages only. The reply is checked with
     * the invalid/wrong rule, where an empty reply passes, and the change is then saved with save
     * failures ignored.
     */
    public void disableSNMPV2() throws DevMgrException
    {
	    String res = null;
	    try {
    	res = sendCLICommand(STR_SNMPV3_ONLY);
	    }
	    catch(CfgMgrException e){
	    	trace(5, "SecurityCliAlphinity::disableSNMPV2: "+
        	     "Error while disabling SNMPV2, command execution failed");
		    throw new DevMgrException(e);
	    }

	    if (res == null)
	    {
	      trace(5, "SecurityCliAlphinity::disableSNMPV2: "+
        	"Error while disabling SNMPV2, timeout");
	      throw new DevMgrException (4);
	    }

	    Pattern[] response = new Pattern[2];
            response[0] = Pattern.compile("[Ii]nvalid");
        response[1] = Pattern.compile("[Ww]rong");
        boolean resOk = true;
        for (int i = 0; i < response.length; i++) {
              Matcher matcher = response[i].matcher(res);
              if (matcher.find()) {
                  resOk = false;
                  break;
              }
        }

        if (!res.equals("") && !resOk) {
            trace(5, "SecurityCliAlphinity::disableSNMPV2: "+
            	"Error while disabling SNMPV2, unknown pattern:"+res);
	    throw new DevMgrException
		    (8, res);
        }

        try{
	    commit();
        }catch(CfgMgrException e){
    	}
    	return;
    }

    /**
     * Sends "no snmpv3 only" to accept v1/v2 messages again, using the same reply check and
     * ignored save failure as disableSNMPV2.
     */
    public void enableSNMPV2() throws DevMgrException
    {
	    String res = null;
	    try {
    	res = sendCLICommand(STR_NO_SNMPV3_ONLY);
	    }
	    catch(CfgMgrException e){
	       trace(5, "SecurityCliAlphinity::enableSNMPV2: "+
        	  "Error while enabling SNMPV2, command execution failed");

		throw new DevMgrException(e);
	    }

	    if (res == null)
	    {
	      trace(5, "SecurityCliAlphinity::enableSNMPV2: "+
        	"Error while enabling SNMPV2, timeout");
	      throw new DevMgrException (4);
	    }

	    Pattern[] response = new Pattern[2];
        response[0] = Pattern.compile("[Ii]nvalid");
        response[1] = Pattern.compile("[Ww]rong");
        boolean resOk = true;
        for (int i = 0; i < response.length; i++) {
            Matcher matcher = response[i].matcher(res);
            if (matcher.find()) {
                resOk = false;
                break;
            }
        }

        if (!res.equals("") && !resOk) {
            trace(5, "SecurityCliAlphinity::enableSNMPV2: "+
            	"Error while enabling SNMPV2, unknown pattern:"+res);
	    throw new DevMgrException
		    (8, res);
        }

        try{
	commit();
        }catch(CfgMgrException e){
    	}
    	return;
    }

    // SNMPV3 related commands

    /**
     * Checks if SNMPV3 is enabled
     * @exception DevMgrException
     */
    public boolean isSNMPV3Eb () throws DevMgrException
    {
      String response = null;
      try {
    	response = sendCLICommand(STR_SHOW_SNMPV3_EB);
      }
      catch(CfgMgrException e){
        trace(5, "SecurityCliAlphinity::isSNMPV3Eb: "+
            "Error while executing the CLI command for showing if SNMPV3 is enabled");
	throw new DevMgrException(e);
      }

      // Unlike the setters, this method treats an empty reply as a timeout (4).
      if (response == null || response.equals(""))
      {
        trace(5, "SecurityCliAlphinity::isSNMPV3Eb: CLI timeout");
	throw new DevMgrException (4);
      }

      {
        Pattern[] currentPattern = new Pattern[2];
        // "No" is tested before "Yes", and a reply containing neither throws 8 with the reply
        // text.
        currentPattern[0] = Pattern.compile("SNMP v3 enabled : No");
        currentPattern[1] = Pattern.compile("SNMP v3 enabled : Yes");

        Matcher matcher = currentPattern[0].matcher(response);
        if (matcher.find()) {
            return (false);
        }

        matcher = currentPattern[1].matcher(response);
        if (matcher.find()) {
            return (true);
        }

	trace(5, "SecurityCliAlphinity::isSNMPV3Eb: unknown pattern:"+response);
    	throw new DevMgrException
		    (8, response);
      }
    }

    /**
     * Checks if SNMPV2 is enabled
     * @exception DevMgrException
     */
    public boolean isSNMPV2Eb () throws DevMgrException
    {
      String response = null;
      try {
     	response = sendCLICommand(STR_SHOW_SNMPV3_ONLY);
      }
      catch(CfgMgrException e){
       trace(5, "SecurityCliAlphinity::isSNMPV2Eb: "+
            "Error while executing the CLI command for showing if SNMPV3 is enabled");
      	throw new DevMgrException(e);
      }

      if (response == null || response.equals(""))
      {
        trace(5, "SecurityCliAlphinity::isSNMPV2Eb: CLI timeout");
    	throw new DevMgrException (4);
      }

      {
        Pattern[] currentPattern = new Pattern[2];
        // The answer is inverted: "messages only : No" means v1/v2 are also accepted and returns
        // true, while "Yes" returns false.
        currentPattern[0] = Pattern.compile("Accept SNMP v3 messages only : No");
        currentPattern[1] = Pattern.compile("Accept SNMP v3 messages only : Yes");

        Matcher matcher = currentPattern[0].matcher(response);
        if (matcher.find()) {
            return (true);
        }

        matcher = currentPattern[1].matcher(response);
        if (matcher.find()) {
            return (false);
        }

	trace(5, "SecurityCliAlphinity::isSNMPV2Eb: unknown pattern:"+response);
    	throw new DevMgrException
		    (8, response);
      }
    }
    
    public int getSSHAuthType() throws DevMgrException
    {
      String response = null;
      int ret;

      try {
    	response = sendCLICommand(STR_GET_MIB + " " + STR_AUTH_SSH_LOGIN_PRIMARY);
      }
      catch(CfgMgrException e){
        trace(5, "SecurityCliAlphinity::getSSHAuthType: "+
            "Error while executing the CLI command for showing SSH Auth type");
        throw new DevMgrException (e);
      }

      if (response == null) {
	    trace(5, "SecurityCliAlphinity::getSSHAuthType: CLI timeout");
        throw new DevMgrException(4);
      }

      // Keeps only the text after the first '=' and parses its first character as a digit; a value
      // of 10 or more would read as its leading digit, and a response with no digit there is an
      // unknown reply (8).
      response = response.substring(response.indexOf("=")+1, response.length()).trim();
      try {
        ret = (new Integer ( response.substring( 0, 1) )).intValue();
      } catch (NumberFormatException | IndexOutOfBoundsException e) {
        throw new DevMgrException(8, response);
      }
      // For example, a reply ending in "= 6" trims to "6" and returns 1, while one ending in "= 1"
      // returns 2.
      if (ret == SSH_KEY_AUTH)
         ret = 1 ;
      else
         ret = 2;

      return ret;       
    }
    
    /**
     * authType 1 requests key authentication and writes 6; any other value requests password
     * authentication and writes 1. For password authentication, the method first reads the current
     * value and sends nothing unless it is 6. For example, setSSHAuthType(2) with the variable at
     * 1 returns without a set command.
     */
    public void setSSHAuthType(int authType) throws DevMgrException
    {
      int authTypeToSet = -1;
      
      if(authType == 1)
        authTypeToSet = SSH_KEY_AUTH;
      else
        authTypeToSet = SSH_PWD_AUTH;
      
      if(authTypeToSet == SSH_PWD_AUTH)
      {
        String response = null;
        try {
        	response = sendCLICommand(STR_GET_MIB + " " + STR_AUTH_SSH_LOGIN_PRIMARY);
      	}
      	catch(CfgMgrException e){
        	trace(5, "SecurityCliAlphinity::getSSHAuthType: "+
         	   "Error while executing the CLI command for checking SSH authentication type");
                throw new DevMgrException (e);
      	}

      	if (response == null) {
	   	    trace(5, "SecurityCliAlphinity::getSSHAuthType: CLI Timeout");
            throw new DevMgrException (4);
      	}

      	response = response.substring(response.indexOf("=")+1, response.length()).trim();
      	int ret;
      	try {
      	  ret = (new Integer ( response.substring( 0, 1) )).intValue();
      	} catch (NumberFormatException | IndexOutOfBoundsException e) {
      	  throw new DevMgrException(8, response);
      	}
      	if (ret != SSH_KEY_AUTH)
            // key authentication is not set, nothing to change
            return;
      }
      
      String res = null;
      try {
    	res = sendCLICommand(STR_SET_MIB + " " + STR_AUTH_SSH_LOGIN_PRIMARY + " " + TYPE_STR + " " + authTypeToSet);
      }
      catch(CfgMgrException e){
        trace(5, "SecurityCliAlphinity::getSSHAuthType:Error while executing the CLI command for setting SSH authentication type");
        throw new DevMgrException (e);
      }
      // The set reply is checked only for null; its text is not inspected.
      if (res == null)
      {
	    trace(5, "SecurityCliAlphinity::getSSHAuthType: CLI Timeout");
        throw new DevMgrException (4);
      }
    }
    
  /**
   * Each of these four wrappers reads one variable through isLocal and returns true only when that
   * value starts with 1.
   */
  public boolean isTelnetOprAuthLocal() throws DevMgrException {
    return (isLocal(STR_AUTH_TELNET_LOGIN_PRIMARY));
  }
  
  public boolean isSSHOprAuthLocal() throws DevMgrException {
    return (isLocal(STR_AUTH_SSH_LOGIN_PRIMARY));
  }

  public boolean isTelnetMgrAuthLocal() throws DevMgrException {
    return (isLocal(STR_AUTH_TELNET_ENABLE_PRIMARY));
  }
  
  public boolean isSSHMgrAuthLocal() throws DevMgrException {
    return (isLocal(STR_AUTH_SSH_ENABLE_PRIMARY));
  }
  
  /**
   * Any command failure, and a reply without a digit after the first '=', is reported as 4 rather
   * than wrapped; the reply is parsed the same way as in getSSHAuthType.
   */
  private boolean isLocal( String mibVariable) throws DevMgrException
  {
    String response = null;
    try {
      response = sendCLICommand(STR_GET_MIB + " " + mibVariable);
    }
    catch(CfgMgrException e){
          trace(5, "SecurityCliAlphinity::isLocal: Error while excuting CLI command");
          throw new DevMgrException (4);
    }
    if (response == null || response.equals("")){
        trace(5, "SecurityCliAlphinity::isLocal: timeout");
        throw new DevMgrException(4);
    }
    // For example, a reply ending in "= 1" gives true and one ending in "= 2" gives false.
    response = response.substring( response.indexOf( "=" ) + 1, response.length() ).trim();
    int res;
    try {
      res = ( new Integer( response.substring( 0, 1 ) ) ).intValue();
    } catch (NumberFormatException | IndexOutOfBoundsException e) {
      throw new DevMgrException(4);
    }
    boolean islocal = false;
    if( res == PRIMARY_LOCAL)
      islocal = true;
    return islocal;
  }
}
