/*
 * Manages security settings on network devices over a CLI session: logging in and out, checking
 * whether given credentials can enter system-view, creating local users, and switching SSH,
 * telnet, SNMP versions, SNMP communities and SNMPv3 USM users on or off. Nearly every operation
 * builds a command string, passes it to the inherited sendCLICommand, and then either returns the
 * raw response or pulls values out of it with regular expressions. A session has to be opened with
 * loginToDevice or loginAsManager first. loginAsManager also enters system-view and creates the
 * view_all MIB view that the community and USM commands refer to. The userName and password fields
 * are shared state: they are set from the DevID at construction and overwritten by
 * getUserLevelStatus. A main method and a set of public test methods let the class be run against
 * a device, with the test methods chosen by name on the command line.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliH3C;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Handles the security operations on H3C devices through their CLI.
 */

public class SecurityCliH3C extends AbstractCliH3C implements IH3CDevMgrConstants {

	/* Credentials used for the CLI session */
	private String userName;

	/**
	 * Together with userName, holds the credentials that getUserName and getPassword return; init
	 * fills both from the DevID and getUserLevelStatus overwrites them before each credential
	 * check.
	 */
	private String password;

	/**
	 * Privilege levels that createManagerUser and createOperatorUser pass to the
	 * authorization-attribute level command; they are non-final instance fields, so a change made
	 * before a user is created applies to that user.
	 */
	int					defaultManagerLevel	= USER_LEVEL_3;
	int					defaultOperatorLevel	= USER_LEVEL_1;
	
	/**
	 * Name of the MIB view that configAllIncludedSnmpView creates and that setCommunityNames and
	 * addUsmUser refer to, so those commands rely on loginAsManager having created the view
	 * earlier in the session.
	 */
	protected static final String 	DEFAULT_SNMP_VIEW = "view_all";
	
	/**
	 * Substituted for the $authType placeholder in setSshUser.
	 */
	protected static final String 	DEFAULT_AUTH_TYPE = "password";

	
	/**
	 * Uses the default telnet and cli timeouts of the parent class.
	 */

	public SecurityCliH3C(DevID devid, TracerIF t, PropertyDB privateData) {

		super(devid, t, privateData);

		// Credentials are read only after the parent constructor has run; a null DevID leaves both
		// credential fields null.
		init(devid);

	}

	/**
	 * Use this constructor if you need to explicitly provide different telnet and cli timeouts
	 */
	public SecurityCliH3C(DevID devid, TracerIF t, PropertyDB privateData, int telnetTimeout, int cliTimeout) {

		super(devid, t, privateData, telnetTimeout, cliTimeout);

		// Sets up the credentials the same way as the three-argument constructor.
		init(devid);
	}

	/**
	 * Copies the DevID's username and password into the shared credential fields; only the two
	 * constructors call it.
	 */
	private void init(DevID devId) {
		if (devId != null) {
			userName = devId.getUsername();
			password = devId.getPassword();

		}
	}

	/**
	 * Returns the current value of the shared field, which getUserLevelStatus may have replaced
	 * since construction; getPassword behaves the same way.
	 */
	protected String getUserName() {
		return userName;
	}

	protected String getPassword() {
		return password;
	}

	/**
	 * Logs in and then tries system-view. The result is code 8 when login fails, 12 when
	 * system-view comes back flagged by hasCommandError, and 11 when it does not. If
	 * sendCLICommand throws, the stack trace is printed and the status keeps the 0 that
	 * loginToDevice set.
	 */
	protected SecurityErrorStatus loginAsManager() {

		SecurityErrorStatus status = this.loginToDevice();
		if (status.getErr() == 0) {			
			
			System.out.println("SecurityCliH3C: loginAsManager: Login succesful. Entering manager mode");
			
			String response;
			try {
				response = this.sendCLICommand("system-view");
				boolean result = hasCommandError(response);

				System.out.println("SecurityCliH3C: loginAsManager: Checking whether ERROR appears for system-view " + result);
				// Example: a flagged response gives 12 and a clean one gives 11; 11 is the only
				// value the testenableSSH-style test methods accept before they go on.
				status.setErr(result ? 12 : 11);

                // Runs even after code 12 has been set, so the MIB view command is sent whether or
                // not system-view was accepted.
                this.initializeManagerSettings();
			} catch (CfgMgrException e) {
				e.printStackTrace();
			}

		}
		return status;
	}

    /**
     * Called after manager mode has been entered.
     */
    
    protected void initializeManagerSettings () {
        
        // Creating view_all here lets setCommunityNames and addUsmUser refer to it later in the
        // same manager session.
        this.configAllIncludedSnmpView();
    }
    

	/**
	 * Logs into the device.
	 * 
	 * @return SecurityErrorStatus indicating whether the login succeeded
	 */

	public SecurityErrorStatus loginToDevice() {
		
		// Every non-zero result from performLogin is reduced to code 8; the specific value is not
		// kept.
		int res = super.performLogin();
		
		SecurityErrorStatus status = new SecurityErrorStatus();
		if (res != 0) {
			status.setErr(8);
		} else
			status.setErr(0);

		return status;

	}

	/**
	 * Logs out of the device.
	 * 
	 * @return SecurityErrorStatus which indicates if logout was successful.
	 */
	public SecurityErrorStatus logoutFromDevice() {
		
		// Every non-zero result from performLogout becomes code 10; zero stays 0.
		int res = super.performLogout();
		SecurityErrorStatus status = new SecurityErrorStatus();
		
		if ( res != 0 ) {
			status.setErr(10);
		} else
			status.setErr(0);

		return status;
	}
	
	
	/*
	 * Configures an SNMP MIB view that includes the whole iso tree.
	 */
	protected void configAllIncludedSnmpView() {

		// Expands to 'snmp-agent mib-view included view_all iso'.
		String cliCmd = "snmp-agent mib-view included $viewName iso".replace("$viewName",
				DEFAULT_SNMP_VIEW);

		String response = null;
		try {

			response = this.sendCLICommand(cliCmd);
		} catch (CfgMgrException e) {
			// A failure is only traced, and callers such as loginAsManager carry on without
			// knowing whether the view exists. response is still null here when the send itself
			// threw.
			this.stackTrace(1,
					"ERROR: Failed to enable all included view "
							+ DEFAULT_SNMP_VIEW + ". Response to the command is: " + response, e);

		}

	}
	

	/**
	 * isManager and isOperator run the same check and return the same codes for the same
	 * credentials; which role a success code confirms is up to the caller.
	 */
	public SecurityErrorStatus isManager(String username, String password) {

		// All H3C devices authorize the views based on the manager and
		// operator profiles.

	    return this.getUserLevelStatus(username, password); 
	}

	public SecurityErrorStatus isOperator(String username, String password) {

        // All H3C devices authorize the views based on the manager and
        // operator profiles.

	    return this.getUserLevelStatus(username, password); 
	
	}
	
	
	/* Logs in with the given credentials and checks whether system-view can be entered */

	private SecurityErrorStatus getUserLevelStatus(String username, String password) {

	    // Outcome codes are 8 when login fails, 2 when system-view gives no response or throws, 13
	    // when the response is flagged by hasCommandError, and 16 when it is not. Once the login
	    // has succeeded, the finally block logs out on every path, including the early return for
	    // a null response.
	    SecurityErrorStatus status;
	    System.out.println("SecurityCliH3C: getUserLevelStatus: Uname: " + username);
	    // A null password becomes the empty string and is kept. Only a non-null blank password
	    // such as '  ' is replaced by the DevID's operator password, and only when a DevID exists.
	    if (password == null) 
	        password = "";
	    else {
	        if(password.trim().length() == 0 && this.m_devid != null) {
	            password = this.m_devid.getOpPassword();
	        }
	    }
	    
	    
	    // The username follows the same rule: null becomes empty, and a blank non-null value falls
	    // back to the DevID's operator username.
	    if (username == null)
	        username = "";
        else { 
            if(username.trim().length() == 0 && this.m_devid != null) {
                username = this.m_devid.getOpUsername();
            }
        }
	    
	    
        // Overwrites the shared credential fields, so getUserName and getPassword return the
        // checked pair from here on, including after this method returns.
        this.userName = username;
        this.password = password;	    
	    
        status = this.loginToDevice();

        if (status.getErr() != 0) {
			System.err.println("ERROR: Unable to login to " + this.m_devid + " using credentials " + username
					+ "/*****");
			// Logs out even though login failed, then returns the code 8 status from loginToDevice
			// unchanged.
			this.logoutFromDevice();
			return status;
		} 
        System.out.println("SecurityCliH3C: getUserLevelStatus: Successfully logged into " + this.m_devid.getIpAddress());
        
        // Example: credentials that log in but whose system-view response is flagged end with 13;
        // the same credentials with a clean response end with 16.
        try {
          String response = this.sendCLICommand("system-view");
          /* No response to system-view */
          if(response == null){
				// Code 2 is returned from inside the try, and the finally block still logs out
				// before the method actually returns.
				status.setErr(2);
				return status;
		  }
          boolean result = hasCommandError(response);

          System.out.println("SecurityCliH3C: getUserLevelStatus: Response has an error (" + response + ") when we enter system-view ? " + result);
          status.setErr(result ? 13 : 16);
        } catch (CfgMgrException e) {
            status.setErr(2);
            e.printStackTrace();
        } finally {
            this.logoutFromDevice();
        }
	    
        return status;
	}
	

	/**
	 * Returns false without querying the device; isTelnetMgrAuthLocal below does the same.
	 */
	protected boolean isTelnetOprAuthLocal() {
		return false;
	}

