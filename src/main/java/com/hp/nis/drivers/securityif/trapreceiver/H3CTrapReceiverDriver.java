package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * <p/>
 * This class is responsible for configuring/retrieving information about trap receivers from H3C devices.
 * It is also used for 3COM switches. Modification of existing trap receivers is not supported.
 * <p/>
 * Trap receivers are maintained in the snmpTargetAddr and snmpTargetParams tables
 * (see RFC-3413, http://www.ietf.org/rfc/rfc3413.txt, for details on these tables and their relationship).
 * <p/>
 * When a trap receiver is added, a tag is associated with the entries in both tables. The tag is
 * generated from the security name and the IP address of the trap destination
 * ("traphost.&lt;securityName&gt;.&lt;ipAddress&gt;") and its OID form is used as the row index.
 * </p>
 *
 * @see com.hp.nis.devmgr.common.TrapReceiver
 */
public class H3CTrapReceiverDriver extends AbstractDevMgrDriver {

    protected static final String OID_snmpUdpDomain = ".1.3.6.1.6.1.1";
    protected static final String OID_snmpTargetAddrTAddress = ".1.3.6.1.6.3.12.1.2.1.3";
    protected static final String OID_snmpTargetAddrTDomain = ".1.3.6.1.6.3.12.1.2.1.2";
    protected static final String OID_snmpTargetAddrTagList = ".1.3.6.1.6.3.12.1.2.1.6";
    protected static final String OID_snmpTargetAddrParams = ".1.3.6.1.6.3.12.1.2.1.7";
    protected static final String OID_snmpTargetAddrRowStatus = ".1.3.6.1.6.3.12.1.2.1.9";
    protected static final String OID_snmpTargetParamsMPModel = ".1.3.6.1.6.3.12.1.3.1.2";
    protected static final String OID_snmpTargetParamsSecurityModel = ".1.3.6.1.6.3.12.1.3.1.3";
    protected static final String OID_snmpTargetParamsSecurityName = ".1.3.6.1.6.3.12.1.3.1.4";
    protected static final String OID_snmpTargetParamsSecurityLevel = ".1.3.6.1.6.3.12.1.3.1.5";
    protected static final String OID_snmpTargetParamsRowStatus = ".1.3.6.1.6.3.12.1.3.1.7";
    protected static final int DEFAULT_MP_MODEL_SNMPv1 = 0;
    protected static final int DEFAULT_SECURITY_MODEL_SNMPv1 = 1;
    protected static final int DEFAULT_MP_MODEL_SNMPv2 = 1;
    protected static final int DEFAULT_SECURITY_MODEL_SNMPv2 = 2;
    protected static final int DEFAULT_SECURITY_LEVEL = 1; //No Auth, No Privacy
    private static final String DEFAULT_TRAP_HOST_TAG = "traphost";
    private static final String DEFAULT_TAG_NAME = "TrapHost";
    /**
     * New rows are always written with the SNMPv2 message-processing and security models, because
     * nothing in this class changes these fields.
     */
    private int defaultMpModel = DEFAULT_MP_MODEL_SNMPv2;
    private int defaultSecurityModel = DEFAULT_SECURITY_MODEL_SNMPv2;

    /**
     * RowStatus: ACTIVE
     */
    protected static final int RS_ACTIVE = 1;
    /**
     * RowStatus: NOT_IN_SERVICE
     */
    protected static final int RS_NOT_IN_SERVICE = 2;
    /**
     * RowStatus: NOT_READY
     */
    protected static final int RS_NOT_READY = 3;
    /**
     * RowStatus: CREATE_AND_GO
     */
    protected static final int RS_CREATE_AND_GO = 4;
    /**
     * RowStatus: CREATE_AND_WAIT
     */
    protected static final int RS_CREATE_AND_WAIT = 5;
    /**
     * RowStatus: RS_DESTROY
     */
    protected static final int RS_DESTROY = 6;

    /**
     * Indicates this is Trap Receiver driver
     *
     * @return true
     */
    @Override
    public boolean isTrapReceiverIF() {
        return true;
    }

    /**
     * Indicates whether this driver supports trap filters
     *
     * @return false
     */
    @Override
    public boolean supportsTrapFilters() {
        return false;
    }

    /**
     * Method to retrieve list of trap receivers
     *
     * @param devId the device
     * @return List of trap receivers currently configured
     * @throws IOException if an error occurs while retrieving List of trap receivers
     * @see com.hp.nis.devmgr.common.TrapReceiver
     */
    @Override
    public Vector getTrapReceivers(DevID devId) throws IOException {

        Vector list = new Vector();
        try {
            //Open the SNMP session
            open(devId);
            //Step #1: retrieve the list of trap receivers configured in device
            m_trc.trace(4, "H3CTrapReceiverDriver: getTrapReceivers: " +
                    "Retrieving list of trap receivers in " + devId.getIpAddress());
            retrieveTrapReceiverList(list);
            System.out.println("H3CTrapReceiverDriver: getTrapReceivers: List of TRs:");
            printTrapReceivers(list);
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        } finally {
            close();
        }
        return list;

    }

    private void retrieveTrapReceiverList(Vector<TrapReceiver> list) throws IOException {
        //Get the target Address table
        List<String> trapIps = new ArrayList<String>();

        //OID.1.3.6.1.6.3.12.1.2.1
        //snmpTargetAddrEntry: defines a list of transport addresses to be used

        int rows = 0;
        Msg req = m_snmp.createMsg(m_ftarget);
        //OID
        // .snmpTargetAddrTAddress
        req.getPdu().addOid(OID_snmpTargetAddrTAddress);
        WalkTable walk = m_snmp.walk(m_ftarget, req);
        if (walk == null) {
            throw new IOException("Timed out");
        }
        if (!walk.getEndMsg().isOk()) {
            throw new IOException(walk.getEndMsg().getErrString());
        }

        rows = walk.getNumRows();

        String tagValue = null;
        String tagFromObj = null;
        for (int r = 0; r < rows; r++) {
            AsnObj tAddrObj = walk.getVal(r, 0);
            AsnObj oidValue = walk.getOid(r, 0);
            tagFromObj = oidValue.asOidString();
            // The row index is whatever follows the column OID. For example,
            // ".1.3.6.1.6.3.12.1.2.1.3.116.114" yields the tag OID "116.114". The same index is
            // then used to look up the matching snmpTargetParams row.
            tagValue = tagFromObj.replace(OID_snmpTargetAddrTAddress + ".", "");
            String targetIp = tAddrObj.asIpString();
            targetIp = getIpAddressFromSnmpTAddress(targetIp);

            // Only the first row seen for each IP is reported. Later rows with the same address,
            // for example under another security name, are skipped.
            if (!trapIps.contains(targetIp)) {
                trapIps.add(targetIp);
                // The params row is looked up with the addr row's index, since both rows are
                // created under the same tag OID.
                String securityName = getSecurityName(targetIp, tagValue);
                System.out.println("getTrapReceiverIps:: TAG for IP " + targetIp + " is " + tagValue + "(" + getOIDInReadableFormat(tagValue) + ")");
                if (targetIp == null || targetIp.trim().length() == 0) {
                    //Not a valid destination, so ignore it
                    continue;
                }
                if (securityName == null || securityName.trim().length() == 0) {
                    /*If we didn't get the securityName, fall back to default
                     */
                    securityName = "public";
                }
                // The id is the row's position in this walk. It can change whenever rows are added
                // to or removed from the device.
                list.add(new TrapReceiver(Integer.valueOf(r), targetIp, targetIp, securityName));
            }
        }
        trapIps.clear();
        trapIps = null;
    }

    private String getSecurityName(String ipAddress, String tag) {
        String securityName = null;
        Msg req = m_snmp.createMsg(m_ftarget);
        req.getPdu().addOid(OID_snmpTargetParamsSecurityName + "." + tag);
        Msg resp = m_snmp.get(m_ftarget, req);
        if (resp.isOk()) {
            securityName = resp.getPdu().getVal(0).asString();
            m_trc.trace(4, "Security name for " + ipAddress + " is " + securityName);
        } else {
            m_trc.trace(1, "ERROR: Failed to obtain security name for Trap receiver: " + ipAddress);
        }
        return securityName;
    }

    /**
     * Adds a list of trap receivers
     *
     * @param devId the device
     * @param tr    List of trap receivers to be added
     * @return Resulting list of trap receivers currently configured
     * @throws VerifierException if any input parameter is invalid
     * @throws IOException       if some other error occurs
     */
    @Override
    public Vector setTrapReceiver(DevID devId, Vector tr) throws VerifierException, IOException {
        Vector list = new Vector();
        try {
            //Open the SNMP session
            open(devId);
            //retrieve the list of trap receivers configured in device
            retrieveTrapReceiverList(list);
            // When the verifier refuses, nothing is written to the device and the returned list is
            // just the current configuration.
            if (new TrapReceiverVerifier().okToAdd(tr, list)) {
                list.addAll(tr); //Add the new list to existing
                System.out.println("H3CTrapReceiverDriver: setTrapReceiver: Setting following traps: ");
                printTrapReceivers(list);

                //Only the new receivers need entries in the device tables
                for (Object t : tr) {
                    // Receivers are created one at a time, so a failure part way through leaves
                    // the earlier ones configured on the device.
                    createTrapReceiver(((TrapReceiver) t).getAddr(), devId);
                }
            }
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        } finally {
            close();
        }
        return list; //TODO: Retrieve again and then send this
    }

    /**
     * Adds a trap receiver
     *
     * @param devId the device
     * @param tr    Trap receiver to be added
     * @return Resulting list of trap receivers currently configured
     * @throws VerifierException if any input parameter is invalid
     * @throws IOException       if some other error occurs
     */
    @Override
    public Vector setTrapReceiver(DevID devId, Object tr) throws VerifierException, IOException {
        //Configure a new trap receiver in devId
        Vector list = new Vector();
        try {
            //Open the SNMP session
            open(devId);
            //retrieve the list of trap receivers configured in device
            retrieveTrapReceiverList(list);
            // When the verifier refuses, nothing is written to the device and the returned list is
            // just the current configuration.
            if (new TrapReceiverVerifier().okToAdd(tr, list)) {
                list.add(tr);
                System.out.println("H3CTrapReceiverDriver: setTrapReceiver (Object): Setting following trap: " + tr.toString());
                createTrapReceiver(((TrapReceiver) tr).getAddr(), devId);
            }
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        } finally {
            close();
        }
        return list; //TODO: Re-retrieve the result
    }

    private void createTrapReceiver(String trapReceiverIp, DevID devId) throws IOException {
        String tagName = null;
        String tagOid = null;
        //Steps:
        //1. snmpTargetAddrEntry table should be used and populated
        //OID.1.3.6.1.6.3.12.1.2.1
        //2. Additionally snmpTargetParamsEntry table should be used as well
        //OID.1.3.6.1.6.3.12.1.3
        String securityName = null;
        boolean result = false;

        /*Steps:
        Extract the read community from DevID.
        Step#1: Create a tag name
        Step #2: Create an entry in snmpTargetAddr table
        Step #3: If successful in step#2, create corresponding entry in snmpTargetParams
        Step #4: If step #3 fails, rollback step #2 by destroying row
        */
        //Step #1: check which version is configured in the device
        if (devId.getActiveSnmpVersion() == 3) {
            securityName = devId.getSnmpUsername();
            System.out.println("createTrapReceiver: Using SNMPv3 username as Security Name");
        } else {
            securityName = devId.getSnmpReadCommunityName();
            //Treat Write community as fallback
            if (securityName == null || securityName.trim().length() == 0) {
                securityName = devId.getSnmpWriteCommunityName();
            }
            System.out.println("createTrapReceiver: Using SNMPv2 community as Security Name");
        }
        if (securityName == null || securityName.trim().length() == 0) {
            //Neither a v3 username nor a read or write community is available
            m_trc.trace(1, "WARN: createTrapReceiver: Unable to obtain security name from currently configured " +
                    "SNMP settings. Using default...");
            securityName = "public";
        }
        //Step #2: Create an entry in SNMPTargetAddr
        //tagName is obtained from securityName and IP address combination
        tagName = getTag(trapReceiverIp, securityName);
        // The tag is written as dot-separated byte values. For example, "ab" becomes "97.98". This
        // value is the row index in both tables, so the two rows stay linked.
        tagOid = getAsOidString(tagName); //Generate an OID form for this tag name (string)

        // The addr row is created before the params row. If the params row fails, the addr row is
        // destroyed, so no receiver is left pointing at a missing params row.
        result = createEntryInTargetAddrTable(trapReceiverIp, tagName, tagOid);
        if (!result) {
            //Failed to add trap receiver. Throw an IOException
            m_trc.trace(1, "ERROR: Failed to add trap receiver [" + trapReceiverIp + "] to snmpTargetAddr table");
            throw new IOException("Failed to add Trap receiver " + trapReceiverIp);
        }
        //Step # 3: Create an entry in snmpTargetParams
        result = createEntryInTargetParamTable(trapReceiverIp, securityName, tagOid);
        if (!result) {
            m_trc.trace(1, "Failed to add trap receiver [" + trapReceiverIp + "] to snmpTargetParam table. " +
                    "Revoking the entry created in snmpTargetAddr table");
            //Failed to add trap receiver. Rollback and Throw an IOException
            removeEntryFromTargetAddrTable(tagOid);
            throw new IOException("Failed to add Trap receiver " + trapReceiverIp);
        }
        //If we're here, then we've successfully created trap receiver entry into the device
        m_trc.trace(3, "Successfully created entries for " + trapReceiverIp + " with Security Name: " + securityName + " in" +
                " snmpTargetAddr and snmpTargetParam tables");
    }

    //Security Level is hardcoded to "noAuthNoPriv"
    private boolean createEntryInTargetParamTable(String ipAddr, String securityName, String tagOid) {
        boolean result = true;  //Assume success
        String rowIndex = null;
        String tagName = null;
        String addrOctets = null;
        addrOctets = addrToOctetWithPort(ipAddr); //Convert IP Addr to Octet format
        rowIndex = "." + tagOid;
        Msg req = m_snmp.createMsg(m_ftarget);
        // All columns go in a single set with createAndGo, so the row is created and activated in
        // one request.
        req.getPdu().addVB(OID_snmpTargetParamsMPModel + rowIndex, defaultMpModel);
        req.getPdu().addVB(OID_snmpTargetParamsSecurityModel + rowIndex, defaultSecurityModel);
        req.getPdu().addVB(OID_snmpTargetParamsSecurityName + rowIndex, securityName);
        // The security level is fixed at noAuthNoPriv for every row this class creates.
        req.getPdu().addVB(OID_snmpTargetParamsSecurityLevel + rowIndex, DEFAULT_SECURITY_LEVEL); //No authentication, no privacy
        req.getPdu().addVB(OID_snmpTargetParamsRowStatus + rowIndex, RS_CREATE_AND_GO);
        Msg resp = m_snmp.set(m_ftarget, req);
        if (!resp.isOk()) {
            m_trc.trace(1, "ERROR: Failed to add an entry for " + ipAddr + " (" + tagName + ") " +
                    "in snmpTargetParams table. Reason: " + resp.getErrString());
            result = false;
        }
        return result;
    }

    private boolean createEntryInTargetAddrTable(String ipAddr, String tagName, String tagOid) {
        boolean result = true;
        String rowIndex = null;
        String addrOctets = null;
        AsnObj trapDestDomainObj = new AsnObj();
        //Request trap to be sent to the UDP based transport domain
        trapDestDomainObj.set((byte) 6, OID_snmpUdpDomain);
        // The transport address carries the port as well as the IP, in the form produced by
        // addrToOctetWithPort.
        addrOctets = addrToOctetWithPort(ipAddr);
        rowIndex = "." + tagOid;
        Msg req = m_snmp.createMsg(m_ftarget);
        req.getPdu().addVB(OID_snmpTargetAddrTDomain + rowIndex, trapDestDomainObj);
        req.getPdu().addVB(OID_snmpTargetAddrTAddress + rowIndex, addrOctets);
        // Every addr row gets the same tag-list value, "TrapHost".
        req.getPdu().addVB(OID_snmpTargetAddrTagList + rowIndex, DEFAULT_TAG_NAME);
        // The Params column holds the tag name as text. It names the snmpTargetParams row, whose
        // index is the OID form of that same name.
        req.getPdu().addVB(OID_snmpTargetAddrParams + rowIndex, tagName);
        req.getPdu().addVB(OID_snmpTargetAddrRowStatus + rowIndex, RS_CREATE_AND_GO);
        Msg resp = m_snmp.set(m_ftarget, req);
        if (!resp.isOk()) {
            System.err.println("Failed to add an entry for " + ipAddr + " (" + tagName + ") " +
                    "in snmpTargetAddr table. Reason: " + resp.getErrString());
            result = false;
        }
        return result;
    }

    /**
     * Removes a list of trap receivers from the devices. This method will remove only the trap receivers given in the List
     *
     * @param devId the device
     * @param traps List of trap receivers to be removed
     * @return Resulting list of trap receivers currently configured
     * @throws VerifierException if any input parameter is invalid
     * @throws IOException       if some other error occurs
     */
    @Override
    public Vector removeTrapReceivers(DevID devId, Vector traps) throws VerifierException, IOException {
        Vector list = new Vector();
        try {
            //Open the SNMP session
            open(devId);
            //retrieve the list of trap receivers configured in device
            retrieveTrapReceiverList(list);
            if (new TrapReceiverVerifier().okToRemove(traps, list)) {
                m_trc.trace(4, "H3CTrapReceiverDriver::removeTrapReceivers: Trying to remove " + (traps == null ? 0 : traps.size()) +
                        " trap receivers");
                // Removal from the returned list relies on how TrapReceiver defines equality.
                list.removeAll(traps);
                System.out.println("H3CTrapReceiverDriver::removeTrapReceivers: Remove traps:");
                printTrapReceivers(traps);
                deleteTrapReceivers(traps); //Try to remove the trap
            }
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        } finally {
            close();
        }
        return list;
    }

    /**
     * Removes all the trap receivers from the device
     *
     * @param devId the device
     * @return Resulting list of trap receivers currently configured
     * @throws VerifierException if any input parameter is invalid
     * @throws IOException       if some other error occurs
     */
    @Override
    public Vector removeAllTrapReceivers(DevID devId) throws VerifierException, IOException {
        //Remove all trap receivers
        Vector list = new Vector();
        m_trc.trace(4, "Removing ALL trap receivers in " + devId.getIpAddress());
        try {
            //Open the SNMP session
            open(devId);
            //retrieve the list of trap receivers configured in device
            retrieveTrapReceiverList(list);
            if (new TrapReceiverVerifier().okToRemove(list, null /*all*/)) {
                System.out.println("H3CTrapReceiverDriver::removeTrapReceivers: Remove traps:");
                printTrapReceivers(list);
                // Entries are removed from the device first. The returned list is emptied only if
                // no IOException occurred.
                deleteTrapReceivers(list); //Try to remove the trap
                list.removeAllElements();

            }
        } catch (IOException ioe) {
            throw new IOException(ioe.getMessage());
        } finally {
            close();
        }
        return list;
    }

    /**
     * @param trs - List of trap receivers (TrapReceiver object) to be deleted from the device
     * @throws IOException
     */
    protected void deleteTrapReceivers(Vector trs) throws IOException {
        List<String> listOfIps = new ArrayList<String>();
        for (Object t : trs) {
            listOfIps.add(((TrapReceiver) t).getAddr());
        }
        // Tags come from both tables and are merged into one set. This also catches params rows
        // whose addr row is already gone, and each tag is destroyed only once.
        Set<String> tagsToBeDeleted = getTagsToRemove(listOfIps);
        for (String tag : tagsToBeDeleted) {
            removeTrapReceiver(tag);
        }
    }

    //We've to remove all the entries based on the IP given in argument
    private Set<String> getTagsToRemove(List<String> trapRecvIpList) throws IOException {
        Set<String> tags = new HashSet<String>();
        retreiveTagsFromTargetTable(tags, trapRecvIpList);
        retreiveTagsFromParamsTable(tags, trapRecvIpList);
        return tags;
    }

    private void retreiveTagsFromParamsTable(Set<String> tags, List<String> trapRecvIpList) throws IOException {
        String tagFromObj = null;
        int rows = 0;
        String ipAddress = null;
        //Create a WALK request based on OID_snmpTargetParamsSecurityName
        Msg req = m_snmp.createMsg(m_ftarget);
        req.getPdu().addOid(OID_snmpTargetParamsSecurityName);
        WalkTable walk = m_snmp.walk(m_ftarget, req);
        if (walk == null) {
            throw new IOException("Timed out");
        }
        if (!walk.getEndMsg().isOk()) {
            throw new IOException(walk.getEndMsg().getErrString());
        }
        rows = walk.getNumRows();
        for (int r = 0; r < rows; r++) {
            AsnObj securityNameObj = walk.getVal(r, 0);
            AsnObj oidValue = walk.getOid(r, 0);
            tagFromObj = oidValue.asOidString();
            // Like the addr walk, the tag is the part of the OID after the column prefix.
            String tagValue = tagFromObj.replace(OID_snmpTargetParamsSecurityName + ".", "");
            System.out.println("Tag for security name: " + securityNameObj.asString() + " is " + getOIDInReadableFormat(tagValue) + " (" + tagValue + ")");
            try {
                ipAddress = getIpAddressFromTag(tagValue);
            } catch (Exception e) {
                //Can't help. Silently eat up the exception
                System.out.println("Unable to process IP address from tag: " + tagValue);
            }
            System.out.println("Ip Address: " + ipAddress + " is configured for securityname " + securityNameObj.asString());
            if (ipAddress != null && trapRecvIpList.contains(ipAddress)) {
                tags.add(tagValue);
            }
        }
    }

    private void retreiveTagsFromTargetTable(Set<String> tags, List<String> trapRecvIpList) throws IOException {

        //Get the target Address table

        int rows = 0;
        Msg req = m_snmp.createMsg(m_ftarget);
        //OID
        // .snmpTargetAddrTAddress
        req.getPdu().addOid(OID_snmpTargetAddrTAddress);
        WalkTable walk = m_snmp.walk(m_ftarget, req);
        if (walk == null) {
            throw new IOException("Timed out");
        }
        if (!walk.getEndMsg().isOk()) {
            throw new IOException(walk.getEndMsg().getErrString());
        }

        rows = walk.getNumRows();

        String tagValue = null;
        String tagFromObj = null;
        for (int r = 0; r < rows; r++) {
            AsnObj tAddrObj = walk.getVal(r, 0);
            AsnObj oidValue = walk.getOid(r, 0);
            tagFromObj = oidValue.asOidString();
            tagValue = tagFromObj.replace(OID_snmpTargetAddrTAddress + ".", "");
            String targetIp = tAddrObj.asIpString();
            targetIp = getIpAddressFromSnmpTAddress(targetIp);


            System.out.println("retreiveTagsFromTargetTable:: TAG for IP " + targetIp + " is " + tagValue + "( " + getOIDInReadableFormat(tagValue) + ")");
            // Matching is on the IP alone, so every row for that address is selected, whatever its
            // security name.
            if (trapRecvIpList.contains(targetIp)) {
                //Add it to the list of tags to delete
                tags.add(tagValue);
                System.out.println("\tretreiveTagsFromTargetTable:: Above tag matches with IP address in list (" + tagValue + ")");
            }
        }
    }

    private void removeTrapReceiver(String tag) {
        //Remove the tag from snmpTargetAddr Table
        removeEntryFromTargetAddrTable(tag);
        //Remove the tag from snmpTargetParamsTable table
        removeEntryFromTargetParamsTable(tag);
    }

    private void removeEntryFromTargetAddrTable(String tag) {
        if (tag == null || tag.trim().length() == 0) {
            return;
        }
        Msg req = m_snmp.createMsg(m_ftarget);
        req.getPdu().addVB(OID_snmpTargetAddrRowStatus + "." + tag, RS_DESTROY);
        Msg resp = m_snmp.set(m_ftarget, req);
        if (!resp.isOk()) {
            System.out.println("WARN: Failed to remove '" + getOIDInReadableFormat(tag) + "' from snmpTargetAddr. Must be a dangling entry");
        } else {
            System.out.println("Successfully removed '" + getOIDInReadableFormat(tag) + "' from snmpTargetAddr table");
        }
    }

    private void removeEntryFromTargetParamsTable(String tag) {
        if (tag == null || tag.trim().length() == 0) {
            return;
        }
        Msg req = m_snmp.createMsg(m_ftarget);
        req.getPdu().addVB(OID_snmpTargetParamsRowStatus + "." + tag, RS_DESTROY);
        Msg resp = m_snmp.set(m_ftarget, req);
        if (!resp.isOk()) {
            System.out.println("WARN: Failed to remove '" + getOIDInReadableFormat(tag) + "' from snmpTargetParam table. " +
                    "Must be a dangling entry" );
        } else {
            System.out.println("Successfully removed '" + getOIDInReadableFormat(tag) + "' from snmpTargetParams table");
        }
    }

    /**
     * Modifies an existing trap receiver. Not supported by this driver.
     *
     * @param devId   the device
     * @param oldTrap the existing trap receiver
     * @param newTrap the replacement trap receiver.
     * @return never returns normally
     * @throws VerifierException always, since the operation is not supported
     * @throws IOException       if some other error occurs
     */
    @Override
    public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap) throws VerifierException, IOException {
        throw new VerifierException("UNSUPPORTED OPERATION",
                "Modification of parameters for existing Trap receivers is not supported for 3COM devices",
                VerifierException.BAD_VALUE_ERROR);
    }

    //Returns a tag name for the trap receiver built from the security name and the IP address
    private String getTag(String ipAddress, String securityName) {
        return DEFAULT_TRAP_HOST_TAG + "." + securityName + "." + ipAddress;
    }

    private String getOIDInReadableFormat(String oid) {
        if (oid == null || oid.trim().length() == 0) {
            return null;
        }
        //Handling only our requirement (using "." (dot notation))
        StringBuffer oidValues = new StringBuffer();
        String[] oids = oid.split("\\.");
        for (String o : oids) {
            // Each dot-separated number becomes one character, which reverses getAsOidString for
            // single-byte text. A part that is not numeric throws NumberFormatException.
            oidValues.append((char) Integer.parseInt(o));
        }
        return oidValues.toString();
    }

    private String getIpAddressFromSnmpTAddress(String ipAddressInValue) {
        /* The transport address may carry the port after the IP address
           (ddd.ddd.ddd.ddd.ppp.ppp); only the IP address part is returned.
        */


        String ipAddress = null;
        if (ipAddressInValue == null) {
            return null;
        }

        //Parse the value and take the first 4 octets in ddd.ddd.ddd.ddd (ddd denotes a digit)
        String[] ipOctets = ipAddressInValue.split("\\.");
        if (ipOctets.length == 4) { //Plain IP address
            ipAddress = ipAddressInValue;
        } else if (ipOctets.length > 4) {
            ipAddress = ipOctets[0] + "." + ipOctets[1] + "." + ipOctets[2] + "." + ipOctets[3];
        } else /*less than 4*/ {
            // This is a RuntimeException, so it is not caught by the IOException handlers in the
            // public methods.
            throw new RuntimeException("INVALID IP address (" + ipAddressInValue + ") received as valid in " + OID_snmpTargetAddrTAddress);
        }
        return ipAddress;

    }

    private String getAsOidString(String index) {
        StringBuffer buffer = new StringBuffer();
        // getBytes uses the platform default charset, so a name that is not ASCII can expand to
        // several numbers.
        byte[] bytes = index.getBytes();
        for (byte b : bytes) {
            if (buffer.length() != 0) {
                buffer.append(".");
            }
            buffer.append(b);
        }
        return buffer.toString();
    }

    private String getIpAddressFromTag(String tag) {
        tag = getOIDInReadableFormat(tag);
        /*The trailing four octets must form an IP address, since the tag is
       generated as traphost.securityname.ipaddress
        */
        String ipAddress = null;
        // The IP is the last four dot-separated parts of the decoded tag. With four or fewer
        // parts, null is returned and the row is not matched.
        String[] octets = tag.split("\\.");
        //We've to re-create the ip address from last 4 octets
        if (octets.length > 4) { //More than 4 octets
            ipAddress = octets[octets.length - 4] + "." +
                    octets[octets.length - 3] + "." +
                    octets[octets.length - 2] + "." +
                    octets[octets.length - 1];
        }
        return ipAddress;
    }

    private void printTrapReceivers(List<TrapReceiver> list) {
        Iterator<TrapReceiver> it = list.iterator();
        TrapReceiver tr = null;
        int cnt = 1;
        while (it.hasNext()) {
            tr = it.next();
            System.out.println("\t" + (cnt++) + "] " + tr.toString());
        }
    }
}
