package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.AbstractWirelessSecurityDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Vector;

/**
 * Trap receiver driver for the WL420a access point. The device has a fixed table of four rows. A
 * set writes the list into rows 1..n with state enable, and disables every remaining row up to 4
 * by writing address 0.0.0.0.
 */
public class WL420aTrapReceiverDriver extends AbstractWirelessSecurityDriver

{

    private static final String OID_enterpriseApSNMP = ".1.3.6.1.4.1.11.2.14" + ".11.6.4.1.1.13";

    /**
     * Column suffixes under the entry: .1 index, .2 community, .3 address, .4 state. A row OID is
     * the column OID plus "." and the row number, for example the address of row 2 ends in
     * ".3.1.3.2".
     */
    private static final String OID_enterpriseApSNMPTrapDestTable = OID_enterpriseApSNMP + ".3";

    private static final String OID_enterpriseApSNMPTrapDestTableEntry = OID_enterpriseApSNMPTrapDestTable + ".1";

    private static final String OID_enterpriseApSNMPTrapDestIndex = OID_enterpriseApSNMPTrapDestTableEntry + ".1";

    // This is an IP address in the following format "xx.xx.xx.xx"
    // literal string, NOT octet format which is we see in WL520!
    private static final String OID_enterpriseApSNMPTrapDestIpAddress =
        OID_enterpriseApSNMPTrapDestTableEntry + ".3";

    private static final String OID_enterpriseApSNMPTrapDestCommunity =
        OID_enterpriseApSNMPTrapDestTableEntry + ".2";

    private static final String OID_enterpriseApSNMPTrapDestState = OID_enterpriseApSNMPTrapDestTableEntry + ".4";

    /**
     * State values written to the state column. Enable marks a row in use, and disable marks it
     * unused.
     */
    private static final int RS_ENABLE = 1;

    private static final int RS_DISABLE = 2;

    /**
     * Community written into rows that are being disabled. The test main also uses it as the read
     * community.
     */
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
     * The verify method of {@link TrapReceiverVerifier} should have been called by the client <u>BEFORE</u> calling this
     * method. This driver not guarantee it was done or that the results were checked.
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

        // The device table is read first so the new entries are appended to what is already
        // configured. Existing receivers are kept, not replaced.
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
                // This rewrites every row from 1 up to 4. Rows beyond the new list length are
                // disabled, not left as they were.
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

        // Same as the vector form, but for a single receiver, using the given timeout and retries
        // for the session.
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

            // The cast makes a non-TrapReceiver argument fail with ClassCastException before the
            // verifier runs. The result itself is not used.
            TrapReceiver test = (TrapReceiver) tr;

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

            // Receivers are removed by equality through Vector.removeAll. The remaining list is
            // then rewritten into rows starting at 1, so the survivors may move to lower rows.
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
                // Writing an empty list disables all four rows.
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

