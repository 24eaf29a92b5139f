/*
 * Replacement of the fsnmp SNMP library over SNMP4J: the agent address and how to talk to it
 * (v1/v2c with separate read and write communities, or a v3 USM user). The UDP port comes from
 * the system property "snmp.port", else 161.
 */
package com.procurve.netmgmt.core.fsnmp;

import java.net.InetAddress;
import java.net.UnknownHostException;

import org.snmp4j.CommunityTarget;
import org.snmp4j.UserTarget;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;

public class Target {

    private int m_version;          // 0 = v1, 1 = v2c, 3 = v3
    private String m_ip;
    private String m_readComm;
    private String m_writeComm;
    private String m_user;
    private String m_authPw;
    private String m_privPw;
    private OID m_authProto;        // null = noAuth
    private OID m_privProto;        // null = noPriv
    private int m_tries = 1;
    private int m_timeout = 2000;

    /** version 0 = SNMPv1, 1 = SNMPv2c; the community is used for reads and writes. */
    public Target(int version, String ip, String community) {
        m_version = version;
        m_ip = ip;
        m_readComm = community;
        m_writeComm = community;
    }

    /** SNMPv3 (USM). authHash "MD5"|"SHA"|null, privType "DES"|null. */
    public Target(String ip, String user, String authPw, String privPw, String authHash, String privType) {
        m_version = 3;
        m_ip = ip;
        m_user = user;
        m_authPw = authPw;
        m_privPw = privPw;
        if ("MD5".equalsIgnoreCase(authHash)) {
            m_authProto = AuthMD5.ID;
        } else if ("SHA".equalsIgnoreCase(authHash)) {
            m_authProto = AuthSHA.ID;
        }
        if (m_authProto != null && "DES".equalsIgnoreCase(privType)) {
            m_privProto = PrivDES.ID;
        }
    }

    public void setReadCommName(String c) {
        m_readComm = c;
    }

    public void setWriteCommName(String c) {
        m_writeComm = c;
    }

    /** tries: number of sends per request (1 = a single try); timeoutMs: wait per send. */
    public void setRetryTimeout(int tries, int timeoutMs) {
        m_tries = tries;
        m_timeout = timeoutMs;
    }

    boolean isV3() {
        return m_version == 3;
    }

    /** The USM user of a v3 target, else null. */
    UsmUser usmUser() {
        if (!isV3()) {
            return null;
        }
        return new UsmUser(new OctetString(m_user),
                m_authProto, m_authProto == null ? null : AsnObj.octets(m_authPw),
                m_privProto, m_privProto == null ? null : AsnObj.octets(m_privPw));
    }

    /** The SNMP4J target for a read (GET, GETNEXT) or a write (SET). */
    org.snmp4j.Target toSnmp4j(boolean write) throws UnknownHostException {
        UdpAddress addr = new UdpAddress(InetAddress.getByName(m_ip), Integer.getInteger("snmp.port", 161).intValue());
        org.snmp4j.Target t;
        if (isV3()) {
            UserTarget ut = new UserTarget();
            ut.setSecurityModel(SecurityModel.SECURITY_MODEL_USM);
            ut.setSecurityName(new OctetString(m_user));
            ut.setSecurityLevel(m_authProto == null ? SecurityLevel.NOAUTH_NOPRIV
                    : (m_privProto == null ? SecurityLevel.AUTH_NOPRIV : SecurityLevel.AUTH_PRIV));
            ut.setVersion(SnmpConstants.version3);
            t = ut;
        } else {
            CommunityTarget ct = new CommunityTarget();
            ct.setCommunity(AsnObj.octets(write ? m_writeComm : m_readComm));
            ct.setVersion(m_version == 0 ? SnmpConstants.version1 : SnmpConstants.version2c);
            t = ct;
        }
        t.setAddress(addr);
        t.setRetries(Math.max(0, m_tries - 1));
        t.setTimeout(m_timeout);
        return t;
    }
}
