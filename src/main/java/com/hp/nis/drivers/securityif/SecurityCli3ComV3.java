/*
 * Adapts the 3Com CLI security operations to devices running CommwareV3 by overriding hooks of
 * SecurityCli3Com. Community deletion, SSH user setup and authorization level each build a CLI
 * command string and send it through the inherited sendCLICommand. Enabling or disabling
 * telnet/SSH and detecting SSH status only write a trace and send nothing. The main method runs
 * the shared test harness against a device described by six command-line arguments.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

/**
 * Handles the device specific variations present for 3Com devices
 * running CommwareV3 firmware versions.
 * Extends the main SecurityCli3Com class.
 */
public class SecurityCli3ComV3 extends SecurityCli3Com
{
    /**
     * The trailing space lets the level number be appended directly, so level 3 becomes "level 3".
     */
    private final static String USER_AUTHORIZATION_LEVEL = "level ";

    /**
     * @see SecurityCli3Com#deleteCommunityName(CommName)
     */
    protected void deleteCommunityName(CommName name)
    {
        String cmdToSend = null;
        // Stays null if sendCLICommand throws, so the failure trace then shows "Response is:
        // null".
        String response = null;
        try {
           cmdToSend = "undo snmp-agent community " + name.getName();
           response = sendCLICommand(cmdToSend);
        } 
        catch (CfgMgrException e) {
            // The exception is traced and swallowed, so callers cannot tell that the deletion
            // failed.
            stackTrace(1, "Failed to delete community '" + name.getName() + "' in device " + m_devid.getIpAddress() + "; Response is: " + response, e);
        }
     }
     
    /**
     * @see SecurityCli3Com#enableDisableCliConfig(boolean, boolean)
     */
    protected void enableDisableCliConfig(boolean isTelnet, boolean isEnable)
      throws CfgMgrException
    {
        // Nothing is sent and nothing is thrown, so callers see the request as completed.
        trace(1, "Explicit commands to enable/disable telnet/SSH " +
                 "do NOT exist in 3COM devices running CommwareV3 firmware versions");
    }


    /**
     * @see SecurityCli3Com#setSshUser(String)
     */
  protected String setSshUser(String userName)
      throws CfgMgrException
  {
    String cmdToSend = null;
    String response = null;

    // Configure service-type as stelnet
    cmdToSend =  "ssh user " + userName + " service-type stelnet";
    // This response is overwritten by the next command. An exception here stops the method before
    // authentication-type is set.
    response = sendCLICommand(cmdToSend);

    // Configure authentication as ALL
    cmdToSend =  "ssh user " +  userName  + " authentication-type all";
    response = sendCLICommand(cmdToSend);

    // Only the authentication-type reply is returned.
    return response;
  }

    /**
     * @see SecurityCli3Com#setAuthorizationLevel(int)
     */
    protected String setAuthorizationLevel(int level)
      throws CfgMgrException
    {
        trace(1, "SecurityCli3Com: setAuthorizationLevel: " +
                 "Using 3COM specific authorization level command");

        String cmdToSend = null;
        String response = null;

        cmdToSend =  USER_AUTHORIZATION_LEVEL + level;  
        response = sendCLICommand(cmdToSend);

        return response;
    }
  
    /**
     *  @see SecurityCli3Com#isSSHEnabled()
     */
    protected boolean isSSHEnabled() 
    {
        trace(1, "WARN: SecurityCli3ComV3: isSSHEnabled: CLI support to detect SSH status " +
                 "does not exist in 3COM (non-H3C) devices. " +
                 "Returning false by default");
        // Always false, whatever the device's real SSH state.
        return false;
    }

     /**
     * Constructor
     */
    public SecurityCli3ComV3(DevID devid, TracerIF t, PropertyDB privateData)
    {
        super(devid, t, privateData);
    }


    /**
     * Constructor
     */
    public SecurityCli3ComV3(DevID devid, TracerIF t, PropertyDB privateData,
                             int telnetTimeout, int cliTimeout)
    {
        super(devid, t, privateData, telnetTimeout, cliTimeout);
    }


   /**
    * Tester method
    */
    public static void main(String[] args)
    {
        Class thisClass = SecurityCli3ComV3.class;
        final int numInputParameters = 6;  // Number of input params expected

        // Checks that six arguments were given before building a DevID from them.
        boolean hasError = hasError(thisClass, args, numInputParameters);
        if (hasError == false)
        {
            // Extract each of the passed input parameter and create a DevID
            DevID devD = getDevID(args);

            // create the security interface object
            SecurityCli3ComV3 sec = new SecurityCli3ComV3(devD, null, null);
            // trigger the test
            triggerTestCases(thisClass, args, sec, numInputParameters);
        }
        System.out.println("Ending all tests....");
        // Exits with status 0 even when the argument check failed.
        System.exit(0);
    }

}
