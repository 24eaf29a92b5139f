package com.hp.nis.drivers.securityif.colubrissoapdriver;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.util.Vector;

/**
 * SOAP driver contract for a device's address restrictions, trap receivers, community names and
 * SNMP users. Implementations expect setColubrisDevice and initializeSOAP to be called before the
 * table operations.
 */
public interface ColubrisSOAPDriverIF{



    /**
     * Get the authrorised Managers who can access the 
     * device using SNMP, SOAP and web
     * @return Vector - Vector of AuthMgr Objects
     * @throws IOException - upon SOAP communication failure
     */
    public Vector getIPAuthMgrsTable( ) throws IOException; 
    /**
     * Set the AuthMgrs into the device.
     * @param list Vector of AuthMgr Objects.
     * @throws IOException - upon SOAP communication failure
     */
    public void setAuthMgrs(Vector list) throws IOException; 
    /**
     * Delete the IP AuthMgrs in the Vector from the 
     * device.
     * @param list - Vector of AuthMgrs to be deleted.
     * @throws IOException - upon SOAP communication failure.
     */
    public void deleteIPAuthMgrsTable(Vector list) throws IOException;
	/**
	 * Add a single AuthMgr to the device.
	 * @param am an AuthMgr object.
	 * @throws IOException - upon SOAP communication failure.
	 */
	public void setAuthMgr(Object am)throws IOException;
    
  
        /**
         * Delete a single AuthMgr from every management interface it was added to.
         */
        public void deleteAuthMgr(Object am) throws IOException;
	/**
	 * Add a single TrapReceiver to the device.
	 * @param trapReceiver a TrapReceiver object.
	 * @throws IOException - upon SOAP communication failure.
	 */
    public void setTrapReceiver(Object trapReceiver) throws IOException; 

	/**
	 * Delete a single TrapReceiver from the device.
	 * @param trapReceiver a TrapReceiver object.
	 * @throws IOException - upon SOAP communication failure.
	 */
    public void deleteTrapReceiver(Object trapReceiver) throws IOException; 
	/**
	 * Get the community names configured on the device.
	 * @param devId the device to query.
	 * @return Vector of CommName objects.
	 * @throws DevMgrException upon device manager failure.
	 */
    public Vector getCommNames(DevID devId) throws DevMgrException;
	/**
	 * Create the SOAP client for the device set with setColubrisDevice. Throws IOException if
	 * setup fails.
	 */
	public void initializeSOAP() throws IOException ; 
    
    
   public  String getColubrisDevice();
   public void setTracerObj(TracerIF tracerObj);
   public void setColubrisDevice(String colubrisDevice);
   
   public Vector getTrapReceiverTable() throws IOException;
    
    public void setTrapReceivers(Vector list) throws IOException;
   
    public void deleteTrapReceiverTable(Vector list) throws IOException;
    
    /**
     * Release the SOAP client. It must be initialized again before the next use.
     */
    public void cleanup();
    
    public Vector getUSMUsers(DevID devId) throws DevMgrException;
}
