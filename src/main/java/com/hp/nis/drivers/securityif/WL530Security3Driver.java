package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * SNMPv3 and USM user handling over SNMP; user creation goes through the inherited CLI session.
 */
public class WL530Security3Driver extends WL530CliSecurityDriver
{
  
    //--------------------------------------------------------------
    // constants 
    //--------------------------------------------------------------
    private static final String OID_hpWlanSystemSnmpv1v2cState           = 
                                        ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.3.4.0";
    private static final String OID_hpWlanSystemSnmpv3State              =
                                        ".1.3.6.1.4.1.11.2.14.11.6.4.1.2.2.1.3.5.0";
   
    private static final String OID_USMUSER_TABLE_ENTRY = ".1.3.6.1.6.3.15.1.2.2.1";
    private static final String OID_USM_NAME_COL        = ".1.3.6.1.6.3.15.1.2.2.1.3";    // usmUserName col  
    private static final String OID_USM_AUTHPROTOCOL_COL= ".1.3.6.1.6.3.15.1.2.2.1.5";    // usmUserAuthProtocol col   
    private static final String OID_USM_PRIVPROTOCOL_COL= ".1.3.6.1.6.3.15.1.2.2.1.8";    // usmUserPrivProtocol col
    private static final String OID_USM_ROWSTATUS_COL   = ".1.3.6.1.6.3.15.1.2.2.1.13";   // usmUserStatus col

    private static final String OID_GROUP_TABLE_ENTRY   = ".1.3.6.1.6.3.16.1.2.1";
    private static final String OID_USER_SECMODEL_COL   = ".1.3.6.1.6.3.16.1.2.1.1";     // vacmSecurityModel col in vacmSecurityToGroupTable
    private static final String OID_USER_NAME_COL       = ".1.3.6.1.6.3.16.1.2.1.2";     // vacmSecurityName col in vacmSecurityToGroupTable
    private static final String OID_GROUP_NAME_COL      = ".1.3.6.1.6.3.16.1.2.1.3";     // vacmGroupName col in vacmSecurityToGroupTable
    private static final String OID_GROUP_ROW_STATUS_COL= ".1.3.6.1.6.3.16.1.2.1.5";     // row status col in vacmSecurityToGroupTable

     // usm authentication protocol OIDs
    private static final String OID_HMA_BASE = ".1.3.6.1.6.3.10.1.1";
    private static final String OID_HMA_NONE = ".1.3.6.1.6.3.10.1.1.1"; 
    private static final String OID_HMA_MD5 =  ".1.3.6.1.6.3.10.1.1.2"; 
    private static final String OID_HMA_SHA =  ".1.3.6.1.6.3.10.1.1.3"; 

     // usm privacy protocol oids
    private static final String OID_TYPE_BASE = ".1.3.6.1.6.3.10.1.2"; 
    private static final String OID_TYPE_NONE = ".1.3.6.1.6.3.10.1.2.1"; 
    private static final String OID_TYPE_DES =  ".1.3.6.1.6.3.10.1.2.2";

     // row status
    static final int RS_CREATE_AND_GO = 4;
    static final int RS_DESTROY       = 6;

    /**
     * Security model 3 is USM, the first sub-identifier of the group table index.
     */
    static final int V3SecModel = 3;

    /**
     * Values of the hpWlanSystem SNMP state objects: 1 enabled, 2 disabled.
     */
    private static final int enable    = 1;
    private static final int disable   = 2;


	public WL530Security3Driver() {
		m_trc =  DeviceMgrLoggerService.getDevMgrLogger();
	}
	

