/*
 * Reads and changes a Colubris device's settings over a generated SOAP stub: address restrictions
 * on its SNMP, SOAP and web management interfaces, SNMP trap destinations, and SNMP community
 * names. initializeSOAP builds the stub from the address in colubrisDevice and stores it in
 * soapapi. getIPAuthMgrsTable and getTrapReceiverTable call it themselves, but the set and delete
 * methods use the stored stub as is, so initializeSOAP must have run first. The single-item
 * methods wrap their argument in a Vector and pass it to the table methods. getCommNames builds
 * its own local stub from a DevID, and cleanup releases the stored one.
 */
package com.hp.nis.drivers.securityif.colubrissoapdriver;

import com.colubris.soap.v5_3_0.SoapapiStub;
import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.drivers.securityif.colubrissoaputil.ColubrisSOAPHelper;
import com.hp.nis.drivers.securityif.colubrissoaputil.TrapReceiverCacheManager;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.axis2.AxisFault;

/**
 * The Soap Driver implementation
 * */


public class ColubrisSOAP250Driver implements ColubrisSOAPDriverIF {


	/**
	 * @param ipAuthMgrs
	 * @throws IOException
	 */
	public void deleteIPAuthMgrsTable(Vector ipAuthMgrs) throws IOException {
		// Each manager needs three separate delete calls, one per interface. An IOException from
		// any call propagates and ends the loop, so removals already sent stay applied on the
		// device.
		Iterator iter = ipAuthMgrs.iterator();
		while(iter.hasNext()){
			AuthMgr mgr = (AuthMgr)iter.next();
			SoapapiStub.DeleteManagementInterfaceAddressRestriction request = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			/**
			 * 
			 * Delete the snmp ip auth managers
			 */
			request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());			
			soapapi.DeleteManagementInterfaceAddressRestriction(request);
			// A fresh request object is built for each interface rather than reusing the previous
			// one.
			request = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			/**
			 * delete the web auth managers
			 */			
			request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());			
			soapapi.DeleteManagementInterfaceAddressRestriction(request);
			request = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			/**
			 * 
			 * Delete the soap auths
			 */
			request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());			
			soapapi.DeleteManagementInterfaceAddressRestriction(request);
			
		}
	}

	/**
	 * Reads the ip auth managers that are present on the SNMP, SOAP and web interfaces
	 * @return
	 * @throws IOException
	 */
	public Vector  getIPAuthMgrsTable() throws IOException{
		
		// Rebuilds soapapi so that every query below goes to the device currently held in
		// colubrisDevice.
		initializeSOAP();		
		
		Vector list = new Vector();
		Vector soapList = new Vector();
		Vector webList = new Vector();
		Vector snmpList = new Vector();
		
		SoapapiStub.GetManagementInterfaceAddressRestriction request	= new SoapapiStub.GetManagementInterfaceAddressRestriction();
		
		request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
		SoapapiStub.GetManagementInterfaceAddressRestrictionResponse response = 
			soapapi.GetManagementInterfaceAddressRestriction(request);
		// If the SNMP query yields no response, no result or no items, an empty list comes back
		// and the SOAP and WEB interfaces are never queried.
		if(response == null){
			return list;
		}
		if(response.getResult() == null){
			return list;
		}

		SoapapiStub.GetManagementInterfaceAddressRestrictionResponseResult[] resultArray = 
			response.getResult().getItem();
		if(resultArray == null){
			return list;
		}
		int length = resultArray.length;
		for(int i = 0; i < length; i++){
			String ipAddress = resultArray[i].getIpAddress();
			String ipMask = resultArray[i].getIpMask();
			// Entries are stored as "address:mask" strings so the three lists can be compared with
			// contains, which uses String.equals.
			snmpList.add(resultArray[i].getIpAddress() + ":" +  resultArray[i].getIpMask());
		}
		/** release everything **/
		request = null;
		response = null;
		resultArray = null;
		
		request	= new SoapapiStub.GetManagementInterfaceAddressRestriction();
		request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
		response = soapapi.GetManagementInterfaceAddressRestriction(request);
		// A missing response, result or item array here also returns the empty list, so entries
		// already collected in snmpList are discarded.
		if(response == null){
			return list;
		}
		if(response.getResult() == null){
			return list;
		}
		resultArray = response.getResult().getItem();
		if(resultArray == null){
			return list;
		}
		length = resultArray.length;

		for(int i = 0; i < length; i++){
			String ipAddress = resultArray[i].getIpAddress();
			String ipMask = resultArray[i].getIpMask();
			soapList.add(resultArray[i].getIpAddress() + ":" +  resultArray[i].getIpMask());
		}		
		
		request = null;
		response = null;
		resultArray = null;
						
		
		request	= new SoapapiStub.GetManagementInterfaceAddressRestriction();
		request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
		response = soapapi.GetManagementInterfaceAddressRestriction(request);
		if(response == null){
			return list;
		}
		if(response.getResult() == null){
			return list;
		}
		resultArray = response.getResult().getItem();
		if(resultArray == null){
			return list;
		}
		
		length = resultArray.length;
		
		for(int i = 0; i < length; i++){
			String ipAddress = resultArray[i].getIpAddress();
			String ipMask = resultArray[i].getIpMask();
			webList.add(resultArray[i].getIpAddress() + ":" +  resultArray[i].getIpMask());			
		}
		
		
		/**
		 * Find the intersection of the lists
		 *  
		 */
		Iterator iter = soapList.iterator();
		int i = 0;
		while(iter.hasNext()){
			Object obj = iter.next();
			if(snmpList.contains(obj) &&
				webList.contains(obj)){
					// The tokenizer splits the string on ":" into the address token and then the
					// mask token.
					StringTokenizer strToken = new StringTokenizer((String)obj,":");
					AuthMgr am = new AuthMgr(new Integer(i),strToken.nextToken(),strToken.nextToken(),
							new Integer(2).intValue());
					list.add(am);
				// i advances only on a match, so returned indexes run 0, 1, 2 with no gaps.
				i++;
			}
		}
		return list;
	}
	/**
	 * 
	 * Initialize  the soap driver
	 * @throws IOException
	 */
	public void initializeSOAP() throws IOException{

		String target	= null;
		try {
			// The helper singleton supplies both the HTTPS target URL for the device and the
			// client timeout in milliseconds.
			target = ColubrisSOAPHelper.getInstance().getHTTPSURL(colubrisDevice);
			long soTimeout = ColubrisSOAPHelper.getInstance().getTimeout();
			soapapi = new SoapapiStub(target);
			assert (soapapi != null);
			// The Axis2 client options are set to HTTP/1.0 and to the helper's custom protocol
			// handler before any call is made.
			soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
			soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
			soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout);
		}catch (Exception e ) {	
			// Any failure while building or configuring the stub, including a bad URL, becomes an
			// IOException whose message has the cause's message appended.
			throw new IOException("SOAP Communication failed" +  e.getMessage());
		}
	}
	
	
	/**
	 * 
	 *  set the ip auth managers
	 * @param ipAuthMgrs
	 * @throws IOException
	 */
	public void setAuthMgrs(Vector ipAuthMgrs) throws IOException{
		
		// Adds each manager on the SNMP, SOAP and WEB interfaces in that order. This uses the
		// stored soapapi without initializing it, so initializeSOAP must already have run.
		Iterator iter = ipAuthMgrs.iterator();
		while(iter.hasNext()){
			AuthMgr mgr = (AuthMgr)iter.next();
			
			SoapapiStub.AddManagementInterfaceAddressRestriction request = new SoapapiStub.AddManagementInterfaceAddressRestriction();
			/**
			 * 
			 * ADD SNMP ip auth managers
			 */
			request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask()); 
			soapapi.AddManagementInterfaceAddressRestriction(request);
			request = new SoapapiStub.AddManagementInterfaceAddressRestriction();
			
			
			/**
			 * ADD SOAP Management interface
			 */
			request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());			
			soapapi.AddManagementInterfaceAddressRestriction(request);
			request = new SoapapiStub.AddManagementInterfaceAddressRestriction();
			
			
			/**
			 *  ADD Web Management Interface
			 */
			
			request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());			
			soapapi.AddManagementInterfaceAddressRestriction(request);
		}
		
	}

	
	

	
	
	
	/**
	 * Stub shared by every method except getCommNames. Each initializeSOAP call replaces it, and
	 * cleanup sets it back to null.
	 */
	private SoapapiStub soapapi = null;
	/**
	 * Device address used to build the HTTPS URL and as the key into the trap receiver cache.
	 */
	private String colubrisDevice = null;
	/**
	 * @return Returns the colubrisDevice.
	 */
	public String getColubrisDevice() {
		return colubrisDevice;
	}
	/**
	 * @param colubrisDevice The colubrisDevice to set.
	 */
	public void setColubrisDevice(String colubrisDevice) {
		this.colubrisDevice = colubrisDevice;
	}
	
	
	
	
	/**
	 * gets all the snmp trap receivers
	 * @throws IOException
	 */
	public Vector getTrapReceiverTable() throws IOException {
		
		initializeSOAP();
		Vector trapList = new Vector();
		try {

			// The set of receivers to query comes from the per-device cache, not from the device.
			// The device is asked only about addresses already in the cache.
			TrapReceiverCacheManager trManager = new TrapReceiverCacheManager();
			Vector list	= trManager.readObject(colubrisDevice);
			
			/**
			 * read these from cache
			 */
			Iterator iter = list.iterator();
			while(iter.hasNext()){
				
				TrapReceiver newTr = (TrapReceiver)iter.next();
				SoapapiStub.GetSNMPTrapDestination request = new SoapapiStub.GetSNMPTrapDestination();
				request.setHostIP(newTr.getAddr());
				request.setPortNumber(162);
				try{
					// If one receiver's query fails, its exception is swallowed and that receiver
					// is left out of the result, while the others are still queried.
					SoapapiStub.GetSNMPTrapDestinationResponse response = soapapi.GetSNMPTrapDestination(request);
					// Each result is built from the host and community in the device's reply, with
					// -1 as the third argument.
					TrapReceiver tr = new TrapReceiver(response.getHostIP(),response.getCommunity(),
							-1);
					trapList.add(tr);
				}catch (Exception remExp) {}
			
			}
	} catch (Exception e ){
		// Failures outside the per-receiver query, such as reading the cache, are wrapped in an
		// IOException.
		throw new IOException("Exception querying trap" + e.getMessage());
	}
		return trapList;
	}
	

	
	/**
	 * set SNMP trap receivers
	 * @param trapReceivers
	 * @throws IOException
	 */
	public void setTrapReceivers(Vector trapReceivers) throws IOException {
		
		// A single request object is reused, and its fields are overwritten for each receiver
		// before it is sent.
		SoapapiStub.AddSNMPTrapDestination request = new SoapapiStub.AddSNMPTrapDestination();
		Iterator iter = trapReceivers.iterator();
		// With an empty input vector, this "public" default is what the trap interface gets below.
		String community = "public";/** default community **/
		while(iter.hasNext()){
			TrapReceiver tr = (TrapReceiver)iter.next();
			request.setHostIP(tr.getAddr());
			request.setPortNumber(new Integer(162));
			request.setCommunity(tr.getCommName());
			// Only the last receiver's community survives the loop. For example, receivers with
			// "a" then "b" leave "b" on the trap interface.
			community = tr.getCommName();
			request.setVersion(SoapapiStub.SNMPProtocolVersion.value1);/** pick proto version 1 **/
			request.setUsername("");/** don't need the user name here **/
			
			soapapi.AddSNMPTrapDestination(request);
		}
		/**
		 * update the trap interface with the last community and enable traps
		 */
		SoapapiStub.UpdateSNMPTrapInterface updateRequest = new SoapapiStub.UpdateSNMPTrapInterface();
		// Traps are enabled even when no destinations were added.
		updateRequest.setCommunityName(community);
		updateRequest.setTrapState(SoapapiStub.EnabledDisabled.Enabled);
		soapapi.UpdateSNMPTrapInterface(updateRequest);
		
	}
	
	
	/**
	 * delete SNMP trap receivers
	 * @param trapReceivers
	 * @throws IOException
	 */
	public void deleteTrapReceiverTable(Vector trapReceivers) throws IOException {
		
		// Each destination is removed on port 162, the standard SNMP trap port. If any delete
		// throws, the cache below is not cleared.
		Iterator listIterator = trapReceivers.iterator();
		
		while(listIterator.hasNext()){
			TrapReceiver tr = (TrapReceiver)listIterator.next();
			SoapapiStub.DeleteSNMPTrapDestination request = new SoapapiStub.DeleteSNMPTrapDestination();
			request.setHostIP(tr.getAddr());
			request.setPortNumber(162);
			soapapi.DeleteSNMPTrapDestination(request);
		}		
		/**
		 * delete the cached trap receivers
		 */
		TrapReceiverCacheManager trManager = new TrapReceiverCacheManager();
		// Removes the whole cache entry for the device, not just the receivers passed in.
		trManager.deleteObject(colubrisDevice);		

	}

	
	
	
	/**
	 * Sets a single auth mgr in a colubris device 
	 * @param am
	 * @throws IOException
	 */
	public void setAuthMgr(Object am) throws IOException {
		
		// The cast throws ClassCastException if am is not an AuthMgr. The object is then sent
		// through setAuthMgrs as a one-element list.
		AuthMgr mgr = (AuthMgr)am;
		Vector list = new Vector();
		list.add(am);
		setAuthMgrs(list);
	}
	
	/**
	 * Deletes a single auth mgr from a colubris device 
	 * @param am
	 * @throws IOException
	 */
	public void deleteAuthMgr(Object am) throws IOException {
		
		// The cast throws ClassCastException if am is not an AuthMgr. The object is then sent
		// through deleteIPAuthMgrsTable as a one-element list.
		AuthMgr mgr = (AuthMgr)am;
		Vector list = new Vector();
		list.add(mgr);
		deleteIPAuthMgrsTable(list);		
		

	}
	/**
	 * Sets a single trap receiver in a colubris device 
	 * @param tr
	 * @throws IOException
	 */
	public void setTrapReceiver(Object tr) throws IOException {
		
		// The cast throws ClassCastException if tr is not a TrapReceiver, and setTrapReceivers
		// then sets the trap interface to that receiver's community.
		TrapReceiver trapReceiver  = (TrapReceiver)tr;
		Vector list = new Vector();
		list.add(trapReceiver);
		 setTrapReceivers(list);
	}
	
	/**
	 * Deletes a single trap receiver from a colubris device 
	 * @param tr
	 * @throws IOException
	 */
	public void deleteTrapReceiver(Object tr) throws IOException {
		
		// Deleting one receiver still clears the device's whole trap cache entry through
		// deleteTrapReceiverTable.
		TrapReceiver trapReceiver = (TrapReceiver)tr;
		Vector list = new Vector();
		list.add(trapReceiver);		
		deleteTrapReceiverTable(list);
		
	}






	/**
	 * Reads the community names from the device
	 * @param devId
	 * @return the community names, or an empty vector on failure
	 */
	public Vector getCommNames(DevID devId) throws DevMgrException{

		// m_trc must be set through setTracerObj before this call, because it is used here without
		// a null check.
		m_trc.trace(5,
		"Inside getCommNames for the device ");
		String target	= null;
		// This local shadows the field, so the address taken from devId does not change
		// colubrisDevice.
		String colubrisDevice = null; ;
		try {
			colubrisDevice 	= 	devId.getIpAddress(); 
			target = ColubrisSOAPHelper.getInstance().getHTTPSURL(colubrisDevice);
			long soTimeout = ColubrisSOAPHelper.getInstance().getTimeout();
			Vector list = new Vector();
			// A local stub is built here, so the stored soapapi is neither used nor replaced.
			SoapapiStub soapapi = new SoapapiStub(target);
			soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout);
			soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
			soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
			SoapapiStub.GetSNMPInterface request = new SoapapiStub.GetSNMPInterface();
			String commName = soapapi.GetSNMPInterface(request).getCommunityName();
			// The same request is sent a second time to get the read-only name.
			String readName = soapapi.GetSNMPInterface(request).getReadOnlyName();
			CommName cn1 = new CommName(Integer.valueOf (1),commName,Long.valueOf(5),Long.valueOf(5));
			list.add(cn1);
			CommName cn = new CommName(Integer.valueOf (2),readName,Long.valueOf(3),Long.valueOf(2));
			// The read-only name is added as a second entry only when it differs from the
			// community name. For example, if both are "public", the list holds one entry.
			if(!readName.equals(commName)){
				list.add(cn);
			}
			return list;
		}catch(AxisFault e){
			m_trc.trace(5,
					"exception  " + e.toString());			
		} catch (IOException e ){
			m_trc.trace(5,
					"exception  " + e.toString());
		}catch(Exception e){
			m_trc.trace(5,
					"exception  " + e.toString());
		}
		
		// Every exception is traced and swallowed, so a failure returns an empty Vector. A
		// successful read always returns at least one entry.
		return new Vector();
	}
	
	/**
	 * Releases the service client's resources. If cleanup throws, the exception is swallowed and
	 * soapapi is not set to null.
	 */
	public void cleanup() {
		try {
			if(soapapi != null){
				soapapi._getServiceClient().cleanup();
			}
			soapapi = null;
		}catch (Exception e ){
			
		}		
	}

	public Vector getUSMUsers(DevID devId) throws DevMgrException {
		// Always returns null, not an empty Vector.
		return null;
	}
	
	 /**
     * Specifies the tracer through which trace messages are sent
     *
     * @param   tracerObj           tracer to be used to log trace messages
     *
     */
    public void setTracerObj(TracerIF tracerObj) {
        m_trc = tracerObj;
    }
	/**
	 * keep the tracer obj. 
	 */
	protected TracerIF m_trc = null;


}