	protected boolean isTelnetMgrAuthLocal()
	{
		return false;	
	}


	/**
	 * Sets up the vty lines for scheme authentication on all inbound
	 * protocols, makes sure a local RSA key exists and then enables the SSH
	 * server. Assumes that the session is already in manager mode.
	 */

	protected void enableSSH() throws CfgMgrException {
	    System.out.println("New Enable SSH");
		String cmdToSend = null;

		cmdToSend = "user-interface vty 0 4";
		this.sendCLICommand(cmdToSend);
		
		cmdToSend = "authentication-mode scheme";
		this.sendCLICommand(cmdToSend);

		cmdToSend = "protocol inbound all";
		this.sendCLICommand(cmdToSend);
		this.sendCLICommand("quit");

		boolean foundKey = false;

		// The SSH server is enabled only when a local RSA key was found or generated; otherwise a
		// message is printed and no exception is raised.
		foundKey = this.checkAndCreateKey();
		if(foundKey) {

			// The arguments (false, true) produce the command 'ssh server enable'.
			this.enableDisableCliConfig(false, true);

		}else
			System.err.println("Cannot generate public key");

	}


	/**
     * Checks whether a local RSA public key exists and generates one if it does not.
     * 
     * @return true if a key exists or was generated
     */

	private boolean checkAndCreateKey() {

		// cmdOutput stays null if the display command throws, and that makes the method return
		// false below without trying to generate a key.
		String cmdOutput = null;
		boolean createdKey = false;

        String cmdToSend = "display public-key local rsa public";		

        try {
            cmdOutput =this.sendCLICommand(cmdToSend);
        } catch (CfgMgrException e) {

            this.stackTrace(1,
                    "Failed to send CMD '" + cmdToSend + "' to device " + m_devid.getIpAddress()
                            + "; Response is: " + cmdOutput, e);

        }

		// Uses the first entry of REGEX_VERIFY_KEY from the implemented constants interface; a
		// match anywhere in the output counts as an existing key.
		Pattern keyPresentPattern = Pattern.compile(REGEX_VERIFY_KEY[0]);
		Matcher matcher = null;


		if(cmdOutput == null)
			return false;

		matcher = keyPresentPattern.matcher(cmdOutput);
		if (matcher.find()) {
			return true;
		} else {
			System.err.println("WARN: Did not observe pattern "
					+ REGEX_VERIFY_KEY[0] + " in output for command: "
					+ cmdToSend);
			// Key generation is attempted only when the display succeeded but the pattern was
			// absent, and its result becomes the return value.
			createdKey = this.generateKey();
			if (createdKey) {
				System.out.println("Generated public key");
				
			} else
				System.err.println("Cannot generate public key");

		}

		return createdKey;

	}

	/*
	 * Issues the key creation command, waits for the key size prompt and
	 * accepts the default size.
	 */
	private boolean generateKey() {

		String response = null;
		Matcher matcher = null;
		boolean result = false;

		// The setAddSentinal flag is false only around the raw telnetWrite and telnetRawRead, and
		// it is set back to true before the following sendCLICommand, whether or not the prompt
		// arrived.
		this.setAddSentinal(false);
		// The command is written with its own carriage return, and the raw read is told to wait
		// for the 'Input the bits' prompt.
		this.telnetWrite("public-key local create rsa" + "\r");
		response = this.telnetRawRead(new Pattern[] { Pattern.compile("Input the bits") });
		this.setAddSentinal(true);
		
		// A null response means the prompt was not seen, so no answer is sent and false is
		// returned.
		if(response != null) {
			
			try {
				// A bare carriage return answers the size prompt with the default. Success is
				// judged only by sendCLICommand not throwing.
				response = this.sendCLICommand("\r");
				result = true;
			} catch (CfgMgrException e) {
				e.printStackTrace();
				result = false;
			}
		}
			
		
		return result;
	
	}

	protected void disableSSH() throws CfgMgrException {

		// The arguments (false, false) produce 'undo ssh server enable'.
		this.enableDisableCliConfig(false, false);

	}

	protected void enableTelnet() throws CfgMgrException {

		// The arguments (true, true) produce 'telnet server enable'.
		this.enableDisableCliConfig(true, true);
		
	}

	protected void disableTelnet() throws CfgMgrException {

		// Only traces a warning; no command is sent to the device.
		trace(1, "WARN: Disabling of telnet is NOT supported in any of the H3C/3COM devices");
		
	}
	
        
	/**
	 * Builds one of four commands from the two flags, for example (true, false) gives 'undo telnet
	 * server enable', and sends it. Exceptions propagate to the caller.
	 */
	protected void enableDisableCliConfig(boolean isTelnet, boolean isEnable)
								throws CfgMgrException {
		
		String cfgCmd = isTelnet ?
		        "telnet server enable" : "ssh server enable";
		
        
        cfgCmd = (isEnable ? "" : "undo ") + cfgCmd;
        
        this.sendCLICommand(cfgCmd);
		
	}
	
    
    /*
     * Creates a local user at the manager privilege level
     */
    
    protected void createManagerUser(String name, String pwd) {
        // defaultManagerLevel is read at call time, so a change to the field applies to users
        // created afterwards; createOperatorUser reads defaultOperatorLevel the same way.
        this.createUser(name, pwd, defaultManagerLevel);

    }

    /*
     * Creates a local user at the operator privilege level
     */
    protected void createOperatorUser(String name, String pwd) {
        this.createUser(name, pwd, defaultOperatorLevel);

    }
    
    /**
     * Sends local-user, password simple and service-type, sets the authorization level inside the
     * local-user view, quits that view, and then registers the name as an SSH user through
     * setSshUser. The first exception stops the remaining steps, and it is traced together with
     * the last assigned cmdToSend and response.
     */
    private void createUser(String name, String pwd, int userLevel) {

        String response = null;
        String cmdToSend = null;
        try {

            cmdToSend = "local-user " + name;

            response = this.sendCLICommand(cmdToSend);
            
            cmdToSend = "password simple " + pwd;

            response = this.sendCLICommand(cmdToSend);

            cmdToSend = "service-type telnet ssh";

            response = this.sendCLICommand(cmdToSend);

            this.setAuthorizationLevel(userLevel);
            
            response = this.sendCLICommand("quit");
            
            // Runs after quit, so the ssh user command is issued outside the local-user view.
            response = this.setSshUser(name);
            
        } catch (CfgMgrException e) {

            this.stackTrace(1,
                    "Failed to send CMD '" + cmdToSend + "' to device " + m_devid.getIpAddress()
                            + "; Response is: " + response, e);

        }

    }
    
	/**
	 * Example: level 3 gives 'authorization-attribute level 3'. The device response is returned
	 * unchanged, and exceptions propagate.
	 */
	protected String setAuthorizationLevel(int level) throws CfgMgrException {

		String response = null;
	
		String cmdToSend = "authorization-attribute level " + level;
		
		response = this.sendCLICommand(cmdToSend);

		return response;
	}
	
	protected String setSshUser(String userName) throws CfgMgrException {
	
		
		// Example: userName 'op1' gives 'ssh user op1 service-type all authentication-type
		// password' once both placeholders are replaced.
		String cmdToSend = "ssh user $userName service-type all authentication-type $authType".replace("$userName",
			    userName);
		
		cmdToSend = cmdToSend.replace("$authType", 
		        DEFAULT_AUTH_TYPE);
		
		return this.sendCLICommand(cmdToSend);
	}


    /**
     * No command is sent.
     */
    protected void disablePasswordProtection() {
        // no-op for H3C devices
    }

	/**
	 * Returns false without querying the device; isTelnetEnabled below does the same.
	 */
	protected boolean isPasswordEnabled() {
        return false;
    }
    
	protected boolean isTelnetEnabled() {
        return false;
    }
    
	/**
	 * Returns true when the sys-info version output contains 'SNMPv2c' on any line. A null output,
	 * including one caused by a failed send, gives false.
	 */
	protected boolean isSNMPv2Enabled () {

	    /* Assumption: Device id has already logged in prior to calling this method */
             
	    String cmdOutput = this.getSNMPAgentSysInfo();
	    
	    if (cmdOutput == null)
	        return false;
	    
	    // With find, the pattern succeeds wherever the token appears on a single line of the
	    // output.
	    Pattern pattern = Pattern.compile(".*SNMPv2c.*");
	    Matcher matcher = pattern.matcher(cmdOutput);
	    boolean result = matcher.find();
	    
	    return result;      
	}
    
	/**
	 * Same approach as isSNMPv2Enabled, looking for 'SNMPv3' in the same sys-info output and
	 * giving false on null.
	 */
	protected boolean isSNMPv3Enabled () {

	       /* Assumption: Device id has already logged in prior to calling this method */
        
        String cmdOutput = this.getSNMPAgentSysInfo();
        
        if (cmdOutput == null)
            return false;
        
        Pattern pattern = Pattern.compile(".*SNMPv3.*");
        Matcher matcher = pattern.matcher(cmdOutput);
        boolean result = matcher.find();
        
        return result;
	}
	 
