// Stand-in for the host program's authorized manager entry (an address and mask); equal when both are.
package com.hp.nis.devmgr.common;

import java.io.Serializable;

public class AuthMgr implements Serializable {
    private Integer m_tableRow;
    private Integer m_commNameTableRow;
    private String m_addr;
    private String m_mask;
    private int m_maxAccess;

    public AuthMgr(String addr, String mask) { this(null, addr, mask, 0); }
    public AuthMgr(Integer tableRow, String addr, String mask, int access) {
        m_tableRow = tableRow;
        m_addr = addr;
        m_mask = mask;
        m_maxAccess = access;
    }
    public AuthMgr(Integer tableRow, Integer commNameTableRow, String addr) {
        this(tableRow, addr, "255.255.255.255", 0);
        m_commNameTableRow = commNameTableRow;
    }

    public String getAddr() { return m_addr; }
    public String getIpMask() { return m_mask; }
    public int getMaxAccess() { return m_maxAccess; }
    public Integer getTableRow() { return m_tableRow; }
    public Integer getCommNameTableRow() { return m_commNameTableRow; }

    /** True when ip lies in the network that the address and mask give. */
    public boolean ipIsInMask(String ip) {
        long mask = toLong(m_mask == null ? "255.255.255.255" : m_mask);
        long a = toLong(m_addr), b = toLong(ip);
        return a >= 0 && b >= 0 && mask >= 0 && (a & mask) == (b & mask);
    }

    private static long toLong(String ip) {
        if (ip == null) return -1;
        String[] p = ip.trim().split("\\.");
        if (p.length != 4) return -1;
        long v = 0;
        try {
            for (int i = 0; i < 4; i++) v = (v << 8) | (Integer.parseInt(p[i]) & 0xff);
        } catch (NumberFormatException e) {
            return -1;
        }
        return v;
    }

    public boolean equals(Object o) {
        if (!(o instanceof AuthMgr)) return false;
        AuthMgr m = (AuthMgr) o;
        return String.valueOf(m_addr).equals(String.valueOf(m.m_addr))
            && String.valueOf(m_mask).equals(String.valueOf(m.m_mask));
    }
    public int hashCode() { return (m_addr + "/" + m_mask).hashCode(); }
    public String toString() { return m_addr + "/" + m_mask; }
}
