/*
 * Manages a device's authorized-manager IP table and its SNMP, Telnet and HTTP passwords over
 * SNMP, and keeps a CLI session for the inherited driver. The table supports only GET and SET, so
 * every add, remove or modify works the same way: getIPAuthMgrsTable reads the whole table, the
 * list is edited in memory, and setAuthMgrs deletes every current row and recreates the list from
 * row 0. Each public SNMP method calls open(devId) first and close() on every exit path, and uses
 * the shared m_snmp and m_ftarget fields in between. The CLI session in m_cli is opened lazily. On
 * close it is either logged out or kept with its old timeout, depending on m_keepSesssionAlive.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.WL520aTrapReceiverDriver;
import com.hp.nis.drivers.securityif.verifier.AuthMgrVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * <b> Purpose: </b> Provide Security functionality to WL-5x0a devices.
 * This device MIB only supports GET and SET. Therefore, modifing a single ip address
 * cannot be done just with the GET and SET IP auth mgr functions. In order to modify,
 * any Auth Mgr, the whole table must be deleted and set again.
 */
public class WL520aSecurityDriver extends WL520aTrapReceiverDriver{
    
    /**
     * Prefixes of the SNMP, Telnet and HTTP configuration groups; the password and access-table
     * OIDs below are built by appending suffixes to these.
     */
    private final static   String OID_orinocoSNMP        = ".1.3.6.1.4.1.11898.2.1.4";
    private final static   String OID_orinocoTelnet      = ".1.3.6.1.4.1.11898.2.1.7";
    private final static   String OID_orinocoHTTP        = "1.3.6.1.4.1.11898.2.1.16";
    private final static   String OID_orincoAccessTable  = OID_orinocoSNMP + ".4";
    
    /**
     * Row-status values for the table's status column: RS_DELETE removes a row in
     * deleteIPAuthMgrsTable and RS_CREATE creates one in setAuthMgrs.
     */
    private final static int RS_ENABLE     = 1;
    private final static int RS_DISABLE    = 2;
    private final static int RS_DELETE     = 3;
    private final static int RS_CREATE     = 4;
    
    private final static String OID_orinocoSNMPReadPassword       = OID_orinocoSNMP + ".1.0";    
    private final static String OID_orinocoSNMPReadWritePassword  = OID_orinocoSNMP + ".2.0"; 
    private final static String OID_oriTelnetPassword             = OID_orinocoTelnet + ".2.0";
    private final static String OID_oriHTTPPassword               = OID_orinocoHTTP + ".2.0";

    /**
     * Column OIDs of the access table. A full cell OID is a column OID plus "." and the row index,
     * as built in deleteIPAuthMgrsTable and setAuthMgrs.
     */
    private final static String OID_orinocoAuthIPMgrAddress  = OID_orincoAccessTable + ".1.2";
    private final static String OID_orinocoAuthIPMgrMask     = OID_orincoAccessTable + ".1.3";
    private final static String OID_orinocoAuthIPMgrAccess   = OID_orincoAccessTable + ".1.4";	
    private final static String OID_orinocoAuthIPMgrStatus   = OID_orincoAccessTable + ".1.6";
    private final static String IP_MASK = "255.255.255.255";
    private final static Integer MGR_ACCESS_OPERATOR = new Integer (1);
    private final static Integer MGR_ACCESS_MANAGER = new Integer (2);
    
    private final static Integer
     oriSNMPAccessTableInterfaceBitmask = new Integer (0x0f);                                        
    