	/**
	 * Starts from true, and only a match of 'SSH server : Disable' turns it false. Spaces, tabs or
	 * '|' are allowed around the words, and the D may be either case. A null response or a failed
	 * send therefore reports enabled. Example: 'SSH server: Disable' gives false and 'SSH server:
	 * Enable' gives true.
	 */
	protected boolean isSSHEnabled() {

        boolean status = true;
        String response = null;

        try {
            response = this.sendCLICommand("display ssh server status");

            if (response != null) {
                // Each class [\\s|\\t| ] matches whitespace or a literal '|'. 'SSH' and 'server'
                // must appear in exactly that case for the match to succeed.
                Pattern pattern = Pattern.compile("SSH[\\s|\\t| ]*server[\\s|\\t| ]*:[\\s|\\t| ]*[Dd]isable");
                Matcher matcher = pattern.matcher(response);
                status = !matcher.find();
            }
        } catch (CfgMgrException e) {

            this.trace(1, "ERROR: Unable to retrieve SSH information from "
                    + this.m_devid.getIpAddress() + ". Exception is: " + e.getMessage());
        }

        System.out.println("Response for " + "display ssh server status" + " is: " + response);
        return status;
    }
    
    
	/**
	 * Returns the raw device response, or null if the send threw, in which case only a trace is
	 * left.
	 */
	protected String enableSNMPv2 () {
        
        String response = null;
        try {
            response = this.sendCLICommand("snmp-agent sys-info version v2c");
        } catch (CfgMgrException e) {
            this.trace(1, "ERROR: Unable to enable SNMPv2 on " + this.m_devid.getIpAddress() + ". Exception is: " + e.getMessage()); 
        }
        
        return response;

	}
    
    /**
     * Same pattern as enableSNMPv2, with the v3 keyword in the command.
     */
    protected String enableSNMPv3 () {
        
        String response = null;
        try {
            response = this.sendCLICommand("snmp-agent sys-info version v3");
        } catch (CfgMgrException e) {
            this.trace(1, "ERROR: Unable to enable SNMPv3 on " + this.m_devid.getIpAddress() + ". Exception is: " + e.getMessage());
        }
        
        return response;

    }
 	 
	/**
	 * Sends the undo form of the v2c command; after a traced failure, null is returned.
	 */
	protected String disableSNMPv2 () {
        
        String response = null;
        try {
            response = this.sendCLICommand("undo snmp-agent sys-info version v2c");
        } catch (CfgMgrException e) {
            this.trace(1, "ERROR: Unable to disable SNMPv2 on " + this.m_devid.getIpAddress() + ". Exception is: " + e.getMessage());
        }
        
        return response;

	}
    
    /**
     * Sends the undo form of the v3 command, with the same null-on-failure result.
     */
    protected String disableSNMPv3 () {
        
        String response = null;
        try {
            response = this.sendCLICommand("undo snmp-agent sys-info version v3");
        } catch (CfgMgrException e) {
            this.trace(1, "ERROR: Unable to disable SNMPv3 on " + this.m_devid.getIpAddress() + ". Exception is: " + e.getMessage());
        }
        
        return response;

    }
	
    
    /**
     * Adds each community as read community and, if its write view is 5, also
     * as write community. Assumes that the session is in manager mode.
	 */
	protected void setCommunityNames (List<CommName> communityList) {
        
        CommName name = null;
        
        String response = null;
        
        String cliCmd = null;
        
        // Expands to 'mib-view view_all'. It is appended to every community command, which ties
        // each community to the view created by configAllIncludedSnmpView.
        String mibViewCmd = "mib-view $viewName".replace("$viewName", DEFAULT_SNMP_VIEW);
                
        // A null or empty list is traced and nothing is sent.
        if (communityList == null || communityList.size() == 0) {
            this.trace(1, "ERROR: Community list is empty");
            return;
        }
        
        Iterator<CommName> commIt = communityList.iterator();
        
        while (commIt.hasNext()) {
            
            name = commIt.next();
            
            // Example: a community named 'pub' gives 'snmp-agent community read  pub mib-view
            // view_all'.
            cliCmd = "snmp-agent community read  " + name.getName() + " " + mibViewCmd;
            
            try {
                
                response = this.sendCLICommand(cliCmd);
                
                // Only a write view of exactly 5 adds the write community. This matches the values
                // retrieveCommunities assigns: 5 for write entries and 2 for read-only ones.
                long longValue = name.getWriteView().longValue();
                
                if (longValue == 5L) {
                    
                    cliCmd = "snmp-agent community write  " + name.getName() + " " + mibViewCmd;
                               
                    response = this.sendCLICommand(cliCmd);
                  	
                }
                
            } catch (CfgMgrException e) {

                // A failure for one community is traced, and the loop continues with the next one.
                this.stackTrace(1, "Failed to configure community '"
                                + name.getName() + "' in device " + m_devid.getIpAddress()
                                + "; Response is: " + response, e);
            }
            
        } // end of while
        
        
    } // end of setCommunityName
    
    /**
     * Deletes each of the given communities. Assumes that the session is in manager mode.
     */
	protected void deleteCommunityNames (List<CommName> communityList) {
        
        CommName name = null;
        
        // A null or empty list is traced and nothing is sent; otherwise each entry is handed to
        // deleteCommunityName in list order.
        if (communityList == null || communityList.size() == 0) {
            this.trace(1, "ERROR: Community list is empty");
            return;
        }
        
        Iterator<CommName> commIt = communityList.iterator();
        while (commIt.hasNext()) {
            
            name = commIt.next();
            this.deleteCommunityName(name);
        }
        
    }
    
    
    /**
     * Sends only the read form of the undo command, including for communities that
     * setCommunityNames also added with write access. A failure is traced and not rethrown.
     */
    protected void deleteCommunityName(CommName name) {
        
        String response = null;
        try {

            response = this.sendCLICommand("undo snmp-agent community read " + name.getName());

        } catch (CfgMgrException e) {

            this.stackTrace(1, "Failed to delete community '"
                    + name.getName() + "' in device " + m_devid.getIpAddress()
                    + "; Response is: " + response, e);
        }
    }
    
    
	/**
	 * Read communities are added first and read-write ones after them, into the same list. A name
	 * reported by both display commands therefore appears twice: once with write view 2 and once
	 * with 5.
	 */
	protected List<CommName> getCommunitiesNames () {
        List<CommName> communityList = new LinkedList<CommName>();

        this.retrieveReadCommunities(communityList); // READ communities
        
        this.retrieveReadWriteCommunities(communityList); // READ-WRITE communities
        
        return communityList;
    }
    
    
	/*
	 * Retrieves all the 'read' communities by executing the
	 * command 'display snmp-agent community read'
	 */
    protected void retrieveReadCommunities(List<CommName> list) {

        int size = 0;
        String cmdOutToWaitOn = "display snmp-agent community read";
        String response = null;
        
        if (list == null) {
            list = new LinkedList<CommName> ();
        }
        
        // size records the list length before the command, so the trace below reports only the
        // entries this call added; for example, 3 before and 5 after gives 2.
        size = list.size ();
                
       try {
            
            // A null response makes retrieveCommunities throw. That exception is caught here like
            // a send failure and is only traced.
            response = this.sendCLICommand(cmdOutToWaitOn);
            this.retrieveCommunities(list, response, false);
            
        } catch (CfgMgrException e) {
            this.stackTrace(1, "Failed to get READ communities by issuing the command '" 
                    + cmdOutToWaitOn + "' in device " + m_devid.getIpAddress()
                    + "; Response is: " + response, e);
        }
        
        this.trace(4, "SecurityCliH3C: Retrieved " +
                (list.size () - size) + " READ communities");
    }
    
	
	/*
	 * Retrieves all the 'readwrite' communities by executing the
	 * command 'display snmp-agent community write'
	 */
	
    protected void retrieveReadWriteCommunities (List<CommName> list) {

        int size = 0;
        String cmdOutToWaitOn = "display snmp-agent community write";
        String response = null;
        if (list == null) {
            list = new LinkedList<CommName> ();
        }
        
        size = list.size ();
        
       try {
            
            response = this.sendCLICommand(cmdOutToWaitOn);
                        System.out.println("Response to " + cmdOutToWaitOn + " is: " + response);
            // Passing true gives every community found here write view 5.
            this.retrieveCommunities(list, response, true);
            
        } catch (CfgMgrException e) {
            this.stackTrace(1, "Failed to get READ-WRITE communities by issuing the command '" 
                    + cmdOutToWaitOn + "' in device " + m_devid.getIpAddress()
                    + "; Response is: " + response, e);
        }
        
        this.trace(4, "SecurityCliH3C: Retrieved " +
                (list.size() - size) + " READ-WRITE communities");
        
    }



