package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SSHParams;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.UtilErrorStatus;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.devmgr.drivers.DeviceManagerDevIF;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.drivers.util.GenDevice;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.Snmp;
import com.procurve.netmgmt.core.fsnmp.Target;

import java.io.IOException;
import java.util.Vector;

/**
 * Base device-manager driver. The system-group get/set and community/v3 credential tests are real
 * SNMP calls; most other interface methods return fixed defaults or empty Vectors for subclasses
 * to override.
 */
public class AbstractDevMgrDriver extends GenDevice implements 
    		DeviceManagerDevIF 
{
    /** The name of this driver  */
    public static final String NAME = "DeviceManager";
    /**
     * Set through setTracerObj. It stays null until then, so subclasses that trace need it set
     * first.
     */
    protected TracerIF m_trc = null;
    /**
     * Holds the PropertyDB passed to initialize; subclasses pass it on to their CLI sessions.
     */
    protected PropertyDB m_privateData;

    /**
     * Set only by keepCLISessionAlive; read by subclasses that manage CLI sessions.
     */
    protected boolean m_keepSesssionAlive = false;
    protected int m_oldTimeout = 0;


  /**
   * Claims every device; subclasses narrow this when needed.
   */
  public boolean myDevice(DeviceDataIF devIf) {

    return true;
  }


  public int getVersion() {

    return 1;
  }


  public void initialize(PropertyDB ptPd) {
    m_privateData = ptPd;
  }

    /** System Contact field */
    public static final String SYS_CONTACT_OID  = ".1.3.6.1.2.1.1.4.0";
    /** System Name field */
    public static final String SYS_NAME_OID  = ".1.3.6.1.2.1.1.5.0";
    /** System Location field */
    public static final String SYS_LOCATION_OID  = ".1.3.6.1.2.1.1.6.0";
    /** System Object ID field */
    public static final String SYS_OID  = ".1.3.6.1.2.1.1.2.0";
    	
    /** System Name OID. */
    public static final String OID_SYSNAME  = "1.3.6.1.2.1.1.5.0";

    /**
     * Gets the System Object ID of this device
     */
    public String getSysObjId(DevID devId)
        throws IOException
    {
      return super.getSysObjId(devId);
    }

    
    /**
     * Gets the System Name of this device
     */
    public String getSysName(DevID devId)
        throws IOException
    {
      return getString(devId, SYS_NAME_OID);
    }


    /**
     * Sets the System Name of this device
     */
    public String setSysName(DevID devId, String name)
        throws IOException
    {

      return setString(devId, SYS_NAME_OID, name);
    }


    /**
     * Gets the System Location of this device
     */
    public String getSysLocation(DevID devId)
        throws IOException
    {
      return getString(devId, SYS_LOCATION_OID);
    }


    /**
     * Sets the System Location of this device
     */
    public String setSysLocation(DevID devId, String loc)
        throws IOException
    {
      return setString(devId, SYS_LOCATION_OID, loc);
    }

    /**
     * Gets the System Contact of this device
     */
    public String getSysContact(DevID devId)
        throws IOException
    {
      return getString(devId, SYS_CONTACT_OID);
    }


    /**
     * Sets the System Contact of this device
     */
    public String setSysContact(DevID devId, String contact)
        throws IOException
    {
      return setString(devId, SYS_CONTACT_OID, contact);
    }

    /**
     * Opens a session, reads one string OID, and always closes, whether the read succeeds or
     * throws. Any exception becomes an IOException carrying only its message, so the original type
     * and stack are lost.
     */
    protected String getString(DevID devId, String oid)
        throws IOException
    {
      String retVal = null;

      try
      {
        open(devId);
        retVal = getString(oid);
      }
      catch(Exception ioe)
      {
        close();
        throw new IOException(ioe.getMessage());
      }

      close();
      return retVal;
    }


    /**
     * Same open/close pattern as getString. On success it returns the value that was sent, not a
     * value read back from the device.
     */
    protected String setString(DevID devId, String oid, String value)
        throws IOException
    {
      try
      {
        open(devId);
        setString(oid, value);
      }
      catch(Exception e)
      {
        close();
        throw new IOException(e.getMessage());
      }

      close();
      return value;
    }


    /**
     * Always uses target version 0 with the read community. Only the message-level error is
     * mapped; the fetched sysName is not used.
     */
    public UtilErrorStatus testReadCommunity(DevID devId) {
      Snmp snmpObj          = new Snmp();

      Target target = new Target(0, devId.getIpAddress(), devId.getSnmpReadCommunityName());
      Msg m = snmpObj.createMsg(target);
      Pdu p = m.getPdu();
      p.addOid(OID_SYSNAME);
      Msg resp = snmpObj.get(target, m);

      int err = getError(resp.getMsgErr());
      UtilErrorStatus ret = new UtilErrorStatus(err);

      snmpObj.destroy();
      return ret;
    }

    /**
     * SNMP version 1 maps to target version 0; any other active version maps to 1.
     */
    public UtilErrorStatus testWriteCommunity(DevID devId) {
      Snmp snmpObj          = new Snmp();
      Target target = null;

      if(1 == devId.getActiveSnmpVersion()) {
        target = new Target(0, devId.getIpAddress(), devId.getSnmpWriteCommunityName());
      }
      else {
        target = new Target(1, devId.getIpAddress(), devId.getSnmpWriteCommunityName());
      }
      Msg m = snmpObj.createMsg(target);
      Pdu p = m.getPdu();
      p.addOid(OID_SYSNAME);
      Msg resp = snmpObj.get(target, m);

      // If the read fails, the write is never tried, so a read error is reported instead of a
      // write error.
      if(!resp.isOk()) {
        int err = getError(resp.getMsgErr());
        UtilErrorStatus ret = new UtilErrorStatus(err);
        snmpObj.destroy();
        return ret;
      }

      // Writes the current sysName back to itself, so a successful test leaves the device
      // unchanged.
      String sysName = resp.getPdu().getVal(0).asString();
      m = snmpObj.createMsg(target);
      p = m.getPdu();
      p.addVB(OID_SYSNAME, sysName);
      resp = snmpObj.set(target, m);

      int err = -1;
      // Message error 5 means the agent answered with an error status in the PDU, so that status
      // is mapped instead of the transport error.
      if(5 == resp.getMsgErr()) {
        err = getPDUError(resp.getPdu().getErrStatus());
      }
      else {
        err = getError(resp.getMsgErr());
      }

      UtilErrorStatus ret = new UtilErrorStatus(err);
      snmpObj.destroy();
      return ret;
    }

    /**
     * Tests SNMPv3 credentials with a sysName get. USM errors are checked first, because an auth
     * or privacy failure can come with other error codes as well.
     */
    public UtilErrorStatus testV3Params(DevID devId) {
      Snmp snmpObj          = new Snmp();

      Target target = new Target(devId.getIpAddress(), devId.getSnmpUsername(), devId.getSnmpAuthPassword(), devId.getSnmpPrivPassword(), devId.getSnmpAuthHash(), devId.getSnmpPrivType());

      Msg m = snmpObj.createMsg(target);
      Pdu p = m.getPdu();
      p.addOid(OID_SYSNAME);
      Msg resp = snmpObj.get(target, m);

      int err = -1;
      if(0 != resp.getUsmErr()) {
        err = getUSMError(resp.getUsmErr());
      }
      else if(5 == resp.getMsgErr()) {
        err = getPDUError(resp.getPdu().getErrStatus());
      }
      else {
        err = getError(resp.getMsgErr());
      }

      UtilErrorStatus ret = new UtilErrorStatus(err);
      snmpObj.destroy();
      return ret;
    }

    /**
     * Maps message errors to UtilErrorStatus codes: 0 maps to 0, 4 maps to 6, and every other
     * value, including unknown ones, maps to 9.
     */
    private int getError(int err) {
      switch(err)
      {
        case 0: return 0;
        case 1:
        case 2:
        case 3:
        case 5:
        case 6:
        case 7:
        case 8:
        case 9: return 9;
        case 4: return 6;
      }
      return 9;
    }

    /**
     * Maps USM error bits to status codes. Only single listed values match, so combined bits fall
     * through to 9.
     */
    private int getUSMError(int err) {
      switch(err)
      {
        case 0: return 0;
        case 1: return 2;
        case 4: return 4;
        case 16: return 5;
        case 32: return 3;
        case 64: return 1;
        case 128: return 9;
      }

      return 9;
    }

    /**
     * Maps SNMP PDU error status: noAccess (6) maps to 7, authorizationError (16) maps to 8,
     * notWritable (17) maps to 6, and the rest map to 9.
     */
    private int getPDUError(int err) {
      switch(err)
      {
        case 0: return 0;
        case 1:
        case 2:
        case 3:
        case 4:
        case 5: return 9;
        case 6: return 7;
        case 7:
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15: return 9;
        case 16: return 8;
        case 17: return 6;
        case 18:
        case 128: return 9;
      }

      return 9;
    }

    /**
     * Gets the SNMP Read community name password of this device.
     */
    public String getSNMPReadPassword(DevID devId)
        throws IOException
    {
      // Empty string by default; wireless drivers override this to read a real value.
      return "";
    }


    /**
     * Sets the SNMP Read community name password of this device
     */
    public String setSNMPReadPassword(DevID devId, String passwd)
        throws DevMgrException
    {
      return "";
    }


    /**
     * Gets the SNMP Write community name password of this device.
     */
    public String getSNMPWritePassword(DevID devId)
        throws IOException
    {
      return "";
    }


    /**
     * Sets the SNMP Write community name password of this device
     */
    public String setSNMPWritePassword(DevID devId, String passwd)
        throws DevMgrException
    {
      return "";
    }


  /**
   * Adds the Authorized manager passed in to the device snmpAgentAccess
   * community table. If the list passed is empty or null, then the 
   * entire community is disabled.
   * @param String commName, Refers to the name of the community, which table needs to be modified.
   * @return Vector of list of snmp Agent community table entries that were
   * set
   */
  public Vector setAuthMgr(DevID devId, Object authMgr, String commName)
    throws IOException, VerifierException
  {
    return new Vector();
  }


  
  /**
   * Removes the Authorized managers passed in to the device
   * snmpAgentAccess community table. If the list passed is empty or 
   * null, then all entries are removed.
   *
   * @param String commName, Refers to the name of the community, which table needs to be modified.
   * @return entire list of remaining Authorized mgrs.
   */
  public Vector removeAuthMgrs(DevID devId, Vector amList, String commName)
    throws IOException, VerifierException
  {
    return new Vector();
  }


  
  /**
   * Modifies a community table entry passed in to the device
   * snmpAgentAccess community table.
   *
   * @param String commName, Refers to the name of the community, which table needs to be modified.
   * @return entire list of remaining Authorized mgrs.
   */
  public Vector modifyAuthMgr(DevID devId, Object oldAm,  Object newAm, String commName)
    throws VerifierException, IOException
  {
    return new Vector();
  }


  /**
   * Sets on object in the community table ignoring the cache.
   * param force If true, ignores the device cache.
   */
  public Vector setAuthMgr(DevID devId, Object authMgr, boolean force)
      throws IOException, VerifierException
  {
    return new Vector();
  }


  /**
   * Removes an object in the community table ignoring the cache.
   * param force If true, ignores the device cache.
   */
  public Vector removeAuthMgrs(DevID devId, Vector amList, boolean force)
    throws IOException, VerifierException
  {
    return new Vector();
  }


  /**
   * Sets on object in the community table ignoring the cache.
   * param force If true, ignores the device cache.
   */
  public Vector setAuthMgr(DevID devId, Object authMgr, String commName, boolean force)
      throws IOException, VerifierException
  {
    return new Vector();
  }


  /**
   * Removes an object in the community table ignoring the cache.
   * param force If true, ignores the device cache.
   */
  public Vector removeAuthMgrs(DevID devId, Vector amList, String commName, boolean force)
    throws IOException, VerifierException
  {
    return new Vector();
  }


  /**
   * Sets a list of objects in the community table.
   */
  public Vector setAuthMgr(DevID devId, Vector amList)
      throws IOException, VerifierException
  {
    return new Vector();
  }


  /**
   * Sets a list of objects in the community table of the given community.
   */
  public Vector setAuthMgr(DevID devId, Vector amList, String commName)
      throws IOException, VerifierException
  {
    return new Vector();
  }


  /**
   * Gets the trap Receivers currently configured on the device with
   * respect to a community.
   *
   * @return Vector of TrapReceiver objects
   */
  public Vector getTrapReceivers(DevID devId, String slotName)
    throws IOException
  {
   return new Vector();
  }


  /**
   * Sets the object passed as a TrapReceiver on the device.
   */
  public Vector setTrapReceiver(DevID devId, Object tr, String slotName)
    throws VerifierException, IOException
  {
    return new Vector();
  }


  /**
   * Sets the list of TrapReceiver objects passed, as TrapReceivers on
   * the device.
   */
  public Vector setTrapReceiver(DevID devId, Vector tr, String slotName)
    throws VerifierException, IOException
  {
    return new Vector();
  }

  /**
   * Removes the trapReceivers passed in.
   * param Vector traps, A list of trap receivers.
   */
  public Vector removeTrapReceivers(DevID devId, Vector traps, String slotName)
    throws VerifierException, IOException
  {
    return new Vector();
  }


  /**
   * Removes all the trap Receivers set on the device with respect to a community.
   */
  public Vector removeAllTrapReceivers(DevID devId, String slotName)
    throws VerifierException, IOException
  {
    return new Vector();
  }


  /**
   * Modifies a single trap receiver.
   * @param oldTrap, The object that needs to be modified.
   * @param newTrap, The object that will replace the old object.
   */
  public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, String slotName)
    throws VerifierException, IOException
  {
    return new Vector();
  }


  /**
   * Gets the trap Receivers currently configured on the device.
   * @return Vector of TrapReceiver objects
   */
  public Vector getTrapReceivers(DevID devId)
    throws IOException
  {
   return new Vector();
  }


  /**
   * Sets the object passed as a TrapReceiver on the device.
   */
  public Vector setTrapReceiver(DevID devId, Object tr)
    throws VerifierException, IOException
  {
    return new Vector();
  }


  /**
   * Sets the list of TrapReceiver objects passed, as TrapReceivers on
   * the device.
   */
  public Vector setTrapReceiver(DevID devId, Vector tr)
    throws VerifierException, IOException
  {
    return new Vector();
  }

  /**
   * Removes the trapReceivers passed in.
   * param Vector traps, A list of trap receivers.
   */
  public Vector removeTrapReceivers(DevID devId, Vector traps)
    throws VerifierException, IOException
  {
    return new Vector();
  }


  /**
   * Removes all the trap Receivers set on the device.
   */
  public Vector removeAllTrapReceivers(DevID devId)
    throws VerifierException, IOException
  {
    return new Vector();
  }


  /**
   * Modifies a single trap receiver.
   */
  public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap)
    throws VerifierException, IOException
  {
    return new Vector();
  }

    /**
     * Gets the Community Names that are set on the device.
     *
     * @return <code>Vector</code> A Vector of <code>StringSetting</code> objects containing
     * the community names set on this interface.
     */
    public Vector getCommNames(DevID devId)
        throws DevMgrException
    {
      return new Vector();
    }


    /**
     * Sets the community Name that is set on the device.
     * @param StringSetting. A string object corresponding to a community
     * string.
     */
    public void setCommName(DevID devId, Object cName)
        throws DevMgrException, VerifierException
    {
      return;
    }


    /**
     * Removes the community Names that are set on the device.
     * @param A Vector of strings. Each string constitutes an entry
     * in the SnmpManagent community table.
     */
    public void removeCommNames(DevID devId, Vector cList)
        throws DevMgrException, VerifierException
    {
      return;
    }


    /**
     * Modifies a community Name that is set on the device.
     */
    public void modifyCommName(DevID devId, Object oldC, Object newC)
        throws VerifierException, DevMgrException
    {
      return;
    }


  /**
   * Gets the list of Authorized managers corresponding to the register list 
   * of the device
   * @return Vector of list of snmp Agent community table entries 
   * set
   */
  public Vector getAuthMgrs(DevID devId)
    throws IOException
  {
    return new Vector();
  }


  /**
   * Sets the Authorized manager passed in to the device community table . 
   * If a list of community entries is set, then they are overwritten.
   * @return Vector of list of snmp Agent community table entries 
   * set
   */
  public Vector setAuthMgr(DevID devId, Object authMgr)
    throws IOException, VerifierException
  {
    return new Vector();
  }


  
  /**
   * Removes the Authorized managers passed in to the device
   * snmpAgentAccess community table. If the list passed is empty or 
   * null, then all entries are removed.
   * @return entire list of remaining Authorized mgrs.
   */
  public Vector removeAuthMgrs(DevID devId, Vector amList)
    throws IOException, VerifierException
  {
    return new Vector();
  }


  
  /**
   * Modifies a community table entry passed in to the device
   * snmpAgentAccess community table.
   * @return entire list of remaining Authorized mgrs.
   */
  public Vector modifyAuthMgr(DevID devId, Object oldAm, Object newAm)
    throws VerifierException, IOException
  {
    return new Vector();
  }


    /**
     * <code>getUSMUsers</code> gets the USM Users set on a device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>Vector</code> object containing a set of <code> USMUser </code> Objects
     * @exception DevMgrException if an error occurs.
     */
    public Vector getUSMUsers(DevID devId)
        throws DevMgrException
    {
      return new Vector();
    }


    /**
     * <code>addUSMUsers</code> adds USM Users to the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @param list a <code>Vector</code> object is a set of <code>USMUser</code> objects
     * @exception DevMgrException if an error occurs.
     */
    public void addUSMUsers(DevID devId, Vector list)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>modifyUSMUsers</code> modifies a set of USMUser Objects on a device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @param list a <code>Vector</code > object contains re set of <code> USMUser </code> Objects to be modified.
     * @exception DevMgrException if an error occurs
     */

    public void modifyUSMUsers(DevID devId, Vector list)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>removeUSMUsers</code> removes the specified set of USM Users from a
     * device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @param list a <code>Vector</code> object contains the User Names And Engine ID's of the USM Users to be deleted.
     * @exception DevMgrException if an error occurs
     */
    public void removeUSMUsers(DevID devId, Vector list)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>disableSNMPV3</code> disables SNMPV3 on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void disableSNMPV3(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>disableSNMPV2</code> disable SNMPV2 on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void disableSNMPV2(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>enableSNMPV3</code> enables SNMPV3 on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void enableSNMPV3(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>enableSNMPV2</code> enables SNMPV2 on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void enableSNMPV2(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>isSNMPV3Eb</code> checks if SNMPV3 is enabled or not. Returns true, if enabled.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isSNMPV3Eb(DevID devId)
        throws DevMgrException
    {
      return false;
    }


    /**
     * <code>isSNMPV2Eb</code> checks if SNMPV2 is enabled or not. Returns true, if enabled.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isSNMPV2Eb(DevID devId)
        throws DevMgrException
    {
      return true;
    }


    /**
     * <code>openCLISession</code> establishes a CLI Session with a device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @param int timeout is the time out value, after which the connection is terminated.
     * @return an <code>AbstractCliSession</code> object for a valid session.
     * @exception DevMgrException if an error occurs.
     */
    public AbstractCliSession openCLISession(DevID devId, int timeout)
        throws DevMgrException
    {
      return null;
    }


    /**
     * <code>closeCLISession</code> closes a currently established CLI session.
     *
     */
    public void closeCLISession()
    {
      return;
    }


    /**
     * <code>setCLISession</code> sets the CLI session to the
     * input <code>AbstractCliSession</code> parameter as the
     * private variable.
     *
     * @param session an <code>AbstractCLISession</code> for further processing.
     */
    public void setCLISession(AbstractCliSession session)
    {
      return;
    }


    /**
     * <code>keepCLISessionAlive</code> sets a flag telling whether the
     * existing CLI session is to be kept alive instead of opening a new one.
     * @param alive a <code>boolean</code>, true to keep the session alive.
     *
     */
    public void keepCLISessionAlive(boolean alive)
    {
      // Only records the flag; this class opens no session, so it takes effect only in subclasses.
      m_keepSesssionAlive = alive;
      return;
    }


    /**
     * Opens a CLI session with the given timeout.
     *
     * @return  a <code>boolean </code> flag, which indicates if the session
     * had been established.
     */
    public boolean openCliSessionHandler(DevID devId, int timeout)
        throws DevMgrException
    {
      // Returns true only when openCLISession returns a non-null session. In this class that
      // method always returns null, so the result is false.
      try
      {
        AbstractCliSession acli = openCLISession(devId, timeout);
        if(acli != null)
        {
          return true;
        }

        return false;
      }
      catch(DevMgrException ex)
      {
        throw(ex);
      }
    }


    /**
     * <code>getSSHCredentials</code> gets the SSH Credentials from the device management interface.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>sshParams</code> object, representing the SSH version, and auth scheme set on the device.
     * @exception DevMgrException if an error occurs.
     */
    public Object getSSHCredentials(DevID devId)
        throws DevMgrException
    {
      return new SSHParams();
    }


    /**
     * <code>setSSHCredentials</code> sets the SSH Credentials from the device management interface.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @param int version is the SSH version you would like to set.
     * @param int authType is the SSH authentication scheme.
     * @exception DevMgrException if an error occurs.
     */
    public void setSSHCredentials(DevID devId, int version, int authType)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>disableCLIPwd</code> disables CLI password on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void disableCLIPwd(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>isCLIPwdEb</code> checks if CLI password is enabled or not. Returns true, if enabled.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isCLIPwdEb(DevID devId)
        throws DevMgrException
    {
      return false;
    }


    /**
     * <code>disableTelnet</code> disables Telnet on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void disableTelnet(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>disableSSH</code> disables SSH on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void disableSSH(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>enableTelnet</code> enables Telnet on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void enableTelnet(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>enableSSH</code> enables SSH on the device.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @exception DevMgrException if an error occurs.
     */
    public void enableSSH(DevID devId)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>isTelnetEb</code> checks if CLI Telnet is enabled or not. Returns true, if enabled.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isTelnetEb(DevID devId)
        throws DevMgrException
    {
      return true;
    }


    /**
     * <code>isSSHEb</code> checks if CLI SSH is enabled or not. Returns true, if enabled.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isSSHEb(DevID devId)
        throws DevMgrException
    {
      return false;
    }


    /**
     * <code>setCLIManager</code> sets the manager level password for Telnet and SSH.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @param mName is the manager level username.
     * @param mPwd is the manager level password.
     * @exception DevMgrException if an error occurs
     */
    public void setCLIManager(DevID devId, String mName, String mPwd)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>setCLIOperator</code> sets the operator level password for Telnet and SSH.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @param oName is the operator level username.
     * @param oPwd is the operator level password.
     * @exception DevMgrException if an error occurs
     */
    public void setCLIOperator(DevID devId, String oName, String oPwd)
        throws DevMgrException
    {
      return;
    }


    /**
     * <code>isTelnetOprAuthLocal</code> checks if CLI Operator authentication server is local
     * for Telnet.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isTelnetOprAuthLocal(DevID devId)
        throws DevMgrException
    {
      return true;
    }


    /**
     * <code>isSSHOprAuthLocal</code> checks if SSH authentication server is local for Operators.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isSSHOprAuthLocal(DevID devId)
        throws DevMgrException
    {
      return true;
    }


    /**
     * <code>isTelnetMgrAuthLocal</code> checks if Telnet authentication server is local for Managers.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isTelnetMgrAuthLocal(DevID devId)
        throws DevMgrException
    {
      return true;
    }


    /**
     * <code>isSSHMgrAuthLocal</code> checks if SSH authentication server is local for managers.
     *
     * @param devId a <code>DevID</code> object contains the Identifying information of the device.
     * @return a <code>boolean</code> type.
     * @exception DevMgrException if an error occurs.
     */
    public boolean isSSHMgrAuthLocal(DevID devId)
        throws DevMgrException
    {
      return true;
    }


    /**
     * <code>isTrapReceiverIF</code> to access the various trap methods on the device.
     *
     * @return a <code>boolean</code> type.
     */
    public boolean isTrapReceiverIF()
    {
      return false;
    }

    /**
     * <code>isWirelessSecurityIF</code> to access the various wireless security methods on the device.
     *
     * @return a <code>boolean</code> type.
     */
    public boolean isWirelessSecurityIF()
    {
      return false;
    }


  /**
   * This method is to indicate if individual device cores support Trap Filters or Not.
   */
  public boolean supportsTrapFilters()
  {
    return false;
  }


    public boolean isSecurityIF()
    {
      return false;
    }
    public boolean isSecurity2IF()
    {
      return false;
    }
	
        public SecurityErrorStatus testMgrCredentials(DevID devId)
        {
          return new SecurityErrorStatus();
        }
	
        public SecurityErrorStatus testOprCredentials(DevID devId)
        {
          return new SecurityErrorStatus();
        }
	
        public SecurityErrorStatus testSSHCredentials(DevID devId)
        {
          return new SecurityErrorStatus();
        }

    /**
     * Must be called before any method that traces through m_trc.
     */
    public void setTracerObj(TracerIF tracerObj) {
        m_trc = tracerObj;
    }

}
