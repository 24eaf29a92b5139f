package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class implements the security related methods for Omega security driver
 * for Securtity compliance v3. 
 *
 */
public class OmegaSecurity3Driver extends OmegaSSHDriver {

    // SNMPv3 - USM User table
    private static final String OID_USMUSER_TABLE_ENTRY =
        ".1.3.6.1.6.3.15.1.2.2.1";
    private static final String OID_USM_NAME_COL =
        ".1.3.6.1.6.3.15.1.2.2.1.3";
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
    
    //Row Status types
    static final int RS_CREATE_AND_GO    = 4;
    static final int RS_DESTROY          = 6;
    
    static final int V3SecModel          = 3;
    
    // SNMPv3 - Auth protocol
    private static final String OID_HMA_BASE      = ".1.3.6.1.6.3.10.1.1";
    private static final String OID_HMA_NONE      = OID_HMA_BASE + ".1";
    private static final String OID_HMA_MD5       = OID_HMA_BASE + ".2";
    private static final String OID_HMA_SHA       = OID_HMA_BASE + ".3";

    // SNMPv3 - Priv (encryption type)
    private static final String OID_TYPE_BASE     = ".1.3.6.1.6.3.10.1.2";
    private static final String OID_TYPE_NONE     = OID_TYPE_BASE + ".1";
    private static final String OID_TYPE_DES      = OID_TYPE_BASE + ".2";
    
    
    /** 
     * Create Omega security driver. 
     */
    public OmegaSecurity3Driver() {

        // Get logger
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }

    /**
     * Method to instantiate this is Security3
     * specific driver.
     * 
     * @return true for Security v3 switches
     */
    @Override
    public boolean isSecurityIF() {
        // Always true, so this driver is always treated as the security interface variant.
        return true;
    }

    /**
     * Method to get list of USM Users on the device.
     * 
     * @param devid: device whose managers need to be obtained.
     * 
     * @return list of managers. Returns empty list is none available.
     * 
     * @throws DevMgrException on failure.
     */
    @Override
    public Vector getUSMUsers(DevID devid)
        throws DevMgrException {

        // Get list of managers
        Vector list = new Vector();     
        
        try {

            // Open device
            open(devid);

            // Get list of managers
            list = getUSMUserTable(devid);
            
            //Get group names
            Hashtable table = getGroupNames(devid, list);
            for (int i = 0; i < list.size(); i++) {
                USMUser us = (USMUser)list.get(i);
                // Users are matched to groups by name. A user missing from the map keeps the group
                // it already had.
                Integer grp = (Integer)table.get(us.getUSMUserName());
                if (grp != null) {
                    us.setUserGroup(grp.intValue());
                }
            }
            

        } catch (DevMgrException e) {
            m_trc.trace(5,
                         "getUSMUsers::Error1: " + e.getErrorString());
            throw e;
        } catch (IOException e) {
            m_trc.trace(5,
                        "getUSMUsers::Error2: " + e.toString());
            // An I/O failure is reported as error code 5, the same code used for SNMP timeouts.
            throw new DevMgrException(5);
        } finally {         
            // Close device
            close();
        }          

        return list;
    }

    /**
     * Method to add a list usm user on a device.
     * 
     * @param devid: device to which usm users are to be added.
     * @param  usmlist list of usm user credentials to be added for this 
     *         device
     * 
     * @throws DevMgrException on failure. 
     */
    @Override
    public void addUSMUsers(DevID devid, Vector usmlist) 
        throws DevMgrException {


        try {

            // Open CLI session 
            openCLISession(devid,0);

            // Add list of Managers (using CLI)
            m_cli.addUSMUsers(devid, usmlist);

        } catch (DevMgrException e) {
            m_trc.trace(5, "addUSMUsers::Error: " + 
                        e.getErrorString());
            throw e;
        } finally {    
            // Close CLI session
            closeCLISession();
        } 
    }

