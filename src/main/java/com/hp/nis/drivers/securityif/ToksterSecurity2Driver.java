/*
 * Reads and changes a device's SNMP community names through the SNMP community table, using its
 * community-name and security-name columns. getCommNames opens the SNMP session, walks both
 * columns and turns each row whose security name is "private_user" or "public_user" into a
 * CommName. The two password setters open the session and walk the security-name column to find
 * the row index for "public_user" (read) or "private_user" (write). They then SET the
 * community-name cell at that same index to the new password, and close the session on every path.
 * The helpers use the inherited m_snmp and m_ftarget, so they need open(devId) to have run first.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.TrapReceiverTokster;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Concrete Security driver for Tokster devices.
 */

public class ToksterSecurity2Driver extends TrapReceiverTokster {

    /**
     * Community-name column; a row index appended after a dot addresses the cell that the setters
     * overwrite.
     */
    final static String OID_icfCommunityName = ".1.3.6.1.6.3.18.1.1.1.2";

    /**
     * Security-name column; its length plus one (for the dot) is cut off a cell's OID to leave the
     * row index.
     */
    final static String OID_icfCommunitySecurityName = ".1.3.6.1.6.3.18.1.1.1.3";

    final static String restrictedAccess = "public_user";

    final static String unrestrictedAccess = "private_user";

    final static String trapAccess = "trap_user";

    /**
     * Constructor
     */

    public ToksterSecurity2Driver() {
        // The trace object must be set here because every error path logs through m_trc before
        // throwing.
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }

    /**
     * Get Community Names
     * 
     * @param devId
     *            Devid
     * @return vector of CommName objects
     * @exception DevMgrException
     *                May throw DevMgrException
     */

    public Vector getCommNames(DevID devId) throws DevMgrException {
        // Stays null only if an exception escapes, so a normal return always carries a Vector,
        // possibly empty.
        Vector vec=null;
        try {
            open(devId);            
            vec = getCommNameTable (devId);
        } catch (DevMgrException e) {
            throw e;
        } catch (IOException e) {
            // A failed open is reported as error code 5, the same code the walk helpers use for a
            // timeout.
            throw new DevMgrException(5);
        }finally {
            // Runs on success and on both failure paths, so the session opened above is always
            // closed.
            close();
        }
        return vec;
    }
    /**
     * This gets SNMP community names set into device
     * @param devId  Devid
     * @return    Vector of CommName objects
     * @throws DevMgrException
     */
    private Vector getCommNameTable (DevID devId) throws DevMgrException {

        // Depends on m_ftarget having been set by the open call in getCommNames.
        Msg msg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = msg.getPdu();

        pdu.addOid(OID_icfCommunityName);
        pdu.addOid(OID_icfCommunitySecurityName);

        // Both columns are walked together, so each row should hold a name cell followed by its
        // security-name cell.
        WalkTable wTable = m_snmp.walk(m_ftarget, msg);
        // A null table is treated as an SNMP timeout, while a table whose end message is not OK
        // carries the device's own error.
        if (wTable == null) {
            m_trc.trace(5,"getCommNameTable::Error2: SNMP Timeout");
            throw new DevMgrException(5);
        }
        if (!wTable.getEndMsg().isOk()) {
            m_trc.trace(5, "getCommNameTable::Error1: " + wTable.getEndMsg().getErrString());   
            throw new DevMgrException(wTable.getEndMsg());
        }

        Vector list = new Vector();
        int j;

        int rowCount = wTable.getNumRows();
        int colCount = wTable.getNumCols();

        AsnObj w1, w2;

        // in the matrix, they should be in one row, but just in case they are
        // not, loop through every element in the matrix

        for (int i = 0; i < rowCount; i ++) {
            // Columns are read in pairs: the loop's j++ plus the inner j++ step by two. For
            // example, with colCount 2, j=0 reads column 0 as the name and column 1 as the
            // security name, then j becomes 2 and the loop ends.
            for(j = 0; j < colCount; j ++) {

                w1 = wTable.getVal(i, j);
                j ++;
                w2 = wTable.getVal(i, j);

                // Rows whose security name matches neither access name, such as a trap user, add
                // nothing to the list.
                if (w2.asString().equals(unrestrictedAccess)) {
                    // The unrestricted community is built with 5 and 5.
                    CommName cn = new CommName(w1.asString(),
                            new Long(5L),
                            new Long(5L));
                    list.add(cn);
                    continue;
                }
                if (w2.asString().equals(restrictedAccess)) {

                    // The restricted community gets 5 and 2, so it differs from the unrestricted
                    // one only in the last value.
                    CommName cn = new CommName(w1.asString(),
                            new Long(5L),
                            new Long(2L));
                    list.add(cn);
                    continue;
                }
            }
        }
        return list;
    }


