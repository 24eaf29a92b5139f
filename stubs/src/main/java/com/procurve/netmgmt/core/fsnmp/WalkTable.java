/*
 * Replacement of the fsnmp SNMP library over SNMP4J: the rows of a lock-step walk.
 * Cells outside the table read as an empty value.
 */
package com.procurve.netmgmt.core.fsnmp;

import java.util.Vector;

import org.snmp4j.smi.VariableBinding;

public class WalkTable {

    private int m_cols;
    Vector m_rows = new Vector();   // of VariableBinding[]
    Msg m_endMsg;

    WalkTable(int cols) {
        m_cols = cols;
    }

    public Msg getEndMsg() {
        return m_endMsg;
    }

    public int getNumRows() {
        return m_rows.size();
    }

    public int getNumCols() {
        return m_cols;
    }

    public AsnObj getOid(int row, int col) {
        VariableBinding vb = cell(row, col);
        return (vb == null) ? new AsnObj() : new AsnObj(vb.getOid());
    }

    public AsnObj getVal(int row, int col) {
        VariableBinding vb = cell(row, col);
        return (vb == null) ? new AsnObj() : new AsnObj(vb.getVariable());
    }

    private VariableBinding cell(int row, int col) {
        if (row < 0 || row >= m_rows.size() || col < 0 || col >= m_cols) {
            return null;
        }
        return ((VariableBinding[]) m_rows.elementAt(row))[col];
    }
}