    /**
     * Each match of communityRegex adds one CommName with read view 5 and a write view of 5 or 2,
     * depending on readWrite. Example: the line 'Community name: public' with readWrite false adds
     * ('public', 5, 2).
     */
    protected void retrieveCommunities(List<CommName> list, String response, boolean readWrite) 
                                                        throws CfgMgrException {
        
        String communityName = null;
        long readView = 0, writeView = 0;
        // The captured name is limited to letters, digits, '_', '-' and '!', so the capture stops
        // at the first character outside that set.
        String communityRegex = "[\\s|\\t| ]*Community name[\\s|\\t| ]*:[\\s|\\t| ]*([0-9A-Za-z_\\-!]+)[\\s|\\t| ]*[\\n|\\r| ]*";
        
        // A null response is rejected with an exception, which both callers catch and trace.
        if(response == null)
            throw new CfgMgrException("INVALID response: " + response);
        
        if (list == null) {
            list = new LinkedList<CommName> ();
        }       

        System.out.println("SecurityCliH3C: retrieveCommunities: Searching for pattern " + communityRegex
                + " in " + response);


        List<List<String>> allMatchingGrps = getAllMatchingGroups(response, communityRegex);

        for (List<String> community : allMatchingGrps) {
            
            // An empty group list means the regex matched without capturing a name; it is traced
            // and skipped.
            if(community != null && community.size() != 0) {
                
                communityName = community.get(0);
                readView = 5L;
                writeView = readWrite ? 5L : 2L;
                this.trace(4, "SecurityCliH3C: retrieveCommunities: " + "retrieved community: " + communityName
                        + "; Read: " + readView + "; Write: " + writeView);
                
                list.add(new CommName(communityName, new Long (readView), new Long (writeView)));
                    
            }
            
            else {
                this.trace(1, "ERROR: Detected an invalid community in " + response);
            }
             
        }
        
    }
    
    
	/**
	 * Pairs each 'User name:' line with the 'Group name:' line that follows it, and converts the
	 * group text with USMUser.getGroupInt. On a send failure the stack trace is printed and the
	 * empty list is returned, because parsing only starts after the send.
	 */
	protected List<USMUser> getUsmUsers () {
        
        List<USMUser> usmUserList = new LinkedList<USMUser> ();
        String response = null;
        try {
            
            response = this.sendCLICommand("display snmp-agent usm-user");
            
            List<List<String>> allUsmUsers = getAllMatchingGroups(response,
                    "[\\s|\\t| ]*User name[\\s|\\t| ]*:[\\s|\\t| ]*([0-9A-Za-z_\\-!]+)[\\s|\\t| ]*[\\n|\\r| ]*[\\s|\\t| ]*Group name[\\s|\\t| ]*:[\\s|\\t| ]*([0-9A-Za-z_\\-!]+)[\\s|\\t| ]*[\\n|\\r| ]*");
            
            if (allUsmUsers == null) {
                this.trace(1, "No USM users found in " + m_devid.getIpAddress());
                return usmUserList;
            }
            
            List<String> usmUserProperties = null;
            String userName = null, userGroup = null;
            
            for (int i = 0; i < allUsmUsers.size(); i++) {
                
                usmUserProperties = allUsmUsers.get(i);
                
                // Entries with no captured group, or with only the user name, are traced and
                // skipped; both groups are needed to build a USMUser.
                if (usmUserProperties.size() == 0) {
                    // neither username nor group could be retrieved
                    this.trace(1, "ERROR: unable to detect a USM USER");
                    continue;
                }
                
                if (usmUserProperties.size() == 1) {
                    // only username could be retrieved
                    this.trace(1, "ERROR: unable to detect a USM GROUP for user: "
                            + usmUserProperties.get(0));
                    continue;
                }
                
                /* 0: username, 1: group name */
                userName = usmUserProperties.get(0);
                userGroup = usmUserProperties.get(1);
                this.trace(4, "Obtained USM user " +
                        userName + " with group " + userGroup);
                
                // Only the name and the group are stored; authentication and privacy settings are
                // not read from this output.
                usmUserList.add (new USMUser(userName, USMUser.getGroupInt(userGroup)));
            
            }
            
        } catch (CfgMgrException e) {
            e.printStackTrace();
        }
        
        return usmUserList;
    }
    
	/**
	 * Each user is added on its own: a failure is traced and the loop moves on to the next user.
	 * Null or empty input is traced at level 4 and nothing is sent.
	 */
	protected void addUsmUsers(List<USMUser> usmUserList) {
        
        if (usmUserList == null || usmUserList.size () == 0) {
            
            this.trace(4, "ERROR: SecurityCliH3C: addUsmUsers: List of USM users to be added is EMPTY");
            return;
        }
        
        Iterator<USMUser> usmUserIt = usmUserList.iterator();
        USMUser usmUser = null;
        
        while (usmUserIt.hasNext()) {
            
            usmUser = usmUserIt.next();
            
            try {
                
                this.addUsmUser(usmUser);
                
            } catch (CfgMgrException e) {
                
                this.stackTrace(1, "FAILED to add USM User " + usmUser.getUSMUserName(), e);
            }       
        }
        
    }
    
	/**
	 * Mirrors addUsmUsers, calling deleteUsmUser for each entry and tracing each failure without
	 * stopping the loop.
	 */
	protected void deleteUsmUsers(List<USMUser> usmUserList) {
        
        if (usmUserList == null || usmUserList.size () == 0) {
            
            this.trace(4, "ERROR: SecurityCliH3C: removeUsmUsers: List of USM users to be deleted is EMPTY");
            return;
        }
        
        Iterator<USMUser> usmUserIt = usmUserList.iterator(); 
        USMUser usmUser = null;
        
        while (usmUserIt.hasNext()) {
            
            usmUser = usmUserIt.next();
            
            try {
                this.deleteUsmUser(usmUser);
                
            } catch (CfgMgrException e) {
                
                this.stackTrace(1, "FAILED to delete USM User " + usmUser.getUSMUserName(), e);
            }       
        }
        
    }   
    
    
     /**
      * Sends the v3 group command, giving read and write access to view_all, and then adds the
      * user to that group. Example: group text 'g' gives 'snmp-agent group v3  g read-view
      * view_all write-view view_all'. An exception from either send propagates, and if the group
      * command throws, the user command is not sent.
      */
     protected String addUsmUser(USMUser usmUser) throws CfgMgrException {

	    String response = null;
	    String usmGroupName = USMUser.getGroupStr(usmUser.getGroup());
	    
	    String readViewCmd = "read-view $viewName".replace("$viewName", 
	            DEFAULT_SNMP_VIEW);
	    
	    String writeViewCmd = "write-view $viewName".replace("$viewName", 
	            DEFAULT_SNMP_VIEW);
	    
        String usmGroupCmd = "snmp-agent group v3" + "  " + usmGroupName +
                            " " + readViewCmd + " " + writeViewCmd;
	    
	    String usmUserCmd = this.getUsmUserConfigString(usmUser.getUSMUserName(), usmGroupName, 
	            usmUser.getAuthProtocol(), usmUser.getAuthPwd(),
	            usmUser.getPrivProtocol(), usmUser.getPrivPwd());
	    
	    response = this.sendCLICommand(usmGroupCmd);
	    // The returned text is both responses joined together. Java string concatenation turns a
	    // null first response into the text 'null' at the start.
	    response += this.sendCLICommand(usmUserCmd);
	    return response;
	}
	
	protected String deleteUsmUser(USMUser usmUser) throws CfgMgrException {
	    
	    String response = null;
	    // Example: user 'u1' with group text 'g' gives 'undo  snmp-agent usm-user v3  u1 g local'.
	    // The group text comes from USMUser.getGroupStr, as in addUsmUser.
	    response = this.sendCLICommand("undo  snmp-agent usm-user v3  "
                + usmUser.getUSMUserName() + " " 
                + USMUser.getGroupStr(usmUser.getGroup()) + " local");
        
	    return response;
	}
	 
	 
	 /* This function constructs the entire string of usm-user command
	  * required to create a new usm user and returns it
	  */
	protected String getUsmUserConfigString(String userName, String groupName, 
	            int authMode, String authPassword,
	            int privMode, String privPassword) {

		
		// Example: ('u1', null, 2, 'a1', 8, 'p1') gives 'snmp-agent usm-user v3  u1 Operator
		// authentication-mode  md5 a1 privacy-mode  aes128 p1'. With authMode 0, only the name and
		// group remain, and privacy is dropped even if privMode is 8.
		StringBuffer usmUserCmd = new StringBuffer("snmp-agent usm-user v3" + "  " + 
		        userName);
		
		/* without a group name the user goes to the Operator group */
		if(groupName == null ) 
			groupName = "Operator";

		usmUserCmd.append(" " + groupName);

		/* The privacy mode is only added when an authentication mode is set */
		String authModeStr = getAuthModeStr(authMode);
		if (authModeStr != null) {			
			usmUserCmd.append(" authentication-mode  " + authModeStr + " "
					+ authPassword);
			
			String privModeStr = getPrivModeStr(privMode);
			if (privModeStr != null){
				usmUserCmd.append(" privacy-mode  " + privModeStr + " "
						+ privPassword);
			}
		}		
		return usmUserCmd.toString();
	}
	
	
	/**
	 * Maps 2 to 'md5' and 3 to 'sha'. Any other value returns null, which makes
	 * getUsmUserConfigString leave out both the authentication and the privacy clauses.
	 */
	protected String getAuthModeStr(int authMode) {
		
		String authModeStr = null;
		
		switch(authMode) {
		
		case 2:
			authModeStr = "md5";
			break;
		case 3:
			authModeStr = "sha";
			break;
		default:
			break;
		}
		return authModeStr;
	}
	
	/**
	 * Maps 1 to 'des56' and 8 to 'aes128'. Other values return null, and the privacy clause is
	 * then omitted.
	 */
	protected String getPrivModeStr(int privMode) {
		
		String privModeStr = null;
		
		switch(privMode) {
		
		case 1:
			privModeStr = "des56";
			break;
		case 8:
			privModeStr = "aes128";
			break;
		default:
			break;
		}
		
		return privModeStr;
	}
	
