package com.hp.nis.drivers.util;

import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Snmp;
import com.procurve.netmgmt.core.fsnmp.Target;

import java.io.IOException;

/**
 * Base of the drivers: an SNMP session to one device, on the DevID's SNMP version with its
 * communities (gets use the read community, sets the write community) or its v3 user.
 */
public class GenDevice
{
    /** System Object ID field */
    private static final String SYS_OBJECT_ID_OID = ".1.3.6.1.2.1.1.2.0";
    /** UDP port that trap receivers listen on */
    private static final int TRAP_PORT = 162;

    protected Snmp m_snmp;
    protected Target m_ftarget;

    /**
     * Opens a session with the DevID's SNMP timeout and retries.
     */
    protected void open(DevID devId) throws IOException
    {
        // devId must not be null here; only the other overload reports a missing device as an
        // IOException.
        open(devId, devId.getSnmpTimeout(), devId.getSnmpRetry());
    }

    /**
     * Opens a session with the given timeout (ms) and retries; a session still open is closed first.
     */
    protected void open(DevID devId, int timeout, int retries) throws IOException
    {
        // Closing first means a second open leaves no earlier Snmp behind. It also runs before the
        // address check, so a failed open leaves no session open.
        close();
        if (devId == null || devId.getIpAddress() == null)
            throw new IOException("No device address");
        m_ftarget = createTarget(devId);
        // Target takes the retries first, then the timeout, the reverse of this method's
        // parameters.
        m_ftarget.setRetryTimeout(retries, timeout);
        m_snmp = new Snmp();
    }

    /**
     * Closes the session; does nothing when none is open.
     */
    protected void close()
    {
        if (m_snmp != null)
            m_snmp.destroy();
        m_snmp = null;
    }

    /**
     * Gets one OCTET STRING value on the open session.
     */
    protected String getString(String oid) throws IOException
    {
        // Needs an open session; only the first varbind of the reply is read.
        return get(oid).getPdu().getVal(0).asString();
    }

    /**
     * Gets one INTEGER value on the open session.
     */
    protected long getLong(String oid) throws IOException
    {
        return get(oid).getPdu().getVal(0).asLong();
    }

    /**
     * Sets one OCTET STRING value on the open session.
     */
    protected void setString(String oid, String value) throws IOException
    {
        Msg msg = m_snmp.createMsg(m_ftarget);
        msg.getPdu().addVB(oid, value);
        Msg resp = m_snmp.set(m_ftarget, msg);
        if (!resp.isOk())
            throw new IOException(resp.getErrString());
    }

    /**
     * Reads sysObjectID in a session of its own, so that a session the caller holds stays open.
     */
    public String getSysObjId(DevID devId) throws IOException
    {
        // This Snmp is destroyed in finally, also when the get fails or the reply is an error.
        Snmp snmp = new Snmp();
        try
        {
            Target target = createTarget(devId);
            target.setRetryTimeout(devId.getSnmpRetry(), devId.getSnmpTimeout());
            Msg msg = snmp.createMsg(target);
            msg.getPdu().addOid(SYS_OBJECT_ID_OID);
            Msg resp = snmp.get(target, msg);
            if (!resp.isOk())
                throw new IOException(resp.getErrString());
            return resp.getPdu().getVal(0).asOidString();
        }
        finally
        {
            snmp.destroy();
        }
    }

    /**
     * The address and the trap port as the six octets of an SNMP UDP transport address.
     */
    protected String addrToOctetWithPort(String ip)
    {
        return addrToOctet(ip) + (char) (TRAP_PORT >> 8) + (char) (TRAP_PORT & 0xff);
    }

    /**
     * The address as four octets, one char each.
     */
    protected String addrToOctet(String ip)
    {
        StringBuffer octets = new StringBuffer();
        String[] parts = ip.trim().split("\\.");
        for (int i = 0; i < parts.length; i++)
            octets.append((char) (Integer.parseInt(parts[i]) & 0xff));
        return octets.toString();
    }

    /**
     * The dotted address in the first four octets, without the port that may follow.
     */
    protected String asIpAddressOnly(byte[] octets)
    {
        StringBuffer ip = new StringBuffer();
        for (int i = 0; i < 4 && i < octets.length; i++)
            ip.append(i == 0 ? "" : ".").append(octets[i] & 0xff);
        return ip.toString();
    }

    private Msg get(String oid) throws IOException
    {
        Msg msg = m_snmp.createMsg(m_ftarget);
        msg.getPdu().addOid(oid);
        Msg resp = m_snmp.get(m_ftarget, msg);
        if (!resp.isOk())
            throw new IOException(resp.getErrString());
        return resp;
    }

    private Target createTarget(DevID devId)
    {
        // Version 3 uses the USM user; the communities do not apply.
        if (devId.getActiveSnmpVersion() == 3)
            return new Target(devId.getIpAddress(), devId.getSnmpUsername(),
                devId.getSnmpAuthPassword(), devId.getSnmpPrivPassword(),
                devId.getSnmpAuthHash(), devId.getSnmpPrivType());
        // SNMP version 1 maps to target version 0; any other version maps to 1.
        Target target = new Target(devId.getActiveSnmpVersion() == 1 ? 0 : 1,
            devId.getIpAddress(), devId.getSnmpReadCommunityName());
        // Gets use the read community passed to the constructor, and sets use this write
        // community.
        target.setWriteCommName(devId.getSnmpWriteCommunityName());
        return target;
    }
}