	public boolean isSNMPV2Eb(DevID devId) throws DevMgrException 
     {	
		int	isSNMPV2Enabled = enable;
		try {

			open(devId); // Create the SNMP session 		
			isSNMPV2Enabled = (int) getLong(OID_hpWlanSystemSnmpv1v2cState);


		} 
		catch (java.io.IOException e ) {
			m_trc.trace(5, "isSNMPV2Eb::Error:" + e.toString() );
			throw new DevMgrException(5);
		}
		finally {
			close(); // close the SNMP session
		}

		// Any value other than 1 is reported as disabled; the initial value only matters if
		// getLong returned without error.
		if (isSNMPV2Enabled == enable) return true;

		return false;
	}

/* -------------------------------------------------------------------
 * Method: isSNMPV3Eb()
 * 
 * Desc: is SNMPv3 enabled ?
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			
 * Return:	true	- Yes, it is enabled.
 *
 * 			false 	- No, it is not 
 *
 * Exceptions: DevMgrException 
 *
 -------------------------------------------------------------------- */
	public boolean isSNMPV3Eb(DevID devId) throws DevMgrException 
     {	
		int	isSNMPV3Enabled = enable;

		// Sleep for a few seconds before querying the device
		try {
			// Waits two seconds before the read; an interrupt only cuts the wait short.
			Thread.sleep (2000);
		} catch(InterruptedException ie) {}

		try {

			open(devId); // Create the SNMP session 		
			isSNMPV3Enabled = (int) getLong(OID_hpWlanSystemSnmpv3State); 

		} 
		catch (java.io.IOException e ) {
			m_trc.trace(5, "isSNMPV3Eb::Error:" + e.toString() );
			throw new DevMgrException(5);
		}
		finally {
			close(); // close the SNMP session
		}

		// Any value other than 1, including 2 for disabled, is reported as not enabled.
		if (isSNMPV3Enabled == enable) return true;

		return false;
	}


	public void enableSNMPV2(DevID devId) throws DevMgrException 
	{
		try 
		{
			open(devId);
			Msg req = m_snmp.createMsg(m_ftarget);
			Pdu pdu = req.getPdu();
			// Writing 1 to the SNMPv1/v2c state object enables it; disable writes 2.
			pdu.addVB (OID_hpWlanSystemSnmpv1v2cState, enable);
			Msg resp = m_snmp.set (m_ftarget, req);
			if (!resp.isOk()) {
				m_trc.trace(5, "enableSNMPV2::Error1:" + resp.getErrString() );
				throw new DevMgrException(resp);
			}
		} catch (DevMgrException e) {
        	m_trc.trace(5, "enableSNMPV2::Error2:" + e.getErrorString() );
       	 	throw e;
		} catch (java.io.IOException e ) {
        	m_trc.trace(5, "enableSNMPV2::Error3:" + e.toString() );
        	throw new DevMgrException(5);
		} finally {
			// The session is closed on every path, including after a failed set.
			close(); 
		}
	}

	public void enableSNMPV3(DevID devId) throws DevMgrException 
	{
		try {
			open(devId);
			Msg req = m_snmp.createMsg(m_ftarget);
			Pdu pdu = req.getPdu();
			pdu.addVB (OID_hpWlanSystemSnmpv3State, enable);
			Msg resp = m_snmp.set (m_ftarget, req);
			if (!resp.isOk()) {
				m_trc.trace(5, "enableSNMPV3::Error1:" + resp.getErrString() );
				throw new DevMgrException(resp);
			}
		} catch (DevMgrException e) {
        	m_trc.trace(5, "enableSNMPV3::Error2:" + e.getErrorString() );
       	 	throw e;
		} catch (java.io.IOException e ) {
        	m_trc.trace(5, "enableSNMPV3::Error3:" + e.toString() );
        	throw new DevMgrException(5);
		} finally {
			close(); 
		}
	}

	public void  disableSNMPV2(DevID devId) throws DevMgrException 
	{
		try 
		{
			open(devId);
			Msg req = m_snmp.createMsg(m_ftarget);
			Pdu pdu = req.getPdu();
			pdu.addVB (OID_hpWlanSystemSnmpv1v2cState, disable);
			Msg resp = m_snmp.set (m_ftarget, req);
			if (!resp.isOk()) {
				m_trc.trace(5, "disableSNMPV2::Error1:" + resp.getErrString() );
				throw new DevMgrException(resp);
			}
		} catch (DevMgrException e) {
        	m_trc.trace(5, "disableSNMPV2::Error2:" + e.getErrorString() );
       	 	throw e;
		} catch (java.io.IOException e ) {
        	m_trc.trace(5, "disableSNMPV2::Error3:" + e.toString() );
        	throw new DevMgrException(5);
		} finally {
			close(); 
		}
	}
	
