// Stand-in for the host program's trap receiver entry; two entries are equal when their addresses are.
package com.hp.nis.devmgr.common;

import java.io.Serializable;

public class TrapReceiver implements Serializable {
    private Integer m_tableRow;
    private String m_addrOctets;
    private String m_addr;
    private String m_commName;
    private Integer m_filter;

    public TrapReceiver(String addr) { this(null, null, addr, null, -1); }
    public TrapReceiver(String addr, String commName, int filter) { this(null, null, addr, commName, filter); }
    public TrapReceiver(Integer tableRow, String addrOctets, String addr, String commName) {
        this(tableRow, addrOctets, addr, commName, -1);
    }
    public TrapReceiver(Integer tableRow, String addrOctets, String addr, int filter) {
        this(tableRow, addrOctets, addr, null, filter);
    }
    public TrapReceiver(Integer tableRow, String addrOctets, String addr, String commName, int filter) {
        m_tableRow = tableRow;
        m_addrOctets = addrOctets;
        m_addr = addr;
        m_commName = commName;
        m_filter = filter;
    }

    public String getAddr() { return m_addr; }
    public String getCommName() { return m_commName; }
    public void setCommName(String c) { m_commName = c; }
    public Integer getFilter() { return m_filter; }
    public Integer getTableRow() { return m_tableRow; }

    public boolean equals(Object o) {
        return o instanceof TrapReceiver && String.valueOf(m_addr).equals(String.valueOf(((TrapReceiver) o).m_addr));
    }
    public int hashCode() { return String.valueOf(m_addr).hashCode(); }
    public String toString() { return m_addr + (m_commName == null ? "" : " (" + m_commName + ")"); }
}