            // The verifier decides if the change is allowed. The position of oldTrap in the list
            // is then found by equals, so the replacement keeps the row order of the table.
            if (v.okToModify(oldTrap, newTrap, list))
            {

                // Get index of the old trap receiver and modify the old
                // receiver to reflect the new changes.

                int i = list.indexOf(oldTrap);
                // The new receiver takes the place of the old one in the list, so it is written
                // back to the same row number.
                list.set(i, newTrap);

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


    public void setTrapReceivers(Vector trapReceivers) throws VerifierException, IOException
    {

        // tableRow is not read; the row number comes from index.
        int tableRow = 0;
        Iterator iter = trapReceivers.iterator();

        int index = 0;
        while (iter.hasNext())
        {
            TrapReceiver tr = (TrapReceiver) iter.next();
            // The table has only four rows. Entries after the fourth are never written; the size
            // check after the loops reports them.
            if (index == 4)
            {
                break;
            }
            // Incremented before building the OID, so rows are numbered from 1, not 0.
            index++;
            String rowOid = "." + index;

            Msg req = m_snmp.createMsg(m_ftarget); // create a request

            Pdu pdu = req.getPdu(); // add variable bindings to the request pdu

            // address is sent as SNMP IpAddress type
            AsnObj addrOctObj = new AsnObj();
            // Tag 64 (0x40) is the ASN.1 application tag of the SNMP IpAddress type, so the
            // address is encoded as four octets rather than as text.
            addrOctObj.set((byte) 64, tr.getAddr());

            pdu.addVB(OID_enterpriseApSNMPTrapDestIpAddress + rowOid, addrOctObj);
            pdu.addVB(OID_enterpriseApSNMPTrapDestCommunity + rowOid, tr.getCommName());
            pdu.addVB(OID_enterpriseApSNMPTrapDestState + rowOid, RS_ENABLE);
            Msg resp = m_snmp.set(m_ftarget, req);

            if (!resp.isOk())
            {
                throw new IOException(resp.getErrString());
            }
        }
        // Disable the remaining rows that were not set.

        while (index < 4)
        {
            Msg req = m_snmp.createMsg(m_ftarget); // create a request
            if (index == 4)
            {
                break;
            }
            index++;
            String rowOid = "." + index;
            Pdu pdu = req.getPdu(); // add variable bindings to the request pdu

            // address is sent as SNMP IpAddress type
            AsnObj addrOctObj = new AsnObj();
            addrOctObj.set((byte) 64, "0.0.0.0");


            pdu.addVB(OID_enterpriseApSNMPTrapDestIpAddress + rowOid, addrOctObj);
            pdu.addVB(OID_enterpriseApSNMPTrapDestCommunity + rowOid, TRAP_DEST_COMMUNITY);
            pdu.addVB(OID_enterpriseApSNMPTrapDestState + rowOid, RS_DISABLE);

            Msg resp = m_snmp.set(m_ftarget, req);

            if (!resp.isOk())
            {
                throw new IOException(resp.getErrString());
            } // endif

        } // while
        // The check runs only after all four rows have been written. A list of five or more
        // therefore still leaves the first four enabled on the device before the VerifierException
        // is thrown.
        if (trapReceivers.size() > 4)
        {
            throw new VerifierException("Exceeded limit", "Adding new trap receiver failed: Limit Exceeded");
        }
    } // setTrapReceivers

    /** Put all of the snmpTrapReceiver table in a Vector. */
    protected Vector getTrapReceiverTable() throws IOException
    {
        // Walks the address and community columns together. Each walk row holds one table row,
        // with column 0 the address and column 1 the community.
        Msg req = m_snmp.createMsg(m_ftarget); // create a request
        req.getPdu().addOid(OID_enterpriseApSNMPTrapDestIpAddress);
        req.getPdu().addOid(OID_enterpriseApSNMPTrapDestCommunity);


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
        for (int r = 0; r < rows; r++)
        {

            int c = 0;
            AsnObj oidObj = walk.getOid(r, c);
            // keep the raw bytes of the value for the TrapReceiver constructor
            AsnObj valObj = walk.getVal(r, c);
            // The raw value bytes are kept for the second constructor argument. They become a
            // String decoded with the platform default charset.
            byte[] ipAsBytes = valObj.asBytes();

            Vector oidList = oidObj.asOid();
            // The last sub-identifier of the returned OID is the table row number, for example 3
            // for an OID ending in ".3.1.3.3".
            Long tableRowL = (Long) oidList.lastElement();
            Integer tableRow = new Integer(tableRowL.intValue());

            String ipAddress = valObj.asIpString();

            c = 1;
            valObj = walk.getVal(r, c);
            String commName = valObj.asString();

            // unused rows carry the address 0.0.0.0
            if (!ipAddress.equalsIgnoreCase("0.0.0.0"))
            {
                TrapReceiver tr = new TrapReceiver(tableRow, new String(ipAsBytes), ipAddress, commName);
                list.add(tr);
            }
        } // for

        return list;
    }

    /**
     * Disable every entry of the given list in the device table.
     */

    protected void deleteTrapReceiverTable(final Vector trList) throws IOException
    {
        // Walks the list from last to first and sends one set per entry. The set writes disable to
        // the state column of the row stored in that entry. The first failed set stops the loop
        // with an IOException.
        for (int i = trList.size() - 1; i >= 0; i--)
        {

            TrapReceiver tr = (TrapReceiver) trList.get(i);

            Msg req = m_snmp.createMsg(m_ftarget);

            req.getPdu().addVB(OID_enterpriseApSNMPTrapDestState + "." + tr.getTableRow(),
                RS_DISABLE);

            // send a set
            Msg resp = m_snmp.set(m_ftarget, req);

            if (!resp.isOk())
            {
                throw new IOException(resp.getErrString());
            } // endif
        }
    } // deleteTrapReceiverTable


    /**
     * Manual test against a single device. It reads the table and then replaces tr with tr1
     * through modifyTrapReceiver. list, tries and the timeout values are not used.
     */
    public static void main(String[] args) throws Exception
    {
        String ippAddress = System.getProperty("device.address", "203.0.113.89");
        WL420aTrapReceiverDriver trapwl420a = new WL420aTrapReceiverDriver();
        DevID devID = new DevID(InetAddress.getByName(ippAddress), "wl420a");
        int tries = 100;
        int timeout_time = 5000;
        int timeout_time_reboot = 6000;
        // Selects SNMP version 1 and sets the read and write communities used for the session.
        devID.setActiveSnmpVersion(1);
        devID.setSnmpParameters(TRAP_DEST_COMMUNITY, "private");
        TrapReceiver tr = new TrapReceiver(new Integer(3), "0.0.0.0", "203.0.113.14", 0);
        TrapReceiver tr1 = new TrapReceiver(new Integer(3), "0.0.0.0", "203.0.113.16", 0);

        Vector list = new Vector();
        list.add(tr);

        trapwl420a.getTrapReceivers(devID);
        trapwl420a.modifyTrapReceiver(devID, tr, tr1);
    }

}
