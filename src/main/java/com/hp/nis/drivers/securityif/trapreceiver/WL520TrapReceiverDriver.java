package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.WL520CliSecurityDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 * Trap Receiver driver for the WL520 access point.
 * <p>
 * Every set deletes the whole trap receiver table on the device and then writes the new list.
 */
public class WL520TrapReceiverDriver extends WL520CliSecurityDriver

{

    /**
     * Column suffixes under the entry: .2 address, .3 password, .5 status. The row OID is the
     * column OID plus "." and the row number.
     */
    private static final String OID_orinocoSNMP = ".1.3.6.1.4.1.11898.2.1.4";

    private static final String OID_orinoco = ".1.3.6.1.4.1.11" + ".2.14";

    private static final String OID_orinocoTrapDestTable = OID_orinocoSNMP + ".5";

    private static final String OID_orinocoTrapDestTableEntry = OID_orinocoTrapDestTable + ".1";

    private static final String OID_orinocoTrapDestIpAddress = OID_orinocoTrapDestTableEntry + ".2";

    private static final String OID_orinocoTrapDestPassword = OID_orinocoTrapDestTableEntry + ".3";

    private static final String OID_orinocoTrapDestStatus = OID_orinocoTrapDestTableEntry + ".5";

    /**
     * Row status values. Only delete and create are written by this class.
     */
    private static final int RS_ENABLE = 1;

    private static final int RS_DISABLE = 2;

    private static final int RS_DELETE = 3;

    private static final int RS_CREATE = 4;

    public static final String TRAP_DEST_COMMUNITY = "public";

    /**
     * Returns true if this wireless Trap Receiver support is provided through an NISifInfo structure.
     */
    @Override
    public boolean isTrapReceiverIF()
    {
        return true;
    }

    /**
     * Get Trap Receivers.
     * 
     * @param devId
     *            DevId class
     * @return classes a java.util.Vector of TrapReceiver classes.
     */
    @Override
    public Vector getTrapReceivers(DevID devId) throws IOException
    {

        // Replaced by the table read from the device. The empty vector is only what the variable
        // holds before the read.
        Vector list = new Vector();

        try
        {
            // Every path closes the session. On failure it is closed before the rethrow, and on
            // success after the read.
            open(devId);
            list = getTrapReceiverTable();
        }
        catch (IOException ioe)
        {
            close();
            // The rethrow keeps only the message of the original exception and drops its stack
            // trace.
            throw new IOException(ioe.getMessage());
        }
        close();
        return list;
    }