    /**
     * Returns the response, or null after a traced failure.
     */
    protected String enableSSHv1() {

        String response = null;
        try {
            
                response = this.sendCLICommand("ssh server compatible-ssh1x enable");
            
        } catch (CfgMgrException e) {

            this.trace(1, "ERROR: Failed to enable SSHv1 through CLI on "
                    + this.m_devid.getIpAddress());
        }

        return response;

    }
    
    
	/**
	 * authType 1 selects publickey, 2 selects password, and any other value keeps 'all'. Example:
	 * authType 1 for user 'm1' sends 'ssh user m1 service-type all authentication-type publickey'.
	 * A failure is traced and null is returned.
	 */
	protected String enableSSHv2(int authType) {

		String response = null, sshCmdToSend = null;
		String authTypeStr = "all";

		/* Prefer the manager user name, fall back to the operator user name */
	    String mgrUserName = this.m_devid.getMgrUsername();
		// Uses the manager username unless it is null or blank, in which case the DevID's operator
		// username is used instead.
		String username = mgrUserName == null || mgrUserName.trim().length() == 0 ? 
		                this.m_devid.getOpUsername() : mgrUserName;
        
        this.trace(4, "Enabling SSHv2 auth type " + 
                (1 == authType ? "Key" : "Password")
                + " for user " + username + " in device " + this.m_devid.getIpAddress());

		// Only 1 and 2 change the type; the trace above labels any value other than 1 as Password.
		if (1 == authType)
			authTypeStr = "publickey";
		else if (2 == authType)
			authTypeStr = "password";

		sshCmdToSend = "ssh user $userName service-type all authentication-type $authType".replace(
				"$userName", username);

		sshCmdToSend = sshCmdToSend.replace("$authType",
				authTypeStr);

		try {
			response = this.sendCLICommand(sshCmdToSend);
		} catch (CfgMgrException e) {
			this.stackTrace(1,
					"ERROR: Failed to set SSH auth type " + authType
							+ " on user " + username + " in "
							+ this.m_devid.getIpAddress(), e);
		}

		return response;

	}
    
    /*
     * Executes a command to obtain the SSH authentication type for the
     * specified user
     */
    
	protected int getAuthType(String userName) {

        String response = null;
        // authType starts at 2 and is returned unchanged on the null-response path, the 'doesn't
        // exist' path and after a failed send.
        int authType = 2;
        String cmdToSend = "display ssh user-information " + userName;

        try {
            response = this.sendCLICommand(cmdToSend);
            if (response == null) {
                this.trace(1, "ERROR: Failed to obtain auth type for user "
                        + userName + " in " + this.m_devid.getIpAddress());
                return authType;
            }

            if (response.matches(".*doesn't exist.*")) {
                this.trace(1, "WARN: " + userName + " in "
                        + this.m_devid.getIpAddress() + " is NOT enabled for SSH");
                return authType;
            }

            String pattern = "$userName[\\s|\\t| ]*([0-9A_Za-z\\-_|]+)[\\s|\\t| ]*[0-9A_Za-z\\-_|]+[\\s|\\t| ]*[0-9A_Za-z\\-_|]+".replace("$userName",
                    userName);
            Pattern p = Pattern.compile(pattern);
            Matcher m = p.matcher(response);
            if (m.find()) {
                // the matched auth type is not evaluated; password is reported
            }
        } catch (CfgMgrException e) {
            this.stackTrace(1, "Failed to send " + cmdToSend + " to "
                    + this.m_devid.getIpAddress(), e);
        }

        return authType;
    }

    
    /**
     * Function which return true if the CLI prompt belongs to manager
     * 
     * @return true if the response contains a manager prompt, which is enclosed in square brackets
     */
    private boolean isManagerPrompt(String response) {

        boolean result = false;
        // Example: '[Switch-1]' contains a bracketed name and gives true; '<Switch-1>' gives
        // false.
        String regex = "\\[[0-9A-Za-z\\-_ ]+\\]";
        System.out.println("SecurityCliH3C: isManagerPrompt: ");
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(response);
        result = matcher.find();

        System.out.println("SecurityCliH3C: isManagerPrompt: DID " + response + " MATCH "
                + regex + "? " + result);
        return result;

    }
    

    /*
     * Function which indicates if the CLI response contains an operator
     * prompt, which is enclosed in angle brackets
     */
    private boolean isOperatorPrompt(String response) {

        boolean result = false;
        // Example: '<Switch-1>' gives true and '[Switch-1]' gives false, the reverse of
        // isManagerPrompt.
        String regex = "<[0-9A-Za-z\\-_ ]+>";
        System.out.println("SecurityCliH3C: isOperatorPrompt: ");
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(response);
        result = matcher.find();
        System.out.println("SecurityCliH3C: isOperatorPrompt: DID " + response + " MATCH "
                + regex + "? " + result);
        return result;

    }
    
    

    /**
     * Writes the command to the telnet session and reads the response until
     * one of the given patterns matches.
     * 
     * @param cmdToSend The command that needs to be sent to the device
     * 
     * @param patternsToWaitOn Patterns to wait for in the response
     * 
     * @return The string response to <tt>cmdToSend</tt>
     */
    private String sendAndWaitForResponse(String cmdToSend, Pattern[] patternsToWaitOn) {
        
        String response = null;
        StringBuffer buf = new StringBuffer();
        
        for (Pattern p : patternsToWaitOn) {
            if (buf.length() != 0)
                buf.append(", ");
            buf.append(p.pattern());
        }
        
        
        // cmdToSend is written exactly as given, with no carriage return added, and the raw read
        // then receives the patterns to wait on.
        this.telnetWrite(cmdToSend);

        response = this.telnetRawRead(patternsToWaitOn);

        
        return response;

}
    
	/**
	 * Shared by isSNMPv2Enabled, isSNMPv3Enabled and testIsSnmpInvalidVersionEnabled; returns null
	 * when the send throws.
	 */
	private String getSNMPAgentSysInfo() {

		String response = null;

		try {
			response = this.sendCLICommand("display snmp-agent sys-info version");

		} catch (CfgMgrException e) {

			this.stackTrace(1,
					"Failed to send CMD '" + "display snmp-agent sys-info version"
							+ "' to device " + this.m_devid.getIpAddress()
							+ "; Response is: " + response, e);

		}

		return response;
	}
	
	   
    /**
     * Falls back to standard output when m_t is null. main builds its instance with a null
     * TracerIF argument.
     */
    @Override
    protected void trace(int level, String msg) {
        
        if (this.m_t == null) {
            System.out.println(msg);
        }
        else {
            this.m_t.trace(level, msg);
        }
    }
    
    
    /**
     * Without m_t, only the stack trace is printed and msg is not shown.
     */
    protected void stackTrace(int level, String msg, Throwable e) {
        
        if (this.m_t == null) {
            e.printStackTrace();
        }
        
        else {
            this.m_t.stackTrace(level, msg, e);
        }
    }
    
	
    /**
     * Lists the USM users, adds two, lists again, deletes the same two and logs out. Each listing
     * is printed twice: once as raw output and once as parsed by getUsmUsers.
     */
    public void testUsmUsers () {
        
        String response = null;

        this.banner("EXECUTING testUsmUsers...");
        
        this.loginAsManager();
        
        try {
            response = this.sendCLICommand("display snmp-agent usm-user");
            System.out.println("Response to " + "display snmp-agent usm-user" + " is: " + response);
        } catch (CfgMgrException e) {
            e.printStackTrace();
        }
        

        List<USMUser> listOfUsmUsers = this.getUsmUsers();
        
        System.out.println("Extracted list of USM users. They are: ");
        
        USMUser user;
        for (int i = 0; i < listOfUsmUsers.size(); i++) {
            user = listOfUsmUsers.get(i);
            System.out.print((i + 1) + "] " + user.getUSMUserName() 
                    + " (" + USMUser.getGroupStr(user.getGroup()) + "); ");
        }
        
        // Add 2 usm users

        USMUser user1 = new USMUser("v3UnitTestUser1", USMUser.getGroupInt("ManagerPriv"));
        
        // add auth and priv to this user
        USMUser user2 = new USMUser("v3UnitTestUser2", 2, "procurve", 8, "procurve");
        // The second user has auth protocol 2 and privacy protocol 8, which getAuthModeStr and
        // getPrivModeStr turn into md5 and aes128; its group is then set to 4.
        user2.setUserGroup(4);
         
        List<USMUser> users = new LinkedList<USMUser> ();
        users.add(user1);
        users.add(user2);
        
        System.out.println("\n\n****** Adding 2 users *******\n");
        // The same list object is passed to deleteUsmUsers later, so both calls work on the same
        // two users.
        this.addUsmUsers(users);
    
        
        try {
            response = this.sendCLICommand("display snmp-agent usm-user");
            System.out.println("Response to " + "display snmp-agent usm-user" + " (AFTER ADD) is: " + response);
        } catch (CfgMgrException e) {
            e.printStackTrace();
        }
        
        
        listOfUsmUsers = this.getUsmUsers();
        
        System.out.println("Extracted list of USM users (AFTER ADD). They are: ");
        
        
        for (int i = 0; i < listOfUsmUsers.size(); i++) {
            user = listOfUsmUsers.get(i);
            System.out.print((i + 1) + "] " + user.getUSMUserName() 
                    + " (" + USMUser.getGroupStr(user.getGroup()) + "); ");
        }
        
        
        System.out.println("\n\n****** Deleting the 2 users *******\n");
        
        this.deleteUsmUsers(users);
        
        
        try {
            response = this.sendCLICommand("display snmp-agent usm-user");
            System.out.println("Response to " + "display snmp-agent usm-user" + " (AFTER ADD) is: " + response);
        } catch (CfgMgrException e) {
            e.printStackTrace();
        }
        
        
        this.logoutFromDevice();
        
        this.banner("ENDING testUsmUsers...");
    }
 
    
    /**
     * The first community has write view 2 and gets only a read entry. The second has write view 5
     * and gets both a read and a write entry from setCommunityNames.
     */
    public void testAddDeleteCommunities () {
        
        String response = null;

        this.banner("EXECUTING testAddDeleteCommunities...");
        
        this.loginAsManager();
        
        CommName[] names = {
                new CommName("unitTestReadCommunity", new Long (5L), new Long (2L)),
                new CommName("unitTestWriteCommunity", new Long (5L), new Long (5L))
        };
        List<CommName> namesList = Arrays.asList(names);
        
        try {
            
            System.out.println("Printing list of read and write communities before adding...");
            response = this.sendCLICommand("display snmp-agent community read");
            System.out.println("Read communities: " + response);
            response = this.sendCLICommand("display snmp-agent community write");
            System.out.println("Write communities: " + response);
            
            this.setCommunityNames(namesList);
            
            System.out.println("Printing list of read and write communities AFTER adding...");
            response = this.sendCLICommand("display snmp-agent community read");
            System.out.println("Read communities: " + response);
            response = this.sendCLICommand("display snmp-agent community write");
            System.out.println("Write communities: " + response);
            
            // Removes both communities through deleteCommunityName before the final listing is
            // printed.
            this.deleteCommunityNames(namesList);
            
            
            System.out.println("Printing list of read and write communities AFTER DELETING...");
            response = this.sendCLICommand("display snmp-agent community read");
            System.out.println("Read communities: " + response);
            response = this.sendCLICommand("display snmp-agent community write");
            System.out.println("Write communities: " + response);
            
            
        } catch (CfgMgrException e) {
            e.printStackTrace();
        }
        

        this.banner("EXITING testAddDeleteCommunities...");
    }
    
    
    
