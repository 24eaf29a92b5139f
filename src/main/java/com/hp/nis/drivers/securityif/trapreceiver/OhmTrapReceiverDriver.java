/*
 * Manages the trap receiver table of a device over SNMP. Each public operation opens a session on
 * the device and reads the current table with getTrapReceiverTable. It then lets
 * TrapReceiverVerifier approve the change, edits that list in memory and hands it to
 * setTrapReceivers, which deletes every existing row and writes the list back as rows numbered
 * from 1. The helpers use the inherited m_snmp and m_ftarget fields, and each public method calls
 * them only after open. Each public method closes the session, either in a finally block or before
 * rethrowing an IOException, and returns the list as it stood after the change, or unchanged when
 * the verifier refused it.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.SecurityDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

public class OhmTrapReceiverDriver extends SecurityDriver
{
/**
 * These capability flags are fixed: a trap receiver interface without trap filter support, and not
 * a security interface.
 */
public boolean isTrapReceiverIF() {return true;}
public boolean supportsTrapFilters() {return false;}
public boolean isSecurityIF() {return false;}
/**
 * Closes the session both when the read fails and after it succeeds. The IOException is rethrown
 * with only the original message, so its stack trace and cause are not carried over.
 */
public Vector getTrapReceivers(DevID devId)
    throws IOException {
	Vector list = new Vector();
    try {
            open(devId);
            list = getTrapReceiverTable();
        } catch(IOException ioe){
            close();
            throw new IOException(ioe.getMessage());
        }
	close();
	return list;
}
    /**
     * Same as the single-argument form, except that timeout and retries are passed to open for
     * this session.
     */
    public Vector getTrapReceivers(DevID devId, int timeout, int retries)
        throws IOException {
    	Vector list = new Vector();
        try {
                open(devId, timeout, retries);
                list = getTrapReceiverTable();
            } catch(IOException ioe){
                close();
                throw new IOException(ioe.getMessage());
            }
    	close();
    	return list;
    }
/**
 * Appends all entries of tr after those already on the device only if the verifier accepts them,
 * then rewrites the whole table. For example, a device with rows 1 and 2 plus two new entries ends
 * up with rows 1 to 4.
 */
public Vector setTrapReceiver(DevID devId, Vector tr, int timeout, int retries) 
    throws VerifierException, IOException {
	Vector list = new Vector();
    try {
            open(devId, timeout, retries);
		    list = getTrapReceiverTable();
               if (new TrapReceiverVerifier().okToAdd(tr, list)) {
	           list.addAll(tr);
	           setTrapReceivers(list);
	       }
        } catch(IOException ioe){
            throw new IOException(ioe.getMessage());
        } finally {
            close();
        }
    return list;
}

public Vector setTrapReceiver(DevID devId, Vector tr) 

	throws VerifierException, IOException {
	Vector list = new Vector();
    try {
            open(devId);

            list = getTrapReceiverTable();
		  if (new TrapReceiverVerifier().okToAdd(tr, list)) {
	      		list.addAll(tr);
	      		setTrapReceivers(list);
		  }
        } catch(IOException ioe){
            throw new IOException(ioe.getMessage());
        } finally {
            close();
        }
    return list;
}


/**
 * Adds a single receiver; tr must be a TrapReceiver, since setTrapReceivers casts every list
 * element to that type.
 */
public Vector setTrapReceiver(DevID devId, Object tr, int timeout, int retries) 

	throws VerifierException, IOException {
	Vector list = new Vector();
    try {
            open(devId, timeout, retries);
			list = getTrapReceiverTable();
			if (new TrapReceiverVerifier().okToAdd(tr, list)) {
				list.add(tr);
	      		setTrapReceivers(list);
			}
     } catch(IOException ioe){
            throw new IOException(ioe.getMessage());
     } finally {
            close();
     }
    return list;
}

public Vector setTrapReceiver(DevID devId, Object tr) 

	throws VerifierException, IOException {
	Vector list = new Vector();
    try {
            open(devId);

			list = getTrapReceiverTable();
			if (new TrapReceiverVerifier().okToAdd(tr, list)) {
				list.add(tr);
	      		setTrapReceivers(list);
			}
     } catch(IOException ioe){
            throw new IOException(ioe.getMessage());
     } finally {
            close();
     }
    return list;
}


/**
 * removeAll drops every list element equal to one in traps, so matching relies on equals. The
 * entries that remain are renumbered from 1 when they are written back.
 */
