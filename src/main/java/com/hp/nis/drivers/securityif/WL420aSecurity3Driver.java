package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/************************************
 * Driver Interface for WL-420a   Device.
 *
 ***************************************/
public class WL420aSecurity3Driver extends WL420aCliSecurityDriver
{
  private static final String OID_hpWirelessAp =
    ".1.3.6.1.4.1.11.2.14.11.6.4.1";
  private static final String OID_hpWirelessAp420 =
    ".1.3.6.1.4.1.11.2.14.11.6.4.1.1";
  private static final String OID_enterpriseApSNMP =
    ".1.3.6.1.4.1.11.2.14.11.6.4.1.1.13";
  private static final String OID_USMUSER_TABLE_ENTRY =
    ".1.3.6.1.6.3.15.1.2.2.1";
  private static final String OID_USM_NAME_COL = ".1.3.6.1.6.3.15.1.2.2.1.3";
  private static final String OID_USM_AUTHPROTOCOL_COL =
    ".1.3.6.1.6.3.15.1.2.2.1.5";
  private static final String OID_USM_PRIVPROTOCOL_COL =
    ".1.3.6.1.6.3.15.1.2.2.1.8";
  private static final String OID_USM_ROWSTATUS_COL =
    ".1.3.6.1.6.3.15.1.2.2.1.13";

  private static final String OID_GROUP_TABLE_ENTRY =
    ".1.3.6.1.6.3.16.1.2.1";
  private static final String OID_USER_SECMODEL_COL =
    ".1.3.6.1.6.3.16.1.2.1.1";
  private static final String OID_USER_NAME_COL =
    ".1.3.6.1.6.3.16.1.2.1.2";
  private static final String OID_GROUP_NAME_COL =
    ".1.3.6.1.6.3.16.1.2.1.3";
  private static final String OID_GROUP_ROW_STATUS_COL =
    ".1.3.6.1.6.3.16.1.2.1.5";
  final static int  RS_CREATE_AND_GO          = 4;
  final static int  RS_DESTROY                = 6;

  final static int  V3SecModel = 3;
  
  private static final String OID_HMA_BASE = ".1.3.6.1.6.3.10.1.1";
  private static final String OID_HMA_NONE = (OID_HMA_BASE + ".1");
  private static final String OID_HMA_MD5  = (OID_HMA_BASE + ".2");
  private static final String OID_HMA_SHA  = (OID_HMA_BASE + ".3");

  private static final String OID_TYPE_BASE = ".1.3.6.1.6.3.10.1.2";
  private static final String OID_TYPE_NONE = (OID_TYPE_BASE + ".1");
  private static final String OID_TYPE_DES  = (OID_TYPE_BASE + ".2");
  
  private static final String OID_enterpriseApSNMPVersionFilter =
    ".1.3.6.1.4.1.11.2.14.11.6.4.1.1.13.5.0";

  private static final int disableSNMPv1SNMPv2cDisableSNMPv3  = 1; 
  private static final int enableSNMPv1SNMPv2cDisableSNMPv3   = 2; 
  private static final int disableSNMPv1SNMPv2cEnableSNMPv3   = 3; 
  private static final int enableSNMPv1SNMPv2cEnableSNMPv3    = 4; 