    public void testEnableDisableSnmpV2 () {
        
        this.banner("EXECUTING testIsSnmpV2Enabled...");
        this.unexposedTestEnableDisableSnmpV2orV3 (false);
        this.banner("EXITING testIsSnmpV2Enabled...");

    }
        
    public void testEnableDisableSnmpV3 () {
        
        this.banner("EXECUTING testIsSnmpV3Enabled...");
        this.unexposedTestEnableDisableSnmpV2orV3 (true);
        this.banner("EXITING testIsSnmpV3Enabled...");        

    }
        
   
    /**
     * Records the starting state, disables the version, enables it again, and disables it once
     * more only if it started disabled. Each step's result is printed after a fresh sys-info
     * check.
     */
    private void unexposedTestEnableDisableSnmpV2orV3(boolean v3) {

        String version = "SNMP" + (v3 ? "v3" : "v2c");
        
        String response = null;

        this.loginAsManager();
        
        boolean result = v3 ? this.isSNMPv3Enabled () : this.isSNMPv2Enabled();
        
        System.out.println("Disabling " + version + " on device... [Current status is: " + (result ? "enabled" : "disabled") + "]");
        boolean currStatus = result;
        
        response = v3 ? this.disableSNMPv3 () : this.disableSNMPv2();
        
        result = v3 ? this.isSNMPv3Enabled () : this.isSNMPv2Enabled();
        System.out.println("After disable. Is " + version + " enabled?: " + result);
        
        
        System.out.println("Enabling " + version);
        response = v3 ? this.enableSNMPv3 () : this.enableSNMPv2();
        result = v3 ? this.isSNMPv3Enabled () : this.isSNMPv2Enabled();
        System.out.println("After enable. Is " + version +
                " enabled?: " + result);
        
        // Restores the disabled state only when the first check reported the version as disabled;
        // a version that started enabled is left enabled.
        if (currStatus == false) {
            
            if (v3)
                this.disableSNMPv3();
            else
                this.disableSNMPv2();
        }
        
        this.logoutFromDevice();
	
        
    }
    
    /**
     * Uses a plain login without system-view before the check, as testIsSnmpV3Enabled does.
     */
    public void testIsSnmpV2Enabled () {
        
        this.banner("EXECUTING testIsSnmpV2Enabled...");
        
        this.loginToDevice();
        
        
        boolean result = this.isSNMPv2Enabled();
        
        System.out.println("Is SNMPv2 Enabled? " + result);
	
        
        this.logoutFromDevice();
        
        this.banner("EXITING testIsSnmpV2Enabled...");
    }
    
    
    public void testIsSnmpV3Enabled () {
        
        this.banner("EXECUTING testIsSnmpV3Enabled...");
        
        this.loginToDevice();
        
        
        boolean result = this.isSNMPv3Enabled();
        
        System.out.println("Is SNMPv3 Enabled? " + result);
	
        
        this.logoutFromDevice();
        
        this.banner("EXITING testIsSnmpV3Enabled...");
    }
    
