/*
 * Drives a wireless access point's command line to check credentials and change security settings.
 * Logins go through the inherited session code: loginToDevice1 loads the stored username and
 * password into the login prompt answers, logs in and authenticates, and maps each failure to a
 * numeric SecurityErrorStatus code. isManager and isOperator overwrite the stored credentials
 * first, so the new ones persist for later logins. The setters enter config mode, write commands
 * and read until a prompt or error pattern appears. The wrapped read and write methods turn
 * CfgMgrException into a null read or a silent write, so callers treat null as a CLI timeout (code
 * 4).
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCli420Wireless;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityCliWL420 extends AbstractCli420Wireless {

	/**
	 * Credentials for the next login. The constructor sets them from the device ID and isMgrOrOp
	 * replaces them, so they stay changed after a credential check.
	 */
	private String m_username;
	private String m_password;
	
	public  SecurityCliWL420(DevID devid, TracerIF t, PropertyDB privateData){
		super( devid, t, privateData );
		m_username = m_devid.getUsername();
		m_password = m_devid.getPassword();
	}

	// The SSH login uses the credentials that the login prompts answer.
	protected String getUserName() {
		return m_username;
	}

	/**
	 * Paired with getUserName, returning whichever password the constructor or isMgrOrOp stored
	 * last.
	 */
	protected String getPassword() {
		return m_password;
	}
	
	/**
	 * Success is code 0. A nonzero result from loginAuthenticate gives 8, and a DriverException is
	 * turned into a status by that exception's own constructor.
	 */
	public  SecurityErrorStatus loginToDevice(){
		try {
			int res = loginAuthenticate();
			if(res != 0){
				return new SecurityErrorStatus(8);	
			}
				
		} catch (DriverException e) {
			return new SecurityErrorStatus(e);
		}
		return new SecurityErrorStatus(0);
	}
	
	/**
	 * Returns 0 after a clean logout and 10 when the inherited logout reports nonzero; isManager
	 * and isOperator ignore this result.
	 */
	public SecurityErrorStatus logoutFromDevice(){
		try {
			int res = super.logout();
			if(res != 0)
				return new SecurityErrorStatus(10);
		} catch (DriverException e) {
			return new SecurityErrorStatus(e);
		}
		return new SecurityErrorStatus(0);
	}
	
	
	
	/**
	 * Maps failures to status codes. 9 means the device rejected the credentials. 2 covers I/O
	 * problems, config-manager codes 1, 3 and 8, a nonzero login result and any other exception.
	 * Other config-manager errors raised before authentication give 8. The session is closed on
	 * every failure after the connection is made.
	 */
	public SecurityErrorStatus loginToDevice1(){
		
		try {
			new SecurityErrorStatus();

			int result;

			// Reset the patterns so that when this method is called, which can
			// happen a number of times,
			// the patterns are unambiguously defined.
			resetPatterns();
			// The prompts are answered with the credentials under test.
			m_loginResponse[0] = m_username + "\r";
			m_loginResponse[1] = m_password + "\r";

			// A nonzero result here skips authentication and returns 2 at once.
			result = super.login();
			if (result == 0) {
				try {
					if (authenticate() == false) {
						trace(8,
								"SecurityCliAlphinity::login failed login; disconnecting now");
						super.logout();
						// Signal the login failure condition to client.
						return new SecurityErrorStatus(9);
					} else {
						// result is reset to 0 and control falls through to the success status at
						// the end.
						result = 0;
						m_loggedIn = true;
					}
				} catch (CfgMgrException e) {
					stackTrace(8,
							"SecurityCliAlphinity::login CfgMgrException", e);
					// Logout errors are ignored so that the status from the original failure is
					// the one returned.
					try {
						super.logout();
					} catch (IOException logex) {
					}
					// For example, a CfgMgrException with code 3 during authentication gives 2,
					// while code 5 gives 9, the same as rejected credentials.
					if (e.getExceptionCode() == 8
							|| e.getExceptionCode() == 3) {
						return new SecurityErrorStatus(2);
					} else {
						return new SecurityErrorStatus(9);
					}
				} catch (IOException e) {
					stackTrace(8,
							"SecurityCliAlphinity::login IOException", e);
					try {
						super.logout();
					} catch (IOException logex) {
					}
					return new SecurityErrorStatus(2);
				}
			} else {
				return new SecurityErrorStatus(2);
			}
		} catch (CfgMgrException e) {
			// Errors raised before authentication: code 8 or 1 gives 2, while any other code, such
			// as 4, gives 8.
			if (e.getExceptionCode() == 8) {
				return new SecurityErrorStatus(2);
			}
			else if (e.getExceptionCode() == 1) {
				return new SecurityErrorStatus(2);
			} else {
				return new SecurityErrorStatus(8);
			}
		} catch (Exception e) {
			return new SecurityErrorStatus(2);
		}
		// Set the Error status code to SUCCESS.
		return new SecurityErrorStatus(0);
	}
	
	
	

	// Saves the running configuration on the device.
	public String commit() throws CfgMgrException {
		return sendCLICommand("write mem");
	}

	/**
	 * Returns null instead of throwing on CfgMgrException; the setters below read null as a CLI
	 * timeout.
	 */
	protected String telnetRawRead(Pattern[] termPattern) {
		String str = null;
		try {
			str = super.telnetRawRead(termPattern);
		} catch (CfgMgrException ex) {
			str = null;
		}
		return str;
	}

	protected String telnetRead(Pattern[] termPattern) {
		String str = null;
		try {
			str = super.telnetRead(termPattern);
		} catch (CfgMgrException ce) {
			str = null;
		}
		return str;
	}

	/**
	 * Write failures are dropped, so a lost command shows up only as a later null or unmatched
	 * read.
	 */
	protected void telnetWrite(String cliCmd) {
		try {
			super.telnetWrite(cliCmd);
		} catch (CfgMgrException ce) {
		}
	}

	/**
	 * Drops IOException as well as CfgMgrException.
	 */
	protected void telnetRawWrite(String cmd) {
		try {
			super.telnetRawWrite(cmd);
		} catch (CfgMgrException ce) {
		} catch (java.io.IOException io) {
		}
	}


	/**
	 * Stores the given credentials as the current ones before logging in, so getUserName and
	 * getPassword return them from then on.
	 */
	private SecurityErrorStatus isMgrOrOp(String username, String passwd) {
		m_username = username;
		m_password = passwd;
		return loginToDevice1();
	}



	/**
	 * Runs the credential login, then always logs out and ignores the logout status. Success code
	 * 0 is replaced by 16; failure codes such as 9 or 2 pass through unchanged. The check is the
	 * same as in isOperator; only the success code differs.
	 */
	public SecurityErrorStatus isManager(String username, String passwd) {
		
		SecurityErrorStatus status = isMgrOrOp(username, passwd);
		logoutFromDevice();
		
		if(status.getErr() == 0)
			status.setErr(16);
		return status;
	}
	
	/**
	 * Same login and logout sequence as isManager, but success becomes 13.
	 */
	public SecurityErrorStatus isOperator(String username, String passwd) {
		
		SecurityErrorStatus status = isMgrOrOp(username, passwd);
		logoutFromDevice();
		
		if(status.getErr() == 0)
			status.setErr(13);
		return status;
	}
	
	
	
	/**
	 * Null counts as having none. Any character for which Character.isISOControl is true, such as
	 * a carriage return or newline, is rejected, which keeps a value from ending the command line
	 * it is sent in.
	 */
	private static boolean hasControlChars(String value) {
		if (value == null)
			return false;
		for (int i = 0; i < value.length(); i++) {
			if (Character.isISOControl(value.charAt(i)))
				return true;
		}
		return false;
	}

	/**
	 * Sets the CLI username and password with config, username and password commands, reading the
	 * reply after each. Both values must be 3 to 16 characters long: a 2-character name fails with
	 * code 9, as does a 17-character password.
	 */
	public void setCliUserAndPasswd( String user, String passwd )
			throws DevMgrException {

		if (user.length() < 3 || user.length() > 16)
		{
			this.trace(5, "SecurityCli420::" +
					"setCliUserAndPasswd: Error while adding username and password"+
					"Username must be 3-16 characters long");
			throw new DevMgrException(
					9,
					"Username must be 3-16 characters long");			
		}
		if (passwd.length() < 3 || passwd.length() > 16)
		{
			this.trace(5, "SecurityCli420::" +
					"setCliUserAndPasswd: Error while adding username and password"+
					"Password must be 3-16 characters long");
			throw new DevMgrException(
					9,
					"Password must be 3-16 characters long");
		}

		if (hasControlChars(user) || hasControlChars(passwd))
		{
			this.trace(5, "SecurityCli420::" +
					"setCliUserAndPasswd: Error while adding username and password"+
					"Username and password must not contain control characters");
			throw new DevMgrException(
					9,
					"Username and password must not contain control characters");
		}

		// quit becomes true once the password command has been sent; the next clean prompt then
		// ends the method.
		boolean quit = false;
		Pattern[] currentPattern = new Pattern[4];
		currentPattern[0] = Pattern.compile("ERROR: error command index or argument");
		// With find, this matches any reply that contains '#', so it is checked last in the loop.
		currentPattern[1] = Pattern.compile("(\\p{ASCII})*#");
		currentPattern[2] = Pattern.compile("Incomplete command");
		currentPattern[3] = Pattern.compile("Invalid input detected at");

		// A null reply to config or to username is a timeout, code 4.
		telnetWrite("config\r");
		String res = telnetRawRead(currentPattern);
		if (res == null)
		{
			setAddSentinal(true);
			this.trace(5,
			"SecurityCLIWL420::setCliUserAndPasswd::Error1: CLI Timeout");
			throw new DevMgrException(
					4);
		}
		telnetWrite("username " + user + "\r");
		
		res = telnetRawRead(currentPattern);
		if (res == null)
		{
			setAddSentinal(true);
			this.trace(5,
			"SecurityCLIWL420::setCliUserAndPasswd::Error2: CLI Timeout");
			throw new DevMgrException(
					4);
		}
		
		for(;res != null;)
		{
			if (res == null)
			{
				setAddSentinal(true);
				this.trace(5,
				"SecurityCLIWL420::setCliUserAndPasswd::Error3: CLI" +
				" Timeout");
				throw new DevMgrException(
						4);
			}
			// Error patterns are checked before the prompt because the prompt pattern would also
			// match an error reply ending in '#'. Each error throws code 8 carrying the device's
			// reply.
			Matcher matcher=currentPattern[0].matcher(res);
			if(matcher.find())
			{
				setAddSentinal(true);
				this.trace(5,
				"SecurityCLIWL420" +
				"::setCliUserAndPasswd::Error4: " +
				"error command index or argument");
				throw new DevMgrException(
						8, res);
			}
			matcher=currentPattern[2].matcher(res);
			if(matcher.find()){
				setAddSentinal(true);
				this.trace(5,
				"SecurityCLIWL420::setCliUserAndPasswd::Error5: " + res);
				throw new DevMgrException(
						8, res);
			}
			matcher=currentPattern[3].matcher(res);
			if(matcher.find()){
				setAddSentinal(true);
				this.trace(5,
				"SecurityCLIWL420::setCliUserAndPasswd::Error6: " + res);
				throw new DevMgrException(
						8, res);
			}
			// Trace: after the username command the device replies with its '#' prompt while quit
			// is false, so the password is sent and quit is set. The next reply with '#' and no
			// error returns. A reply matching none of the patterns leads to another read.
			matcher=currentPattern[1].matcher(res);
			if(matcher.find()){
				// Prompt seen again, with no error above, after the password was sent: done.
				if(quit){
					setAddSentinal(true);
					return;
				}
				if(passwd.length() == 0)
				{
					telnetWrite("no password\r");
				} else
				{
					telnetWrite("password " + passwd + "\r");
				}
				quit = true;
			}
			res = telnetRawRead(currentPattern);
			// A null read, before or after the password has been sent, is a CLI timeout (code 4).
			if (res == null)
			{
				setAddSentinal(true);
				throw new DevMgrException(4);
			}
		}
		return;
	}		
		
		
		/**
		 * Adds a read-write community with "snmp-server community <string> rw" from config mode.
		 * The sentinel flag is off while the two commands run and is set back on before any result
		 * is checked.
		 */
		public void setSNMPReadWriteCommString(String commString) throws DevMgrException {
			
			if (hasControlChars(commString))
			{
				this.trace(5,
				"SecurityCLIWL420::setSNMPReadWriteCommString: community string must not contain control characters");
				throw new DevMgrException(
						9, "Community string must not contain control characters");
			}
			
			Pattern currentPattern[] = new Pattern[1];
			
			currentPattern[0] = Pattern.compile("(\\p{ASCII})*#");
			
			
			setAddSentinal(false);
			telnetWrite("config\r");
			
			String res = telnetRawRead(currentPattern);
			
			if (res == null)
			{
				setAddSentinal(true);
				this.trace(5,
				"SecurityCLIWL420::setSNMPReadWriteCommString::Error1: CLI Timeout");
				throw new DevMgrException(
						4);
			}
			String cmd = "snmp-server community ";
			cmd = cmd + commString + " rw ";
			telnetWrite(cmd + "\r");
			
			res = telnetRawRead(currentPattern);
			
			if (res == null)
			{
				setAddSentinal(true);
				this.trace(5,
				"SecurityCLIWL420::setSNMPReadWriteCommString::Error2: CLI Timeout");
				throw new DevMgrException(
						4);
			}
			setAddSentinal(true);
			Matcher matcher=currentPattern[0].matcher(res);
			// A reply with no '#' prompt is taken as a rejection and raises code 8 with the reply
			// text.
			if(!matcher.find())
			{
				this.trace(5,
				"SecurityCLIWL420::setSNMPReadWriteCommString::Error3:" + res);
				throw new DevMgrException(
						8, res);
			}
		}
		
		/**
		 * Same steps as the read-write setter, but the command ends in ro instead of rw.
		 */
		public void setSNMPReadOnlyCommString(String commString) throws DevMgrException {
			
			if (hasControlChars(commString))
			{
				this.trace(5,
				"SecurityCLIWL420::setSNMPReadOnlyCommString: community string must not contain control characters");
				throw new DevMgrException(
						9, "Community string must not contain control characters");
			}
			
			Pattern currentPattern[] = new Pattern[1];
			
			currentPattern[0] = Pattern.compile("(\\p{ASCII})*#");
			
			
			setAddSentinal(false);
			telnetWrite("config\r");
			
			String res = telnetRawRead(currentPattern);
			
			if (res == null)
			{
				setAddSentinal(true);
				this.trace(5,
				"SecurityCLIWL420::setSNMPReadWriteCommString::Error1: CLI Timeout");
				throw new DevMgrException(
						4);
			}
			String cmd = "snmp-server community ";
			cmd = cmd + commString + " ro ";
			telnetWrite(cmd + "\r");
			
			res = telnetRawRead(currentPattern);
			
			if (res == null)
			{
				setAddSentinal(true);
				this.trace(5,
				"SecurityCLIWL420::setSNMPReadWriteCommString::Error2: CLI Timeout");
				throw new DevMgrException(
						4);
			}
			setAddSentinal(true);
			Matcher matcher=currentPattern[0].matcher(res);
			if(!matcher.find())
			{
				this.trace(5,
				"SecurityCLIWL420::setSNMPReadWriteCommString::Error3: " + res);
				throw new DevMgrException(
						8, res);
			}
		}
		
		/**
		 * Guards the static trace below, which prints to standard output only after enableTrace.
		 * The instance calls trace(5, ...) take two arguments and so do not use it.
		 */
		private static boolean s_debug = false;
		public static void trace(String msg){
			if(s_debug)
				System.out.println(msg);
		}
		
		public static void enableTrace(){
			s_debug = true;
		}
		

		
		/**
		 * Test entry point that builds an SSH-enabled device ID for the host named in args[0],
		 * runs the manager and operator checks, and prints the text of each result. A missing
		 * argument or an unknown host is caught and its stack trace printed.
		 */
		public static void main(String[] args) {
			try {
				DevID devId = new DevID( InetAddress.getByName(args[ 0 ]), "apwl" );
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
				SecurityCliWL420 wlcli = new SecurityCliWL420(devId, null, null);
				
				SecurityErrorStatus err = wlcli.isManager("admin", "admin");
				System.out.println("Result Mgr : " + SecurityErrorStatus.getErrString(err.getErr()));
				

				err = wlcli.isOperator("admin","admin");
				System.out.println("Result Oper: " + SecurityErrorStatus.getErrString(err.getErr()));
				
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
			 
}
