package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.drivers.securityif.SecurityDriver;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;

import java.io.IOException;
import java.util.Iterator;
import java.util.Vector;

/**
 *  Driver class for trap receivers on HUB 
 */

public class HubTrapReceiverDriver extends SecurityDriver 
{
    public static final Integer HUB_TRAP_DEST_FILTER = new Integer(1);
    
    @Override
    public boolean isSecurityIF() { return true; }
    @Override
    public boolean isSecurity2IF() { return false; }
    @Override
    public boolean supportsTrapFilters () { return false; }
    
    /**
     * Configures a new list of trap receivers in the device.<br>
     * The current trap receiver table is deleted first and one row is created per receiver.
     * @param list the new list of trap receivers to be configured
     * @throws IOException if a row cannot be created
     */
    @Override
    public void setTrapReceivers(Vector list) throws IOException
    {
	    // The existing table is cleared first, and rows are then numbered from 1 with no gaps. A
	    // failed set stops the loop, leaving only the earlier rows in place.
	    deleteTrapReceiverTable(getTrapReceiverTable());
	    int tableRow = 1;
	    
	    for (Iterator iter=list.iterator();iter.hasNext();)
	    {
    		TrapReceiver tr = (TrapReceiver) iter.next();
    		String rowOid = "."+tableRow++;
    		
    		Msg req = m_snmp.createMsg(m_ftarget);
            req.getPdu().addVB(".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.2" + rowOid, TRAP_DEST_VERSION_SNMP_V1);
    		req.getPdu().addVB(".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.3" + rowOid, tr.getCommName() );
    		AsnObj trapDestDomainObj = new AsnObj();
    		//UDP transport domain
    		trapDestDomainObj.set( (byte) 6, ".1.3.6.1.6.1.1" );
            req.getPdu().addVB(".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.4" + rowOid,trapDestDomainObj );
    		req.getPdu().addVB(".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.5" + rowOid,new AsnObj(addrToOctetWithPort( tr.getAddr() )) );
    		
       		// Every row gets the same filter value, HUB_TRAP_DEST_FILTER.
       		req.getPdu().addVB(".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.6" + rowOid, HUB_TRAP_DEST_FILTER.intValue() );
   		    //Row status: createAndGo
   		    req.getPdu().addVB(".1.3.6.1.4.1.11.2.14.11.1.4.10.2.1.7" + rowOid, RS_CREATE_AND_GO );
    		Msg resp = m_snmp.set(m_ftarget, req);
    		if (!resp.isOk()) throw new IOException(resp.getErrString() );
	    }
    }
}