  /**
   * Reads the SNMP version filter of the device and tells whether
   * SNMPv1/v2c access is enabled.
   *
   * @param DevID devId - encapsulates information about the device to
   *        which the command is applied, such as IP address.
   *
   * @return  true if SNMPv1/v2c is enabled on the device
   * @exception DevMgrException
   *
   */
  public boolean isSNMPV2Eb(DevID devId) 
    throws DevMgrException {

    // Starts as value 4 (v1/v2c and v3 both enabled); it is replaced by the device reading unless
    // open or getLong throws, in which case the method throws instead.
    int isSNMPV2Enabled = enableSNMPv1SNMPv2cEnableSNMPv3;
    
    try
    {
      open(devId);
      isSNMPV2Enabled = (int)getLong(OID_enterpriseApSNMPVersionFilter);
    }
    catch (IOException e)
    {
      m_trc.trace(5, "isSNMPV2Eb::Error:" + e.toString());
      throw new DevMgrException(5);
    }
    finally
    {
      close();
    }

    // Filter values 2 and 4 both allow SNMPv1/v2c; values 1 and 3 do not.
    if ( isSNMPV2Enabled == enableSNMPv1SNMPv2cDisableSNMPv3 ||
         isSNMPV2Enabled == enableSNMPv1SNMPv2cEnableSNMPv3 )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Reads the SNMP version filter of the device and tells whether
   * SNMPv3 access is enabled.
   *
   * @param DevID devId - encapsulates information about the device to
   *        which the command is applied, such as IP address.
   *
   * @return  true if SNMPv3 is enabled on the device
   * @exception DevMgrException
   *
   */
  public boolean isSNMPV3Eb(DevID devId) 
    throws DevMgrException {

    int isSNMPV3Enabled = enableSNMPv1SNMPv2cEnableSNMPv3;
    
    try
    {
      open(devId);
      isSNMPV3Enabled = (int)getLong(OID_enterpriseApSNMPVersionFilter);
    }
    catch (IOException e)
    {
      m_trc.trace(5, "isSNMPV3Eb::Error:" + e.toString());
      throw new DevMgrException(5);
    }
    finally
    {
      close();
    }

    // Filter values 3 and 4 both allow SNMPv3; values 1 and 2 do not.
    if ( isSNMPV3Enabled == disableSNMPv1SNMPv2cEnableSNMPv3 ||
         isSNMPV3Enabled == enableSNMPv1SNMPv2cEnableSNMPv3 )
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * Consults the MIB OID 1.3.6.1.4.1.11.2.14.11.6.4.1.1.13.5.0
   * and enables SNMPV2 communication with agent.
   *
   * @param  DevId      - encapsulates information about the device to
   *                      which the command is applied, such as IP address.
   * @exception DevMgrException  
   */
  public void enableSNMPV2 
    (DevID devId) throws DevMgrException 
  {
    try
    {
      open(devId);

      Msg req = m_snmp.createMsg(m_ftarget);
      Pdu pdu = req.getPdu();
      // Writes 4, which enables both v1/v2c and v3 in one set, so any earlier v3 disable is undone
      // as well.
      pdu.addVB(OID_enterpriseApSNMPVersionFilter, enableSNMPv1SNMPv2cEnableSNMPv3);
      Msg resp = m_snmp.set(m_ftarget, req);

      if (!resp.isOk())
      {
        m_trc.trace(5, "enableSNMPV2::Error1:" + 
                    resp.getErrString());
        throw new DevMgrException(resp);
      }
    }
    catch (DevMgrException e)
    {
      m_trc.trace(5, "enableSNMPV2::Error2:" + e.getErrorString());
      throw e;
    }
    catch (IOException e)
    {
      m_trc.trace(5, "enableSNMPV2::Error3:" + e.toString());
      throw new DevMgrException(5);
    }
    finally
    {
      close();
    }
  }
  /**
   * Consults the MIB OID 1.3.6.1.4.1.11.2.14.11.6.4.1.1.13.5.0
   * and enables SNMPV3 communication with agent.
   *
   * @param  DevId      - encapsulates information about the device to
   *                      which the command is applied, such as IP address.
   * @exception DevMgrException  
   */
  public void enableSNMPV3
    (DevID devId) throws DevMgrException 
  {
    try
    {
      open(devId);

      Msg req = m_snmp.createMsg(m_ftarget);
      Pdu pdu = req.getPdu();
      // Writes 4 as well, so enabling v3 also turns v1/v2c back on.
      pdu.addVB(OID_enterpriseApSNMPVersionFilter, enableSNMPv1SNMPv2cEnableSNMPv3);
      Msg resp = m_snmp.set(m_ftarget, req);

      if (!resp.isOk())
      {
        m_trc.trace(5, "enableSNMPV3::Error1:" + 
                    resp.getErrString());
        throw new DevMgrException(resp);
      }
    }
    catch (DevMgrException e)
    {
      m_trc.trace(5, "enableSNMPV3::Error2:" + e.getErrorString());
      throw e;
    }
    catch (IOException e)
    {
      m_trc.trace(5, "enableSNMPV3::Error3:" + e.toString());
      throw new DevMgrException(5);
    }
    finally
    {
      close();
    }
  }

  /**
   * Consults the MIB OID  1.3.6.1.4.1.11.2.14.11.6.4.1.1.13.5.0 
   * and disables SNMPV2 communication with agent.
   *
   * @param  DevId      - encapsulates information about the device to
   *                      which the command is applied, such as IP address.
   * @exception DevMgrException  
   */
  public void disableSNMPV2
    (DevID devId) throws DevMgrException 
  {
    try
    {
      open(devId);

      Msg req = m_snmp.createMsg(m_ftarget);
      Pdu pdu = req.getPdu();
      // Writes 3: v1/v2c off, v3 kept on, so this never leaves the agent with no SNMP access.
      pdu.addVB(OID_enterpriseApSNMPVersionFilter, 
        disableSNMPv1SNMPv2cEnableSNMPv3);
      Msg resp = m_snmp.set(m_ftarget, req);

      if (!resp.isOk())
      {
        m_trc.trace(5, "disableSNMPV2::Error1:" + 
                    resp.getErrString());
        throw new DevMgrException(resp);
      }
    }
    catch (DevMgrException e)
    {
      m_trc.trace(5, "disableSNMPV2::Error2:" + e.getErrorString());
      throw e;
    }
    catch (IOException e)
    {
      m_trc.trace(5, "disableSNMPV2::Error3:" + e.toString());
      throw new DevMgrException(5);
    }
    finally
    {
      close();
    }
  }
  
  /**
   * Consults the MIB OID 1.3.6.1.4.1.11.2.14.11.6.4.1.1.13.5.0
   * and disables SNMPV3 communication with agent.
   *
   * @param  DevId      - encapsulates information about the device to
   *                      which the command is applied, such as IP address.
   * @exception DevMgrException  
   */
  public void disableSNMPV3
    (DevID devId) throws DevMgrException 
  {
    try
    {
      open(devId);

      Msg req = m_snmp.createMsg(m_ftarget);
      Pdu pdu = req.getPdu();
      // Writes 2: v3 off, v1/v2c kept on.
      pdu.addVB(OID_enterpriseApSNMPVersionFilter, 
        enableSNMPv1SNMPv2cDisableSNMPv3);
      Msg resp = m_snmp.set(m_ftarget, req);

      if (!resp.isOk())
      {
        m_trc.trace(5, "disableSNMPV3::Error1:" + 
                    resp.getErrString());
        throw new DevMgrException(resp);
      }
    }
    catch (DevMgrException e)
    {
      m_trc.trace(5, "disableSNMPV3::Error2:" + e.getErrorString());
      throw e;
    }
    catch (IOException e)
    {
      m_trc.trace(5, "disableSNMPV3::Error3:" + e.toString());
      throw new DevMgrException(5);
    }
    finally
    {
      close();
    }
  }

  /**
   * Removes a list of v3 (USM) users in the device
   *
   * @param Vector users    - list of info for users to be removed.
   *       
   * @exception DevMgrException  
   */
  public void removeUSMUsers(DevID devId, Vector users) 
    throws DevMgrException 
  {
    try
    {
      // The session is opened once here; delUSMUsers uses it without opening its own, so it must
      // only be called while a session is open.
      open(devId);
      Iterator iter = users.iterator();
      while(iter.hasNext())
      {
        USMUser us = (USMUser)iter.next();
        // Each user is deleted in its own walk and set; an exception stops the loop and leaves
        // earlier users already removed.
        delUSMUsers(devId, us);
      }
    }
    catch(DevMgrException e)
    {
      m_trc.trace(5,
        "removeUSMUsers::Error1:" + e.getErrorString());
      throw e;
    }
    catch(IOException e)
    {
      m_trc.trace(5,
        "removeUSMUsers::Error2:" + e.toString());
      throw new DevMgrException(5);
      
    }
    finally
    {
      close();
    }
  }

  /**
   * Adds a list of v3 (USM) users in the device
   *
   * @param Vector users - list of USM users to be added
   *
   * @exception DevMgrException  
   *
   */
  public void addUSMUsers 
    (DevID devId, Vector users) 
    throws DevMgrException 
  {
    try
    {
      // Users are added through the CLI, not SNMP, and the firmware version is passed in so the
      // CLI layer can choose its command form.
      openCLISession(devId, 0);
      String fwVer = m_cli.getFirmwareVersion();
      m_cli.addSNMPV3Users(users, fwVer);
    }
    catch (DevMgrException e)
    {
      m_trc.trace(5, "addUSMUsers::Error:" + e.getErrorString());
      throw e;
    }
    finally
    {
      closeCLISession();
    }
  }

  /**
   * Modifies a list of v3 (USM) users in the device
   *
   * @param Vector users - list of USM users to be modified
   *
   * @exception DevMgrException  
   *
   */
  public void modifyUSMUsers 
    (DevID devId, Vector users) 
    throws DevMgrException 
  {
    try
    {
      openCLISession(devId, 0);
      String fwVer = m_cli.getFirmwareVersion();
      // Modification reuses the add command, so an existing user is overwritten by the CLI add.
      m_cli.addSNMPV3Users(users, fwVer);
    }
    catch (DevMgrException e)
    {
      m_trc.trace(5, "modifyUSMUsers::Error:" + e.getErrorString());
      throw e;
    }
    finally
    {
      closeCLISession();
    }
  }
  
  /**
   * Returns a list of v3 (USM) users in the device.
   *
   * @exception DevMgrException  
   *
   */
  public Vector getUSMUsers(DevID devId) 
    throws DevMgrException 
  {
    Vector list = null;
    try 
    {
      open(devId);
      // Both helpers depend on the session opened above; getGroupNames may also write group rows
      // for users that have none.
      list = getUSMUserTable(devId);
      Hashtable table = getGroupNames(devId, list);
      Integer grp;
      for(int i = 0; i < list.size(); i++)
      {
        USMUser us = (USMUser)list.get(i);
        grp = (Integer)table.get(us.getUSMUserName());
        // Users with no entry in the table keep whatever group their constructor set.
        if( grp != null)
        {
          us.setUserGroup(grp);
        }
      }
    }
    catch(DevMgrException e)
    {
      m_trc.trace(5,
        "getUSMUsers::Error1:" + e.getErrorString());
      throw e;
    } 
    catch (IOException e) 
    {
      m_trc.trace(5,
        "getUSMUsers::Error2:" + e.toString());
      throw new DevMgrException(5);
    }
    finally
    {
      close();
    }

    return list;
  }

  /**
   * The first step, get User Table from device
   */
  public Vector getUSMUserTable(DevID devId) 
    throws DevMgrException 
  {
    // Fetch from usmUserTable the name and auth,priv protocols
    Msg reqMsg = m_snmp.createMsg(m_ftarget);
    Pdu pdu = reqMsg.getPdu();
    pdu.addOid(OID_USM_NAME_COL);
    pdu.addOid(OID_USM_AUTHPROTOCOL_COL);
    pdu.addOid(OID_USM_PRIVPROTOCOL_COL);

    // Walks the three columns together, so each row holds name, auth protocol and priv protocol in
    // that order.
    WalkTable walk = m_snmp.walk(m_ftarget, reqMsg);
    if (walk == null)
    {
      m_trc.trace(5,
        "getUSMUserTable::Error1: SNMP Timeout");
      throw new DevMgrException(5);
    }
    if (!walk.getEndMsg ().isOk ())
    {
      m_trc.trace(5,
        "getUSMUserTable::Error2: " +
        walk.getEndMsg ().getErrString());
      throw new DevMgrException(walk.getEndMsg ());
    }

    Vector userVec = new Vector();
    int rows = walk.getNumRows();
    int cols = walk.getNumCols();
    // get name, authprotocol and privprotocol from the vector...
    for (int r = 0; r < rows; r++)
    {
      // loop using cols...
      for (int c = 0; c < cols; c++)
      {
        AsnObj obj1 = walk.getVal (r, c);
        c++;
        AsnObj obj2 = walk.getVal (r, c);
        c++;
        AsnObj obj3 = walk.getVal (r, c);
        // Rows named as templates are left out, so only real users are returned.
        if( !obj1.asString().equals("templateNoAuthNoPriv") && 
            !obj1.asString().equals("templateMD5AuthNoPriv") &&
            !obj1.asString().equals("templateMD5AuthDESPriv"))
        {
          userVec.add(new USMUser(obj1.asString(),
            getAuthProtocol(obj2.asOidString()),
            getPrivProtocol(obj3.asOidString())));
        }
      }
    }

    return userVec;
  }

  /**
   * The second step, get User Group Names
   */
  public Hashtable getGroupNames
    (DevID devId, Vector users) 
    throws DevMgrException 
  {
    String groupNameOID;
    Iterator userIter = users.iterator();
    USMUser us;
    Hashtable table = new Hashtable();
    while( userIter.hasNext()) 
    {
      us = (USMUser)userIter.next();
      // The USM index is the length followed by each name byte, e.g. "ab" gives .3.2.97.98 after
      // the model number 3.
      int[] userIndex = stringToIntegerArray(us.getUSMUserName());
      String userOID = intArrayToString(userIndex);
      groupNameOID = OID_GROUP_NAME_COL + "." + V3SecModel + "." + 
                     userIndex.length + userOID;

      Msg reqMsg = m_snmp.createMsg(m_ftarget);
      Pdu pdu = reqMsg.getPdu();
      pdu.addOid(groupNameOID);

      Msg msgResp = m_snmp.get(m_ftarget,  reqMsg);
      // An error status of 2 (noSuchName) or a varbind error of -127 is taken to mean the user has
      // no group row yet.
      if (!msgResp.isOk())
      {
        // Check if user not assigned to any group
        if (2 != 
                  msgResp.getPdu().getErrStatus()   && 
            -127 != 
                  msgResp.getVarBindErr())
        {
          m_trc.trace(5, "getGroupNames::Error: " + 
            msgResp.getErrString());
          throw new DevMgrException(msgResp);
        }
        else
        {
          /* add user to default group */
          Vector temp = new Vector();
          temp.add(us);
          // The user is given a group row on the device as a side effect of reading.
          addUserToGroup(devId, us);
          int group;
          // No auth (getAuthProtocol gives 1) maps to group 6, any other to 5, as addUserToGroup
          // gives RO to a user without auth.
          if ( us.getAuthProtocol() == 1) 
          {
            group = 6;
          } else {
            group = 5;
          }
          table.put( us.getUSMUserName(), new Integer(group));
        }
      } 
      else 
      {
        table.put( us.getUSMUserName(), 
          new Integer(getGroup(msgResp.getPdu().getVal(0).asString())));
      }
    }

    return table;
  }

  /**
   * Add a user to a specific group (read-write or read-only)
   */
  public void addUserToGroup( DevID devId, USMUser user) 
                throws DevMgrException 
  {
    Vector temp = new Vector();
    temp.add(user);
    // Any existing row is destroyed first so the createAndGo that follows does not fail on an
    // existing row.
    delUserFromGroupTable(devId, temp);

    // Add the user group
    Msg reqMsg = m_snmp.createMsg(m_ftarget);
    Pdu pdu = reqMsg.getPdu();
    int[] userIndex = stringToIntegerArray(user.getUSMUserName());
    String userOID = intArrayToString(userIndex);
    String groupNameOID = OID_GROUP_NAME_COL + "." + V3SecModel +
                          "." + userIndex.length + userOID;
    String rowStatusOID = OID_GROUP_ROW_STATUS_COL + "." + V3SecModel + 
                          "." + userIndex.length + userOID;
    String group;
    // Group names chosen from the protocols: no auth gives RO, auth without privacy gives
    // RWAuthNoPriv, otherwise RWAuthPriv.
    if ( user.getAuthProtocol() == 1) {
      group = "RO";
    } else if ( user.getPrivProtocol() == 0) {
      group = "RWAuthNoPriv";
    } else {
      group = "RWAuthPriv";
    }
    pdu.addVB(groupNameOID, group );
    // Name and createAndGo go in the same set so the row is created complete in one request.
    pdu.addVB(rowStatusOID, RS_CREATE_AND_GO);
    Msg respMsg = m_snmp.set(m_ftarget, reqMsg);
    if (!respMsg.isOk())
    {
      m_trc.trace(5, "addUserToGroup::Error: " +
        respMsg.getErrString());
      throw new DevMgrException(respMsg);
    }
  }

  /**
   * Remove a user from the group table
   */
  public void delUserFromGroupTable( DevID devId, Vector users) 
                throws DevMgrException 
  {
    Msg req = m_snmp.createMsg(m_ftarget);
    Pdu pdu = req.getPdu();
    String rowStatusOID;
    USMUser us;
    Iterator userIter = users.iterator();

    while(userIter.hasNext()) 
    {
    // remove the user group
      us = (USMUser)userIter.next();
      int[] userIndex = stringToIntegerArray(us.getUSMUserName());
      String userOID = intArrayToString(userIndex);
      rowStatusOID = OID_GROUP_ROW_STATUS_COL + "." + V3SecModel + 
                     "." + userIndex.length + userOID;
      // All users are destroyed in one set; if one row fails the whole request may fail.
      pdu.addVB(rowStatusOID, RS_DESTROY);
    }
    Msg resp = m_snmp.set(m_ftarget, req);
    if (!resp.isOk())
    {      
      // Message error 5 with noSuchName (2) is taken as "row already absent" and ignored, so
      // deleting a user with no group row succeeds.
      if (!(5 == resp.getMsgErr() &&
            2 == resp.getPdu().getErrStatus())) {
        m_trc.trace(5, "delUserFromGroupTable::Error: " + 
          resp.getErrString());
        throw new DevMgrException(resp);
      }
    }

  }

  /**
   * Only "RO" maps to 6; every other group name, including unknown ones, maps to 5.
   */
  private int getGroup(String str)
  {
    int val = -1;
    if (str.equals("RO")) 
    {
      val = 6;
    } 
    else 
    {
      val = 5;
    }
    return val;
  }

  /**
   * Uses the platform default charset, so non-ASCII names give bytes that depend on that charset;
   * the mask keeps each byte in 0..255 for the OID.
   */
  private int[] stringToIntegerArray(String str)
  {
    byte[] temp = null;
    temp = str.getBytes();
    int[] instanceOID = new int[temp.length];
    for (int i=0; i<temp.length; i++)
    {
      instanceOID[i] = temp[i] & 0xFF;
    }
    return instanceOID;
  }

  private String intArrayToString(int[] intArray) 
  {
    StringBuffer s = new StringBuffer();
    for (int i=0; i<intArray.length; i++) 
    {
      // Each value gets a leading dot, so the result appends directly to a base OID; an empty
      // array gives "".
      s.append("."+Integer.toString(intArray[i]));
    }
    return s.toString();
  }

  /**
   * Delete a user SNMP users in the device
   *
   * @param USMUser user- delete  user name and their protocols.
   *       
   * @exception DevMgrException  
   *
   */
  public void delUSMUsers(DevID devId, USMUser user) 
    throws DevMgrException 
  {
    // Fetch from usmUserTable the name and row status
    Msg reqMsg = m_snmp.createMsg(m_ftarget);
    Pdu pdu = reqMsg.getPdu();
    pdu.addOid(OID_USM_NAME_COL);
    pdu.addOid(OID_USM_ROWSTATUS_COL);

    WalkTable walk = m_snmp.walk(m_ftarget, reqMsg);
    if (walk == null)
    {
      m_trc.trace(5,
        "getUSMUserTable::Error1: SNMP Timeout");
      throw new DevMgrException(5);
    }
    if (!walk.getEndMsg ().isOk ())
    {
      m_trc.trace(5,
        "getUSMUserTable::Error2: " +
        walk.getEndMsg ().getErrString());
      throw new DevMgrException(walk.getEndMsg ());
    }

    String rowStatusOID = new String();
    int rows = walk.getNumRows();
    int cols = walk.getNumCols();
    boolean found = false;
    // find the row status OID of the user by name...
    for (int r = 0; r < rows; r++)
    {
      // loop using cols...
      for (int c = 0; c < cols; c++)
      {
        AsnObj obj1 = walk.getVal (r, c);
        c++;
        // The second column's OID is taken, not its value, because it is the full instance OID
        // needed to address the row status.
        AsnObj obj2 = walk.getOid (r, c);
        if( obj1.asString().equals(user.getUSMUserName()))
        {
          rowStatusOID = obj2.asOidString();
          found = true;
          // The break only leaves the column loop; the outer loop keeps scanning, so a later row
          // with the same name would replace the OID.
          break;
        }
      }
    }
		
    // If the name is not found nothing is deleted from usmUserTable, but the group row is still
    // removed below.
    if (found)
    {
      // Delete SNMP users...
      reqMsg = m_snmp.createMsg(m_ftarget);
      pdu = reqMsg.getPdu();
      pdu.addVB(rowStatusOID, RS_DESTROY);
      Msg resp = m_snmp.set(m_ftarget, reqMsg);

      if (!resp.isOk())
      {
        m_trc.trace(5,
          "delUSMUsers::Error: " +
          resp.getErrString());
        throw new DevMgrException(resp);
      }
    }
  
    Vector temp = new Vector();
    temp.add(user);
    // Group membership is removed after the user row, and a missing group row is tolerated by
    // delUserFromGroupTable.
    delUserFromGroupTable(devId, temp);

  }


  /**
   * Returns authentication protocol id
   *
   * @param string- oid.
   *       
   */
  private int getAuthProtocol(String oid)
  {
    // Unknown protocol OIDs map to -1; no auth maps to 1, not 0.
    if ( oid.equals(OID_HMA_NONE))
    {
      return 1;
    }
    else if ( oid.equals(OID_HMA_MD5) )
    {
      return 2;
    }
    else if ( oid.equals(OID_HMA_SHA) )
    {
      return 3;
    }
    return -1;
  }

  /**
   * Returns privacy protocol id
   *
   * @param string- oid.
   *       
   */
  private int getPrivProtocol(String oid)
  {
    // Unknown privacy OIDs map to -1; no privacy is 0.
    if ( oid.equals(OID_TYPE_NONE))
    {
      return 0;
    }
    else if ( oid.equals(OID_TYPE_DES) )
    {
      return 1;
    }
    return -1;
  }
}
