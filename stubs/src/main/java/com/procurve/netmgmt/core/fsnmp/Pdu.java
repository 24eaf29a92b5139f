/*
 * Replacement of the fsnmp SNMP library over SNMP4J: the varbinds of a request or response.
 */
package com.procurve.netmgmt.core.fsnmp;

import java.util.Vector;

import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;

public class Pdu {

    Vector m_vbs = new Vector();   // of VariableBinding
    int m_errStatus = 0;
    String m_badOid = null;        // first malformed OID added, if any

    public void addOid(String oid) {
        add(oid, new Null());
    }

    public void addVB(String oid, int v) {
        add(oid, new Integer32(v));
    }

    public void addVB(String oid, String v) {
        add(oid, AsnObj.octets(v));
    }

    public void addVB(String oid, AsnObj v) {
        add(oid, v.m_var);
    }

    /** Value of varbind index; an empty AsnObj if there is no such varbind. */
    public AsnObj getVal(int index) {
        if (index < 0 || index >= m_vbs.size()) {
            return new AsnObj();
        }
        return new AsnObj(((VariableBinding) m_vbs.elementAt(index)).getVariable());
    }

    public int getErrStatus() {
        return m_errStatus;
    }

    public int getNumVBs() {
        return m_vbs.size();
    }

    private void add(String oid, Variable v) {
        OID o = AsnObj.parseOid(oid);
        if (o == null) {
            if (m_badOid == null) {
                m_badOid = oid;
            }
            return;
        }
        m_vbs.addElement(new VariableBinding(o, v));
    }
}