	public void  disableSNMPV3(DevID devId) throws DevMgrException 
	{
		try 
		{
			open(devId);
			Msg req = m_snmp.createMsg(m_ftarget);
			Pdu pdu = req.getPdu();
			pdu.addVB (OID_hpWlanSystemSnmpv3State, disable);
			Msg resp = m_snmp.set (m_ftarget, req);
			if (!resp.isOk()) {
				m_trc.trace(5, "disableSNMPV3::Error1:" + resp.getErrString() );
				throw new DevMgrException(resp);
			}
		} catch (DevMgrException e) {
        	m_trc.trace(5, "disableSNMPV3::Error2:" + e.getErrorString() );
       	 	throw e;
		} catch (java.io.IOException e ) {
        	m_trc.trace(5, "disableSNMPV3::Error3:" + e.toString() );
        	throw new DevMgrException(5);
		} finally {
			close(); 
		}
	}

/* ---------------------------------------------------------------------------- 
 * Method: getUSMUsers()
 * 
 * Desc: Get USM users
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			
 * Return:	the USM users of the device, with their groups
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */
     public Vector getUSMUsers(DevID devId) throws DevMgrException 
     {
        Vector list;
        try {
            open(devId);
            list =  getUSMUserTable(devId);
           
            Hashtable table = getGroupNames(devId, list);

            // Users absent from the map keep the group they were read with.
            for (int i = 0; i < list.size(); i++) {

                USMUser us = (USMUser) list.get(i);
                // The map is keyed by user name, so two users with the same name share one entry.
                Integer grp = (Integer) table.get(us.getUSMUserName());
                if (grp != null)
                    us.setUserGroup(grp.intValue());    
            }

        } catch (DevMgrException e) {
            m_trc.trace(5, "getUSMUsers::Error1: " 
                    + e.getErrorString() );
			throw e;
        } catch (java.io.IOException e ) {
            m_trc.trace(5, "getUSMUsers::Error2: " 
                    + e.toString() );
        	throw new DevMgrException(5);
		} finally {
			// Closes the session opened above even when the user or group read fails.
			close(); // close the SNMP session
		}
        
        return list;
    }


    
/* ---------------------------------------------------------------------------- 
 * Method: getUSMUserTable()
 * 
 * Desc: read the USM user list from the usmUserTable over SNMP
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			
 * Return: vector of USMUser   
 *
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */
     public Vector getUSMUserTable(DevID devId) throws DevMgrException {

        // No session is opened here; the caller must have called open, as getUSMUsers does.
        Msg reqMsg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = reqMsg.getPdu();
        // The walk returns these three columns in this order, and the row loop below reads them by
        // position, so adding or reordering OIDs here changes which value is taken as name, auth
        // or privacy protocol.
        pdu.addOid(OID_USM_NAME_COL); 
        pdu.addOid(OID_USM_AUTHPROTOCOL_COL);
        pdu.addOid(OID_USM_PRIVPROTOCOL_COL);
    
        WalkTable  walk = m_snmp.walk (m_ftarget, reqMsg); 
        if (walk == null) {
            m_trc.trace(5, "getUSMUserTable::Error1: SNMP Timeout");
            throw new DevMgrException(5);
        }

        else if (!walk.getEndMsg().isOk()) {
            m_trc.trace(5, "getUSMUserTable::Error2: " 
                    + walk.getEndMsg().getErrString());
            throw new DevMgrException(walk.getEndMsg());
        }   
       
        Vector userVec  = new Vector();
        int rows        = walk.getNumRows();
        int cols        = walk.getNumCols();

        AsnObj obj1;
        AsnObj obj2;
        AsnObj obj3;

        for (int r = 0; r < rows; r++) {
            // The column index is advanced twice inside the body, so each pass consumes three
            // columns; with the three OIDs requested, cols is 3 and each row yields exactly one
            // USMUser.
            for (int c = 0; c < cols; c++) {
                obj1 = walk.getVal(r,c); // username
                c++;
                obj2 = walk.getVal(r,c); // auth protocol
                c++;
                obj3 = walk.getVal(r, c);  // privacy protocol
                m_trc.trace(5,"get USMUser " + obj2.asOidString() );
                userVec.add(new USMUser(obj1.asString(), 
                            getAuthProtocol(obj2.asOidString()), 
                            getPrivProtocol(obj3.asOidString()) ));
            }
        }

        return userVec;
    }