    /**
     *  Set toksters's SNMP read password
     *
     * @param devId Devid
     * @param passwd  read password
     * @return  read password
     * @exception DevMgrException May throw DevMgrException
     */
    public String setSNMPReadPassword(DevID devId, String passwd)
        throws DevMgrException {

    // There is no finally block here, so each failure path below calls close() itself before
    // throwing.
    String instance;

    try {
        open(devId);      
        instance = null;
    }catch (IOException e) {
            m_trc.trace(5, "setSNMPReadPassword::Error1: SNMP Timeout");   
            close();
            throw new DevMgrException(5);
    }

    try {
         instance = getInstanceForReadComm();
    }catch (DevMgrException e) {
        m_trc.trace(5, "setSNMPReadPassword::Error2: " + e.getErrorString());   
        close();
        throw e;
    }

    // Null means the walk found no cell whose security name is "public_user".
    if (instance == null) {
        m_trc.trace(5, "setSNMPReadPassword::Error3: No read community instance");   
        close();
        throw new DevMgrException(8,"No read community in the device");
    }

    Msg msg = m_snmp.createMsg(m_ftarget);
    Pdu pdu = msg.getPdu();
    // Example: if the matching cell's OID is the security-name column followed by ".7.1", instance
    // is "7.1" and this SET targets the community-name column followed by ".7.1".
    pdu.addVB(OID_icfCommunityName + "." + instance, passwd);

    msg =  m_snmp.set(m_ftarget, msg);        
    // Closing before the status check means the session is released whether the SET succeeds or
    // fails.
    close();   
    if (!msg.isOk()){
        m_trc.trace(5, "setSNMPReadPassword::Error4: " + msg.getErrString());    
        throw new DevMgrException(msg);
    }              

    // The caller gets back the same string it passed in, not a value read from the device.
    return passwd;
    }
    /**
     *  Set toksters's SNMP write password
     *
     * @param devId Devid
     * @param passwd  write password
     * @return  write password
     * @exception DevMgrException May throw DevMgrException
     */
    public String setSNMPWritePassword(DevID devId, String passwd)
        throws DevMgrException {

        // Same flow as setSNMPReadPassword, but it finds and rewrites the "private_user" row
        // instead.
        String  instance;

        try {
            open(devId);           
            instance = null;
        }catch (IOException e) {
                m_trc.trace(5, "setSNMPWritePassword::Error1: SNMP Timeout");   
                close();
                throw new DevMgrException(5);
        }

        try {
            instance = getInstanceForWriteComm();
        }catch (DevMgrException e) {
            m_trc.trace(5, "setSNMPWritePassword::Error2: " + e.getErrorString());   
            close();
            throw e;
        }

        if (instance == null) {
            m_trc.trace(5, "setSNMPWritePassword::Error3: No write community instance");   
            close();
            throw new DevMgrException(8,"No write community in the device");
        }

        Msg msg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = msg.getPdu();
        pdu.addVB(OID_icfCommunityName + "." + instance, passwd);

        msg =  m_snmp.set(m_ftarget, msg);  
        // Closes before the result is examined, so a failed SET does not leave the session open.
        close();
        if (!msg.isOk()){
            m_trc.trace(5, "setSNMPWritePassword::Error4: " + msg.getErrString());   
            throw new DevMgrException(msg);
        }
        return passwd;
    }

