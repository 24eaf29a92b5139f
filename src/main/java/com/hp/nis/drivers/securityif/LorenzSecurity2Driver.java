/*
 * Reads and changes SNMP community strings on a device over SNMP, keyed by the security name that
 * each community row carries. Each public method connects with the inherited open, works through
 * the shared m_snmp and m_ftarget, and closes the connection before it returns or throws.
 * getCommNames walks the community name and security name columns together and keeps only rows
 * whose security name matches one of the two access constants. The password setters first walk the
 * security name column to find the row index of the wanted community, then write the new string
 * into the name column at that index with a single SNMP set.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.TrapReceiverLorenz;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class LorenzSecurity2Driver extends TrapReceiverLorenz {

    /**
     * Column of community strings; a row's index is appended after a dot to address one entry.
     */
    static final String OID_icfCommunityName = ".1.3.6.1.6.3.18.1.1.1.2";

    /**
     * Column of security names; its value decides whether a row counts as the read community or
     * the read/write community.
     */
    static final String OID_icfCommunitySecurityName = ".1.3.6.1.6.3.18.1.1.1.3";

    static final String restrictedAccess = "public_user"; // read

    static final String unrestrictedAccess = "private_user"; // read/write 

    static final String trapAccess = "trap_user";

    /**
     * m_trc is inherited and must be set before any method traces an error.
     */
    public LorenzSecurity2Driver() {
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }

    /*
     * Get the list of communities (public, restricted) configured on the
     * device
     */
    public Vector getCommNames(DevID di) throws DevMgrException {

        Vector list = null;

        try {
            // Connect to the device
            open(di);
            list = getCommNameTable(di);
        } catch (DevMgrException dmex) {
            throw dmex;
        } catch (IOException ioex) {
            // An I/O failure while connecting is reported as error code 5, the same code the walk
            // uses for a timeout.
            throw new DevMgrException(5);
        } finally {
            // disconnect from device
            close();
        }

        return list;

    }

    // This will walk the table
    private Vector getCommNameTable(DevID di) throws DevMgrException {

        // Both OIDs go into one request, so the walk returns them as two columns of the same
        // table, with the name first and the security name second.
        Msg msg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = msg.getPdu();

        pdu.addOid(OID_icfCommunityName);
        pdu.addOid(OID_icfCommunitySecurityName);
        WalkTable wt = m_snmp.walk(m_ftarget, msg);

        // A null table means the walk got no reply at all, while a non-OK end message means the
        // device answered with an error, which is passed on inside the exception.
        if (wt == null) {
            /* walk error */
            m_trc.trace(5, "getCommNameTable::Error2: "
                    + "SNMP Timeout");
            throw new DevMgrException(5);
        }

        if (!wt.getEndMsg().isOk()) {
            /* walk failed */
            m_trc.trace(5,
                    "getCommNameTable::Error1: "
                            + wt.getEndMsg().getErrString());
            throw new DevMgrException(wt.getEndMsg());
        }

        Vector commTable = new Vector();

        int num_rows = wt.getNumRows();
        int num_cols = wt.getNumCols();
        AsnObj v1;
        AsnObj v2;
        for (int i = 0; i < num_rows; i++) {
            for (int j = 0; j < num_cols; j++) {
                v1 = wt.getVal(i, j);
                // j is stepped a second time inside the body, so each pass reads a pair of
                // columns: column j is the community string and column j+1 is its security name.
                // With the two requested OIDs, num_cols is 2 and each row is read in one pass.
                v2 = wt.getVal(i, ++j);

                // A read/write row becomes CommName(name, 5, 5) and a read-only row becomes
                // CommName(name, 5, 2). Rows with any other security name are left out, so an
                // empty table yields an empty Vector.
                if (v2.asString().equals(LorenzSecurity2Driver.unrestrictedAccess)) {
                    CommName cName = new CommName (v1.asString(),
                            Long.valueOf(5L),
                            Long.valueOf(5L));
                    commTable.add(cName);
                } else if (v2.asString().equals(LorenzSecurity2Driver.restrictedAccess)) {
                    CommName cName = new CommName (v1.asString(),
                            Long.valueOf(5L),
                            Long.valueOf(2L));
                    commTable.add(cName);
                }
            }
        }

        return commTable;

    }

    /*
     * Set Public Community password
     */
    public String setSNMPReadPassword(DevID deviceInfo,
            String newReadPasswd) throws DevMgrException {

        String instance = null;
        try {
            // There is no finally block here, so each failure path closes the connection itself
            // before throwing.
            open(deviceInfo);
        } catch (IOException ex) {
            m_trc.trace(5, "setSNMPReadPassword::Error1: "
                    + "SNMP Timeout");
            close();
            throw new DevMgrException(5);
        }

        try {
            // Finds the index of the first row whose security name is the read-only user; null
            // means no such row exists.
            instance = getInstanceForReadComm();
        } catch (DevMgrException dmex) {
            m_trc.trace(5, "setSNMPReadPassword::Error2: "
                    + dmex.getErrorString());
            close();
            throw dmex;
        }

        if ((instance == null)) {
            m_trc.trace(5,
                    "setSNMPReadPassword::Error3: "
                            + "No read community instance");
            close();
            throw new DevMgrException(8,
                    "No read community in the device");
        }

        Msg msg = m_snmp.createMsg(m_ftarget);

        Pdu pdu = msg.getPdu();

        // Builds the name-column OID plus "." plus the instance, so instance "7" gives
        // ".1.3.6.1.6.3.18.1.1.1.2.7", and sets that entry to the new string.
        pdu.addVB(new StringBuffer()
                .append(OID_icfCommunityName).append(".").append(instance)
                .toString(), newReadPasswd);

        msg = m_snmp.set(m_ftarget, msg);

        // The connection is closed before the result is checked, so success and failure both leave
        // it closed.
        close();

        if (!msg.isOk()) {
            m_trc.trace(5,
                    "setSNMPReadPassword::Error4: " + msg.getErrString());
            throw new DevMgrException(msg);
        }

        // Returns the value that was sent, not a value read back from the device.
        return newReadPasswd;

    }

    /**
     * Follows the same steps as setSNMPReadPassword but targets the row whose security name is the
     * read/write user.
     */
    public String setSNMPWritePassword(DevID deviceInfo,
            String newWritePasswd) throws DevMgrException {

        String instance = null;
        try {
            open(deviceInfo);
        } catch (IOException ex) {
            m_trc.trace(5, "setSNMPWritePassword::Error1: "
                    + "SNMP Timeout");
            close();
            throw new DevMgrException(5);
        }

        try {
            instance = getInstanceForWriteComm();
        } catch (DevMgrException dmex) {
            m_trc.trace(5, "setSNMPWritePassword::Error2: "
                    + dmex.getErrorString());
            close();
            throw dmex;
        }

        if ((instance == null)) {
            m_trc.trace(5,
                    "setSNMPWritePassword::Error3: "
                            + "No write community instance");
            close();
            throw new DevMgrException(8,
                    "No write community in the device");
        }

        Msg msg = m_snmp.createMsg(m_ftarget);

        Pdu pdu = msg.getPdu();

        pdu.addVB(new StringBuffer()
                .append(OID_icfCommunityName).append(".").append(instance)
                .toString(), newWritePasswd);

        msg = m_snmp.set(m_ftarget, msg);

        close();

        if (!msg.isOk()) {
            m_trc.trace(5,
                    "setSNMPWritePassword::Error4: " + msg.getErrString());
            throw new DevMgrException(msg);
        }

        return newWritePasswd;
    }

    /**
     * Walks only the security name column and returns the index suffix of the first row equal to
     * the read-only user, or null when no row matches, including when the table is empty.
     */
    private String getInstanceForReadComm() throws DevMgrException {

        Hashtable table = new Hashtable();

        Msg msg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = msg.getPdu();

        pdu.addOid(OID_icfCommunitySecurityName);

        WalkTable wt = m_snmp.walk(m_ftarget, msg);

        if (wt == null) {
            m_trc.trace(5,
                    "getInstanceForReadComm::Error1: "
                            + "SNMP Timeout");
            throw new DevMgrException(5);
        }

        if (!wt.getEndMsg().isOk()) {
            m_trc.trace(5,
                    "getInstanceForReadComm::Error2: "
                            + wt.getEndMsg().getErrString());
            throw new DevMgrException(wt.getEndMsg());
        }

        Vector objList = new Vector();

        int num_rows = wt.getNumRows();
        int num_cols = wt.getNumCols();
        AsnObj v1;
        AsnObj v2;
        String instance = null;
        boolean foundFlag = false;
        for (int i = 0; i < num_rows; i++) {
            for (int j = 0; j < num_cols; j++) {
                v1 = wt.getVal(i, j);

                if (v1.asString().equals(LorenzSecurity2Driver.restrictedAccess)) {
                    v2 = wt.getOid(i, j);
                    String s = v2.asOidString();
                    // The suffix starts one character past the column OID to skip the dot, so
                    // ".1.3.6.1.6.3.18.1.1.1.3.7" yields "7".
                    instance = s.substring(OID_icfCommunitySecurityName
                            .length() + 1);
                    foundFlag = true;
                    break;
                }
            }
            // foundFlag carries the inner break out of the outer loop, so the first match wins.
            if (foundFlag) {
                break;
            }
        }
        return instance;
    }

    /**
     * Identical to getInstanceForReadComm, except that it matches the read/write user.
     */
    private String getInstanceForWriteComm() throws DevMgrException {

        Hashtable table = new Hashtable();

        Msg msg = m_snmp.createMsg(m_ftarget);
        Pdu pdu = msg.getPdu();

        pdu.addOid(OID_icfCommunitySecurityName);

        WalkTable wt = m_snmp.walk(m_ftarget, msg);

        if (wt == null) {
            m_trc.trace(5,
                    "getInstanceForWriteComm::Error1: "
                            + "SNMP Timeout");
            throw new DevMgrException(5);
        }

        if (!wt.getEndMsg().isOk()) {
            m_trc.trace(5,
                    "getInstanceForWriteComm::Error2: "
                            + wt.getEndMsg().getErrString());
            throw new DevMgrException(wt.getEndMsg());
        }

        Vector objList = new Vector();

        int num_rows = wt.getNumRows();
        int num_cols = wt.getNumCols();
        AsnObj v1;
        AsnObj v2;
        String instance = null;
        boolean foundFlag = false;
        for (int i = 0; i < num_rows; i++) {
            for (int j = 0; j < num_cols; j++) {
                v1 = wt.getVal(i, j);

                if (v1.asString().equals(LorenzSecurity2Driver.unrestrictedAccess)) {
                    v2 = wt.getOid(i, j);
                    String s = v2.asOidString();
                    instance = s.substring(OID_icfCommunitySecurityName
                            .length() + 1);
                    foundFlag = true;
                    break;
                }
            }
            if (foundFlag) {
                break;
            }
        }
        return instance;
    }

}