    /**
     * Method to modify a usm user on a device.
     * 
     * @param devid: device whose managers is to be modified.
     * @param  usmlist list of usm user credentials to be modified for this device
     * 
     * @throws DevMgrException on failure. 
     */
    @Override
    public void modifyUSMUsers(DevID devid, Vector usmlist) 
        throws DevMgrException {

        try {

            // Open CLI session 
            openCLISession(devid,0);

            // Modify  list of managers (using CLI)
            m_cli.modifyUSMUsers(devid, usmlist);

        } catch (DevMgrException e) {
            m_trc.trace(5, 
                        "modifyUSMUsers::Error: " + e.getErrorString());
            throw e;
        } finally {    
            // Close CLI session
            closeCLISession();
        } 
    }

    /**
     * Method to removed usm users on a device.
     * 
     * @param devid: device whose managers are to be removed.
     * @param  usmlist list of usm user credentials to be removed for this device
     * 
     * @throws DevMgrException on failure. 
     */
    @Override
    public void removeUSMUsers(DevID devid, Vector usmlist) 
        throws DevMgrException {
    
        try {

            // Open CLI session 
            openCLISession(devid,0);

            // Remove list of managers (using CLI)
            m_cli.removeUSMUsers(devid, usmlist);

        } catch (DevMgrException e) {
            m_trc.trace(5, 
                        "removeUSMUsers::Error: " + e.getErrorString());
            throw e;
        } finally {    
            // Close CLI session
            closeCLISession();
        } 
    }

    /**
     * Method to determine if SNMPv3 is enabled on a device,
     * at least one user.
     * 
     * @param devid: device on which SNMPv3 is to be validated.
     * 
     * @return True all the SNMPv3 is enabled, false otherwise
     */
    @Override
    public boolean isSNMPV3Eb(DevID devid) throws DevMgrException {

        // Always true for security v3 devices.
        return true;
    }

 
    /**
     * Gets the usm user table.
     * 
     * @param id device to be queried.
     * 
     * @return a vector of usm user entries
     * 
     * @throws DevMgrException on failure
     */
    public  Vector getUSMUserTable(DevID id) 
        throws DevMgrException { 

        Msg reqMsg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = reqMsg.getPdu();

        // The column order here fixes the column positions read in the loop below.
        pdu.addOid(OID_USM_NAME_COL);
        pdu.addOid(OID_USM_AUTHPROTOCOL_COL);
        pdu.addOid(OID_USM_PRIVPROTOCOL_COL);

        WalkTable walk = m_snmp.walk(m_ftarget, reqMsg);
 
        // A null walk means the device did not answer.
        if (walk == null) {
            m_trc.trace(5,
                        "getUSMUserTable::Error1: SNMP Timeout");
            throw new DevMgrException(5); 
        }
            
        // The walk stops on the final message. A non-OK final message fails the read even if some
        // rows were collected.
        if (!walk.getEndMsg().isOk()) {
            m_trc.trace(5,
                        "getUSMUserTable::Error2: " + 
                        walk.getEndMsg().getErrString());
            throw new DevMgrException(walk.getEndMsg());
        }
            
        Vector userVec = new Vector();

        AsnObj obj1;
        AsnObj obj2;
        AsnObj obj3;
        int rows = walk.getNumRows();
        int cols = walk.getNumCols();
        int r;
        int c;

        for (r = 0; r < rows; r++) {
            for (c = 0; c < cols; c++) {
                obj1 = walk.getVal(r,c);
                // Each row is read as three adjacent columns in the order the OIDs were added:
                // name, auth protocol, priv protocol. The two pre-increments plus the loop
                // increment advance c by 3, so one pass of the inner loop consumes a whole user
                // row.
                obj2 = walk.getVal(r,++c);
                obj3 = walk.getVal(r,++c);
                userVec.add(new USMUser(obj1.asString(), 
                                        getAuthProtocol(obj2.asOidString()),
                                        getPrivProtocol(obj3.asOidString())));  
            }
        }

        return userVec;
    }  