    /** get the group names of the users 
     * 
     * @param devId -- device id
     * @param users -- user vector
     * @return -- map: <UserName, GroupID>
     * @throws DevMgrException
     */
    public Hashtable getGroupNames(DevID devId, Vector users) throws DevMgrException 
	{

        Iterator userIter = users.iterator();
        Hashtable table = new Hashtable();

        while (userIter.hasNext()) {

            USMUser us = (USMUser) userIter.next();
     
            int[] userIndex = stringToIntegerArray(us.getUSMUserName());
            String userOID  = intArrayToString(userIndex);
            // The vacmSecurityToGroupTable index is security model, name length, then one
            // sub-identifier per name byte; for the name "ab" this gives OID_GROUP_NAME_COL +
            // ".3.2.97.98".
            String groupNameOID = OID_GROUP_NAME_COL + "." 
                                        + V3SecModel + "." + userIndex.length + userOID; 
               
            Msg reqMsg = m_snmp.createMsg(m_ftarget);
            Pdu pdu = reqMsg.getPdu();
    
            pdu.addOid(groupNameOID);       
            m_trc.trace(5, "get USM group: " + groupNameOID);
           
            Msg msgResp = m_snmp.get(m_ftarget, reqMsg);
                
            // A user without a group row (noSuchName or a varbind error of -127) is left out of the
            // map and keeps the group it was read with; any other failed get aborts the lookup.
            if (!msgResp.isOk()) {

                m_trc.trace(5, "get USM group: failed " + msgResp.getErrString());
                if (2 == msgResp.getPdu().getErrStatus() 
                        || -127 == msgResp.getVarBindErr())  {
                    
                    m_trc.trace(5, "getGroupNames::Error: " 
                                + msgResp.getErrString());
                    continue;
                }
                else {
                    m_trc.trace(5, "getGroupNames::Error: " + msgResp.getErrString());
                    throw new DevMgrException(msgResp);                    
                }
            }
            
            // getGroup ignores the returned name, so every user found here is recorded with group
            // 5.
            table.put(us.getUSMUserName(), 
                    new Integer(getGroup(msgResp.getPdu().getVal(0).asString())));                
        }
            
        return table;
    }


/* ---------------------------------------------------------------------------- 
 * Method: addUserToGroup()
 * 
 * Desc: add user to  a group 
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			user 	USM user to add.
 * 			
 * Return:	none
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */
    public void addUserToGroup(DevID devId, USMUser user) throws DevMgrException {

        // This method uses m_snmp and m_ftarget without opening a session itself, so the caller
        // must have called open first.
        Vector temp = new Vector();
        temp.add(user);
        // Removing any existing group row first lets the createAndGo below succeed for a user who
        // already has one.
        delUserFromGroupTable(devId, temp); // delete current user

        Msg reqMsg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = reqMsg.getPdu();
 
     
        int[] userIndex     = stringToIntegerArray(user.getUSMUserName());
        String userOID      = intArrayToString(userIndex);   
        String groupNameOID = OID_GROUP_NAME_COL + "." + V3SecModel + "." + userIndex.length + userOID; 
        String rowStatusOID = OID_GROUP_ROW_STATUS_COL + "." + V3SecModel + "." + userIndex.length + userOID; 
    
        int group;
        // No authentication gives group 4; otherwise a user group of 6 gives 3, then no privacy
        // gives 1, else 2; the group is chosen in that order of precedence.
        if (user.getAuthProtocol() == 0)
            group = 4;
        else if (user.getGroup() == 6)
                   group = 3;
        
        else if (user.getPrivProtocol() == 0)
                    group = 1;
                else
                    group = 2;

        pdu.addVB (groupNameOID, USMUser.getGroupStr(group));
        // Name and createAndGo go in one set so the row is created already holding its group name.
        pdu.addVB (rowStatusOID, RS_CREATE_AND_GO);
       
        // SNMP set 
        Msg respMsg = m_snmp.set(m_ftarget, reqMsg);                                                                   
        if( !respMsg.isOk() ) {
            m_trc.trace(5, "addUserToGroup::Error: " 
                                        + respMsg.getErrString());             
            throw new DevMgrException(respMsg);
        }
    }

