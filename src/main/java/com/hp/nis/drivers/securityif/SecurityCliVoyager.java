/*
 * Drives a menu-driven CLI session kept by AbstractCliSession to check and change password
 * protection on a switch. It logs in by answering prompts from parallel pattern and response
 * arrays, then walks menus by matching raw output and writing keystrokes. A login setup
 * (resetPatterns, resetPatterns1 or resetPatternsForPwdEnable) must run before super.login() and
 * the authentication step, since it installs the prompts, replies, sentinel and filter those calls
 * use. Menu steps turn sentinel appending off so keystrokes go out bare, and the read and write
 * overrides turn CfgMgrException into null or silence, so each step tests reads for null and maps
 * failures to status or exception codes.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.cli.Vt100Filter;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityCliVoyager extends AbstractCliSession {
	/**
	 * Starts as the DevID password. isOpr and isMgr overwrite it with the password under test, and
	 * resetPatterns1, resetPatternsForPwdEnable and getPassword read it, so it must be set before
	 * those run.
	 */
	String m_password;
    protected final static String STR_NOPAGE = "page";
	/**
	 * Bound on reads in the menu loops. setPasswordMode gives error 2 on its 22nd read inside the
	 * loop; isOpr and isMgr give it on their 21st, because they increment before checking.
	 */
	protected static final int RETRY_COUNT = 20;
	
    public  SecurityCliVoyager(DevID devid, TracerIF t,
                          PropertyDB privateData) {
        super(devid, t, privateData);
		m_password = devid.getPassword();
    }

	// The SSH login uses the password that the login prompts answer.
	protected String getPassword() {
		return m_password;
	}
	
	/**
	 * Installs the normal login dialogue: loginPattern[i] is answered by loginResponse[i], so both
	 * arrays must keep the same length and order. The "Status and Counters" text gets no reply and
	 * is also made the sentinel through setSentinal.
	 */
	private void resetPatterns() {
        /**
         * for logging into the device.
         */

        String startOfPrompt = "Status and Counters";
        
        Pattern[] loginPattern = { 
				Pattern.compile("Press any key to continue"),
                Pattern.compile("[Pp]assword:"),
				Pattern.compile("Provides the menu to display configuration, status, and counters."),
                Pattern.compile(startOfPrompt) 
		};
		
        // Uses the DevID password directly rather than m_password, so the password set by isOpr or
        // isMgr does not reach this login.
        String[] loginResponse = { "\r", m_devid.getPassword() + "\r", "\r0",
                                                           "" };

        m_startOfPrompt = startOfPrompt;

		setSentinal(m_startOfPrompt);
        m_loginPattern = loginPattern;
        m_loginResponse = loginResponse;
        m_startOfPrompt = startOfPrompt;
        m_filter = new Vt100Filter();
	}
	
	/**
	 * Takes a logged-in session to the manager password prompt, answers it with the DevID manager
	 * password, then sends "2" and "5" as menu keystrokes. Any null read or running out of reads
	 * gives error 2; otherwise err is returned as created.
	 */
	private SecurityErrorStatus setPasswordMode() {
		SecurityErrorStatus err = new SecurityErrorStatus();
		
		Pattern[] currentPattern = new Pattern[4];
		currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*Press any key to continue");
        currentPattern[1] = Pattern.compile("Enable Manager Mode");
		currentPattern[2] = Pattern.compile("[a-zA-Z_0-9 ]*[Pp]assword:");
		currentPattern[3] = Pattern.compile("[a-zA-z_0-9 ]*");
		
		String[] response = new String[currentPattern.length];
		response[0] = "\r";
		response[1] = "4";
		response[2] = m_devid.getMgrPassword() + "\r";
		response[3] = "bbbbbbbbb";
		
		// Every return path below turns sentinel appending back on.
		setAddSentinal(false);
		String res = telnetRawRead(currentPattern);
		
		if(res == null) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}		
		
		int cnt = 0;
			
		// Each read is tested against every pattern in turn, so one screen can cause several
		// writes. Only the password prompt breaks out after the manager password is sent. A null
		// read ends the loop, and the method goes on to the "2" keystroke.
		while (res != null) {
			Matcher matcher = currentPattern[0].matcher(res);
			
			if (matcher.find()) {
				telnetWrite(response[0]);
			}
			
			matcher = currentPattern[1].matcher(res);
			
			if (matcher.find()) {
				telnetWrite(response[1]);
			}
			
			matcher = currentPattern[2].matcher(res);
			
			if (matcher.find()) {
				telnetWrite(response[2]);
				break;
			}
			
			// This pattern can match empty text, so find() succeeds on any non-null read and this
			// branch runs on every pass that gets this far.
			matcher = currentPattern[3].matcher(res);
			
			if (matcher.find()) {
				telnetWrite(response[3]);
			
				Pattern[] pat = new Pattern[7];
				pat[0] = Pattern.compile("Switch Configuration");
				pat[1] = Pattern.compile("Provides the menu to display configuration");
				pat[2] = Pattern.compile("Displays menu to configure access for network management");
				pat[3] = Pattern.compile("Configures IP service for switch management");
				pat[4] = Pattern.compile("Displays switch management information including software versions");
				pat[5] = Pattern.compile("Return to previous screen");
				pat[6] = Pattern.compile("Use arrow keys to change action selection and");
				
				String[] resp = new String[pat.length];
				resp[0] = "bbbbbbbbb";
				resp[1] = "bbbbbbbb";
				resp[2] = "bbbbbbbb";
				resp[3] = "0";
				resp[4] = "0";
				resp[5] = "\r";
				resp[6] = "\r0";
								
				// Seeing "Switch Configuration" leaves the loop without a password prompt being
				// answered.
				Matcher mat = pat[0].matcher(res);
				
				if (mat.find()) {
					break;
				}
				
				mat = pat[1].matcher(res);
				
				if (mat.find()) {
					telnetWrite(resp[1]);
				}
				
				mat = pat[2].matcher(res);
				
				if (mat.find()) {
					telnetWrite(resp[2]);
				}
				
				mat = pat[3].matcher(res);
				
				if (mat.find()) {
					telnetWrite(resp[3]);
				}
				
				mat = pat[4].matcher(res);
				
				if (mat.find()) {
					telnetWrite(resp[4]);
				}
				
				mat = pat[5].matcher(res);
				
				if (mat.find()) {
					telnetWrite(resp[5]);
				}
				
			}
			
			// The counter is checked before it is incremented, so error 2 comes on the 22nd read
			// in the loop, 23 reads counting the first.
			res = telnetRawRead(currentPattern);
			
			if(cnt > RETRY_COUNT) {
				err.setErr(2);
				setAddSentinal(true);
				return err;
			} else {
				cnt++;
			}
			
		}
						
		// This single pattern matches any non-null text, so each step below fails only on a null
		// read.
		currentPattern = new Pattern[1];
		currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*");
		
		setAddSentinal(false);
		telnetWrite("2");		
		
		res = telnetRawRead(currentPattern);
		
		if(res == null) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}		
		Matcher matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}	
		telnetWrite("5");		
		
		res = telnetRawRead(currentPattern);
		
		if(res == null) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}
		
		matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}		
		setAddSentinal(true);
		
		return err;
	}

    /**
     * Logs in with resetPatterns, authenticates, then hands over to setPasswordMode. A failed
     * authentication raises CfgMgrException code 5 and an IOException is wrapped as code 8; both,
     * like any other exception, come back as status 8. A non-zero super.login() result skips
     * authentication and still reaches setPasswordMode.
     */
    public SecurityErrorStatus loginToDevice() {
        try {
           
            this.resetPatterns();
            int res = super.login();

            if (res == 0) {
                try {

                    if (!authenticate()) {
                        m_t.trace(8,"SecurityCliVoyager::login login failed; disconnecting now");
                        super.logout();
						
                        // Caught by the outer handler below, which turns it into status 8.
                        throw new CfgMgrException("Failed initial "+
                                                  "authentication.",
                                                  5);
                    } else {
                        res = 0; // login succeeded
                    }
                } catch (IOException e) {
                    try {
                        m_t.stackTrace(8,"SecurityCliVoyager::login ", e);
                        super.logout();
                    } catch (IOException e2) {
                    }
                    throw new CfgMgrException(e.getMessage(),
                                              8);
                }
            } 
        } catch (CfgMgrException e) {
            return new SecurityErrorStatus(8);
        } catch(Exception e) {
            return new SecurityErrorStatus(8);
        }
		
		return setPasswordMode();
    }
	
	/**
	 * Turns a CfgMgrException from the superclass read into null, so callers test the result
	 * instead of catching.
	 */
	protected String telnetRead(Pattern[] termPattern) 
	{
		String str = null;
		try {
			str = super.telnetRead(termPattern);
		} catch (CfgMgrException ce) {
				str = null;
		}
		return str;
	}
	
	/**
	 * Write failures are swallowed, so a broken connection shows only as a null on a later read.
	 */
	protected void telnetWrite(String cliCmd) {
		try {
			telnetWrite1(cliCmd);
		} catch (CfgMgrException ce) {
		}
	}
	
	/**
	 * Status 10 when the superclass logout throws CfgMgrException, 0 otherwise.
	 */
	public SecurityErrorStatus logoutFromDevice() {
		try {
			super.logout();
		} catch (CfgMgrException ce) {
			return new SecurityErrorStatus(10);
		}
		return new SecurityErrorStatus(0);
	}
	
	protected void telnetRawWrite(String cmd) {
		try {
			super.telnetRawWrite(cmd);
		}
		catch(CfgMgrException ce) {
		}
		catch(IOException io) {
		}
	}

	/**
	 * Same null-on-failure rule as telnetRead, applied to the raw read that the menu steps use.
	 */
	protected String telnetRawRead(Pattern[] termPattern) 
	{
		String str = null;
		try {
			str = super.telnetRawRead(termPattern);
		} catch (CfgMgrException ce) {
				str = null;
		}
		return str;
	}
	
	
	 /**
	  * Sends "write mem" through sendCLICommand and returns its output.
	  */
	 public String commit() throws CfgMgrException {
         return sendCLICommand("write mem");
	}
	
	/**
	 * Sends "3", then "y\r", with a read after each; main calls it after loginToDevice. A null
	 * read throws DevMgrException code 4 after turning sentinel appending back on. On success
	 * appending is left off.
	 */
	public void disablePasswordProtection() throws DevMgrException {
		SecurityErrorStatus err = new SecurityErrorStatus(0);
		setAddSentinal(false);
		Pattern[] currentPattern = new Pattern[1];
		currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*");
		telnetWrite("3");
		String res = telnetRawRead(currentPattern);
		
		if(res == null) {
			setAddSentinal(true);
			throw new DevMgrException(4);
		}		
		Matcher matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) {
			setAddSentinal(true);
			throw new DevMgrException(4);
		}		
		telnetWrite("y\r");	
		
		res = telnetRawRead(currentPattern);
		System.out.println(res);
		if(res == null)
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}
		matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) 
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}	
	}
	
	/**
    * Reset login patterns
    */
    private void resetPatternsForPwdEnable()
    {
        /**
         * for logging into the device.
         */
	 	Pattern[] loginPattern = 
        {
	 		Pattern.compile("Press any key to continue"),
            Pattern.compile("[Pp]assword:"),
            Pattern.compile(m_sentinal)

		};
        // The last reply is empty so the sentinel is matched without being answered. The pattern
        // is compiled from m_sentinal as a regular expression, so the sentinel left by an earlier
        // setSentinal call decides when this login ends.
        String[] loginResponse = {"\n54\r", m_password + "\r54\r", ""};
	 	String startOfPrompt = "\n\r";
	 	String[] loginCmds = { "page" };	
		String[] logoutCmds = { "exit\n\r00y" };
		
		m_loginCmds = loginCmds;
		m_logoutCmds = logoutCmds;
        m_loginPattern = loginPattern;
        m_loginResponse = loginResponse;
        m_startOfPrompt = startOfPrompt;
        m_filter = new Vt100Filter();
     }
	 
    /**
    * loginPattern: is any array of patterns. loginResponse is an array of
    * repsonses to the array of patterns supplies in loginPattern. This is
    * so a login transaction can be hanlded... I would not make any
    * assumption on the number of prompt expected.
    * the patterns match the prompts / output returned by the login
    * response
    */
    protected boolean authenticateForPwdEnable()
    {
        int j;
        boolean loggedIn = false;
        boolean isPwdEnable = false;
        String prompt;
	 	
	 	// m_startOfPrompt is cleared during the reads and restored only on the sentinel or timeout
	 	// path. The password-prompt return leaves it as "\r" instead.
	 	String tmp = this.m_startOfPrompt;
	 	this.m_startOfPrompt = null;
        long start = System.currentTimeMillis();
        // Runs until the sentinel pattern is seen or m_cliTimeout milliseconds pass, and returns
        // false in both cases.
        while(!loggedIn && ((System.currentTimeMillis() - start) < m_cliTimeout))
        {
            prompt = telnetRead(m_loginPattern);
            // Only the first matching pattern in array order is acted on per read. For example,
            // "Press any key to continue" matches index 0 and sends "\n54\r"; a later read showing
            // the sentinel matches index 2, sends nothing and ends the loop with false.
            for(j=0; j < m_loginPattern.length;j++)
            {
                Matcher matcher = m_loginPattern[j].matcher(prompt);
                if(matcher.find()) 
                {
					// a password prompt means password protection is enabled
					if(1 == j) 
					{					
						isPwdEnable = true;
						m_startOfPrompt = "\r";
						return isPwdEnable;
					} 
                    // found a prompt matching one of the login patterns.
		    		// so send out a response to it.
                    if(m_loginResponse[j].length() > 0) 
                    {
                        telnetWrite(m_loginResponse[j]);
                    }
                    // if we found the prompt then break out, do not bother
		    		// to wait for the next prompt.
                    if(m_loginPattern[j].pattern().startsWith(m_sentinal))
                        loggedIn = true;
                    break;
                }
            } // for
        } // while
		this.m_startOfPrompt = tmp;
        return isPwdEnable;
    }
	
	 /**
	  * Opens a fresh login and reports whether a password prompt appears, logging out afterwards
	  * in every case. A non-zero super.login() result gives false, and any exception in the login
	  * or probe becomes DevMgrException code 4.
	  */
	 public boolean isPasswordEnabled() throws DevMgrException {
		 boolean bFlag = false;
		 resetPatternsForPwdEnable();
		 //login to the device.
        try {
            int res = super.login();
            if(res == 0) 
            {
					bFlag = authenticateForPwdEnable();
                } 
			} 
            catch (Exception e) 
			{				
				logoutFromDevice();
				throw new DevMgrException(4);                   
			}	 
			logoutFromDevice();
			 return bFlag;
			}
	
	 /**
	  * The sentinel-erase prefix is added only after the first successful write, and the sentinel
	  * is appended while m_addSentinal is set, which is why the menu steps switch it off. An
	  * IOException is traced at level 5 and rethrown as CfgMgrException code 8.
	  */
	 protected void telnetWrite1(String cliCmd) throws CfgMgrException {
        if (m_removeSentinal && !m_firstAccess)
		{
			cliCmd = getSentinalErase() + cliCmd;
        }
			
        if (m_addSentinal)
		{
            cliCmd += getSentinal();
		}

        int bytes = cliCmd.length();
        byte[] buffer = new byte[bytes];
        buffer = cliCmd.getBytes();
        
		try 
		{
            m_os.write(buffer, 0, bytes);
            m_os.flush();
        } catch (IOException e) 
		{
            trace(5, "TelnetWrite Failed: " + 
                        m_devid.toString());
            throw new CfgMgrException(e.getMessage(), 
                                      8);
        }
        // Cleared only after a successful write, so a failed first write still goes out without
        // the erase prefix on the next try.
        m_firstAccess = false;
    }
	 
	 /**
	  * Sends "2", then the password with a carriage return twice, with a read after each write;
	  * only the password is sent to the device. A null read throws DevMgrException code 4 after
	  * turning sentinel appending back on, while success leaves appending off.
	  */
	 public void createManagerUser(String username, String password) throws DevMgrException {
		
		SecurityErrorStatus err = new SecurityErrorStatus(0);
		setAddSentinal(false);
		Pattern[] currentPattern = new Pattern[1];
		currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*");
		telnetWrite("2");
		String res = telnetRawRead(currentPattern);
		
		if(res == null) {
			setAddSentinal(true);
			throw new DevMgrException(4);
		}		
		Matcher matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) {
			setAddSentinal(true);
			throw new DevMgrException(4);
		}		
		telnetWrite(password + "\r");	
		
		res = telnetRawRead(currentPattern);
	
		if(res == null)
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}
		matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) 
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}	
		
		telnetWrite(password + "\r");				
            
        //for confirming the password
		
		res = telnetRawRead(currentPattern);
		if(res == null)
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}
		
		matcher = currentPattern[0].matcher(res);
		
		if (!matcher.find()) 
		{
			setAddSentinal(true);
			throw new DevMgrException(4);		
		}
	}
	 
	 /**
	  * Same write-and-read sequence and failure handling as createManagerUser, opened with "1"
	  * instead of "2".
	  */
	 public void createOperatorUser(String username, String password) throws DevMgrException 
	{
		
		SecurityErrorStatus err = new SecurityErrorStatus(0);
		setAddSentinal(false);
		Pattern[] currentPattern = new Pattern[1];
		currentPattern[0] = Pattern.compile("[a-zA-z_0-9 ]*");
		telnetWrite("1");
		String res = telnetRawRead(currentPattern);
		
		if(res == null) {
			setAddSentinal(true);
			throw new DevMgrException(4);
		}		
		Matcher matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) {
			setAddSentinal(true);
			throw new DevMgrException(4);
		}		
		telnetWrite(password + "\r");	
		
		res = telnetRawRead(currentPattern);
		if(res == null)
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}
		matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) 
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}	
		telnetWrite(password + "\r");	
		
		res = telnetRawRead(currentPattern);
		System.out.println(res);
		if(res == null)
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}
		matcher = currentPattern[0].matcher(res);
			
		if (!matcher.find()) 
		{
			setAddSentinal(true);
			throw new DevMgrException(4);
		}	
	}
	 
	 
	 
	 //NOTE: Not used
	private SecurityErrorStatus loginAsManager1() 
	{
		// Sends "\r0" and looks for the status-menu description. If it appears, the result is 13
		// when "Enable Manager Mode" followed by any three characters is in the same output and 16
		// otherwise, with a logout in both cases. Without the description, the session is logged
		// out and err is returned unchanged.
		SecurityErrorStatus err = new SecurityErrorStatus();
		Pattern[] currentPattern = new Pattern[1];
		currentPattern[0] = Pattern.compile("Provides the menu to display configuration, status, and counters.");
		setAddSentinal(false);
		telnetWrite("\r0");
		
		String res = telnetRawRead(currentPattern);
		System.out.println(res);
		
		if(res == null) 
		{
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}
		
		Matcher matcher = currentPattern[0].matcher(res);
		
		if(matcher.find()) 
		{
			currentPattern = new Pattern[1];
			currentPattern[0] = Pattern.compile("Enable Manager Mode...");
			matcher = currentPattern[0].matcher(res);
			if(matcher.find()) 
			{
				err.setErr(13);  //operator exception
				setAddSentinal(true);
				logoutFromDevice();
				return err;
			}
			// Reached only after the first find failed, and a second find on the same matcher also
			// fails, so this branch returns 16.
			if(!matcher.find()) 
			{
				err.setErr(16);  //manager exception
				setAddSentinal(true);
				logoutFromDevice();
				return err;
			}	
		}
		logoutFromDevice();
		return err;
	}
	
	//NOTE: Used
	private void resetPatterns1() 
	{
        // Same dialogue as resetPatterns, except that the password prompt is answered with
        // m_password, which isOpr and isMgr set just before logging in.
        String startOfPrompt = "Status and Counters";
        Pattern[] loginPattern = 
        { 
			Pattern.compile("Press any key to continue"),
            Pattern.compile("[Pp]assword:"),
			Pattern.compile("Provides the menu to display configuration, status, and counters."),
            Pattern.compile(startOfPrompt) 
		};
		
        String[] loginResponse = { "\r", m_password + "\r", "\r0", ""};

        m_startOfPrompt = startOfPrompt;
		setSentinal(m_startOfPrompt);
        m_loginPattern = loginPattern;
        m_loginResponse = loginResponse;
        m_startOfPrompt = startOfPrompt;
        m_filter = new Vt100Filter();
	}
	
	//NOTE: Used
	public SecurityErrorStatus loginToDevice1() 
	{
        // Logs in without the manager step. The result is 9 when authentication fails, after a
        // logout. A CfgMgrException with code 8, which covers an IOException during
        // authentication, gives 2, and any other exception gives 8. A default SecurityErrorStatus
        // is returned on success or when super.login() returns non-zero.
        try 
		{
            this.resetPatterns1();
            int res = super.login();
            if(res == 0) 
            {
				try 
				{
					if (!authenticate()) 
					{
						m_t.trace(8,"SecurityCliVoyager::login login failed; disconnecting now");
						super.logout();
						return new SecurityErrorStatus(9);
					} 
					else 
					{
						res = 0; // login succeeded
					}
				} 
				catch (IOException e) 
				{
					try 
					{
						m_t.stackTrace(8,"SecurityCliVoyager::login ", e);
						super.logout();
					} 
					catch (IOException e2) {}
					throw new CfgMgrException(e.getMessage(),8);
                }
            }
        } 
		catch (CfgMgrException e) 
		{
            if(e.getExceptionCode() == 8) 
			{
				return new SecurityErrorStatus(2);
			}
			else
			{
				return new SecurityErrorStatus(8);
			}
           
        } 
		catch(Exception e) 
		{
            return new SecurityErrorStatus(8);
        }
		return new SecurityErrorStatus();
	}
	
	/**
	 * Checks a password as the operator password. The result is 13 if the manager-mode screen
	 * shows up, 8 for "Invalid password", 16 for "Switch Configuration", and 2 on no output or too
	 * many reads. A null password is used as the empty string, for the login and the probe.
	 */
	private SecurityErrorStatus isOpr(String password) 
	{
		if(password == null) 
		{
			m_password = "";
		} 
		else 
		{
			m_password = password;
		}

		SecurityErrorStatus err = loginToDevice1();
		
		if(err.getErr() != 0) 
		{
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}
		else 
		{
			err.setErr(13);  //operator exception
		}
		
		Pattern[] currentPattern = new Pattern[5];
        
		currentPattern = new Pattern[5];
		currentPattern[0] = Pattern.compile("[a-zA-Z_0-9 ]*");	
        currentPattern[1] = Pattern.compile("[a-zA-Z_0-9 ]*Enable Manager Mode");	
		currentPattern[2] = Pattern.compile("[a-zA-Z_0-9 ]*[Pp]assword:");
		currentPattern[3] = Pattern.compile("[a-zA-Z_0-9 ]*Invalid password");
		currentPattern[4] = Pattern.compile("[a-zA-Z_0-9 ]*Switch Configuration");
					
		String[] response = new String[currentPattern.length];
		response[0] = "bbbbb";		
        response[1] = "4";
		response[2] = m_password + "\r";
		response[3] = "";
		response[4] = "";
				
		setAddSentinal(false);
		String res = telnetRawRead(currentPattern);
		
		if(res == null) 
		{
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}		
		System.out.println("res:"+res);
		int cnt = 0;
			
		// Pattern 0 can match empty text, so "4" is written on every pass. The checks run in array
		// order, so a screen holding both the manager-mode text and "Invalid password" gives 13.
		while (res != null) 
		{
			Matcher matcher = currentPattern[0].matcher(res);
			
			if (matcher.find()) {
				telnetWrite(response[1]);
			}
            
            matcher = currentPattern[1].matcher(res);
			
			if (matcher.find()) 
			{
				err.setErr(13); //operator exception				
				setAddSentinal(true);
				logoutFromDevice();
				break;
            }
            
			matcher = currentPattern[2].matcher(res);
			
			if (matcher.find()) {				
				telnetWrite(response[2]);
			}

			matcher = currentPattern[3].matcher(res);
			
			if (matcher.find()) {
				err.setErr(8); //bad security exception
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			
			matcher = currentPattern[4].matcher(res);
			
			if (matcher.find()) {
				err.setErr(16); //manager exception
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
						
			res = telnetRawRead(currentPattern);
			cnt++;
			
			// The counter is incremented before the check, so the 21st read in the loop without a
			// verdict ends with error 2.
			if(res == null || cnt > RETRY_COUNT) {
				err.setErr(2);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			} 
		}
		setAddSentinal(true);
		logoutFromDevice();
		return err;
            
	}
	
	/**
	 * Tests a password as the manager password by logging in with it through loginToDevice1. On
	 * each read it sends "bbbb", because pattern 0 matches any text, then "4" at the manager-mode
	 * screen and the password at a password prompt. "Invalid password" gives 13 and "Switch
	 * Configuration" gives 16. A null read, or a 21st read in the loop, gives 2, and a login
	 * failure returns that login's status. A null password is used as empty.
	 */
	private SecurityErrorStatus isMgr(String password) 
	{
	
		if(password == null) {
			m_password = "";
		} else {
			m_password = password;
		}
		
		SecurityErrorStatus err = loginToDevice1();
		
		if(err.getErr() != 0) 
		{
			logoutFromDevice();
			setAddSentinal(true);
			return err;
		}
		else 
		{
			err.setErr(16); //manager exception
		}
		
		Pattern[] currentPattern = new Pattern[1];
        
		currentPattern = new Pattern[5];
		currentPattern[0] = Pattern.compile("[a-zA-Z_0-9 ]*");
		currentPattern[1] = Pattern.compile("[a-zA-Z_0-9 ]*Enable Manager Mode");	
		currentPattern[2] = Pattern.compile("[a-zA-Z_0-9 ]*[Pp]assword:");
		currentPattern[3] = Pattern.compile("[a-zA-Z_0-9 ]*Invalid password");

		currentPattern[4] = Pattern.compile("[a-zA-Z_0-9 ]*Switch Configuration");
		
		
		String[] response = new String[currentPattern.length];
		response[0] = "bbbb";
		response[1] = "4";
		response[2] = m_password + "\r";
		response[3] = "";
		response[4] = "";
				
		setAddSentinal(false);
		String res = telnetRawRead(currentPattern);
		
		if(res == null) 
		{
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}		
		
		int cnt = 0;
			
		while (res != null) 
		{
			Matcher matcher = currentPattern[0].matcher(res);
			
			if (matcher.find()) {
				telnetWrite(response[0]);
			}
            
            matcher = currentPattern[1].matcher(res);
			
			if (matcher.find()) 
			{
				telnetWrite(response[1]);				
            }
            
			matcher = currentPattern[2].matcher(res);
			
			if (matcher.find()) 
			{			
				telnetWrite(response[2]);
			}
			
			matcher = currentPattern[3].matcher(res);
			
			if (matcher.find()) 
			{
				err.setErr(13);  //operator exception
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
			matcher = currentPattern[4].matcher(res);
			
			if (matcher.find()) 
			{
				err.setErr(16);  //manager exception
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}			
			res = telnetRawRead(currentPattern);
			cnt++;
			
			if(res == null || cnt > RETRY_COUNT) {
				err.setErr(2);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			} 
		}
		setAddSentinal(true);
		logoutFromDevice();
		return err;
	}
	
	/**
	 * Only the password is passed to isMgr, which decides the status code.
	 */
	public SecurityErrorStatus isManager(String username, String password) 
	{
		return isMgr(password);
	}
	
	/**
	 * Only the password is passed to isOpr, which decides the status code.
	 */
	public SecurityErrorStatus isOperator (String username, String password) 
	{
		return isOpr(password);
	}
	
	/**
	 * Manual run against the host named in args[0]. It logs in through loginToDevice, disables
	 * password protection and runs createManagerUser. It then opens a second session whose DevID
	 * is given fewer CLI parameters, logs in again and runs createOperatorUser.
	 */
	public static void main(String[] args) {
		try {
			System.out.println("inside main");
			DevID devId = new DevID(InetAddress.getByName(args[0]), null);
			
			devId.setCliParameters(null, "<manager-password>", null, "<password>", null);
			devId.setCliTimeout(30000);
			SecurityErrorStatus err = new SecurityErrorStatus();
			SecurityCliVoyager cli = new SecurityCliVoyager(devId, null, null);
			cli.loginToDevice();
			System.out.println("Disabling pwd protection");
			cli.disablePasswordProtection();
			System.out.println("Main Err Val: " + err.getErr());
			System.out.println("Creating Mgr user");
			cli.createManagerUser(null, "<manager-password>");
			System.out.println("Main Err Val: " + err.getErr());
			System.out.println("\n");
            System.out.println("\n");
			
			DevID devId1 = new DevID(InetAddress.getByName(args[0]), null);
			
			devId1.setCliParameters(null, "<manager-password>", null, null, null);
			SecurityCliVoyager cli1 = new SecurityCliVoyager(devId1, null, null);
			cli1.loginToDevice();
			System.out.println("Creating Opr user");
			cli1.createOperatorUser(null, "<operator-password>");
			
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
        catch (Exception e)
        {
            e.printStackTrace();
        }
		
	}
}