    /**
     * Points the inherited password OID fields at this device's password objects and takes the
     * shared logger used by every trace call.
     */
    public WL520aSecurityDriver () {
        m_httpPasswordOID = OID_oriHTTPPassword;
        m_telnetPasswordOID  = OID_oriTelnetPassword;
        m_snmpReadPasswordOID = OID_orinocoSNMPReadPassword;
        m_snmpWritePasswordOID = OID_orinocoSNMPReadWritePassword;
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }
    @Override
    public AbstractCliSession openCLISession (DevID dev, int timeout) 
            throws DevMgrException {
        // Only the first call creates and logs in a session; a session already placed by
        // setCLISession or by an earlier call is reused.
        if (m_cli == null) {
            m_cli = new SecurityCliWL520 ( dev, m_trc, m_privateData );
            SecurityErrorStatus err = m_cli.loginToDevice ();
            // A nonzero error code means login failed; the half-open session is logged out before
            // throwing so m_cli is null again.
            if (err.getErr() != 0) {
                m_cli.logoutFromDevice ();
                m_cli = null;
                throw new DevMgrException (err);
            }
            // The read timeout is applied only to non-SSH sessions and only when it is nonzero, so
            // a timeout of 0 leaves the session's default.
            if (!dev.isManagementCliModeSSH () && timeout != 0)
                m_cli.setSoTimeout (timeout);
        } else {
            //already open as probably instantiated by setCLISession.
            m_oldTimeout = m_cli.getSoTimeout ();
            m_cli.setSoTimeout (dev.getCliTimeout ());
        }
        return m_cli;
    }
    
    @Override
    public void setCLISession (AbstractCliSession session) {
        // The cast requires a SecurityCliWL520; any other session type throws ClassCastException
        // here.
        m_cli = (SecurityCliWL520) session;
    }
    
    @Override
    public void closeCLISession () {
        // With m_keepSesssionAlive set, the session stays open for a later caller and only its
        // saved timeout is restored. Otherwise it is logged out and cleared, so the next
        // openCLISession logs in again.
        if (m_cli != null) {
            if (m_keepSesssionAlive) {
                m_cli.setSoTimeout (m_oldTimeout);
            } else {
                m_cli.logoutFromDevice ();
                m_cli = null;
            }
        }
    }
    
    /**
     * These community-name overloads ignore commName and delegate to the matching overloads
     * without it, which use the target set up by open.
     */
    @Override
    public Vector removeAuthMgrs (DevID dev, Vector amList, String commName) 
    throws IOException, VerifierException {
        return removeAuthMgrs (dev, amList);
    }
    
    @Override
    public Vector removeAuthMgrs (DevID dev, Vector amList, String commName, boolean force) 
    throws IOException, VerifierException {
        return removeAuthMgrs (dev, amList, force);
    }
    
    @Override
    public Vector modifyAuthMgr (DevID dev, Object oldAm, Object newAm, String commName) 
    throws VerifierException, IOException {
        return modifyAuthMgr (dev, oldAm, newAm);
    }
    
    @Override
    public Vector setAuthMgr (DevID dev, Object authMgr, String commName) 
    throws IOException, VerifierException {
        return setAuthMgr (dev, authMgr);
    }
    
    @Override
    public Vector setAuthMgr (DevID dev, Object authMgr, String commName, boolean force) 
    throws IOException, VerifierException {
        return setAuthMgr (dev, authMgr, force);
    }
    
    /**
     * Reads the table between open and close. An IOException closes first and is rethrown as a new
     * IOException that carries only the original message.
     */
    @Override
    public Vector getAuthMgrs (DevID devId) throws IOException {
        Vector list = new Vector();
        try {
            this.open (devId);
            list = getIPAuthMgrsTable();
        } catch (IOException ioe) {
            close();
            throw new IOException (ioe.getMessage());
        }
        close();
        return list;
    } 
    @Override
    public Vector removeAuthMgrs (DevID devId, Vector amList) throws IOException, VerifierException {
        Vector list = new Vector();
        try {
            this.open (devId);
            list = getIPAuthMgrsTable ();
            
            if (new AuthMgrVerifier ().okToRemove (amList, list)) {
                list.removeAll (amList);
                setAuthMgrs (list);
            }
        } catch (IOException ioe) {
            close ();
            throw new IOException (ioe.getMessage());
        }
        close ();
        return list;
    }
    