    private int getGroup(String str) {
        
        // The argument is only logged; the result is always 5.
        int val = -1;

        m_trc.trace(5, "get group ID: " + str);
        // every group name maps to the same group ID
        val = 5;

        return val;
    }



/* ---------------------------------------------------------------------------- 
 * Method: getAuthProtocol()
 * 
 * Desc: map an authentication protocol OID to its protocol ID
 * 
 * Parameters: 	
 * 			oid 	authentication protocol OID.
 * 			
 * Return:	protocol ID, or -1 if the OID is unknown
 *
 ----------------------------------------------------------------------------- */
    private int getAuthProtocol(String oid) {

        // Returns 1 for no authentication, 2 for MD5, 3 for SHA, and -1 for any other OID;
        // setUSMUser depends on these numbers.
        if (oid.equals(OID_HMA_NONE))
            return 1;
        else  
            if (oid.equals(OID_HMA_MD5))
                return 2;
            else
                if (oid.equals(OID_HMA_SHA))
                    return 3;
        
        return -1;
    }



/* ---------------------------------------------------------------------------- 
 * Method: getPrivProtocol()
 * 
 * Desc: return the privacy protocol 
 * 
 * Parameters: 	
 * 			oid 	privacy protocol OID.
 * 			
 * Return:	protocol ID, or -1 if the OID is unknown
 *
 ----------------------------------------------------------------------------- */
    private int getPrivProtocol(String oid) {

        // Returns 0 for no privacy and 1 for DES; addUserToGroup treats 0 as no privacy.
        if (oid.equals(OID_TYPE_NONE))
            return 0;
        else 
            if (oid.equals(OID_TYPE_DES))
                return 1;
        
        return -1;
    }




/* ---------------------------------------------------------------------------- 
 * Method: addUSMUsers()
 * 
 * Desc: add a list of USM users to the device
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			list 	USM users to add.
 * 			
 * Return:	none
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */

    public void addUSMUsers(DevID devId, Vector list )throws DevMgrException 
	{
        Iterator iter = list.iterator();
    
        while (iter.hasNext()) {
    
            USMUser us = (USMUser) iter.next();
            setUSMUser(devId, us);
        }

        // Pause before returning
        try {
	        // This pause runs only after every user was set; an exception from setUSMUser skips
	        // it.
	        Thread.sleep (2000);
        } catch(InterruptedException ie) {}
    
    
    }

/* ---------------------------------------------------------------------------- 
 * Method: modifyUSMUsers()
 * 
 * Desc: modify a USM user list on the device
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			list 	USM users to modify.
 * 			
 * Return:	none
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */
 