    /** 
     * Returns AUTH protocol OID string value
     * 
     * @param OID, auth protocol string
     * 
     * @return authentication protocol num
     */
    private int getAuthProtocol(String oid) {

        if (oid.equals(OID_HMA_NONE)) {
            return 1;
        } else if (oid.equals(OID_HMA_MD5)) {
            return 2;
        } else if (oid.equals(OID_HMA_SHA)) {
            return 3;
        } else {
            // -1 marks an auth protocol OID that is not none, MD5 or SHA.
            return -1;
        }

    }

    /** 
     * Returns Priv protocol OID string value
     * 
     * 
     * @return priv protocol value
     */
    private int getPrivProtocol(String oid) {

        // Besides the priv "none" OID, the auth "none" OID is also accepted as no privacy. Any
        // other OID is reported as 1, including an unknown one.
        if ((oid.equals(OID_TYPE_NONE)) || (oid.equals(OID_HMA_NONE))) {
            return 0;
        } else {
            return 1;
        }
    }

     
    /**
     * This function add user to Group Table for usm user
     * 
     * @param devid device
     * @param USM user to be added. 
     *        
     * @throw DevMgrException 
     */
    public void addUserToGroup(DevID id, USMUser user) 
    throws DevMgrException {
        
        //Delete if group already created.
        Vector temp = new Vector();
        // The user's existing group row is destroyed first, because create-and-go is applied to a
        // fresh row. A missing row does not fail the delete.
        temp.add(user);
        delUserFromGroupTable(id, temp);

        Msg reqMsg =  m_snmp.createMsg(m_ftarget);
        Pdu pdu = reqMsg.getPdu();
        // Each name byte becomes one sub-identifier of the table index, so the index length equals
        // the byte count of the name.
        int[] userIndex = stringToIntegerArray(user.getUSMUserName());
        String userOID = intArrayToString(userIndex);
        // The group table index is the security model followed by the length-prefixed user name
        // bytes. For example, user "ab" gives ".3.2.97.98" after the column OID.
        String groupNameOID = OID_GROUP_NAME_COL + "." + V3SecModel 
                                + "." + userIndex.length + userOID;
        String rowStatusOID = OID_GROUP_ROW_STATUS_COL + "." + V3SecModel 
                                + "." + userIndex.length + userOID;
        
        int group;
        // Any group other than 6 is written as group 5, so the device only ever receives one of
        // these two group names.
        if (user.getGroup() == 6) {
            group = 6;
        } else {
            group = 5;
        }
        
        pdu.addVB(groupNameOID, USMUser.getGroupStr(group));
        // The group name and row status go in one set request, so the row is created with its
        // group name already present.
        pdu.addVB(rowStatusOID, RS_CREATE_AND_GO);

        Msg respMsg = m_snmp.set(m_ftarget, reqMsg);

        if (!respMsg.isOk()) {
            m_trc.trace(5, 
                        "addUserToGroup::Error: " + respMsg.getErrString());
            throw new DevMgrException(respMsg);
        }
    }

    
    /**
     * Delete a user in group table
     * 
     * @param DEV info, user if the user to be deleted
     * 
     * @exception DevMgrException
     */
    public void delUserFromGroupTable(DevID id, Vector users) 
    throws DevMgrException {

        Msg req = m_snmp.createMsg(m_ftarget);
        Pdu pdu = req.getPdu();
        
        Iterator userIter = users.iterator();
        while (userIter.hasNext()) {
            USMUser us = (USMUser)userIter.next();
            int[] userIndex = stringToIntegerArray(us.getUSMUserName());
            String userOID = intArrayToString(userIndex);
            String rowStatusOID = OID_GROUP_ROW_STATUS_COL + "." + V3SecModel 
                                    + "." + userIndex.length + userOID;
            // All destroys go in a single set request, so the users are removed together in one
            // round trip.
            pdu.addVB(rowStatusOID, RS_DESTROY);
        }
        
        Msg resp = m_snmp.set(m_ftarget, req);
        // A missing group entry (msg error 5 with error status 2) is not an error
        if (!resp.isOk() && 
            !(5 == resp.getMsgErr() && 
              2 == resp.getPdu().getErrStatus())) 
        {
            m_trc.trace(5, 
                        "delUserFromGroupTable::Error: " 
                        + resp.getErrString());
            throw new DevMgrException(resp); 
        } 
        return;
    }

