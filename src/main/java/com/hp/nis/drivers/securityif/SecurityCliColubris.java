/*
 * Drives a device's security settings through its command-line session. Each public method builds
 * one or more CLI command strings and sends them through the inherited sendCLICommand. It then
 * searches the reply text for error phrases: any hit throws DevMgrException(8), and a send failure
 * becomes a DevMgrException wrapping the cause. loginToDevice and logoutFromDevice wrap the
 * inherited loginAuthenticate and logout calls in SecurityErrorStatus values. The username and
 * password fields start as the DevID credentials and are given to the base class through
 * getUserName and getPassword. isManager overwrites them and the login responses, and they keep
 * those values after the test returns.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliColubris;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Security interface impl class for Colubris devices.
 */
public class SecurityCliColubris extends AbstractCliColubris {

  /**
   * Credentials returned by getUserName and getPassword; seeded from the DevID in the constructor
   * and replaced by isManager with the credentials under test.
   */
  private String m_username;
  private String m_password;
  private TracerIF my = null;

  /**
   * SecurityCliColubris Constructor.
   * @param devid DevID, TracerIF t ,PropertyDB privateData
   */
  public SecurityCliColubris(DevID devid, TracerIF t, PropertyDB privateData) {
    super(devid,  t,privateData);
    // Read once here, so a later change to the DevID credentials is not reflected in these fields
    // unless isManager replaces them.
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
   * Logs into the device and authenticates.
   * @return SecurityErrorStatus
   */
  public SecurityErrorStatus loginToDevice() {

    try {
      int res = loginAuthenticate();
      // Any nonzero result from loginAuthenticate, whatever its value, becomes status 8. A
      // DriverException is instead passed to the SecurityErrorStatus exception constructor.
      if (res != 0) {
        return new SecurityErrorStatus(8);
      }
    }
    catch (DriverException e) {
      return new SecurityErrorStatus(e);
    }
    trace(5,"Logging into the  Device Success ");
    return new SecurityErrorStatus(0);
  }

  /**
   * logoutFromDevice :  logs out from the device.
   * @return SecurityErrorStatus
   */
  public SecurityErrorStatus logoutFromDevice() {
    try {
      int result = logout();
      // Any nonzero logout result becomes status 10; a DriverException is handed to the exception
      // constructor as in loginToDevice.
      if (result != 0) {
        return new SecurityErrorStatus(10);
      }
    }
    catch (DriverException e) {
      return new SecurityErrorStatus(e);
    }
    trace(5,"\tLogging out from the  Device Success ");
    return new SecurityErrorStatus(0);
  }

  /**
   * Testing Manager credentials by loginToDevice and logoutFromDevice.
   * A successful login is reported as status 16.
   * @param username String, password String
   * @return SecurityErrorStatus
   */
  public SecurityErrorStatus isManager(String username, String password) {
     // The login answers its prompts with the credentials under test.
     m_username = username == null ? "" : username;
     // Null becomes an empty string on both fields, so the concatenations below never send the
     // text "null".
     m_password = password == null ? "" : password;
     // Replaces the login responses for this and any later login. The username is sent for two
     // entries, then the password, each ended by a carriage return; the last entry is empty.
     m_loginResponse = new String[] { m_username + "\r", m_username + "\r", m_password + "\r", "" };
     // Logout runs whatever the login outcome, and its status is discarded, so only the login
     // result decides the answer.
     SecurityErrorStatus err = loginToDevice();
     logoutFromDevice();
     // Only success is remapped to 16; a failure status from the login, such as 8 or one built
     // from a DriverException, is returned unchanged.
     if (err.getErr() == 0){
       trace(5," Testing Manager credentials Success... ");
       err.setErr(16);
     }
     return err;

  }

  /**
   *  enableSNMPV2 by sending CLI command.
   *  @exception DevMgrException.
   */
  public void enableSNMPV2() throws DevMgrException {
    trace(5,"From SecurityCliColubris");

    try {
      // The device reply is not inspected here, unlike the user and community methods; only a
      // CfgMgrException from the send counts as failure.
      sendCLICommand("snmp-server version 2");
      trace(5,"snmp verison 2 set ");
      return;
    }
    catch (CfgMgrException e) {
      trace(5, "SecurityCliColubris::enableSNMPV2: Error while enabling SNMPV2, command execution failed");
      throw new DevMgrException(e);
    }
  }

  /**
   * enableSNMPV3 by sending CLI command.
   * @exception DevMgrException.
   */
  public void enableSNMPV3() throws DevMgrException {
    try {
      sendCLICommand("snmp-server version 3");
      return;
    }
    catch (CfgMgrException e) {
      trace(5,"SecurityCliColubris::enableSNMPV3: Error while enabling SNMPV3, command execution failed");
      throw new DevMgrException(e);
    }
  }

  /**
   * disableSNMPV2 by sending CLI command.
   * @exception DevMgrException.
   */
  public void disableSNMPV2() throws DevMgrException {
    try {
      // Both version 2 and 2c are turned off, in that order; if the first send throws, the second
      // command is never sent.
      sendCLICommand("no snmp-server version 2");
      sendCLICommand("no snmp-server version 2c");
      return;
    }
    catch (CfgMgrException e) {
      trace(5,"SecurityCliColubris::disableSNMPV2: Error while disabling SNMPV2, command execution failed");
      throw new DevMgrException(e);
    }
  }

  /**
   * disableSNMPV3 by sending CLI command.
   * @exception DevMgrException.
   */
  public void disableSNMPV3() throws DevMgrException {
    try {
      sendCLICommand("no snmp-server version 3");
      return;
    }
    catch (CfgMgrException e) {
      trace(5,"SecurityCliColubris::disableSNMPV3: Error while disabling SNMPV3, command execution failed");
      throw new DevMgrException(e);
    }
  }

  /**
   * Create manager username:String and password:String by sending CLI command.
   * @exception DevMgrException.
   */
  public void createManagerUser(String username, String password) throws DevMgrException {
    String res = null;
    // The phrases are searched anywhere in the reply with find(), so the phrase appearing inside
    // longer device text is enough to fail.
    Pattern currentPattern[] = new Pattern[3];
    currentPattern[0] = Pattern.compile("Password does not meet minimal ");
    currentPattern[1] = Pattern.compile("Weak password");
    currentPattern[2] = Pattern.compile("Unknown command");

    try {
      // The command is the word username, the name and the password separated by single spaces;
      // nothing is quoted or escaped.
      res =  sendCLICommand("username " + username + " " + password);

      Matcher matcher = currentPattern[0].matcher(res);
      if (matcher.find()) {
        // A rejected password, a weak password and an unknown command all map to the same code 8,
        // so the exception code alone does not tell them apart.
        throw new DevMgrException(8);
      }
      matcher = currentPattern[1].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[2].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
    }
    catch (CfgMgrException e) {
      trace(5,"::SecurityCliColubris: Error while creating manager username, command execution failed");
      throw new DevMgrException(res);
    }
}

  /**
   * Walks the community name list; no community names are written by this driver.
   * @exception DevMgrException.
   */
  public void setCommNames(DevID devId, Vector list) throws DevMgrException {
    int commNameTableRow = 1;
    Iterator iter = list.iterator();
    while (iter.hasNext()) {
      CommName cn = (CommName)iter.next();
      if ((devId.getActiveSnmpVersion() == 1 ||
           devId.getActiveSnmpVersion() == 2)
          && devId.getSnmpWriteCommunityName().equals(cn.getName())) {
      }
      else {
        /** @todo take care of the CommNameTable in SecurityCFGSnmpBase */
      }
    }
  }

  /**
   * Set SNMP Read Community:String passwd by sending CLI command.
   * @exception DevMgrException.
   */
  public void setSNMPReadCommunity(DevID devId, String passwd) throws DevMgrException {
    String res = null;
    Pattern currentPattern[] = new Pattern[2];
    currentPattern[0] = Pattern.compile("incomplete");
    currentPattern[1] = Pattern.compile("Unknown command");

   // The community string follows "snmp-server readonly" directly; the devId argument is not used.
   String cmd = "snmp-server readonly " + passwd;
   try {
     res =  sendCLICommand(cmd);

      // "incomplete" matches any reply containing that word, which covers longer messages such as
      // "Command incomplete".
      Matcher matcher = currentPattern[0].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[1].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
    }
    catch (CfgMgrException e) {
      trace(5,"::SecurityCliColubris: Error while creating read community, command execution failed");
      throw new DevMgrException(e);
    }
}

  /**
   * Set SNMP Write Community:String passwd by sending CLI command.
   * @exception DevMgrException.
   */
  public void setSNMPWriteCommunity(DevID devId, String passwd) throws DevMgrException {
    String res = null;
    Pattern currentPattern[] = new Pattern[2];
    currentPattern[0] = Pattern.compile("incomplete");
    currentPattern[1] = Pattern.compile("Unknown command");

    // Same checks as the read community, using the readwrite keyword; devId is again not used.
    String cmd = "snmp-server readwrite " + passwd;
    try {
      res = sendCLICommand(cmd);

      Matcher matcher = currentPattern[0].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[1].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
    }
    catch (CfgMgrException e) {
      trace(5,"::SecurityCliColubris: Error while creating write community, command execution failed");
      throw new DevMgrException(e);
    }
  }

  /**
   * Set USM user by sending CLI command.
   * @exception DevMgrException.
   */
  public void setUSMUser(DevID devId, USMUser user) throws DevMgrException {
    new USMUser(user.getUSMUserName(),
                user.getAuthProtocol(),
                user.getAuthPwd(),
                user.getPrivProtocol(),
                user.getPrivPwd(),
                user.getGroup());
    // Both the user name and the authentication password must be 8 to 32 characters inclusive. For
    // example, a 7-character name fails with code 9 before any command is sent, while lengths 8
    // and 32 pass.
    if (!((user.getUSMUserName().length() >=8) && (user.getUSMUserName().length() <=32) &&
      (user.getAuthPwd().length() >= 8) && (user.getAuthPwd().length() <=32))) {
      trace(5,"SecurityCliColubris::setUSMUser: Error while adding SNMPV3 user"
                                   + "USM UserName password must be 8-32 characters long");
      throw new DevMgrException(9, "UserName password must be 8-32 characters long");
    }
    String cmd;
    String res = null;
    // One pattern set is reused for every step. Each reply is checked for all three phrases, and
    // any hit throws code 8, which stops the sequence so that later commands are not sent.
    Pattern currentPattern[] = new Pattern[3];
    currentPattern[0] = Pattern.compile("Command incomplete");
    currentPattern[1] = Pattern.compile("Unknown command");
    currentPattern[2] = Pattern.compile("Invalid");
    Matcher matcher;
    // The first command names the user. The following password, security and access commands carry
    // no user name, so their order after this one must be kept.
    cmd = "snmp-server user " + user.getUSMUserName();

    try {
      res =  sendCLICommand(cmd);

      matcher = currentPattern[0].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[1].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[2].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
    }
    catch (CfgMgrException e) {
      trace(5,"SecurityCliColubris::setUSMUser: Error while executing CLI command for adding SNMPV3 user");
      throw new DevMgrException(e);
    }

    // authentication password
    cmd = "password " + user.getAuthPwd();

    try {
      // Only the authentication password is sent; the user's privacy protocol and privacy password
      // appear in no command this method sends.
      res =  sendCLICommand(cmd);

      matcher = currentPattern[0].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[1].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[2].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
    }
    catch (CfgMgrException e) {
      trace(5,"SecurityCliColubris::setUSMUser: Error while executing CLI command for adding SNMPV3 user");
      throw new DevMgrException(e);
    }

   // The security mode depends on the authentication protocol code alone: 2 sends md5-des, 3 sends
   // sha-aes, and any other value sends neither command.
   if (user.getAuthProtocol() == 2) {

      cmd = "security md5-des";
      try {
        res =  sendCLICommand(cmd);

        matcher = currentPattern[0].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
        matcher = currentPattern[1].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
        matcher = currentPattern[2].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
      }
      catch (CfgMgrException e) {
        trace(5,"SecurityCliColubris::setUSMUser: Error while executing CLI command for adding SNMPV3 user");
        throw new DevMgrException(e);
      }
    }

    if (user.getAuthProtocol() == 3) {

      cmd = "security sha-aes";
      try {
        res =  sendCLICommand(cmd);

        matcher = currentPattern[0].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
        matcher = currentPattern[1].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
        matcher = currentPattern[2].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
      }
      catch (CfgMgrException e) {
        trace(5,"SecurityCliColubris::setUSMUser: Error while executing CLI command for adding SNMPV3 user");
        throw new DevMgrException(e);
      }
    }

    // Group 5 sends read-write access and group 6 read-only; any other group sends no access
    // command.
    if (user.getGroup() == 5) {    // set RW access for this guy

      cmd = "access level read-write";
      try {
        res =  sendCLICommand(cmd);

        matcher = currentPattern[0].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
        matcher = currentPattern[1].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
        matcher = currentPattern[2].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
      }
      catch (CfgMgrException e) {
        trace(5,"SecurityCliAlphinity::setUSMUser: Error while executing CLI command for adding SNMPV3 user");
        throw new DevMgrException(e);
      }
    }

    if (user.getGroup() == 6) {  // set RO access to this guy
      cmd = "access level read-only";

      try {
        res =  sendCLICommand(cmd);

        matcher = currentPattern[0].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
        matcher = currentPattern[1].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
        matcher = currentPattern[2].matcher(res);
        if (matcher.find()) {
          throw new DevMgrException(8);
        }
      }
      catch (CfgMgrException e) {
        trace(5,"SecurityCliColubris::setUSMUser: Error while executing CLI command for adding SNMPV3 user");
        throw new DevMgrException(e);
      }

    }

    try {
      // the output of "end" is not kept; the checks below run on the previous response
      sendCLICommand("end");

      // res is the reply to the last step actually sent: the access command if one was sent,
      // otherwise the security command, otherwise the password command.
      matcher = currentPattern[0].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[1].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[2].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
    }
    catch (CfgMgrException e) {
      trace(5,"SecurityCliAlphinity::setUSMUser: Error while executing CLI command for adding SNMPV3 user");
      throw new DevMgrException(e);
    }
  }

  /**
   * Delete USM user :String username by sending CLI command.
   * @exception DevMgrException.
   */
  public void delUSMUsers(DevID devId, String username) throws DevMgrException {
    String cmd;
    String res = null;
    Pattern currentPattern[] = new Pattern[2];
    currentPattern[0] = Pattern.compile("Command incomplete");
    currentPattern[1] = Pattern.compile("Unknown command");

    // Deletion uses the "no" form with the user name. Only "Command incomplete" and "Unknown
    // command" fail it; "Invalid" is not checked here, unlike in setUSMUser.
    cmd = "no snmp-server user " + username;
    try {
      res =  sendCLICommand(cmd);

      Matcher matcher = currentPattern[0].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
      matcher = currentPattern[1].matcher(res);
      if (matcher.find()) {
        throw new DevMgrException(8);
      }
    }
    catch (CfgMgrException e) {
      trace(5,"SecurityCliColubris::removeUSMUser: Error while executing CLI command for removing SNMPV3 user");
      throw new DevMgrException(e);
    }
  }

}