    /**
     * Get Trap Receivers.
     * 
     * @param devId
     *            DevId class
     * @return classes a java.util.Vector of TrapReceiver classes.
     */
    public Vector getTrapReceivers(DevID devId, int timeout, int retries) throws IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId, timeout, retries);
            list = getTrapReceiverTable();
        }
        catch (IOException ioe)
        {
            close();
            throw new IOException(ioe.getMessage());
        }
        close();
        return list;
    }

    /**
     * Set Trap Receivers. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param devId
     *            DevId class
     * @param tr
     *            a java.util.Vector of TrapReceiver classes.
     * @return classes a java.util.Vector of TrapReceiver classes with the new entries.
     */
    public Vector setTrapReceiver(DevID devId, Vector tr, int timeout, int retries) throws VerifierException,
        IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId, timeout, retries);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            // Nothing is written when the verifier rejects the addition. The list read from the
            // device is then returned unchanged.
            if (v.okToAdd(tr, list))
            {
                list.addAll(tr);
                // This deletes every row currently on the device and then recreates the whole
                // appended list, so existing receivers are written again along with the new ones.
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;
    } // setTrapReceiver

    /**
     * Set Trap Receivers. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param devId
     *            DevId class
     * @param tr
     *            a java.util.Vector of TrapReceiver classes.
     * @return classes a java.util.Vector of TrapReceiver classes with the new entries.
     */
    @Override
    public Vector setTrapReceiver(DevID devId, Vector tr) throws VerifierException, IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            if (v.okToAdd(tr, list))
            {
                list.addAll(tr);
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;
    } // setTrapReceiver

    /**
     * Set Trap Receiver. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param devId
     *            DevId class
     * @param tr
     *            TrapReceiver class
     * @return classes a java.util.Vector of TrapReceiver classes with the new entries.
     */
    public Vector setTrapReceiver(DevID devId, Object tr, int timeout, int retries) throws VerifierException,
        IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId, timeout, retries);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            if (v.okToAdd(tr, list))
            {
                list.add(tr);
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;
    } // setTrapReceiver

    /**
     * Set Trap Receiver. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param devId
     *            DevId class
     * @param tr
     *            TrapReceiver class
     * @return classes a java.util.Vector of TrapReceiver classes with the new entries.
     */
    @Override
    public Vector setTrapReceiver(DevID devId, Object tr) throws VerifierException, IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            if (v.okToAdd(tr, list))
            {
                list.add(tr);
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;
    } // setTrapReceiver

    /**
     * Remove Trap Receivers. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param devId
     *            DevId class
     * @param traps
     *            a java.util.Vector of TrapReceiver classes.
     * @return classes a java.util.Vector of TrapReceiver classes without those being removed.
     */
    @Override
    public Vector removeTrapReceivers(DevID devId, Vector traps) throws VerifierException, IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            // Receivers are removed by equality through Vector.removeAll. The rest of the list is
            // then recreated on the device after the table is cleared.
            if (v.okToRemove(traps, list))
            {
                list.removeAll(traps);
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;
    } // removeTrapReceiver

    /**
     * Remove Trap Receivers. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param devId
     *            DevId class
     * @param traps
     *            a java.util.Vector of TrapReceiver classes.
     * @return classes a java.util.Vector of TrapReceiver classes without those being removed.
     */
    public Vector removeTrapReceivers(DevID devId, Vector traps, int timeout, int retries) throws VerifierException,
        IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId, timeout, retries);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            if (v.okToRemove(traps, list))
            {
                list.removeAll(traps);
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;
    } // removeTrapReceiver

    /**
     * Remove all Trap Receivers. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param devId
     *            DevId class
     * @return classes a java.util.Vector of TrapReceiver classes without those being removed.
     */
    @Override
    public Vector removeAllTrapReceivers(DevID devId) throws VerifierException, IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            // The whole device table is passed as the entries to remove, with null as the current
            // list.
            if (v.okToRemove(list, null))
            {
                // An empty list makes setTrapReceivers delete every row and create none.
                list.removeAllElements();
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;
    } // removeTrapReceiver

    /**
     * Remove all Trap Receivers. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param devId
     *            DevId class
     * @return classes a java.util.Vector of TrapReceiver classes without those being removed.
     */
    public Vector removeAllTrapReceivers(DevID devId, int timeout, int retries) throws VerifierException, IOException
    {

        Vector list = new Vector();

        try
        {
            open(devId, timeout, retries);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            if (v.okToRemove(list, null))
            {
                list.removeAllElements();
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;
    } // removeTrapReceiver

    /**
     * Modify Trap Receiver. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param oldTrap
     *            old TrapReceiver class
     * @param newTrap
     *            new TrapReceiver class
     * @return a Vector of TrapReceiver classes with the new entry.
     */
    @Override
    public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap) throws VerifierException, IOException
    {
        Vector list = new Vector();

        try
        {
            open(devId);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            // The verifier decides if the change is allowed. The position of oldTrap is then found
            // by equals, so the replaced entry keeps its place in the list.
            if (v.okToModify(oldTrap, newTrap, list))
            {
                // Get index of the old trap receiver and modify the old
                // receiver to reflect the new changes.
                int i = list.indexOf(oldTrap);
                list.set(i, newTrap);

                // rewrites the whole table with the modified list
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;

    } // modifyTrapReceiver

    /**
     * Modify Trap Receiver. This is a non-intrusive set, which is why we must read the table first.
     * <p>
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling
     * this method. This driver not guarantee it was done or that the results were checked.
     * 
     * @param oldTrap
     *            old TrapReceiver class
     * @param newTrap
     *            new TrapReceiver class
     * @return a Vector of TrapReceiver classes with the new entry.
     */
    public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, int timeout, int retries)
        throws VerifierException, IOException
    {
        Vector list = new Vector();

        try
        {
            open(devId, timeout, retries);
            list = getTrapReceiverTable();

            TrapReceiverVerifier v = new TrapReceiverVerifier();

            if (v.okToModify(oldTrap, newTrap, list))
            {
                // Get index of the old trap receiver and modify the old
                // receiver to reflect the new changes.
                int i = list.indexOf(oldTrap);
                list.set(i, newTrap);

                // rewrites the whole table with the modified list
                setTrapReceivers(list);
            } // if
        }
        catch (IOException ioe)
        {
            throw new IOException(ioe.getMessage());
        }
        finally
        {
            close();
        }
        return list;

    } // modifyTrapReceiver


    /** Put all of the snmpTrapReceiver table in a Vector. */
    protected Vector getTrapReceiverTable() throws IOException
    {
        // Walks the address and password columns of the table. The row number of each entry is
        // taken from the last sub-identifier of the returned OID.
        Msg req = m_snmp.createMsg(m_ftarget); // create a request
        req.getPdu().addOid(OID_orinocoTrapDestIpAddress);
        req.getPdu().addOid(OID_orinocoTrapDestPassword);

        // do a walk
        WalkTable walk = m_snmp.walk(m_ftarget, req);

        // A null walk is reported as a timeout.
        if (walk == null)
        {
            throw new IOException("Timed out");
        } // endif

        // An error in the final message of the walk fails the whole read, and no partial list is
        // returned.
        if (!walk.getEndMsg().isOk())
        {
            throw new IOException(walk.getEndMsg().getErrString());
        } // endif

        Vector list = new Vector();

        int rows = walk.getNumRows();
        int cols = walk.getNumCols();

        for (int r = 0; r < rows; r++)
        {

            // c is also advanced inside the body, so each pass of this loop consumes two columns
            // of the walk row.
            for (int c = 0; c < cols; c++)
            {

                AsnObj oidObj = walk.getOid(r, c);
                AsnObj valObj = walk.getVal(r, c);

                Vector oidList = oidObj.asOid();
                Long tableRowL = (Long) oidList.lastElement();
                Integer tableRow = new Integer(tableRowL.intValue());

                // next column holds the password, which setTrapReceivers writes as the community
                c = c + 1;
                AsnObj commObj = walk.getVal(r, c);

                // The value is passed twice, as its string value and as the address formatted from
                // its raw bytes.
                TrapReceiver tr = new TrapReceiver(tableRow, valObj.stringValue(),
                    asIpAddressOnly(valObj.asBytes()), commObj.asString());
                list.add(tr);
            } // for
        } // for

        return list;
    }

    /**
     * Delete every entry of the given list from the device table.
     */

    protected void deleteTrapReceiverTable(final Vector trList) throws IOException
    {
        // Walks the list from last to first and sets each entry's row status to delete, one set
        // per row. The first failed set stops the loop with an IOException, and rows already
        // deleted stay deleted.
        for (int i = trList.size() - 1; i >= 0; i--)
        {

            TrapReceiver tr = (TrapReceiver) trList.get(i);

            Msg req = m_snmp.createMsg(m_ftarget);

            req.getPdu().addVB(OID_orinocoTrapDestStatus + "." + tr.getTableRow(),
                RS_DELETE);

            // send a set
            Msg resp = m_snmp.set(m_ftarget, req);

            if (!resp.isOk())
            {
                throw new IOException(resp.getErrString());
            } // endif
        }
    } // deleteTrapReceiverTable


    /**
     * Rebuilds the device table. It reads the current rows and deletes them all, then sends one
     * set per receiver with address, password and create status. The delete must come first so
     * that no old row stays next to the new ones. An IOException during the writes leaves the
     * table with only the rows created so far.
     */
    protected void setTrapReceivers(Vector trapReceivers) throws IOException
    {
        // Clear the current table on the device before writing the new list.
        deleteTrapReceiverTable(getTrapReceiverTable());

        int tableRow = 0;
        Iterator iter = trapReceivers.iterator();

        while (iter.hasNext())
        {
            String rowOid = "." + tableRow++;

            TrapReceiver tr = (TrapReceiver) iter.next();

            Msg req = m_snmp.createMsg(m_ftarget); // create a request
            Pdu pdu = req.getPdu(); // add variable bindings to the request pdu


            // address is sent as SNMP IpAddress type
            AsnObj addrOctObj = new AsnObj();
            // Tag 64 (0x40) is the ASN.1 application tag of the SNMP IpAddress type, so the
            // address goes out as four octets.
            addrOctObj.set((byte) 64, tr.getAddr());

            pdu.addVB(OID_orinocoTrapDestIpAddress + rowOid, addrOctObj);
            pdu.addVB(OID_orinocoTrapDestPassword + rowOid, tr.getCommName());
            pdu.addVB(OID_orinocoTrapDestStatus + rowOid, RS_CREATE);

            // send a set
            Msg resp = m_snmp.set(m_ftarget, req);

            if (!resp.isOk())
            {
                throw new IOException(resp.getErrString());
            } // endif

        } // while


    } // setTrapReceivers

}