public Vector removeTrapReceivers(DevID devId, Vector traps)
	throws VerifierException, IOException {
	Vector list = new Vector();
    try {
            open(devId);

            list = getTrapReceiverTable();
            if (new TrapReceiverVerifier().okToRemove(traps, list)) {
	        list.removeAll(traps);
	        setTrapReceivers(list);
            }
    } catch(IOException ioe){
            throw new IOException(ioe.getMessage());
    } finally {
            close();
    }
    return list;
}
    public Vector removeTrapReceivers(DevID devId, Vector traps, int timeout, int retries)
        throws VerifierException, IOException {
    	Vector list = new Vector();
        try {
                open(devId, timeout, retries);

                list = getTrapReceiverTable();
                if (new TrapReceiverVerifier().okToRemove(traps, list)) {
    	        list.removeAll(traps);
    	        setTrapReceivers(list);
                }
        } catch(IOException ioe){
                throw new IOException(ioe.getMessage());
        } finally {
                close();
        }
        return list;
    }

/**
 * Passes the current table as the entries to remove and null as the list to check against. When
 * approved, the emptied list is written, so setTrapReceivers only deletes rows and creates none,
 * and an empty Vector is returned.
 */
public Vector removeAllTrapReceivers(DevID devId)
	throws VerifierException, IOException {
	Vector list = new Vector();
    try {
            open(devId);

            list = getTrapReceiverTable();
            if (new TrapReceiverVerifier().okToRemove(list, null)) {
	       list.removeAllElements();
	        setTrapReceivers(list);
		  }
     }

    catch(IOException ioe){
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
    return list;
}
    public Vector removeAllTrapReceivers(DevID devId, int timeout, int retries)
        throws VerifierException, IOException {
    	Vector list = new Vector();
        try {
                open(devId, timeout, retries);

                list = getTrapReceiverTable();
                if (new TrapReceiverVerifier().okToRemove(list, null)) {
    	       list.removeAllElements();
    	        setTrapReceivers(list);
    		  }
         }

        catch(IOException ioe){
                throw new IOException(ioe.getMessage());
            }
            finally
            {
                close();
            }
        return list;
    }

/**
 * Copies the old entry's community name onto newTrap before verifying, so a modification keeps the
 * community already configured. Both arguments must be TrapReceiver instances, or the casts fail
 * before any session is opened.
 */
public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap)
	throws VerifierException, IOException {
		Vector list = new Vector();
		TrapReceiver  oldTrapReceiver = (TrapReceiver)oldTrap;
    	TrapReceiver  newTrapReceiver = (TrapReceiver)newTrap;
    	newTrapReceiver.setCommName(oldTrapReceiver.getCommName());

		try {
            open(devId);

            list = getTrapReceiverTable();
            
            if (new TrapReceiverVerifier().okToModify(oldTrap, newTrap, list)) {
		        // indexOf finds the old entry by equals and relies on the verifier having approved
		        // an entry that is in the list. The replacement keeps that position in the
		        // rewritten order.
		        int i = list.indexOf(oldTrap);
				list.set(i, newTrap);
				setTrapReceivers(list);
		    }
	     } catch(IOException ioe){
            throw new IOException(ioe.getMessage());
        } finally {
            close();
        }
        return list;
}

    public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, int timeout, int retries)
        throws VerifierException, IOException {
    	Vector list = new Vector();
    	TrapReceiver  oldTrapReceiver = (TrapReceiver)oldTrap;
        TrapReceiver  newTrapReceiver = (TrapReceiver)newTrap;
        newTrapReceiver.setCommName(oldTrapReceiver.getCommName());

        try {
                open(devId, timeout, retries);

                list = getTrapReceiverTable();
                
                if (new TrapReceiverVerifier().okToModify(oldTrap, newTrap, list)) {
    		        int i = list.indexOf(oldTrap);
    				list.set(i, newTrap);
    				setTrapReceivers(list);
    		    }
    	     } catch(IOException ioe){
                throw new IOException(ioe.getMessage());
            } finally {
                close();
            }
            return list;
    }





  /**
   * Base OID of the trap receiver table entry. The column OIDs below append a column number, and
   * each row OID then appends the row index.
   */
  static final String OID_snAgTR = ".1.3.6.1.4.1.11.2.3.7.11.12.1.2.3.1.1";
  static final String OID_snAgTrpRcvrIpAddr = OID_snAgTR + ".2";
  static final String OID_snAgTrpRcvrComm = OID_snAgTR + ".3";
  static final String OID_snAgTrpRcvrStatus = OID_snAgTR + ".4";
  /**
   * Row status values for the status column; this driver writes RS_CREATE when adding rows and
   * RS_DELETE when removing them.
   */
  static final int RS_OTHER = 1;
  static final int RS_VALID = 2;
  static final int RS_DELETE = 3;
  static final int RS_CREATE = 4;
  static final String TRAP_DEST_COMMUNITY = "public";


