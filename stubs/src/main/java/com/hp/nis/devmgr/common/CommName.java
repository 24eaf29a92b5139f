// Stand-in for the host program's community name entry; two entries are equal when their names are.
// Views: read 5 manager, 3 operator; write 2 restricted, otherwise unrestricted.
package com.hp.nis.devmgr.common;

import java.io.Serializable;
import java.util.Vector;

public class CommName implements Serializable {
    private Integer m_tableRow;
    private String m_name;
    private Long m_readView;
    private Long m_writeView;
    private Vector m_authMgrs = new Vector();

    public CommName(String name) { this(null, name, null, null); }
    public CommName(String name, Long readView, Long writeView) { this(null, name, readView, writeView); }
    public CommName(Integer tableRow, String name, Long readView, Long writeView) {
        m_tableRow = tableRow;
        m_name = name;
        m_readView = readView;
        m_writeView = writeView;
    }

    public String getName() { return m_name; }
    public Long getReadView() { return m_readView; }
    public Long getWriteView() { return m_writeView; }
    public Integer getTableRow() { return m_tableRow; }
    /** The authorized managers of this community; the list itself, changed in place. */
    public Vector getAuthMgrList() { return m_authMgrs; }

    public static String getReadAccessStr(int readView) { return readView == 5 ? "Manager" : "Operator"; }
    public static String getWriteAccessStr(int writeView) { return writeView == 2 ? "Restricted" : "Unrestricted"; }

    public boolean equals(Object o) {
        return o instanceof CommName && String.valueOf(m_name).equals(String.valueOf(((CommName) o).m_name));
    }
    public int hashCode() { return String.valueOf(m_name).hashCode(); }
    public String toString() { return m_name; }
}
