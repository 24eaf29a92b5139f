/*
 * Replacement of the fsnmp SNMP library over SNMP4J: a client session (one UDP transport and its
 * own USM with its own engine id). No member throws a checked exception; every failure comes back
 * as a not-ok Msg (see Msg for the codes).
 */
package com.procurve.netmgmt.core.fsnmp;

import java.io.IOException;
import java.util.Vector;

import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.SNMP4JSettings;
import org.snmp4j.ScopedPDU;
import org.snmp4j.event.ResponseEvent;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class Snmp {

    private static final OID[] USM_STATS = {
        SnmpConstants.usmStatsUnsupportedSecLevels, SnmpConstants.usmStatsNotInTimeWindows,
        SnmpConstants.usmStatsUnknownUserNames, SnmpConstants.usmStatsUnknownEngineIDs,
        SnmpConstants.usmStatsWrongDigests, SnmpConstants.usmStatsDecryptionErrors };

    static {
        // devices send USM error reports (wrong digest, ...) without authentication: take them
        SNMP4JSettings.setReportSecurityLevelStrategy(SNMP4JSettings.ReportSecurityLevelStrategy.noAuthNoPrivIfNeeded);
    }

    private org.snmp4j.Snmp m_snmp;
    private USM m_usm;
    private String m_openError;
    private Target m_userTarget;    // the v3 target whose user is in m_usm

    public Snmp() {
        try {
            SecurityProtocols sp = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.none);
            sp.addAuthenticationProtocol(new AuthMD5());
            sp.addAuthenticationProtocol(new AuthSHA());
            sp.addPrivacyProtocol(new PrivDES());
            m_usm = new USM(sp, new OctetString(MPv3.createLocalEngineID()), 0);
            m_usm.setEngineDiscoveryEnabled(true);
            MessageDispatcherImpl md = new MessageDispatcherImpl();
            md.addMessageProcessingModel(new MPv1());
            md.addMessageProcessingModel(new MPv2c());
            md.addMessageProcessingModel(new MPv3(m_usm.getLocalEngineID().getValue(), null, sp,
                    SecurityModels.getCollection(new SecurityModel[] { m_usm }), CounterSupport.getInstance()));
            m_snmp = new org.snmp4j.Snmp(md, new DefaultUdpTransportMapping());
            m_snmp.listen();
        } catch (IOException e) {
            m_openError = "cannot open the SNMP session: " + e;
            m_snmp = null;
        }
    }

    /** A new request with an empty Pdu. */
    public Msg createMsg(Target t) {
        return new Msg(new Pdu(), 0, 0, 0, null);
    }

    public Msg get(Target t, Msg req) {
        return send(t, req.getPdu().m_vbs, req.getPdu().m_badOid, PDU.GET);
    }

    public Msg set(Target t, Msg req) {
        return send(t, req.getPdu().m_vbs, req.getPdu().m_badOid, PDU.SET);
    }

    /**
     * Lock-step GETNEXT over all OIDs of req: row r holds the r-th instance under every root. Ends
     * (ok) when any column leaves its root or the agent reports the end of the MIB.
     */
    public WalkTable walk(Target t, Msg req) {
        Vector roots = req.getPdu().m_vbs;
        int n = roots.size();
        WalkTable wt = new WalkTable(n);
        Vector cur = new Vector();
        for (int i = 0; i < n; i++) {
            cur.addElement(new VariableBinding(((VariableBinding) roots.elementAt(i)).getOid()));
        }
        while (true) {
            Msg resp = (n == 0) ? new Msg(null, 0, 0, 0, null)
                    : send(t, cur, req.getPdu().m_badOid, PDU.GETNEXT);
            boolean end = (n == 0)
                    || (resp.getMsgErr() == 5 && resp.getPdu().getErrStatus() == PDU.noSuchName)
                    || (resp.getMsgErr() == 6 && resp.getVarBindErr() == -126);
            if (!end && !resp.isOk()) {
                wt.m_endMsg = resp;
                return wt;
            }
            Vector vbs = resp.getPdu().m_vbs;
            if (!end && vbs.size() != n) {
                wt.m_endMsg = new Msg(resp.getPdu(), 3, 0, 0, "bad response: " + vbs.size() + " varbinds for " + n);
                return wt;
            }
            for (int i = 0; !end && i < n; i++) {
                OID root = ((VariableBinding) roots.elementAt(i)).getOid();
                OID prev = ((VariableBinding) cur.elementAt(i)).getOid();
                OID oid = ((VariableBinding) vbs.elementAt(i)).getOid();
                end = !oid.startsWith(root) || oid.size() <= root.size() || oid.compareTo(prev) <= 0;
            }
            if (end) {
                wt.m_endMsg = new Msg(resp.getPdu(), 0, 0, 0, null);
                return wt;
            }
            VariableBinding[] row = new VariableBinding[n];
            vbs.copyInto(row);
            wt.m_rows.addElement(row);
            cur = new Vector();
            for (int i = 0; i < n; i++) {
                cur.addElement(new VariableBinding(row[i].getOid()));
            }
        }
    }

    public void destroy() {
        try {
            if (m_snmp != null) {
                m_snmp.close();
            }
        } catch (IOException e) {
            // nothing left to do
        }
        m_snmp = null;
    }

    private Msg send(Target t, Vector vbs, String badOid, int type) {
        if (badOid != null) {
            return new Msg(null, 1, 0, 0, "malformed OID: " + badOid);
        }
        if (m_snmp == null) {
            return new Msg(null, 2, 0, 0, m_openError == null ? "session destroyed" : m_openError);
        }
        PDU pdu = t.isV3() ? new ScopedPDU() : new PDU();
        pdu.setType(type);
        for (int i = 0; i < vbs.size(); i++) {
            pdu.add((VariableBinding) vbs.elementAt(i));
        }
        ResponseEvent ev;
        try {
            UsmUser user = t.usmUser();
            if (user != null && t != m_userTarget) {
                // the user (and its localized keys) is set up again only when the target changes
                m_usm.removeAllUsers(user.getSecurityName());
                m_usm.addUser(user);
                m_userTarget = t;
            }
            ev = m_snmp.send(pdu, t.toSnmp4j(type == PDU.SET));
        } catch (MessageException e) {
            return t.isV3() ? new Msg(null, 7, 64, 0, "USM error: " + e.getMessage())
                            : new Msg(null, 2, 0, 0, "send error: " + e.getMessage());
        } catch (IOException e) {
            return new Msg(null, 2, 0, 0, "send error: " + e);
        } catch (RuntimeException e) {
            return t.isV3() ? new Msg(null, 7, 64, 0, "USM error: " + e)
                            : new Msg(null, 9, 0, 0, "internal error: " + e);
        }
        PDU r = (ev == null) ? null : ev.getResponse();
        if (r == null) {
            if (ev != null && ev.getError() != null) {
                return t.isV3() ? new Msg(null, 7, 64, 0, "USM error: " + ev.getError())
                                : new Msg(null, 2, 0, 0, "send error: " + ev.getError());
            }
            return new Msg(null, 4, 0, 0, "timeout");
        }
        Pdu p = new Pdu();
        p.m_vbs.addAll(r.getVariableBindings());
        if (r.getType() == PDU.REPORT) {
            int bits = 128;
            OID o = (r.size() > 0) ? r.get(0).getOid() : null;
            for (int i = 0; o != null && i < USM_STATS.length; i++) {
                if (o.startsWith(USM_STATS[i])) {
                    bits = 1 << i;
                }
            }
            return new Msg(p, 7, bits, 0, "USM error: report " + (o == null ? "" : o.toString()));
        }
        p.m_errStatus = r.getErrorStatus();
        if (p.m_errStatus != 0) {
            return new Msg(p, 5, 0, 0, PDU.toErrorStatusText(p.m_errStatus) + " (index " + r.getErrorIndex() + ")");
        }
        for (int i = 0; i < r.size(); i++) {
            int syntax = r.get(i).getVariable().getSyntax();
            if (Null.isExceptionSyntax(syntax)) {
                return new Msg(p, 6, 0, (byte) syntax, r.get(i).getVariable().toString() + " at " + r.get(i).getOid());
            }
        }
        return new Msg(p, 0, 0, 0, null);
    }
}