/**
 * Replaces the device table with list: it re-reads the table and deletes all its rows, then sends
 * one SET per entry. Rows are numbered by list position, so three entries become rows .1, .2 and
 * .3 whatever their old row numbers were. The first failed response throws IOException, and rows
 * already deleted or created stay as they are.
 */
protected void setTrapReceivers(Vector list)
    throws IOException
{
	deleteTrapReceiverTable(getTrapReceiverTable());

        int tableRow = 1;
        AsnObj addrOctObj;
        String lastOid;

        for (Iterator iter = list.iterator(); iter.hasNext();)
        {
            Msg req = m_snmp.createMsg(m_ftarget);
            TrapReceiver tr = (TrapReceiver)iter.next();

            lastOid = "." + tableRow++;

            addrOctObj = new AsnObj();
            // 64 is the SNMP IpAddress type tag
            addrOctObj.set((byte) 64, tr.getAddr());

            req.getPdu().addVB(OID_snAgTrpRcvrIpAddr + lastOid, addrOctObj);
            req.getPdu().addVB(OID_snAgTrpRcvrComm + lastOid,   tr.getCommName());
            // Address, community and create status go in one request, so each row is created with
            // its address and community together.
            req.getPdu().addVB(OID_snAgTrpRcvrStatus + lastOid, RS_CREATE);

            Msg resp = m_snmp.set(m_ftarget, req);

            if (! resp.isOk())
            {
                throw new IOException(resp.getErrString());
            }
        }
}


/**
 * Walks the address and community columns together and builds one TrapReceiver per row. A null
 * walk counts as a timeout and an error in the end message as a failure; both throw IOException.
 * The row index is the last sub-identifier of the returned OID, so an OID ending in .2.5 gives row
 * 5.
 */
protected Vector getTrapReceiverTable()
    throws IOException
{
    Msg req = m_snmp.createMsg(m_ftarget);

    req.getPdu().addOid(OID_snAgTrpRcvrIpAddr);
    req.getPdu().addOid(OID_snAgTrpRcvrComm);
    WalkTable walk = m_snmp.walk(m_ftarget, req);

    if (walk == null)
    	 throw new IOException("Timed out");
    if (! walk.getEndMsg().isOk())
    {
        throw new IOException(walk.getEndMsg().getErrString());
    }

    Vector list = new Vector();
    int rows = walk.getNumRows();
    int cols = walk.getNumCols();

    AsnObj oidObj;
    AsnObj valObj;
    AsnObj commObj;

    for (int r = 0; r < rows; r++)
    {
        for (int c = 0; c < cols; c++)
        {
            oidObj = walk.getOid(r, c);    // Should match requested OID
            valObj = walk.getVal(r, c);    // Should be same as tr IP addr

            Vector oidList = oidObj.asOid();
            Long tableRowL = (Long)oidList.lastElement();
            Integer tableRow = new Integer(tableRowL.intValue());

            // c advances here, so each pass of the inner loop consumes the address column and the
            // community column after it; with the two requested columns that makes one receiver
            // per row.
            commObj = walk.getVal(r, ++c); // Next column has community

            // Keeps the raw address value as text alongside the form that asIpAddressOnly builds
            // from its bytes.
            TrapReceiver tr = new TrapReceiver(tableRow, 
						valObj.stringValue(),
						asIpAddressOnly(valObj.asBytes()),
						commObj.asString());
            list.add(tr);
        }
    }
	return list;
}

/**
 * Deletes each given row with a SET holding its address, community and RS_DELETE, addressed by the
 * row index stored in the entry. An empty list sends nothing, and the first failed response stops
 * the loop with IOException.
 */
protected void deleteTrapReceiverTable(Vector list)
    throws IOException
{
    
     for (int i = list.size()-1; i >= 0 ; --i)  // delete in reverse order
    {
	TrapReceiver tr = (TrapReceiver)list.get(i);
	
	Msg req = m_snmp.createMsg(m_ftarget);

	String oidLast = "."+tr.getTableRow();
	AsnObj addrOctObj = new AsnObj();
	addrOctObj.set((byte) 64, tr.getAddr());

	req.getPdu().addVB(OID_snAgTrpRcvrIpAddr + oidLast, addrOctObj);
        req.getPdu().addVB(OID_snAgTrpRcvrComm + oidLast, new AsnObj(tr.getCommName()));
        req.getPdu().addVB(OID_snAgTrpRcvrStatus + oidLast, RS_DELETE);

	Msg resp = m_snmp.set(m_ftarget, req);

	    if (! resp.isOk())
	    {
        	throw new IOException(resp.getErrString());
	    }
    }
}
}
