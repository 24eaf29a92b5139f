package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * CLI security driver for 3COM devices, with VTY binding to allow page mode
 * to be turned off.
 */
public class SecurityCli3Com extends SecurityCliH3C
{
	private static final String USER_INTERFACE_VTY = "user-interface vty";
	private static final String NO_PAGE     = "screen-length 0";	
	private static final String ENABLE_PAGE = "undo  screen-length";
	private boolean isLoginCompleted;
	private int currentUserVtyNumber;
	
	/**
	 * This method is called right after the CLI login is successful.
	 * This method should do what is required to improve manager performance.
	 * Note : Override it in derived class if required.
	 */
	 @Override
	 protected void initializeManagerSettings() 
	 {
		// Page mode is switched off only on this login's VTY. currentUserVtyNumber is kept so
		// logout can undo the same line.
		configAllIncludedSnmpView();
		// Turn off page mode here to prevent hangs on large output from other commands
		try {


			currentUserVtyNumber = getCurrentVtyNumber();
			String response = sendCLICommand(USER_INTERFACE_VTY + " " + currentUserVtyNumber);
			response += sendCLICommand (NO_PAGE);
			response += sendCLICommand("quit");
			// Set only after all three commands succeed, so logout restores paging only when it
			// was actually changed.
			isLoginCompleted = true;
			trace(4, "SecurityCli3Com: initializeManagerSettings: Disabled page mode");
		} catch (CfgMgrException e) {
			stackTrace(1, "ERROR: Failed to disable page mode. Commands with output > 1 page WILL FAIL", e);
		}
	}
	 

	 @Override
	 protected void executeLogoutCommand() {
		 try {
			// The restore runs in try/finally, so the parent logout always happens even if the
			// restore fails.
			if (isLoginCompleted) {
			String response = sendCLICommand(USER_INTERFACE_VTY + " " + currentUserVtyNumber);
			response = sendCLICommand (ENABLE_PAGE);
			response = sendCLICommand("quit");
			trace(4, "SecurityCli3Com: executeLogoutCommand: Enabled page mode");
			}
		} catch (CfgMgrException e) {
			stackTrace(1, "Failed to enable page mode on " + m_devid.getIpAddress(), e);
		} finally {
			super.executeLogoutCommand();
		}
	 }
	 
	 // No screen disable in 3Com
  	protected String disablePageMode() throws CfgMgrException
  	{
  		trace (1, "WARN: screen disable is NOT supported in 3COM (non-H3C) devices");
  		return null;
  	}
  	
  	/**
  	 * Returns 0 if the command, the pattern match or the parse fails. Callers would then configure
  	 * vty 0.
  	 */
  	protected int getCurrentVtyNumber () {
  		int vty = 0;
  		String response = null;
  		try {
  		response = sendCLICommand ("display users");
  		// We are looking for something like this line
  		//+  VTY 1      user      00:00:00   LOGOUT    00:04:30   false    0.0.0
  		Pattern pattern = Pattern.compile ("\\+.*VTY[\\s|\\t| ]*([0-9]+)");
  		Matcher matcher = pattern.matcher(response);
  		if (matcher.find()) {
  			String vtyStr = matcher.group(1);
  			vty = Integer.parseInt(vtyStr);
  			trace (4, "Current users VTY session ID is: " + vty);
  		} else {
  			throw new CfgMgrException ("Did not match pattern '" + pattern.pattern() + "i in " + response);
  		}
  		} catch (Exception e) {
  		stackTrace(1, "ERROR: Failed to extract current user's VTY session from response "
  				+ response + ". Defaulting to " + vty, e);
  		}
  		return vty;
  	}

	/* 
	 * 3Com devices require reading a lot of output. So, it will be called several times.
	 * To take care of this, we will send a \n after every "more" pattern and try
	 * to read one chunk of output at a time.
	 */
	protected String sendConservativeCommand (String cliCmd) {
		StringBuffer completeResponse = new StringBuffer();
		boolean allMoresDone = false;
		Pattern morePattern = Pattern.compile ("\\-[ ]*[Mm][Oo][Rr][Ee][ ]*\\-");
		Pattern promptPattern = Pattern.compile ("[0-9A-Za-z\\-_ ]+[\\]|>]");
		// The sentinel is turned off during raw reads and always restored in finally.
		boolean currentSentinalValue = getAddSentinal();
		setAddSentinal(false);
		
		String response = null;
		try {
			
			System.out.println ("SecurityCli3Com: sendConservativeCommand: Telnet raw write of command: " + cliCmd);
			telnetRawWrite (cliCmd + "\n");
			response = telnetRawRead (new Pattern[] {morePattern, promptPattern});
			System.out.println ("	SecurityCli3Com: sendConservativeCommand: Response to above command is: " + response);
			// Each "more" prompt is answered with a newline until a CLI prompt appears. If a chunk
			// matches neither pattern, the loop keeps running without reading again, so it never
			// ends.
			while (! allMoresDone) {
				Matcher matcher = morePattern.matcher(response);
				if (matcher.find()) {
					// Each chunk is appended once: a "more" chunk here, the last one at the prompt.
					completeResponse.append(response);
					telnetRawWrite ("\n");
					
					response = telnetRawRead (new Pattern[] {morePattern, promptPattern});
					System.out.println ("	SecurityCli3Com: sendConservativeCommand: More response: " + response);
				} else if (promptPattern.matcher(response).find()) {
					System.out.println ("	SecurityCli3Com: sendConservativeCommand: last Response: " + response);
					allMoresDone = true;
					completeResponse.append(response);
				} else {
					System.out.println ("STRANGE!! We found a pattern in: " + response);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			// A failed write or read (a null reply) leaves the output incomplete: none is returned.
			return null;
		} finally {
			setAddSentinal(currentSentinalValue);
		}
		return completeResponse.toString();
	}
	
	/**
	  * Constructor
	  * @param devid the DevId object
	  * @param t 	 
	  * @param privateData PropertyDB for the DevId
	  */
	public SecurityCli3Com (DevID devid, TracerIF t, PropertyDB privateData)
	{
		super (devid , t, privateData);			
		init();
	
	}
	
	/**
	 * Constructor
	 * @param devid
	 * @param t
	 * @param privateData
	 * @param telnetTimeout (seconds)
	 * @param cliTimeout (seconds)
	 */
	public SecurityCli3Com (DevID devid, TracerIF t, PropertyDB privateData, int telnetTimeout,int  cliTimeout)
	{
		super (devid , t, privateData, telnetTimeout,cliTimeout);			
		init();
	
	}
	
	private void init()
	{
	}
	
	
  	/**
  	 * Main
  	 */
  	public static void main (String args[])
  	{
		Class<SecurityCli3Com> thisClass = SecurityCli3Com.class;
		int numInputParameters = 6;

		boolean hasError = hasError (thisClass, args, numInputParameters);
		if (!hasError)
		{
			DevID devId = getDevID (args);
		
			//	Instantiate the class 
			SecurityCli3Com scV = new SecurityCli3Com(devId, null, null);
		
			triggerTestCases (thisClass, args, scV, numInputParameters);
		}
	    
	    System.exit( 0 );
  	}
}