    @Override
    public Vector removeAuthMgrs (DevID devId, Vector amList, boolean force) throws IOException, VerifierException {
        Vector list = new Vector();
        try {
            this.open (devId);
            list = getIPAuthMgrsTable();
            // force skips the verifier, so the entries are removed and the table is rewritten even
            // where okToRemove would refuse.
            if (force) {
                list.removeAll (amList);
                setAuthMgrs (list);
            } else
            if (new AuthMgrVerifier ().okToRemove (amList, list)) {
                list.removeAll (amList);
                setAuthMgrs (list);
            }
        } catch (IOException ioe) {
            close();
            throw new IOException (ioe.getMessage());
        }
        close();
        return list;
    } 
    @Override
    public Vector modifyAuthMgr (DevID devId, Object oldAm, Object newAm) throws VerifierException, IOException {
        Vector list = new Vector();
        try {
            this.open (devId);
            list = getIPAuthMgrsTable ();
            if (new AuthMgrVerifier ().okToModify (oldAm, newAm, list)) {
                // If oldAm were absent, indexOf would return -1 and Vector.set would throw
                // ArrayIndexOutOfBoundsException. This step therefore depends on okToModify having
                // approved the change.
                int i = list.indexOf (oldAm);
                list.set (i, newAm);
                setAuthMgrs (list);
            }
        } catch (IOException ioe) {
            close ();
            throw new IOException (ioe.getMessage());
        }
        close ();
        return list;
    } 
    @Override
    public Vector setAuthMgr (DevID devId, Vector amList) throws IOException, VerifierException {
        Vector list = new Vector();
        try {
            this.open (devId);
            list = getIPAuthMgrsTable();         
            if (new AuthMgrVerifier ().okToAdd (amList, list)) {
                ListIterator l = amList.listIterator ();
                while (l.hasNext())
                list.add (l.next ());
                setAuthMgrs (list);
            }
        } catch (IOException ioe) {
            close ();
            throw new IOException (ioe.getMessage());
        }
        close ();
        return  list;       
    }            
    