    /**
     * Same flow as the v2 and v3 checks, but with the token 'SNMPv4', to show the result when the
     * version pattern does not appear.
     */
    public void testIsSnmpInvalidVersionEnabled () {
        
        this.banner("EXECUTING testIsSnmpInvalidVersionEnabled...");
        
        this.loginToDevice();
        
        String cmdOutput = this.getSNMPAgentSysInfo();
	    
	    String regex = ".*SNMPv4.*";
	    Pattern pattern = Pattern.compile(regex);
	    Matcher matcher = pattern.matcher(cmdOutput);
	    boolean result = matcher.find();
        
        System.out.println("Trying to match " + regex + " with " + cmdOutput);
        System.out.println("result of match is: " + result);
	
        
        this.logoutFromDevice();
        
        this.banner("EXITING testIsSnmpInvalidVersionEnabled...");
    }
	 
    
    /**
     * Sends each of the commands listed in config/cmds.txt to the device and
     * prints the responses.
     */
    public void testCommandExecution () {
     
        this.banner("EXECUTING testCommandExecution...");
         
        // Relative path, resolved against the working directory of the process.
        String completeFilePath = "config/cmds.txt";
        System.out.println("Note: This method assumes that list of commands is mentioned in "
                + completeFilePath);
        
        File file = new File(completeFilePath);
        if (!file.exists()) {
            System.err.println("testCommandExecution FAILED. Unable to find " + completeFilePath);
            return;
        }
        
        System.out.println("Found file. Scanning for commands...");
        
        List<String> cmds = new LinkedList<String> ();
        
        try {
            BufferedReader in = new BufferedReader(new FileReader(
                    completeFilePath));
            String str;

            // Every line, blank ones included, becomes a command, kept in file order.
            while((str = in.readLine()) != null) {
                cmds.add(str);
            }

            in.close();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        
        if (cmds.size() == 0) {
            System.err.println("No cmds mentioned in " + completeFilePath);
            return;
        }
      
        
        System.out.println("Found file. Obtained list of commands (" + cmds.size() + "). Logging into device...");
        
        // The commands run after loginAsManager, so they are sent in system-view when that step
        // succeeded.
        this.loginAsManager();
        
        System.out.println("Logged into device");
        
        String response = null, cmdToSend = null;
        
        for (int i = 0; i < cmds.size(); i++) {
            
            cmdToSend = cmds.get(i);
            
            if (cmdToSend != null) {
            
                System.out.println("\n\n----------------------------------------------------\n\n");
                System.out.println("Sending command: " + cmdToSend);
                
                try {
                    response = this.sendCLICommand(cmdToSend);
                } catch (CfgMgrException e) {
                    // A failed command is printed, and the loop continues with the next line of
                    // the file.
                    e.printStackTrace();
                }
                
                System.out.println("response to command is: " + response);
                System.out.println("\n\n----------------------------------------------------\n\n");
	
            }
            
        }
        
        this.logoutFromDevice();
        System.out.println("Logged out");
        
        
        this.banner("EXITING testCommandExecution...");
    }
    
    
    
    /**
     * Calls the inherited commit inside a manager session and prints what it returns, which is
     * null if it threw.
     */
    public void testCommit () {
     
        this.banner("EXECUTING testCommit...");
        
        this.loginAsManager();
        
        System.out.println("Logged into device");
        
        String response = null;

            try {
                response = this.commit();
            } catch (CfgMgrException e) {
                e.printStackTrace();
            }
        
        
        System.out.println("Commit output: " + response);

        this.logoutFromDevice();
        System.out.println("Logged out");
        
        
        this.banner("EXITING testCommit...");
    }
    
    
    public void testCreateManager () {
        this.banner("EXECUTING testCreateManager...");
        this.unexposedTestCreateUser (true);
        this.banner("EXITING testCreateManager...");
    }
    
    public void testCreateOperator () {
        this.banner("EXECUTING testCreateOperator...");
        this.unexposedTestCreateUser (false);
        this.banner("EXITING testCreateOperator...");
    }
    
    /**
     * Derives the username from the role, for example 'unittestMgrid' for a manager, creates it,
     * shows the local users, removes it with 'undo local-user', and shows the users again for a
     * visual check.
     */
    private void unexposedTestCreateUser (boolean isMgr) {

        String user = "unittest" + (isMgr ? "Mgr" : "Oper") + "id";
        String pass = user + "123";

        String response = null;
        
        SecurityErrorStatus status = this.loginAsManager();
        
        System.out.println("Status of login is: " + 
                SecurityErrorStatus.getErrString(status.getErr()));
        
        try {
            
            System.out.println("Logged in as manager. Attempting to create username " +
                    user + " and password " + pass);
            
            if (isMgr)
                this.createManagerUser(user, pass);
            else
                this.createOperatorUser(user, pass);
            
            response = this.sendCLICommand("display local-user");
            
            System.out.println("Output for display command is below. PLEASE VISUALLY CHECK " +
                    "WHETHER USERNAME EXISTS: " + response);

            
            // Removes the user in the same session so that repeated runs start from the same
            // state.
            response = this.sendCLICommand("undo local-user " + user);
            response = this.sendCLICommand("display local-user");
            
            System.out.println("Output for display command is below. PLEASE VISUALLY CHECK " +
                    "WHETHER USERNAME IS DELETED: " + response);

        } catch (CfgMgrException e) {
            e.printStackTrace();
        }
        
    }
	
    /**
     * Sends 'display users' through the inherited sendAndVerifyResponse with the expected text
     * 'cpe', and prints the boolean result.
     */
    public void testSendCommandAndVerifyOutput () {

        this.banner("EXECUTING testSendCommandAndVerifyOutput...");

        String cmd = "display users";
   	 String[] responses = {"cpe"}; 
   	 
        this.loginToDevice();
        
        System.out.println("Logged into device");
        
        boolean result = this.sendAndVerifyResponse(cmd, responses, false);
        
        System.out.println("result of verifying " + responses[0] + " in " + cmd + " is: "
                + result);
        
        this.logoutFromDevice();
        System.out.println("Logged out");
        
        this.banner("EXITING testSendCommandAndVerifyOutput...");
    }

    
	/**
	 * Runs isSSHEnabled in a plain login session; a failed display command shows up here as true.
	 */
	public void testSSHStatus() {

        this.banner("EXECUTING testSSHStatus...");

        this.loginToDevice();
        
        System.out.println("Logged into device");
        
		boolean status1 = this.isSSHEnabled();
		System.out.println("SSH enabled? " + status1);

        this.logoutFromDevice();
        System.out.println("Logged out");
        
        this.banner("EXITING testSSHStatus...");
	}

	
	/**
	 * isTelnetEnabled returns false without contacting the device, so this test prints false after
	 * any login.
	 */
	public void testIsTelnetEnabled() {

        this.banner("EXECUTING testIsTelnetEnabled...");

        this.loginToDevice();
        
        System.out.println("Logged into device");

		boolean status1 = this.isTelnetEnabled();
		System.out.println("telnet enabled? " + status1);

        this.logoutFromDevice();
        System.out.println("Logged out");
        
        this.banner("EXITING testIsTelnetEnabled...");
	}

	/**
	 * Passes the DevID's manager credentials to isManager, which logs in and out by itself.
	 */
	public void testManagerCredentials() {

		SecurityErrorStatus status = null;
		this.banner("EXECUTING testManagerCredentials...");
		status = this.isManager(this.m_devid.getMgrUsername(), this.m_devid.getMgrPassword());
		System.out.println("Status of isManager operation is: " + SecurityErrorStatus.getErrString(status.getErr()));
		this.banner("EXITING testManagerCredentials...");
	}
	
	/**
	 * Passes the DevID's operator credentials to isOperator; the codes mean the same as for
	 * isManager.
	 */
	public void testOperatorCredentials() {
		
		SecurityErrorStatus status = null;
		this.banner("EXECUTING testOperatorCredentials...");
		status = this.isOperator(this.m_devid.getOpUsername(), this.m_devid.getOpPassword());
		System.out.println("Status of isOperator is: " + SecurityErrorStatus.getErrString(status.getErr()));
		this.banner("EXITING testOperatorCredentials...");
	}


	/**
	 * Stops and logs out if login fails. Otherwise it reads both community kinds into one list and
	 * prints them in two groups.
	 */
	public void testSnmpCommunities() {

		banner("EXECUTING testSnmpCommunities...");
		
		List<CommName> commList = new LinkedList<CommName> ();
		SecurityErrorStatus status = null;
		
		status = this.loginToDevice();
		int errCode;
		if ((errCode = status.getErr()) != 0) {
            System.err.println("FAILED to log into device. Status is: " +
                    SecurityErrorStatus.getErrString(errCode));
            
            this.logoutFromDevice();
            return;
		}
		
        System.out.println("Successfully logged into device "
                + this.m_devid.getIpAddress()); 
        
        
        this.retrieveReadCommunities(commList);
        System.out.println("Retrieved following read communities");
        
        for (int i = 0; i < commList.size(); i++) {
            System.out.println((i + 1) + "] " + commList.get(i).getName());
        }
        
        int size = commList.size();
        
        this.retrieveReadWriteCommunities(commList);
        
        System.out.println("Retrieved following write communities");
        
        // Example: 3 read entries followed by 2 write entries give size 3, and indices 3 and 4 are
        // printed as items 1 and 2.
        for (int i = size; i < commList.size(); i++) {
            System.out.println((i - size + 1) + "] " + commList.get(i).getName());
        }
        
        
        this.logoutFromDevice();
        
        banner("ENDING testSnmpCommunities...");
        
	}
	
	
	/**
	 * Wraps isManager in a try block so that a runtime exception is printed instead of ending the
	 * run.
	 */
	public void testManagerMode () {
	    
        banner("EXECUTING testManagerMode...");

        SecurityErrorStatus status = new SecurityErrorStatus();
        
        try {
            status = this.isManager(this.m_devid.getMgrUsername(), this.m_devid.getMgrPassword());
            int errCode = status.getErr();
            System.out.println("Status of isManager check for device " + this.m_devid.getIpAddress()
                    + " with username: " + this.m_devid.getMgrUsername() + "; password: " 
                    + "*****" + " is: " + SecurityErrorStatus.getErrString(errCode));

        } catch (Exception e) {
            System.err.println("Failed to check isManager. Exception is: " + e.getMessage());
            e.printStackTrace();
        } finally {
            // Logs out again after isManager, which has already logged out by itself.
            this.logoutFromDevice();
        }
    
        banner("ENDING testManagerMode...");
        
	}
	
    
    /**
     * Logs out whether or not the login succeeded, and reports each step's status.
     */
    public void testLoginAndLogout () {
        
        banner("EXECUTING testLoginAndLogout...");

        SecurityErrorStatus status = null;
        
        status = this.loginToDevice();
        
        int errCode;
        if ((errCode = status.getErr()) != 0) {
            System.err.println("FAILED to log into device. Status is: " +
                    SecurityErrorStatus.getErrString(errCode));
        }
        else
            System.out.println("Successfully logged into device " + this.m_devid.getIpAddress());
        
        status = this.logoutFromDevice();
        if (status.getErr() != 0) {
            System.err.println("FAILED to logout from device");
        }
        else
            System.out.println("Successfully logged out of device " + this.m_devid.getIpAddress());

        banner("ENDING testLoginAndLogout...");
        
    }
    
    
    
    /**
     * Logs out in the finally block before parsing, so the regex runs on the captured text after
     * the session has closed.
     */
    public void testSSHEnabledStatus () {
        
        this.banner("EXECUTING testSSHEnabledStatus...");
        
        String SP = "[\\s|\\t| ]*";
        String NL = "[\\r|\\n]*";
        // Captures the word after 'SSH server :' or 'SSH Server :', the only capture group in this
        // regex.
        String regex = SP + "SSH" + SP + "[Ss]erver" + SP + ":" + SP + "([a-zA-Z]+)";
        
        SecurityErrorStatus status = null;
        status = this.loginToDevice();

        String cmd = "display ssh server status";
        
        String cmdOutput = null;

        int errCode;
        if ( (errCode = status.getErr()) != 0) {
            System.err.println("FAILED to log into device. Status is: " + SecurityErrorStatus
                    .getErrString(errCode));
            
            this.logoutFromDevice();
            return;
        }

        System.out.println("Successfully logged into device " + this.m_devid.getIpAddress());
        
        try {
            cmdOutput = this.sendCLICommand(cmd);
        } catch (CfgMgrException e) {
            e.printStackTrace();
        }
        finally {
            System.out.println("Logging out from device");
            this.logoutFromDevice();
        }
        
        System.out.println("Output for command '" + cmd + "' is: " + cmdOutput);
        
        if (cmdOutput == null)  {
            System.out.println("Output is null. returning");
            System.err.println("TEST FAILED! No output for command: " + cmd);
            return;
        }
        
        List<List<String>> allMatchingGrps = this.getAllMatchingGroups(cmdOutput, regex);
        
        int size = allMatchingGrps.size();
        
        int cnt = 1;
        
        String[] properties = {"SSH Status"};
        
        System.out.println("CLI output has " + size + " status");
        
        for (List<String> list : allMatchingGrps) {
            System.out.println("\tStatus " + (cnt++) + " is: ");
            
            for (int i = 0; i< list.size(); i++) {
                
                // properties has one entry, matching the single capture group of regex.
                System.out.println ("\t\t" + properties[i] + ": " + list.get(i));
                
            }
        }
        
        banner("ENDING testSSHEnabledStatus...");
    }
    
    /**
     * Goes on only when loginAsManager returned 11, the code set when system-view was accepted.
     * Exceptions from enableSSH propagate out of this method.
     */
    public void testenableSSH ()throws CfgMgrException {
        
        banner("EXECUTING testenableSSH...");
        
        SecurityErrorStatus status = null;
        
        status = this.loginAsManager();

        int errCode = status.getErr();
        
        System.out.println("Status of LOGIN is: " + SecurityErrorStatus.getErrString(errCode));
        
        // Any other code, including 12 or 8, is printed and followed by a logout and an early
        // return.
        if ( (errCode = status.getErr()) != 11) {
            System.err.println("FAILED to log into device. Status is: " + SecurityErrorStatus
                    .getErrString(errCode));
            
            this.logoutFromDevice();
            return;
        }
       
        this.enableSSH();
        
        this.logoutFromDevice();
        
    }
    
    
    /**
     * Same guard as testenableSSH, then sends 'undo ssh server enable' through disableSSH.
     */
    public void testDisableSSH ()throws CfgMgrException {
        
        banner("EXECUTING testDisableSSH...");
        
        SecurityErrorStatus status = null;
        
        status = this.loginAsManager();
        
        int errCode = status.getErr();
        
        System.out.println("Status of LOGIN is: " + SecurityErrorStatus.getErrString(errCode));

        
        if ( (errCode = status.getErr()) != 11) {
            System.err.println("FAILED to log into device. Status is: " + SecurityErrorStatus
                    .getErrString(errCode));
            
            this.logoutFromDevice();
            return;
        }
        
        this.disableSSH();
                
        banner("ENDING testDisableSSH...");
        
        this.logoutFromDevice();
               
    }
    
    
    /**
     * Same guard as testenableSSH, then sends 'telnet server enable' through enableTelnet.
     */
    public void testEnableTelnet ()throws CfgMgrException {
        
        banner("EXECUTING testEnableTelnet...");
        
        SecurityErrorStatus status = null;
           
        status = this.loginAsManager();

        int errCode = status.getErr();
        
        System.out.println("Status of LOGIN is: " + SecurityErrorStatus.getErrString(errCode));
        
        if ( (errCode = status.getErr()) != 11) {
            System.err.println("FAILED to log into device. Status is: " + SecurityErrorStatus
                    .getErrString(errCode));
            
            this.logoutFromDevice();
            return;
        }
        
        this.enableTelnet();
        
        this.logoutFromDevice();
        
        banner("ENDING testEnableTelnet...");
        
    }
	
    
   /**
    * disableTelnet only traces a warning, so this test sends nothing after the login check.
    */
   public void testDisableTelnet ()throws CfgMgrException {
        
        banner("EXECUTING testDisableTelnet...");
        
        SecurityErrorStatus status = null;
        
        status = this.loginAsManager();

        int errCode = status.getErr();
        
        System.out.println("Status of LOGIN is: " + SecurityErrorStatus.getErrString(errCode));
        
        if ( (errCode = status.getErr()) != 11) {
            
            System.err.println("FAILED to log into device. Status is: " + SecurityErrorStatus
                    .getErrString(errCode));
            
            this.logoutFromDevice();
            return;
        }
        
        this.disableTelnet();
        
        this.logoutFromDevice();
        
        banner("ENDING testDisableTelnet...");
        
    }
    
   
    /**
     * Combines the vty setup from enableSSH with the local-user steps of createUser. The SSH user
     * is then registered with two separate commands. triggerTestCases passes no arguments, so
     * invoking this method through it ends in that method's exception branch.
     */
    public void testcreateSSHUser(String name, String pwd, int userLevel) {

        String response = null;
        String cmdToSend = null;
        SecurityErrorStatus status = null;

        status = this.loginAsManager();

        int errCode;
        if ( (errCode = status.getErr()) != 11) {
            System.err.println("FAILED to log into device. Status is: " + SecurityErrorStatus
                    .getErrString(errCode));

            this.logoutFromDevice();
            return;
        }

        try {

            cmdToSend = "user-interface vty 0 4";
            response = this.sendCLICommand(cmdToSend);

            cmdToSend = "authentication-mode scheme";
            response = this.sendCLICommand(cmdToSend);

            cmdToSend = "protocol inbound all";
            response = this.sendCLICommand(cmdToSend);
            response = this.sendCLICommand("quit");

            cmdToSend = "local-user " + name;
            response = this.sendCLICommand(cmdToSend);

            cmdToSend = "password simple " + pwd;
            response = this.sendCLICommand(cmdToSend);

            cmdToSend = "service-type telnet ssh";
            response = this.sendCLICommand(cmdToSend);

            this.setAuthorizationLevel(userLevel);

            response = this.sendCLICommand("quit");

            // Sets the SSH service type to stelnet first; authentication-type all follows as a
            // separate command.
            cmdToSend = "ssh user " + name + " service-type stelnet";
            response = this.sendCLICommand(cmdToSend);

            cmdToSend = "ssh user " + name + " authentication-type all";
            response = this.sendCLICommand(cmdToSend);

        } catch (CfgMgrException e) {

            this.stackTrace(1,
                    "Failed to send CMD '" + cmdToSend + "' to device " + m_devid.getIpAddress()
                            + "; Response is: " + response, e);

        }
    }
    
    
	private void banner (String msg) {
	    
	    
	    System.out.println("********************************************************");
	    System.out.println("\t" + msg);
        System.out.println("********************************************************");
	}
	
	/**
	 * Returns true, after printing usage and the name of every public method that starts with
	 * 'test', when args holds no more than the input parameters.
	 */
	protected static boolean hasError(Class thisClass, String[] args, int numInputParameters) {

        Method[] methods = thisClass.getMethods();

        // Example: with 6 input parameters, 6 arguments fail this check and 7 pass, the seventh
        // being the first method name.
        if (args.length <= numInputParameters) {

            System.err.println("ERROR: Need to provide credentials and atleast one unit testcase method to test");
            System.err
                    .println("\tUsage: java "
                            + thisClass.getCanonicalName()
                            + " "
                            + "<ipaddress> <userName> <password> <ssh|telnet> <snmpRead> <snmpWrite> <methodName1> <methodName2> ...");

            System.err.println("List of usable methods are: ");

            String mName;

            for (Method m : methods) {
                mName = m.getName();
                if (mName.startsWith("test")) {
                    System.err.print(mName + ", ");
                }
            }

            return true;
        }

        return false;
    }
    
    
    /**
     * Builds a DevID from the first six arguments: address, username, password, CLI mode, read
     * community and write community. The same username and password are used for both the manager
     * and the operator credentials.
     */
    protected static DevID getDevID (String[] inputParameters) {
                
        DevID devD = null;
        
        try {
            
            // The address goes through InetAddress.getByName, so a hostname works as well as a
            // literal address; an unknown host leaves devD null after the trace is printed.
            devD = new DevID(InetAddress.getByName(inputParameters[0]), null);
            devD.setMgrUsername(inputParameters[1]);
            devD.setMgrPasswod(inputParameters[2]);
            devD.setOpUsername(inputParameters[1]);
            devD.setOpPassword(inputParameters[2]);
            // SSH mode is chosen only when the fourth argument equals 'ssh' ignoring case; any
            // other value, such as 'telnet', gives false.
            devD.setManagementCliModeSSH(inputParameters[3].equalsIgnoreCase("SSH"));
            devD.setSnmpReadCommName(inputParameters[4]);
            devD.setSnmpWriteCommName(inputParameters[5]);
            
        } catch (UnknownHostException e1) {
            e1.printStackTrace();
        }
        
        if (devD == null) {
            System.err.println("no device " + inputParameters[0] + "; Exitting...");
        }
        
        return devD;
    }
    
    
    /**
     * Splits args into the leading input parameters and the trailing method names. Each name is
     * trimmed and looked up ignoring case, and unknown names are reported and skipped.
     */
    protected static void triggerTestCases (Class thisClass, String[] args, SecurityCliH3C localClass, int numInputParameters) {
        

        Method[] methods = thisClass.getMethods();
        
         // the leading arguments are the input parameters, the rest are method names
        String[] inputParameters = new String[numInputParameters];
               
        System.arraycopy (args, 0, inputParameters,  0,  numInputParameters);
        
        // Example: 8 arguments with 6 input parameters leave 2 method names.
        int numMethods = args.length - numInputParameters;
        
        String[] reqMethods = new String[numMethods];
        
        System.arraycopy(args, numInputParameters, reqMethods, 0, numMethods);
        
        Method m;
        
        for (String mName : reqMethods) {
            
            m = getMethod(mName.trim(), methods);
            
            if (m != null) {
                try {
                    System.out.println("Invoking " + mName + " in class: " + thisClass.getName());
                    // invoke receives a null argument array, so only parameterless methods run
                    // normally. Any exception, including one thrown inside a test, is reduced to
                    // its message.
                    m.invoke(localClass, null);
                } catch (Exception e) {
                    System.err.println("ERROR: Failed to invoke " + mName + "; Error is: " + e.getMessage());
                }     
            }
            
            else {
                
                System.err.println(mName + " is NOT a valid method of " + thisClass.getCanonicalName());
            }
            
            
        }
       
        
    }

    
    
    /**
     * Runs the tests only when hasError finds method names after the six parameters. The instance
     * is built with a null TracerIF and a null PropertyDB, and with a null DevID if the host could
     * not be resolved.
     */
    public static void main(String[] args) {
        
        Class<SecurityCliH3C> thisClass = SecurityCliH3C.class;

        int numInputParameters = 6;


        boolean hasError = hasError(thisClass, args, numInputParameters);

        DevID devD = null;

        if (!hasError) {
        
            devD = getDevID(args);
            
            triggerTestCases(thisClass, args, new SecurityCliH3C(devD, null, null), numInputParameters);
        }
        
        
        // Exits with status 0 in every case, including after a usage error.
        System.exit( 0 );
        
    }
    
    
    /**
     * Returns the first public method whose name equals methodName ignoring case, or null if there
     * is none. For overloaded names, the order of getMethods decides which one is returned.
     */
    private static Method getMethod(String methodName, Method[] methods) {
        
        for (Method m : methods) {
            
            if (m.getName().equalsIgnoreCase(methodName)) {
                return m;
            }
        }
        
        return null;
    }
    
}
/* end of class */