    /**
     * This is helper method. Get the instance for toksters index corresponding
     * to the the instance for read comm.
     * @return String the instance
     * @throws DevMgrException
     */
    private String getInstanceForReadComm() throws DevMgrException{

        Hashtable vec = new Hashtable();
        // Walks only the security-name column, and relies on the caller's open for m_ftarget.
        Msg msg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = msg.getPdu();


        pdu.addOid(OID_icfCommunitySecurityName );
        WalkTable wTable = m_snmp.walk(m_ftarget, msg);

        if (wTable == null) {
            m_trc.trace(5, "getInstanceForReadComm::Error1: SNMP Timeout");   
            throw new DevMgrException(5);
        }

        if (!wTable.getEndMsg().isOk()) {
            m_trc.trace(5, "getInstanceForReadComm::Error2: " + wTable.getEndMsg().getErrString());   
            throw new DevMgrException(wTable.getEndMsg());

        }
        AsnObj obj;
        AsnObj oidObj;
        String secNameInstance;        

        Vector list = new Vector();

        int col = 0;

        int rowCount = wTable.getNumRows();
        int colCount = wTable.getNumCols();

        String instance = null;
        boolean foundFlag = false;
        // Scans row by row and column by column; the first cell equal to "public_user" wins, and
        // foundFlag stops the outer loop as well.
        for (int i = 0; i < rowCount; i++) {

            col = 0;
            while(col < colCount) {

                obj = wTable.getVal(i, col);
                if (obj.asString().equals(restrictedAccess)) {
                    oidObj = wTable.getOid(i, col);
                    secNameInstance = oidObj.asOidString();
                    // The OID of the matching cell minus the column OID and its dot leaves the row
                    // index, which may contain several dotted parts.
                    instance = secNameInstance.substring(
                            OID_icfCommunitySecurityName.length() + 1);
                    foundFlag = true;
                    break;
                }else {
                    col ++;
                    continue;
                }
            }
            if (foundFlag) {
                break;
            }
        }

        // Null when no cell matched, which setSNMPReadPassword reports as "No read community in
        // the device".
        return instance;
    }

    /**
     * This is helper method. Get the instance for toksters index corresponding
     * to the the instance for write comm.
     * @return String the instance
     * @throws DevMgrException
     */
    private String getInstanceForWriteComm() throws DevMgrException{

        Hashtable vec = new Hashtable();
        Msg msg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = msg.getPdu();

        pdu.addOid(OID_icfCommunitySecurityName );
        WalkTable wTable = m_snmp.walk(m_ftarget, msg);

        if (wTable == null) {
            m_trc.trace(5,"getInstanceForWriteComm::Error1: SNMP Timeout");   
            throw new DevMgrException(5);
        }

        if (!wTable.getEndMsg().isOk()) {
            m_trc.trace(5,"getInstanceForWriteComm::Error2: " + wTable.getEndMsg().getErrString());   
            throw new DevMgrException(wTable.getEndMsg());

        }
        AsnObj obj;
        AsnObj oidObj;
        String secNameInstance;

        Vector list = new Vector();

        int col = 0;

        int rowCount = wTable.getNumRows();
        int colCount = wTable.getNumCols();

        String instance = null;
        boolean foundFlag = false;
        for (int i = 0; i < rowCount; i++) {
            col = 0;
            while( col < colCount) {

                obj = wTable.getVal(i, col);
                // Identical search to getInstanceForReadComm, except that it matches
                // "private_user".
                if (obj.asString().equals(unrestrictedAccess)) {
                    oidObj = wTable .getOid(i, col);
                    secNameInstance = oidObj.asOidString();
                    instance = secNameInstance.substring(
                            OID_icfCommunitySecurityName.length() + 1);
                    foundFlag = true;
                    break;
                } else {
                    col ++;
                    continue;
                }
            }
            if (foundFlag) {
                break;
            }
        }

        // Null when nothing matched, which setSNMPWritePassword turns into its "No write
        // community" error.
        return instance;
    }
}