    @Override
    public Vector setAuthMgr (DevID devId, Object am) throws IOException, VerifierException {
        Vector list = new Vector();
        try {
            this.open (devId);
            list = getIPAuthMgrsTable();         
            if (new AuthMgrVerifier ().okToAdd (am, list)) {
                list.add (am);
                setAuthMgrs (list);
            }
        } catch (IOException ioe) {
            close ();
            throw new IOException (ioe.getMessage());
        }
        close ();
        return  list;
    }   
    @Override
    public Vector setAuthMgr (DevID devId, Object am, boolean force) throws IOException, VerifierException {
        Vector list = new Vector();
        try {
            this.open (devId);
            list = getIPAuthMgrsTable();
            // Same as the non-force overload, except that force skips okToAdd, so the entry is
            // appended and written whatever the verifier would say.
            if (force) {
                list.add (am);
                setAuthMgrs (list);
            } else
            if (new AuthMgrVerifier ().okToAdd (am, list)) {
                list.add (am);
                setAuthMgrs (list);
            }
        } catch (IOException ioe) {
            close ();
            throw new IOException (ioe.getMessage());
        }
        close ();
        return  list;
    }
    /**
     * Walks the address, mask and access columns and builds one AuthMgr per table row. A null walk
     * is reported as a timeout, and a walk ending in error throws its error string. An empty table
     * yields an empty Vector.
     */
    protected Vector getIPAuthMgrsTable() throws IOException {
        // Walk IP Mgr table.  Please ensure that the columns are in the same order.
        Msg req = m_snmp.createMsg( m_ftarget );
        Pdu pdu = req.getPdu();
        pdu.addOid(OID_orinocoAuthIPMgrAddress);
        pdu.addOid( OID_orinocoAuthIPMgrMask);
        pdu.addOid( OID_orinocoAuthIPMgrAccess);
        WalkTable walk = m_snmp.walk( m_ftarget, req );
        if (walk == null) {
            throw new IOException("Timed out");
        }
        if (!walk.getEndMsg().isOk())
           throw new IOException(walk.getEndMsg().getErrString());             
        Vector list = new Vector();
        int rows = walk.getNumRows();
        int cols = walk.getNumCols();
        // Each pass of the inner loop consumes three columns: it reads the address at column c,
        // then advances c twice to read the mask and the access. The order of the addOid calls
        // above must therefore match. A walk of 2 rows by 3 columns gives two AuthMgr objects,
        // because c reaches 3 after one pass.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < cols; c++) {
                String ipaddress,mask;
                int access;
                AsnObj  oidObj = walk.getOid(r, c);
                AsnObj  valObj = walk.getVal(r, c);
                Vector  oidList = oidObj.asOid();
                // The last sub-identifier of the address cell's OID is the table row index; an OID
                // ending in ".4" gives row 4. deleteIPAuthMgrsTable later uses it to address that
                // row's status cell.
                Long tableRowL =(Long)oidList.lastElement();
                Integer tableRow = new Integer (tableRowL.intValue());
                ipaddress = valObj.asIpString();
 				c++;                    
                AsnObj maskObj = walk.getVal(r, c);
                mask = maskObj.asIpString();
                c++;
                AsnObj accessObj = walk.getVal(r, c);
                access = accessObj.asInt();
                list.add(new AuthMgr (tableRow,ipaddress, mask, access));
            }
        }
        return list;
    }
    
    /**
     * Deletes all rows in a single SET, with one status varbind set to RS_DELETE per AuthMgr; rows
     * 1 and 3 produce the status OID plus ".1" and ".3". An empty list still calls set, with no
     * varbinds.
     */
    protected void deleteIPAuthMgrsTable(Vector list) throws IOException {
        Msg req = m_snmp.createMsg( m_ftarget );
        Pdu pdu = req.getPdu();
        Iterator iter = list.iterator();                          
        while (iter.hasNext() )
        {
           AuthMgr am =(AuthMgr)iter.next();
           String lastOid = "." + am.getTableRow();
           pdu.addVB(OID_orinocoAuthIPMgrStatus + lastOid, RS_DELETE);
        }
        Msg resp = m_snmp.set(m_ftarget, req);
        if (!resp.isOk()) 
            throw new IOException(resp.getErrString());                 
    }
    
    /**
     * Rewrites the table. It first re-reads the table and deletes every current row, then creates
     * the given entries in one SET at rows 0, 1, 2 and so on, whatever their old row numbers were.
     * If the delete SET fails, IOException is thrown before anything is created. If the create SET
     * fails after the delete succeeded, the old rows are already gone.
     */
    protected void setAuthMgrs (Vector list) throws IOException {
        deleteIPAuthMgrsTable(getIPAuthMgrsTable());
        Msg req = m_snmp.createMsg( m_ftarget );
        Pdu pdu = req.getPdu();
        int tableRow =0;
        Iterator iter = list.iterator(); 
        
        while (iter.hasNext()) {
            AuthMgr mgr = (AuthMgr)iter.next();
            // Row indices start at 0 and rise by one per entry, so three managers go to ".0", ".1"
            // and ".2".
            String lastOid = "." + (tableRow++);                     
            AsnObj addrOctObj = new AsnObj();
            addrOctObj.set ((byte) 64, mgr.getAddr());                        
            pdu.addVB(OID_orinocoAuthIPMgrAddress + lastOid, addrOctObj);            
            AsnObj maskObj = new AsnObj();
            maskObj.set ((byte) 64, mgr.getIpMask());
            pdu.addVB(OID_orinocoAuthIPMgrMask + lastOid, maskObj);
            pdu.addVB(OID_orinocoAuthIPMgrAccess + lastOid, mgr.getMaxAccess());    
            // Each row's status is set to RS_CREATE in the same PDU as its values, so the address,
            // mask, access and status of all rows travel in one request.
            pdu.addVB(OID_orinocoAuthIPMgrStatus + lastOid, RS_CREATE);
        }
        Msg resp = m_snmp.set(m_ftarget, req);
        if (!resp.isOk()) 
            throw new IOException(resp.getErrString());
    } 

    /**
     * Sets the read password with one SET. An error response is traced and thrown as a
     * DevMgrException. That exception and any IOException are then traced again and replaced by a
     * new DevMgrException(5), so callers see only that code. close runs in finally on every path.
     */
    @Override
    public String setSNMPReadPassword (DevID devId, String passwd) throws DevMgrException {
        try {
            this.open (devId);
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addVB(OID_orinocoSNMPReadPassword, passwd);
            Msg resp = m_snmp.set(m_ftarget, req);
            if (!resp.isOk()) {
                m_trc.trace (5, "setSNMPReadPassword::Error1: " + resp.getErrString ());
                throw new DevMgrException (resp);
            }
        } catch (DevMgrException e) {
            m_trc.trace (5, "setSNMPReadPassword::Error2: " + e.getErrorString ());
            throw new DevMgrException (5);
        } catch (IOException e) {
            m_trc.trace (5, "setSNMPReadPassword::Error3: " + e.toString ());
            throw new DevMgrException (5);
        } finally {
            close();
        }
        return passwd;
    }
    
    /**
     * Same pattern as setSNMPReadPassword, applied to the read-write password object.
     */
    @Override
    public String setSNMPWritePassword (DevID devId, String passwd) throws DevMgrException {
        try {
            this.open (devId);
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addVB(OID_orinocoSNMPReadWritePassword, passwd);
            Msg resp = m_snmp.set(m_ftarget, req);
            if (!resp.isOk()) {
                m_trc.trace (5, "setSNMPWritePassword::Error1: " + resp.getErrString ());
                throw new DevMgrException (resp);
            }
        } catch (DevMgrException e) {
            m_trc.trace (5, "setSNMPWritePassword::Error2: " + e.getErrorString ());
            throw new DevMgrException (5);
        } catch (IOException e) {
            m_trc.trace (5, "setSNMPWritePassword::Error3: " + e.toString ());
            throw new DevMgrException (5);
        } finally {
            close();
        }
        return passwd;
    }
    
    
    /**
     * Unlike the SNMP password setters, this one reports failure as IOException. A failed response
     * closes and throws, and the catch then closes again and rewraps the exception with toString.
     * On that path close is called twice and the message carries the original exception's class
     * name.
     */
    @Override
    public String setTelnetPassword (DevID devId, String passwd) throws IOException {
        try {            
            this.open (devId);
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addVB(OID_oriTelnetPassword, passwd);
            Msg resp = m_snmp.set(m_ftarget, req);
            if (!resp.isOk()) {
                close ();
                throw new IOException (resp.getErrString());
            }
        } catch (IOException e) {
            close();
            throw new IOException ( e.toString() );
        }
        close();
        return passwd;
    }
    
    
    /**
     * Same steps as setTelnetPassword, applied to the HTTP password object.
     */
    @Override
    public String setHTTPPassword (DevID devId, String passwd) throws IOException {
        try {
            this.open (devId);
            Msg req = m_snmp.createMsg(m_ftarget);
            Pdu pdu = req.getPdu();
            pdu.addVB(OID_oriHTTPPassword, passwd);
            Msg resp = m_snmp.set(m_ftarget, req);
            if (!resp.isOk()) {
                close ();
                throw new IOException (resp.getErrString ());
            }
        } catch (IOException e) {
            close();
            throw new IOException ( e.toString() );
        }
        close();
        return passwd;
    }
    
}
