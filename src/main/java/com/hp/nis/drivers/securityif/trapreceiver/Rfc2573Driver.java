/*
 * A trap receiver driver whose operations do no device I/O. myDevice returns false for every
 * device, and each trap receiver operation, with or without timeout and retries, returns null.
 * initialize only stores the property database in m_privateData, and getVersion reports 2.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;

import java.io.IOException;
import java.util.Vector;

public class Rfc2573Driver extends AbstractDevMgrDriver 
{
	/* Row status */
	static final Integer RS_ACTIVE          = new Integer(1);
    /**
     * With RS_ACTIVE these follow the SNMP RowStatus codes: notInService 2, notReady 3,
     * createAndGo 4, createAndWait 5 and destroy 6.
     */
    static final Integer RS_NOT_IN_SERVICE  = new Integer(2);
    static final Integer RS_NOT_READY       = new Integer(3);
    static final Integer RS_CREATE_AND_GO   = new Integer(4);
    static final Integer RS_CREATE_AND_WAIT = new Integer(5);
    static final Integer RS_DESTROY         = new Integer(6);

    static final Integer TRAP_DEST_VERSION_SNMP_V1 = new Integer(1); // v1
    static final public String TRAP_DEST_COMMUNITY = "public";
    static final Integer TRAP_DEST_FILTER          = new Integer(28);
                                                   
	public void initialize(PropertyDB ptPd) {
	 	m_privateData = ptPd;
	}
	/**
	 * Returns false whatever device is passed, so this driver never claims a device.
	 */
	public boolean myDevice(DeviceDataIF dev) {
		return false;
	}
	public int getVersion() { return 2;  }
	public boolean isTrapReceiverIF()   { return true; }

     /**
      * Every trap receiver method in this class returns null rather than a list, so callers must
      * check for null before using the result.
      */
     public Vector getTrapReceivers(DevID devId) throws IOException {
     	return null;
     } 
 
     public Vector setTrapReceiver(DevID devId, Object tr) throws VerifierException, IOException {
     	return null;
     } 
     public Vector setTrapReceiver(DevID devId, Vector tr) 
     throws VerifierException, IOException {
     	return null;
     }
 
     public Vector removeTrapReceivers(DevID devId, Vector traps) 
     throws VerifierException, IOException {
     	return null;
     }
 
     public Vector removeAllTrapReceivers(DevID devId) 
     throws VerifierException, IOException {
     	return null;
     }
 
     public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap)
     throws VerifierException, IOException {
     	return null;
     }
    /**
     * The timeout-and-retry overloads behave like the plain forms and also return null.
     */
    public Vector getTrapReceivers(DevID devId, int timeout, int retries) 
    	throws IOException {
    	return null;
    } 

	public Vector setTrapReceiver(DevID devId, Object tr, int timeout, int retries) 
	   throws VerifierException, IOException {
		return null;
	}

	public Vector setTrapReceiver(DevID devId, Vector tr, int timeout, int retries) 
	   throws VerifierException, IOException {
		return null;
	}

	public Vector removeTrapReceivers(DevID devId, Vector traps, int timeout, int retries)
		throws VerifierException, IOException {
		return null;
	}

	public Vector removeAllTrapReceivers(DevID devId, int timeout, int retries)
		throws VerifierException, IOException {
		return null;
	}

	public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, int timeout, int retries)
		throws VerifierException, IOException {
		return null;
	}

}