    public void modifyUSMUsers(DevID devId, Vector list ) throws DevMgrException 
    {
        // The iterator is taken before removal; removeUSMUsers only reads the vector, so iteration
        // after it still sees every user.
        Iterator iter = list.iterator();

        // remove user first
        removeUSMUsers(devId, list);
            // Pause before setting the users again
        try {
	        // The interrupt is swallowed, so the pause may end early without the caller being
	        // told.
	        Thread.sleep (2000);
        } catch(InterruptedException ie) {}

        while (iter.hasNext()) {
    
            USMUser us = (USMUser) iter.next();
            m_trc.trace(5, " Set new USM user: " + us.getUSMUserName());
            setUSMUser(devId, us);
        }

        // Pause before returning
        try {
	        Thread.sleep (2000);
        } catch(InterruptedException ie) {}
    }

/* ---------------------------------------------------------------------------- 
 * Method: setUSMUser()
 * 
 * Desc: set USM user 
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			user 	USM user to set.
 * 			
 * Return:	none
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */
    public void setUSMUser(DevID devId, USMUser user) throws DevMgrException 
    {
        // The user is set through the CLI; its authentication protocol
        // is mapped to the CLI's protocol values on a copy of the user

        USMUser us = new USMUser(
        user.getUSMUserName(), user.getAuthProtocol(), user.getAuthPwd(), 
        user.getPrivProtocol(), user.getPrivPwd(), user.getGroup() );

        // The CLI uses different protocol numbers than getAuthProtocol: MD5 (2) becomes 1, SHA (3)
        // becomes 2, and anything else, including -1 for unknown, becomes 0.
        switch (us.getAuthProtocol()) {
            case 2:
                us.setAuthProtocol(1);
                break;
            case 3:
                us.setAuthProtocol(2);
                break;
            default:
                us.setAuthProtocol(0); 
        } 
        try {
            // Users are written through the CLI session, not SNMP, so no SNMP session is needed
            // around this call.
            openCLISession(devId, 0); 
            m_cli.setUSMUser(devId, us);        
        } catch (DevMgrException e) {
            m_trc.trace(5, "setUSMUser::Error1: " 
                    + e.getErrorString() );
			throw e;
        } finally {
            closeCLISession();
        }
    }

/* ---------------------------------------------------------------------------- 
 * Method: removeUSMUsers()
 * 
 * Desc: Remove USM user list  
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			list 	USM users to remove.
 * 			
 * Return:	none
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */
    public void removeUSMUsers(DevID devId, Vector list) throws DevMgrException 
    {
        try {

            // One session serves every deletion in the list; the first failure stops the rest.
            open(devId); // Create the SNMP session     
            
            Iterator iter = list.iterator();
            while (iter.hasNext()) {
                USMUser us = (USMUser) iter.next();
                delUSMUsers(devId,us);
            }

        } catch (DevMgrException e) {
            m_trc.trace(5, "removeUSMUsers::Error1: " 
                    + e.getErrorString() );
			throw e;
        } catch (java.io.IOException e ) {
            m_trc.trace(5, "removeUSMUsers::Error2: " 
                    + e.toString() );
        	throw new DevMgrException(5);
		} finally {
			close(); // close the SNMP session
		}
    }






/* ---------------------------------------------------------------------------- 
 * Method: delUSMUsers()
 * 
 * Desc: Delete a USM user  
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			user 	USM user to delete.
 * 			
 * Return:	none
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */
    public void delUSMUsers(DevID devId, USMUser user) throws DevMgrException 
    {
        // Relies on a session already opened by the caller, as removeUSMUsers does.
        Msg reqMsg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = reqMsg.getPdu();
        pdu.addOid(OID_USM_NAME_COL); 
        pdu.addOid(OID_USM_ROWSTATUS_COL); 
    
        WalkTable  walk = m_snmp.walk (m_ftarget, reqMsg); 
        if (walk == null) {
            m_trc.trace(5, "delUSMUsers::Error1: SNMP Timeout");
            throw new DevMgrException(5);
        }

        else if (!walk.getEndMsg().isOk()) {
            m_trc.trace(5, "delUSMUsers::Error2: " 
                    + walk.getEndMsg().getErrString());
            throw new DevMgrException(walk.getEndMsg());
        }   
       
        String rowStatusOID = new String();
        int rows        = walk.getNumRows();
        int cols        = walk.getNumCols();
        AsnObj obj1;
        AsnObj obj2;

        boolean found = false;

        for (int r = 0; r < rows; r++) {
            // Each pass consumes two columns (name, then row status), matching the two OIDs
            // requested above; break leaves only this column loop.
            for (int c = 0; c < cols; c++) {
                obj1 = walk.getVal(r,c); // username
                c++;
                // getOid gives the instance OID of the row status cell rather than its value, so
                // it can be used directly as the target of the destroy set below.
                obj2 = walk.getOid(r,c);    
                if (obj1.asString().equals(user.getUSMUserName() ) ) {
                    rowStatusOID = obj2.asOidString();
                    found = true;
                    break;
                }
            }
        }
    
        // An unknown user is not an error here: no usmUserTable set is sent, but the group row is
        // still removed below.
        if (found) {

            // Setup SNMP request
            reqMsg = m_snmp.createMsg(m_ftarget);
            pdu = reqMsg.getPdu();
            pdu.addVB(rowStatusOID, RS_DESTROY);
    
            // now send do SNMP set
            Msg resp = m_snmp.set(m_ftarget, reqMsg);
    
            if (!resp.isOk()) {
				m_trc.trace(5, "delUSMUsers::Error3: " 
                                            + resp.getErrString() );
				throw new DevMgrException(resp);
			}
            m_trc.trace(5, " deleted USM User: " + user.getUSMUserName());
        } 

        // delete the user from the group
        Vector temp = new Vector();
        temp.add(user);
        delUserFromGroupTable(devId, temp);
    }




/* ---------------------------------------------------------------------------- 
 * Method: delUserFromGroupTable()
 * 
 * Desc: delete users from the vacmSecurityToGroupTable
 * 
 * Parameters: 	
 * 			devId 	Device Identifier.
 * 			users 	USM users to delete.
 * 			
 * Return:	none
 *
 * Exceptions: DevMgrException 
 *
 ----------------------------------------------------------------------------- */
    
