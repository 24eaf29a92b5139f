/*
 * Replacement of the fsnmp SNMP library over SNMP4J: one SNMP value (an SNMP4J Variable).
 * Strings are ISO-8859-1, one byte per char.
 */
package com.procurve.netmgmt.core.fsnmp;

import java.nio.charset.StandardCharsets;
import java.util.Vector;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UnsignedInteger32;
import org.snmp4j.smi.Variable;

public class AsnObj {

    Variable m_var;

    public AsnObj() {
        m_var = new Null();
    }

    public AsnObj(String s) {
        m_var = octets(s);
    }

    public AsnObj(int v) {
        m_var = new Integer32(v);
    }

    AsnObj(Variable v) {
        m_var = (v == null) ? new Null() : v;
    }

    /** Tag 6: OBJECT IDENTIFIER in dotted form; tag 64: IpAddress "a.b.c.d"; else OCTET STRING. */
    public void set(byte asnTag, String value) {
        if (asnTag == 6) {
            OID oid = parseOid(value);
            m_var = (oid == null) ? new Null() : oid;
        } else if (asnTag == 64) {
            byte[] b = parseIp(value);
            m_var = (b == null) ? new Null() : new IpAddress(b);
        } else {
            m_var = octets(value);
        }
    }

    public String asString() {
        if (m_var instanceof OctetString) {
            return new String(((OctetString) m_var).getValue(), StandardCharsets.ISO_8859_1);
        }
        if (m_var instanceof OID) {
            return asOidString();
        }
        if (m_var.getSyntax() == 5) {   // NULL
            return "";
        }
        return m_var.toString();
    }

    public String stringValue() {
        if (m_var instanceof OctetString || m_var instanceof IpAddress) {
            return new String(asBytes(), StandardCharsets.ISO_8859_1);
        }
        return asString();
    }

    public String asStringValue() {
        return asString();
    }

    public int asInt() {
        return (int) asLong();
    }

    public long asLong() {
        if (m_var instanceof Integer32) {
            return ((Integer32) m_var).getValue();
        }
        if (m_var instanceof UnsignedInteger32) {
            return ((UnsignedInteger32) m_var).getValue();
        }
        return 0;
    }

    /** The arcs of an OID as Long elements (empty for other types). */
    public Vector asOid() {
        Vector v = new Vector();
        if (m_var instanceof OID) {
            int[] arcs = ((OID) m_var).getValue();
            for (int i = 0; i < arcs.length; i++) {
                v.addElement(Long.valueOf(arcs[i] & 0xFFFFFFFFL));
            }
        }
        return v;
    }

    public String asOidString() {
        if (!(m_var instanceof OID)) {
            return asString();
        }
        StringBuilder sb = new StringBuilder();
        int[] arcs = ((OID) m_var).getValue();
        for (int i = 0; i < arcs.length; i++) {
            sb.append('.').append(arcs[i] & 0xFFFFFFFFL);
        }
        return sb.toString();
    }

    /** Every octet as unsigned decimal, joined by dots. */
    public String asIpString() {
        if (!(m_var instanceof OctetString || m_var instanceof IpAddress)) {
            return asString();
        }
        byte[] b = asBytes();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < b.length; i++) {
            if (i > 0) {
                sb.append('.');
            }
            sb.append(b[i] & 0xFF);
        }
        return sb.toString();
    }

    public byte[] asBytes() {
        if (m_var instanceof OctetString) {
            return ((OctetString) m_var).getValue();
        }
        if (m_var instanceof IpAddress) {
            return ((IpAddress) m_var).getInetAddress().getAddress();
        }
        return asString().getBytes(StandardCharsets.ISO_8859_1);
    }

    public String toString() {
        return asString();
    }

    static OctetString octets(String s) {
        return new OctetString(s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1));
    }

    /** Dotted OID with or without a leading dot; null if malformed. */
    static OID parseOid(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        if (s.startsWith(".")) {
            s = s.substring(1);
        }
        String[] parts = s.split("\\.", -1);
        int[] arcs = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                long v = Long.parseLong(parts[i]);
                if (v < 0 || v > 0xFFFFFFFFL) {
                    return null;
                }
                arcs[i] = (int) v;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return new OID(arcs);
    }

    static byte[] parseIp(String s) {
        String[] parts = (s == null) ? new String[0] : s.trim().split("\\.");
        if (parts.length != 4) {
            return null;
        }
        byte[] b = new byte[4];
        try {
            for (int i = 0; i < 4; i++) {
                int v = Integer.parseInt(parts[i]);
                if (v < 0 || v > 255) {
                    return null;
                }
                b[i] = (byte) v;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return b;
    }
}
