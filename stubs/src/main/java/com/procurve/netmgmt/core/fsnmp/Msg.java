/*
 * Replacement of the fsnmp SNMP library over SNMP4J: a request or a response with its error codes.
 * getMsgErr: 0 ok, 1 bad OID, 2 send error, 3 bad response, 4 timeout, 5 error-status (see getPdu().getErrStatus()),
 * 6 varbind exception (see getVarBindErr), 7 USM error (see getUsmErr), 9 other.
 */
package com.procurve.netmgmt.core.fsnmp;

public class Msg {

    private Pdu m_pdu;
    private int m_msgErr;
    private int m_usmErr;
    private int m_vbErr;
    private String m_errString;

    Msg(Pdu pdu, int msgErr, int usmErr, int vbErr, String errString) {
        m_pdu = (pdu == null) ? new Pdu() : pdu;
        m_msgErr = msgErr;
        m_usmErr = usmErr;
        m_vbErr = vbErr;
        m_errString = (errString == null) ? "noError" : errString;
    }

    public Pdu getPdu() {
        return m_pdu;
    }

    public boolean isOk() {
        return m_msgErr == 0;
    }

    public String getErrString() {
        return m_errString;
    }

    public int getMsgErr() {
        return m_msgErr;
    }

    public int getUsmErr() {
        return m_usmErr;
    }

    public int getVarBindErr() {
        return m_vbErr;
    }

    public String toString() {
        return "Msg[" + m_msgErr + " " + m_errString + ", vbs=" + m_pdu.m_vbs + "]";
    }
}