    public void delUserFromGroupTable(DevID devId, Vector users ) throws DevMgrException
    {
        Msg req = m_snmp.createMsg(m_ftarget);
        Pdu pdu = req.getPdu();

        int[] userIndex;
        String userOID;
        String rowStatusOID;

        Iterator userIter = users.iterator();
        while (userIter.hasNext()) {

            USMUser us = (USMUser) userIter.next();
     
            userIndex       = stringToIntegerArray(us.getUSMUserName());
            userOID         = intArrayToString(userIndex);
            rowStatusOID    = OID_GROUP_ROW_STATUS_COL + "." + V3SecModel + "." + userIndex.length + userOID; 
           
            // All users go into one set request, so one failing row fails the whole request unless
            // it matches the ignored case below.
            pdu.addVB(rowStatusOID, RS_DESTROY);
        }

        Msg resp = m_snmp.set(m_ftarget, req);
        if (!resp.isOk()) {                                                                   
            // a row that does not exist is not an error
            if (5 == resp.getMsgErr() 
                    && 2 == resp.getPdu().getErrStatus())
                    return;

            m_trc.trace(5, "delUserFromGroupTable::Error: " 
                                        + resp.getErrString());             
            throw new DevMgrException(resp);
        }
    }

/* ---------------------------------------------------------------------------- 
 * Method: stringToIntegerArray()
 * 
 * Desc: convert a string to an integer array
 * 
 * Parameters: 	
 * 			str 	string to convert.
 * 			
 * Return:	the byte values of the string
 *
 ----------------------------------------------------------------------------- */
    private int[] stringToIntegerArray(String str) {

        // One int per byte of the name in the platform default encoding; an empty name yields an
        // empty array and an index of ".3.0".
        int[] instanceOID = new int[str.getBytes().length];
        byte[] temp = null;
        temp = str.getBytes();
    
        for (int i = 0; i < temp.length; i++)
            instanceOID[i] = temp[i] & 0xff;

        return instanceOID;
    } 

/* ---------------------------------------------------------------------------- 
 * Method: intArrayToString()
 * 
 * Desc: convert an integer array to a string 
 * 
 * Parameters: 	
 * 			intArray 	integers to convert.
 * 			
 * Return:	the integers, each prefixed with a dot
 *
 ----------------------------------------------------------------------------- */
     private String intArrayToString(int[] intArray) 
     {
        StringBuffer s = new StringBuffer();

        for (int i = 0; i < intArray.length; i++) {
            
            // Each value is prefixed with a dot, so the result appends directly after the length
            // sub-identifier, e.g. {97,98} gives ".97.98".
            s.append("." + Integer.toString(intArray[i]));
        }

        return s.toString();
     }

}