    /**
     * Create a Hashtables of user vs a group
     * 
     * @param DEV info, users whose groups are to be read
     * 
     * @return Hashtable of users vs group
     * 
     * @exception DevMgrException
     */
    public Hashtable getGroupNames(DevID id, Vector users) 
    throws DevMgrException {

        Iterator userIter = users.iterator();
        Hashtable table = new Hashtable();
        
        while (userIter.hasNext()) {
            
            USMUser us = (USMUser)userIter.next();
            int[] userIndex = stringToIntegerArray(us.getUSMUserName());
            String userOID = intArrayToString(userIndex);
            String groupNameOID = OID_GROUP_NAME_COL + "." + V3SecModel 
                                    + "." + userIndex.length + userOID;

            Msg reqMsg = m_snmp.createMsg(m_ftarget);
            Pdu pdu = reqMsg.getPdu();
            
            pdu.addOid(groupNameOID);
            Msg msgResp = m_snmp.get(m_ftarget,reqMsg);
            
            if (!msgResp.isOk()) {
                // Only a missing entry is tolerated here, meaning error status 2 or a varbind
                // error of -127. In that case the user is given group 6 and written to the group
                // table, so a lookup can write to the device. Any other failure aborts the whole
                // map.
                if (2 != msgResp.getPdu().getErrStatus() 
                        && -127 != msgResp.getVarBindErr()) {
                    throw new DevMgrException(msgResp);
                }
                // Delete the user and readd it in group table.
                us.setUserGroup(6);
                Vector temp = new Vector();
                temp.add(us);
                // addUserToGroup first destroys any existing row and then creates it with
                // create-and-go.
                addUserToGroup(id, us);
                
                // Group 6 is recorded directly without re-reading it from the device.
                table.put(us.getUSMUserName(), new Integer(6));
            } else {
                table.put(us.getUSMUserName(), 
                		new Integer(getGroup(msgResp.getPdu().getVal(0).asString())));
            }
        }
        return table;
    }
    
    /**
     * Returns the group type
     * @param str group-name
     */
    private int getGroup(String str) {
        int val = -1;
        // Only the exact, case-sensitive name "Manager" maps to group 5. Every other group name
        // maps to 6.
        if (str.equals("Manager")) {
            val = 5;
        } else {
            val = 6;
        }
        return val;
    }
    
    /**
     * Convert user string to an integer array.
     * that each character is a single byte.
     *
     * @param The string to be converted. 
     * 
     * @return Integer array of the object identifier.
     */
    private int[] stringToIntegerArray(String str) {
        // The array is sized by character count, but the loop fills it by encoded byte count. The
        // two agree only when every character encodes to a single byte in the platform default
        // charset.
        int instanceOID[] = new int[str.length()];
        byte temp[] = null;

        temp = str.getBytes();        
        for (int i=0;i<temp.length;i++)
            instanceOID[i] = temp[i] & 0xFF;
            
        return instanceOID;
        
    }

    private String intArrayToString(int[] intArray) {
        // Builds a dotted OID suffix with a leading dot, for example {97, 98} gives ".97.98". An
        // empty array gives an empty string.
        StringBuffer s = new StringBuffer();
        for (int i=0;i<intArray.length;i++)
            s.append("." + Integer.toString(intArray[i]));
        return s.toString();
    }


}
