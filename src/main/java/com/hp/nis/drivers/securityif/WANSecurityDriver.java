/*
 * Manages SNMP community names on WAN routers by reading them over SNMP and writing them back
 * through a CLI session. setCommName, modifyCommName and removeCommNames each open SNMP, read the
 * community table with an SNMP walk, and ask a CommNameVerifier built from the device's write
 * community to approve the change. If it is approved they call setCommNames, and they close SNMP
 * in a finally block. setCommNames destroys the old rows with SNMP RowStatus sets, then sends each
 * name with ro or rw access through the CLI session held in m_cli, which openCLISession and
 * closeCLISession create, reuse or release.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.drivers.securityif.trapreceiver.WAN7102TrapReceiverDriver;
import com.hp.nis.drivers.securityif.verifier.CommNameVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class WANSecurityDriver extends WAN7102TrapReceiverDriver
{
    //control table for SNMP traps' configuration for WAN routers
    private static final String hpWANRoutersSNMPTrapsTable =  "1.3.6.1.4.1.11.2.14.11.7.1.11.2";
    private static final String hpWANRoutersSNMPTrapsEntry =  "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1";
    private static final String hpWANRoutersSNMPTrapsIndex =  "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1.1";
    private static final String hpWANRoutersSNMPTrapsString = "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1.2";
    private static final String hpWANRoutersSNMPTrapsMngmtAddr = "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1.3";
    private static final String hpWANRoutersSNMPTrapsStatus = "1.3.6.1.4.1.11.2.14.11.7.1.11.2.1.4";

    // CommunitiesTable

    private static final String hpWANRoutersSNMPCommunitiesTable = "1.3.6.1.4.1.11.2.14.11.7.1.11.1";
    private static final String hpWANRoutersSNMPCommunitiesEntry = "1.3.6.1.4.1.11.2.14.11.7.1.11.1.1";
    private static final String hpWANRoutersSNMPCommunitiesIndex = "1.3.6.1.4.1.11.2.14.11.7.1.11.1.1.1";
    /**
     * Column walked by getCommNameTable for the community string; the table row is taken from the
     * last sub-identifier of each returned OID.
     */
    private static final String hpWANRoutersSNMPCommunitiesString = "1.3.6.1.4.1.11.2.14.11.7.1.11.1.1.2";
    /**
     * Walked alongside the string column; getCommNameTable maps a value of 1 to write view 2 and
     * any other value to 5.
     */
    private static final String hpWANRoutersSNMPCommunitiesPrivilege = "1.3.6.1.4.1.11.2.14.11.7.1.11.1.1.3";
    /**
     * Status column used by deleteCommNamesTable: setting <status>.<row> to RS_DESTROY removes
     * that row from the device.
     */
    private static final String hpWANRoutersSNMPCommunitiesStatus = "1.3.6.1.4.1.11.2.14.11.7.1.11.1.1.4";

    // Values that are valid for SNMP Set operations of Status objects.
    
    static final Integer RS_ACTIVE = new Integer(1);
    static final Integer RS_NOT_IN_SERVICE = new Integer(2);
    static final Integer RS_NOT_READY = new Integer(3);
    static final Integer RS_CREATE_AND_GO = new Integer(4);
    static final Integer RS_CREATE_AND_WAIT = new Integer(5);
    /**
     * SNMP RowStatus values; in this class only RS_DESTROY is ever set, to delete community rows.
     */
    static final Integer RS_DESTROY = new Integer(6);

    /**
     * Shared CLI session, where null means no login is active; openCLISession creates or reuses
     * it, closeCLISession may log out and clear it, and setCLISession lets a caller hand in an
     * existing session.
     */
    protected SecurityCliSwan m_cli = null;
    
    public boolean myDevice(DeviceDataIF devIf) {
        boolean retVal = true;

        // now do some minimal verification based on the image version
        String fwVersion = devIf.getString(15);
        // Null, empty or non-'C' versions fall through with retVal still true, so the device is
        // claimed; "C.06.01" is rejected because its fourth character is '6'.
        if (( null != fwVersion ) && (! fwVersion.equals("") ) && (fwVersion.charAt(0) == 'C'))
            {
                // firmware versions starting with C are accepted only if
                // the character at position 3 is >= '7', for example C.07.02
                retVal = (fwVersion.charAt(3) >= '7');
            }
        return retVal;
    }
        
    public AbstractCliSession openCLISession(DevID devId,
                                             int timeout) throws DevMgrException
    {
        // On a first call a failed login logs out and clears m_cli before throwing, so the next
        // call starts over; the timeout is applied only to non-SSH sessions and only when nonzero,
        // and the callers here pass 0.
        if (m_cli == null)
        {
            m_cli = new SecurityCliSwan(devId,m_trc,m_privateData);
            SecurityErrorStatus err = m_cli.loginToDevice();
            
            if (err.getErr() != 0)
            {
                m_cli.logoutFromDevice();
                m_cli = null;
                throw new DevMgrException(err);
            }
            else if (!devId.isManagementCliModeSSH() && 
                    timeout != 0)
                m_cli.setSoTimeout(timeout);
        }
        else
        {
            // When an open session is reused, its current socket timeout is saved in m_oldTimeout
            // so that closeCLISession can restore it if m_keepSesssionAlive is set.
            m_oldTimeout = m_cli.getSoTimeout();
            m_cli.setSoTimeout(devId.getCliTimeout());
        }
        return m_cli;
    }

    public void setCLISession(AbstractCliSession session)
    {
        m_cli = (SecurityCliSwan)session;
    }

    public void closeCLISession()
    {
        if (m_cli != null)
        {
            // A kept-alive session only gets the saved timeout back; otherwise the session is
            // logged out and dropped, so the next openCLISession logs in again.
            if (m_keepSesssionAlive)
                m_cli.setSoTimeout(m_oldTimeout);
            else
            {
                m_cli.logoutFromDevice();
                m_cli = null;
            }
        }
    }
    
    public Vector getCommNames(DevID devId) throws DevMgrException
    {
        Vector list = null;            
        try
        {
            // open and close manage the SNMP connection that getCommNameTable walks; close runs in
            // finally, so the connection is released on every path.
            open(devId);
            list = getCommNameTable();
        }
        catch (DevMgrException e)
        {
            m_trc.trace(5, "getCommNames::Error1: " + e.getErrorString());
            throw e;
        }
        catch(IOException ioe)
        {
            m_trc.trace(5, "getCommNames::Error2: " + ioe.toString());
            // IO failures are mapped to DevMgrException code 5, the same code getCommNameTable
            // uses for an SNMP timeout.
            throw new DevMgrException(5);
        }
        finally
        {
            close(); // disconnect the SNMP
        }
        return list;

    }

    public void setCommName(DevID devId, Object cName) throws DevMgrException, VerifierException
    {
        try
        {
            open(devId);
            Vector list = getCommNameTable();
            CommNameVerifier verifier = new CommNameVerifier(new CommName(devId.getSnmpWriteCommunityName()));
            // If okToAdd returns false the method returns without writing anything to the device.
            if (verifier.okToAdd(cName,list))
            {
                // The whole list is passed on, not just the new entry, because setCommNames
                // rewrites all of the device's communities from it.
                list.add(cName);
                setCommNames(devId, list);
            }
        }
        catch (DevMgrException e)
        {
            m_trc.trace(5, "setCommName::Error1: " + e.getErrorString());
            throw e;
        }
        catch(VerifierException ve)
        {
            m_trc.trace(5, "setCommName::Error2: " + ve.toString());
            throw ve;   
        }
        catch(IOException ioe)
        {
            m_trc.trace(5, "setCommName::Error3: " + ioe.toString());
            throw new DevMgrException(5);
        }
        finally
        {
            close();    // disconnect the SNMP
        }

    }

    public void modifyCommName(DevID devId, Object oldC, Object newC) throws VerifierException, DevMgrException
    {
        try
        {
            open(devId);
            Vector list = getCommNameTable();

            CommNameVerifier verifier = new CommNameVerifier(new CommName(devId.getSnmpWriteCommunityName()));
            
            if (verifier.okToModify(oldC,newC,list))
            {
                // oldC is replaced in place at the index that indexOf finds through the element's
                // equals, so the order of the list is kept when it is rewritten.
                int i = list.indexOf(oldC);
                list.set(i,newC);
                setCommNames(devId, list);
            }
        }
        catch (DevMgrException e)
        {
            m_trc.trace(5, "setCommName::Error1: " + e.getErrorString());
            throw e;
        }
        catch(VerifierException ve)
        {
            m_trc.trace(5, "setCommName::Error2: " + ve.toString());
            throw ve;   
        }
        catch(IOException ioe)
        {
            m_trc.trace(5, "setCommName::Error3: " + ioe.toString());
            throw new DevMgrException(5);
        }
        finally
        {
            close();    // disconnect the SNMP
        }
    }

    public void removeCommNames(DevID devId,Vector cList) throws DevMgrException, VerifierException
    {
        try
        {
            open(devId);
            Vector list = getCommNameTable();

            CommNameVerifier verifier = new CommNameVerifier(new CommName(devId.getSnmpWriteCommunityName()));
            
            if (verifier.okToRemove(cList ,list))
            {
                // removeAll drops every element equal to any entry of cList, including duplicates.
                list.removeAll(cList);
                setCommNames(devId, list);
            }
        }
        catch (DevMgrException e)
        {
            m_trc.trace(5, "removeCommNames::Error1: " + e.getErrorString());
            throw e;
        }
        catch(VerifierException ve)
        {
            m_trc.trace(5, "removeCommNames::Error2: " + ve.toString());
            throw ve;   
        }
        catch(IOException ioe)
        {
            m_trc.trace(5, "removeCommNames::Error3: " + ioe.toString());
            throw new DevMgrException(5);
        }
        finally
        {
            close();    // disconnect the SNMP
        }
    }

    /**
     * Walks the string and privilege columns together and returns one CommName per table row; in
     * this class it is called only between open and close, while the SNMP connection is up.
     */
    protected Vector getCommNameTable() throws DevMgrException
    {
        Msg         req = m_snmp.createMsg(m_ftarget);
        Pdu         pdu = req.getPdu();
        pdu.addOid(hpWANRoutersSNMPCommunitiesString);
        pdu.addOid(hpWANRoutersSNMPCommunitiesPrivilege);
        WalkTable   walk = m_snmp.walk(m_ftarget, req);

        // A null walk is treated as a timeout and reported as code 5; an error in the final
        // message is rethrown carrying that message.
        if (walk == null) {
            m_trc.trace(5, "getCommNameTable::Error1: SNMP Timeout");
            throw new DevMgrException(5);
        }

        if (! walk.getEndMsg().isOk()) {
            m_trc.trace(5, "getCommNameTable::Error2:" + walk.getEndMsg().getErrString());
            throw new DevMgrException(walk.getEndMsg());
        }

        Vector list = new Vector();
        int     rows = walk.getNumRows();
        int     cols = walk.getNumCols();

        for (int r = 0; r < rows; r++) {
            // Columns are consumed in pairs: c reads the string and ++c the privilege of the same
            // row, so with two columns the inner loop runs once per row.
            for (int c =0; c < cols; c++) {
                AsnObj oidObj = walk.getOid(r,c);
                AsnObj valObj = walk.getVal(r,c);

                Vector oidList = oidObj.asOid();
                // The row index is the last sub-identifier of the cell's OID; for example,
                // ...11.1.1.2.3 gives row 3.
                Long tableRowL = (Long)oidList.lastElement();
                Integer tableRow = new Integer(tableRowL.intValue());

                // the next column holds the privilege of the community
                AsnObj obj1 = walk.getVal(r, ++c);
                // Read view is always 5; write view is 2 when privilege is 1 and 5 otherwise, and
                // setCommNames later turns the write view into ro or rw through
                // CommName.getWriteAccessStr.
                long wview = 5L;
                if ( 1 == obj1.asLong())  
                    wview = 2L;

                CommName cn  = new CommName( tableRow,valObj.asString()
                                            ,new Long(5L)
                                            ,new Long(wview) );
                list.add(cn);
            }
        }
        return list;            
    }
    
    /**
     * Both steps skip the write community held in devId: existing rows are destroyed over SNMP,
     * then each name in list is sent over the CLI.
     */
    protected void setCommNames(DevID devId, Vector list) throws DevMgrException
    {
        // The table is re-read here instead of using list, so rows still on the device but already
        // dropped from list are destroyed too.
        deleteCommNamesTable(devId,getCommNameTable());
        int targetCommNameTableRow = 0;
        Iterator iter = getCommNameTable().iterator();
        
        while(iter.hasNext()) {
            CommName cn = (CommName)iter.next();
            if (devId.getSnmpWriteCommunityName().equals(cn.getName())) 
            {
                targetCommNameTableRow = cn.getTableRow();
                break;
            }
        }

        int commNameTableRow = 1;

        iter = list.iterator();

        try
        {
            // With timeout 0 a fresh session gets no socket timeout; closeCLISession runs in
            // finally, so it logs out or restores the timeout even when a command fails.
            openCLISession(devId,0);
            while(iter.hasNext())
            {
                CommName cn = (CommName)iter.next();

                if(! devId.getSnmpWriteCommunityName().equals(cn.getName()))
                {
                    String write = CommName.getWriteAccessStr(
                                        cn.getWriteView().intValue());
                    String access = "ro";
                    // Only a write view whose access string equals "Unrestricted", ignoring case,
                    // gives rw; every other view gives ro.
                    if ( write.equalsIgnoreCase( "Unrestricted" ) )
                        access = "rw";
                    m_cli.setCommunityName(cn.getName(),access);
                }
            }
        }
        catch (DevMgrException e)
        {
            m_trc.trace(5, "setCommNames::Error:"+ e.getErrorString());
            throw e;
        }
        finally
        {
            closeCLISession();
        }
        
    }

    protected void deleteCommNamesTable(DevID devId, Vector list) 
        throws DevMgrException
    {
                                                    
        // An empty table sends no SET request at all.
        if ( 0 == list.size() ) return;
        
        Msg req = m_snmp.createMsg(m_ftarget);
        Pdu pdu = req.getPdu();

        Iterator cnIter = list.iterator();

        while ( cnIter.hasNext() ) 
        {
            CommName cn = (CommName) cnIter.next();
            if ( devId.getSnmpWriteCommunityName().equals( cn.getName() ) )
            {
                // always keep current write community string
                continue;
            }
            // Each destroy is a varbind <status column>.<row> = 6, and all of them go in one SET;
            // for example, row 3 becomes ...11.1.1.4.3.
            pdu.addVB(hpWANRoutersSNMPCommunitiesStatus + "." + cn.getTableRow()
                                        , RS_DESTROY.intValue() );
        }
        
        Msg resp = m_snmp.set(m_ftarget, req);

        // A failed SET throws out of setCommNames before the CLI step is reached.
        if (! resp.isOk()) 
        {
            m_trc.trace(5, "deleteCommNamesTable::Error:"+ resp.getErrString() );
            throw new DevMgrException(resp);
        }
    }
}
