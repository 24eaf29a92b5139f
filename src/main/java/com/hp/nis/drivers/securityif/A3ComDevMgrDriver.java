/*
 * Extends the H3C common driver for 3Com devices. It supplies a 3Com CLI session object and adds
 * an SNMP path for creating a CLI user. createCliUser first reads a user index from a scalar OID
 * through getUserIndicatorIndex. It then sends one SET whose varbinds all end with that index,
 * filling name, password, auth mode, level, the SSH and Telnet flags, and finally row status. Both
 * methods rely on the inherited m_snmp and m_ftarget being ready before they run.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;

import java.io.IOException;

public class A3ComDevMgrDriver extends H3CCommonDevMgrDriver {

    // OIDs for Users
    private static final String OID_h3cUserIndexIndicator = "1.3.6.1.4.1.43.45.1.10.2.12.1.5.0"; 
    private static final String OID_h3cUserName = "1.3.6.1.4.1.43.45.1.10.2.12.1.1.1.1";
    private static final String OID_h3cUserPassword = "1.3.6.1.4.1.43.45.1.10.2.12.1.1.1.2";
    private static final String OID_h3cAuthMode = "1.3.6.1.4.1.43.45.1.10.2.12.1.1.1.3";
    private static final String OID_h3cUserLevel = "1.3.6.1.4.1.43.45.1.10.2.12.1.1.1.4";
    private static final String OID_h3cUserInfoRowStatus = "1.3.6.1.4.1.43.45.1.10.2.12.1.1.1.6";

    // OIDs for services
    private static final String OID_h3cSshService = "1.3.6.1.4.1.43.45.1.10.2.12.1.2.1.13";
    private static final String OID_h3cTelnetService = "1.3.6.1.4.1.43.45.1.10.2.12.1.2.1.14";

    private static final int PASSWORD_SIMPLE = 0;
    private static final int PASSWORD_CIPHER = 7;

    private static final int ENABLE = 1;
    private static final int DISABLE = 1;

    /**
     * Written to the auth mode column of each new user, so new users get PASSWORD_SIMPLE unless
     * this field is changed first.
     */
    private int defaultPasswordAuthMode = PASSWORD_SIMPLE;

    /**
     * Returns a SecurityCli3Com in place of the H3C session type, passing it the inherited tracer
     * and private property data.
     */
    protected SecurityCliH3C getNewCliSession(DevID devId) {
    m_trc.trace(8, "A3ComDevMgrDriver: Creating 3COM CLI instance");
      return new SecurityCli3Com(devId, m_trc, m_privateData);
    }

    public void setCLIManager(DevID devId, String mName, String mPwd) throws DevMgrException {

        super.setCLIManager(devId, mName, mPwd);
    }

    public void setCLIOperator(DevID devId, String oName, String oPwd) throws DevMgrException {

        super.setCLIOperator(devId, oName, oPwd);
    }


    private void createCliUser(String name, String pass, int level) throws IOException {

        // The index is fetched from the device before the request is built, and every column OID
        // below takes it as its last sub-identifier; for example, index 3 turns OID_h3cUserName
        // into OID_h3cUserName + ".3".
        int index = getUserIndicatorIndex();

        Msg req = m_snmp.createMsg(m_ftarget);
        Pdu pdu = req.getPdu();

        pdu.addVB(OID_h3cUserName+"."+index, name);
        pdu.addVB(OID_h3cUserPassword+"."+index, pass);
        pdu.addVB(OID_h3cAuthMode+"."+index, defaultPasswordAuthMode);
        pdu.addVB(OID_h3cUserLevel+"."+index, level);
        pdu.addVB(OID_h3cUserLevel+"."+index, level);
        // enable ssh
        pdu.addVB(OID_h3cSshService+"."+index, ENABLE);
        // enable telnet
        pdu.addVB(OID_h3cTelnetService+"."+index, ENABLE);
        // create row
        pdu.addVB(OID_h3cUserInfoRowStatus+"."+index, RS_CREATE_AND_GO);


        // Row status is added after the other columns, and all varbinds go out in a single SET; a
        // failed response becomes an IOException carrying the response's error text.
        Msg resp = m_snmp.set(m_ftarget, req);

        if(!resp.isOk())
            throw new IOException(resp.getErrString());

	m_trc.trace(4, "A3ComDevMgrDriver: createCliUser: Added user " +
		name+" to index "+index);
    }

    private int getUserIndicatorIndex() throws IOException {

        int index = 0;


        Msg req = m_snmp.createMsg(m_ftarget);
        Pdu pdu = req.getPdu();

        pdu.addOid(OID_h3cUserIndexIndicator);

        Msg resp = m_snmp.get(m_ftarget, req);

        // On a failed GET the shared SNMP session is destroyed and set to null before throwing, so
        // any later SNMP call on this driver needs a new m_snmp.
        if(!resp.isOk())
        {
            // make sure that you close the session if an error occurs during snmp.get()
            if ( null != m_snmp)
            {
              m_snmp.destroy();
              m_snmp             = null;
            }
            throw new IOException(resp.getErrString());
        }

        // The index is read as an int from the first varbind of the response.
        index = (resp.getPdu().getVal(0)).asInt();

        return index;
    }

}
