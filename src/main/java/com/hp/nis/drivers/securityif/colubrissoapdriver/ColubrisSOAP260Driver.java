/*
 * Manages a device's management access lists, SNMP trap destinations, community names and SNMP
 * users through an Axis2-generated SOAP stub. initializeSOAP builds the shared stub from the
 * address set by setColubrisDevice, and the table getters call it first. The add and delete
 * methods reuse that stub, so one of those calls must have run before them. Each allowed manager
 * is written to or removed from three management interfaces (SNMP, SOAP, web), and is read back as
 * the entries common to all three. getCommNames and getUSMUsers build their own stub from a DevID
 * address, and cleanup releases the shared one.
 */
package com.hp.nis.drivers.securityif.colubrissoapdriver;

import com.colubris.soap.v5_3_1.SoapapiStub;
import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.drivers.securityif.colubrissoaputil.ColubrisSOAPHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.axis2.AxisFault;

/**
 * Holds one shared stub and one target address per instance, so an instance talks to one device
 * until setColubrisDevice and initializeSOAP are called again.
 */
public class ColubrisSOAP260Driver  implements ColubrisSOAPDriverIF {

	/**
	 * Removes each manager's address and mask from the SNMP, SOAP and web restriction lists, in
	 * that order, with one request per interface. It uses the existing stub without building one,
	 * so a null stub fails at the first request, and a fault part way leaves the earlier
	 * interfaces already changed.
	 */
	public void  deleteIPAuthMgrsTable(Vector AuthMgrVector)
	throws IOException
	{

		Iterator iter = AuthMgrVector.iterator();

		while (iter.hasNext()) 
		{
			AuthMgr mgr = (AuthMgr)iter.next();
			SoapapiStub.DeleteManagementInterfaceAddressRestriction deleteIPRestriction = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			deleteIPRestriction.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
			deleteIPRestriction.setIpAddress(mgr.getAddr());
			deleteIPRestriction.setIpMask(mgr.getIpMask());
			soapapi.DeleteManagementInterfaceAddressRestriction(deleteIPRestriction);
			
			deleteIPRestriction   = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			deleteIPRestriction.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
			deleteIPRestriction.setIpAddress(mgr.getAddr());
			deleteIPRestriction.setIpMask(mgr.getIpMask());
			soapapi.DeleteManagementInterfaceAddressRestriction(deleteIPRestriction);
			
			deleteIPRestriction   = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			deleteIPRestriction.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
			deleteIPRestriction.setIpAddress(mgr.getAddr());
			deleteIPRestriction.setIpMask(mgr.getIpMask());
			soapapi.DeleteManagementInterfaceAddressRestriction(deleteIPRestriction);
		

		}
	}


	/**
	 * Reads the SNMP, SOAP and web restriction lists as "address:mask" strings. It returns an
	 * AuthMgr for each SOAP entry that also appears in both other lists, numbered from 0 in SOAP
	 * order, with 2 as the last argument.
	 */
	public Vector getIPAuthMgrsTable()
	throws IOException
	{
		initializeSOAP();

		int i =0;

		Vector am = new Vector();

		Vector soapStrUsers = new Vector();
		Vector httpStrUsers = new Vector();
		Vector snmpStrUsers = new Vector();

		Iterator iter = null;
		Object  obj;

		/**
 		 * Get All Address Restricitons from SNMP
 		 */

		SoapapiStub.GetManagementInterfaceAddressRestriction request = new SoapapiStub.GetManagementInterfaceAddressRestriction();
		request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
		SoapapiStub.GetManagementInterfaceAddressRestrictionResponse response = soapapi.GetManagementInterfaceAddressRestriction(request);

		/**
                 * Verify and process SNMP data
                 */

		if (response == null ) 
			return am;
		// A null response, result or item array here or at either later read returns the empty
		// Vector, discarding any lists already read.
		if (response.getResult() == null ) 
			return am;
		SoapapiStub.GetManagementInterfaceAddressRestrictionResponseResult rstList[] = response.getResult().getItem();
		if (rstList == null ) 
			return am;


		int rows = rstList.length;

		for(int k = 0; k < rows; k++)
		{

			SoapapiStub.GetManagementInterfaceAddressRestrictionResponseResult rst = rstList[k];
			String ipAddress =  rst.getIpAddress();
			String ipMask = rst.getIpMask();
			// Entries are compared as whole strings, so the same address with a different mask
			// counts as a different entry.
			snmpStrUsers.addElement(rst.getIpAddress() + ":" + rst.getIpMask());
		}

		request = null;
		response = null;
		rstList = null;

		/**
                 * Get ALL Address Restrictions for  SOAP Mgmt Interface
                 */
		request = new SoapapiStub.GetManagementInterfaceAddressRestriction();
		request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
		response = soapapi.GetManagementInterfaceAddressRestriction(request);

		/**
                 * Verify and extract out useful data
                 */
		if (response == null ) 
			return am;
		if (response.getResult() == null ) 
			return am;
		rstList = response.getResult().getItem();
		if (rstList == null ) 
			return am;


		rows = rstList.length;

		/**
                 * Extract out all the address restrictions
                 */

		for(int k = 0; k < rows; k++)
		{
			rstList[k].getIpAddress();
			rstList[k].getIpMask();

			soapStrUsers.addElement(rstList[k].getIpAddress() + ":" + rstList[k].getIpMask());
		}

		request = null;
		response = null;
		rstList = null;

		/**
                 * Get ALL Address Restrictions for Web Mgmt Interface
                 */
		request = new SoapapiStub.GetManagementInterfaceAddressRestriction();
		request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
		response = soapapi.GetManagementInterfaceAddressRestriction(request);

		/**
                 * Verfiy and extract all the address restriction
                 */
		if (response == null ) 
			return am;
		if (response.getResult() == null ) 
			return am;
		rstList =  response.getResult().getItem();
		if (rstList == null ) 
			return am;

		rows = rstList.length;

		for(int k = 0; k <rows; k++)
		{
			rstList[k].getIpAddress();
			rstList[k].getIpMask();

			httpStrUsers.addElement(rstList[k].getIpAddress() + ":" + rstList[k].getIpMask());
		}

		iter = soapStrUsers.iterator();
		i =0;
		while(iter.hasNext())
		{
			obj = iter.next();
			if (snmpStrUsers.contains(obj) && httpStrUsers.contains(obj) )
			{
				// Splits back on the colon added when the strings were built: the first token is
				// the address and the second the mask.
				StringTokenizer strToken = new StringTokenizer((String)obj,":");
				AuthMgr authMgr = new AuthMgr(new Integer(i),strToken.nextToken(), strToken.nextToken(), new Integer(2).intValue());
				am.add(authMgr);
				i++;
			}
		}

		return am;
	}
	/**
	 * Replaces the shared stub with a new one aimed at the HTTPS URL the helper gives for
	 * colubrisDevice, and sets HTTP/1.0, the helper's protocol handler and its timeout in
	 * milliseconds. Any exception in these steps is rethrown as an IOException whose text is the
	 * fixed prefix joined directly to the cause message.
	 */
	public  void  initializeSOAP()
	throws IOException
	{

		String colubrisSOAPURL = null;

		try
		{
			colubrisSOAPURL =ColubrisSOAPHelper.getInstance().getHTTPSURL(colubrisDevice);
			long timeout = ColubrisSOAPHelper.getInstance().getTimeout();

			soapapi = new SoapapiStub(colubrisSOAPURL);
			assert soapapi!= null;
			soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
			soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
			soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(timeout);

		}
		catch (Exception e)
		{
			throw new IOException("SOAP Communication failed" +e.getMessage());
		}
	}
	
	/**
	 * Adds each manager's address and mask to the SNMP, web and SOAP restriction lists, in that
	 * order, so getIPAuthMgrsTable will find it in all three. Like the delete method, it needs an
	 * existing stub, and a failure mid-way leaves the earlier interfaces updated.
	 */
	public void  setAuthMgrs(Vector AuthMgrVector)
	throws IOException
	{
		Iterator iter = AuthMgrVector.iterator();

		while (iter.hasNext()) 
		{
			AuthMgr mgr = (AuthMgr)iter.next();

			SoapapiStub.AddManagementInterfaceAddressRestriction addRequest = new SoapapiStub.AddManagementInterfaceAddressRestriction();
			addRequest.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
			addRequest.setIpAddress(mgr.getAddr());
			addRequest.setIpMask(mgr.getIpMask());
			soapapi.AddManagementInterfaceAddressRestriction(addRequest);

			addRequest   = new SoapapiStub.AddManagementInterfaceAddressRestriction();
			addRequest.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
			addRequest.setIpAddress(mgr.getAddr());
			addRequest.setIpMask(mgr.getIpMask());
			soapapi.AddManagementInterfaceAddressRestriction(addRequest);

			addRequest   = new SoapapiStub.AddManagementInterfaceAddressRestriction();
			addRequest.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
			addRequest.setIpAddress(mgr.getAddr());
			addRequest.setIpMask(mgr.getIpMask());
			soapapi.AddManagementInterfaceAddressRestriction(addRequest);
		}

	}

	/**
	 * Shared stub set by initializeSOAP and cleared by cleanup; the add, delete and set methods
	 * use it as they find it.
	 */
	private SoapapiStub soapapi = null;
	/**
	 * Device address handed to the helper to build the stub's URL; it has to be set before
	 * initializeSOAP.
	 */
	private String colubrisDevice = null;

	public  String getColubrisDevice()
	{
		return colubrisDevice;
	}

	public void setColubrisDevice(String deviceAddress)
	{
		colubrisDevice = deviceAddress;
	}
	/**
	 * Rebuilds the stub, then returns a TrapReceiver for each trap destination with its host
	 * address, its community and -1 as the third argument. A null item array gives an empty
	 * Vector.
	 */
	public  Vector getTrapReceiverTable()
	throws IOException
	{
		initializeSOAP();

		Vector trVector = new Vector();

		try
		{
			SoapapiStub.GetSNMPTrapDestinationList  snmpReq = new SoapapiStub.GetSNMPTrapDestinationList();
			SoapapiStub.GetSNMPTrapDestinationListResponse snmpResp = soapapi.GetSNMPTrapDestinationList(snmpReq);
			SoapapiStub.GetSNMPTrapDestinationListResponseResult trapList[] = snmpResp.getResult().getItem();

			if (trapList != null)
			{
				int rows = trapList.length;
				System.out.println("Length is " +rows);
				for(int k = 0; k < rows; k++)
				{
					String ipAddress =  trapList[k].getHostIP();
					String communityName = trapList[k].getCommunity();
					TrapReceiver tr = new TrapReceiver(ipAddress,communityName,-1);
					System.out.println("Get Trap receiver Am I Correct " + ipAddress);
					trVector.add(tr);

				}
			}
		}
		catch(org.apache.axis2.AxisFault e)
		{

			// An AxisFault whose message is exactly this text is swallowed, and the Vector built
			// so far is returned. Any other fault is rethrown, which the IOException clause allows
			// since AxisFault is an IOException.
			String getSNMPTrapDestinationListFaultMessage = "org.apache.axis2.databinding.ADBException: Unexpected subelement GetSNMPTrapDestinationListResponse";
			if (getSNMPTrapDestinationListFaultMessage.compareTo(e.getMessage()) != 0) {
				throw e;
			}

		}
		return trVector;
	}

	/**
	 * Sends one add request per receiver on port 162 with the receiver's address and community. It
	 * then sets the trap interface community to the last receiver's name and enables traps. With
	 * an empty Vector no destination is added, but traps are still enabled with "public".
	 */
	public  void setTrapReceivers(Vector trapVector)
	throws IOException
	{
		SoapapiStub.AddSNMPTrapDestination  addRequest = new SoapapiStub.AddSNMPTrapDestination();        
		String communityValue = "public";

		Iterator iter = trapVector.iterator();

		while (iter.hasNext()) 
		{
			TrapReceiver tr = (TrapReceiver)iter.next();
			// The one request object is reused, and each pass overwrites its fields before
			// sending.
			addRequest.setHostIP(tr.getAddr());
			addRequest.setPortNumber(new Integer(162));
			addRequest.setCommunity(tr.getCommName());
			communityValue = tr.getCommName();
			addRequest.setVersion(SoapapiStub.SNMPProtocolVersion.value1);
			addRequest.setUsername("");
			soapapi.AddSNMPTrapDestination(addRequest);
		}

		/**
                 * Enable traps using the last community name added
                 */

		SoapapiStub.UpdateSNMPTrapInterface updateRequest      = new SoapapiStub.UpdateSNMPTrapInterface();
		updateRequest.setCommunityName(communityValue);
		updateRequest.setTrapState(SoapapiStub.EnabledDisabled.Enabled);

		soapapi.UpdateSNMPTrapInterface(updateRequest);

	}


	/**
	 * Deletes destinations by host address and port 162 only, so the receiver's community plays no
	 * part in matching; it needs the stub from an earlier initializeSOAP.
	 */
	public   void deleteTrapReceiverTable(Vector trapVector)
	throws IOException
	{
		Iterator listIterator = trapVector.iterator();

		while (listIterator.hasNext()) 
		{
			TrapReceiver tr = (TrapReceiver)listIterator.next();
			SoapapiStub.DeleteSNMPTrapDestination deleteRequest = new SoapapiStub.DeleteSNMPTrapDestination();
			deleteRequest.setHostIP(tr.getAddr());
			deleteRequest.setPortNumber(162);	
			soapapi.DeleteSNMPTrapDestination(deleteRequest);
		}


	}

	
	/**
	 * Wraps one manager in a Vector and reuses the bulk add, so it writes the same three
	 * interfaces; the cast throws ClassCastException for any other type before a request is sent.
	 */
	public  void setAuthMgr(Object authMgrObject)
	throws IOException
	{
		AuthMgr am = (AuthMgr) authMgrObject;
		Vector authMgrVector = new Vector();
		authMgrVector.add(authMgrObject);
		setAuthMgrs(authMgrVector);

	}

	/**
	 * Single-item form of deleteIPAuthMgrsTable, removing the manager from all three interfaces.
	 */
	public   void deleteAuthMgr(Object authMgrObject)
	throws IOException
	{
		AuthMgr am = (AuthMgr) authMgrObject;
		Vector authMgrVector = new   Vector();
		authMgrVector.add(am);
		deleteIPAuthMgrsTable(authMgrVector);

	}

	/**
	 * Single-item form of setTrapReceivers, so traps are also enabled with this receiver's
	 * community.
	 */
	public  void setTrapReceiver(Object trapReceiverObject)
	throws IOException
	{
		TrapReceiver tr = (TrapReceiver) trapReceiverObject;
		Vector trapReceiverVector = new Vector();
		trapReceiverVector.add(trapReceiverObject);
		setTrapReceivers(trapReceiverVector);

	}

	/**
	 * Single-item form of deleteTrapReceiverTable, matching by address on port 162.
	 */
	public  void deleteTrapReceiver(Object trapReceiverObject)
	throws IOException
	{
		TrapReceiver tr = (TrapReceiver) trapReceiverObject;
		Vector trapReceiverVector = new Vector();
		trapReceiverVector.add(trapReceiverObject);
		deleteTrapReceiverTable(trapReceiverVector);

	}

	/**
	 * Builds its own stub from the DevID address, leaving the shared stub and colubrisDevice
	 * untouched, and reads the SNMP interface settings twice with the same request. It returns the
	 * community name as CommName 1 and the read-only name as CommName 2. The second is added only
	 * when the names differ; for example, "public" for both gives one entry. Any exception inside
	 * the try is traced, and an empty Vector is returned.
	 */
	public Vector getCommNames(DevID devId)
	throws DevMgrException
	{
		m_trc.trace( 5, "Inside getCommNames for the device ");
		String colubrisSOAPURL = null;
		String localColubrisDevice =null;
		try{
			localColubrisDevice = devId.getIpAddress();
			colubrisSOAPURL =ColubrisSOAPHelper.getInstance().getHTTPSURL(localColubrisDevice);
			long timeout = ColubrisSOAPHelper.getInstance().getTimeout();

			Vector cns = new Vector();
			SoapapiStub soapapi = null;
			soapapi = new SoapapiStub(colubrisSOAPURL); 
			soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(timeout);
			soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
			soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
            SoapapiStub.GetSNMPInterface request = new SoapapiStub.GetSNMPInterface();
            
			String commName = soapapi.GetSNMPInterface(request).getCommunityName();
			String readName = soapapi.GetSNMPInterface(request).getReadOnlyName();

			CommName cn=null;
			CommName cn1 = new CommName(Integer.valueOf(1), commName, Long.valueOf(5L), Long.valueOf(5L));
			cns.add(cn1);
			cn = new CommName(Integer.valueOf(2), readName, Long.valueOf(3L), Long.valueOf(2L));
			// A null read-only name throws here and ends in the empty Vector through the last
			// catch.
			if( !readName.equals(commName))	
				cns.add(cn);

			return cns;
		}catch(AxisFault e)
		{
			m_trc.trace( 5, "exception  " + e.toString());
		}
		catch(IOException e)
		{
			m_trc.trace( 5, "exception  " + e.toString());
		}
		catch(Exception e)
		{
			m_trc.trace( 5, "exception  " + e.toString());
		}
		return new Vector();

	}

	/**
	 * Releases the shared stub's service client and clears the field, so a second call does
	 * nothing. Errors are ignored, and if the release throws, the field stays set.
	 */
	public  void cleanup()
	{
		try
		{
			if (soapapi != null)
				soapapi._getServiceClient().cleanup();
			soapapi = null;
		}
		catch(Exception e)
		{}
	}

	/**
	 * Calls initializeSOAP for colubrisDevice, then builds a local stub from the DevID address,
	 * which shadows the field, and lists SNMP users from it. Each user becomes a USMUser with its
	 * name, auth and privacy codes taken from the security string, null in the third and fifth
	 * positions, and a group code from the access level.
	 */
	public  Vector getUSMUsers(DevID devId)
	throws DevMgrException
	{
		m_trc.trace(5,  "Inside getCommNames for the device ");
		String colubrisSOAPURL = null;
		String localColubrisDevice =null;

		Vector usmUsers = new Vector();

		try{

			initializeSOAP();
			localColubrisDevice = devId.getIpAddress();
			colubrisSOAPURL =ColubrisSOAPHelper.getInstance().getHTTPSURL(localColubrisDevice);
			long timeout = ColubrisSOAPHelper.getInstance().getTimeout();


			SoapapiStub soapapi = null;

			soapapi = new SoapapiStub(colubrisSOAPURL); 


			soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(timeout);
			soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
			soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());


			SoapapiStub.GetSNMPUserList request= new SoapapiStub.GetSNMPUserList() ;
			// Example: security "sha_aes" with access level "read-only" gives auth 3, privacy 8
			// and group 6; an unmatched value gives -1 for that field.
			SoapapiStub.GetSNMPUserListResponseList responseList = soapapi.GetSNMPUserList(request).getResult();

			for (int i = 0; i < responseList.getItem().length; i++) {


				usmUsers.add(new USMUser(
						responseList.getItem()[i].getUsername(),
						 this.getAuthProtocol(responseList.getItem()[i].getSecurity().toString()),
						 null,
						 this.getPrivProtocol(responseList.getItem()[i].getSecurity().toString()),
						null,
						 this.getGroup(responseList.getItem()[i].getAccesslevel().toString())
				));
			}

		}
		catch(DevMgrException de)
		{
			// DevMgrException is traced and rethrown, unlike the other two cases, which return the
			// Vector.
			m_trc.trace(5, "getUSMUsers::Error1: " + de.getMessage());
			throw de;
		}
		catch (AxisFault af){
			// This particular fault is ignored; any other fault is traced
			String GetSNMPUserListResponseFaultMessage = "org.apache.axis2.databinding.ADBException: Unexpected subelement GetSNMPUserListResponse";
			// Either way the users added before the fault are returned. The AxisFault clause has
			// to precede the IOException clause because AxisFault is its subclass.
			if (GetSNMPUserListResponseFaultMessage.compareTo(af.getMessage()) != 0) {
				m_trc.trace(5, "getUSMUsers::Error3: " + af.toString());
			}
		}
		catch(IOException ioe)
		{
			m_trc.trace(5, "getUSMUsers::Error2: " + ioe.getMessage());
		}



		return usmUsers;
	}

	/**
	 * Exact, case-sensitive match: "md5_des" gives 2, "sha_aes" gives 3, anything else gives -1.
	 */
	private int getAuthProtocol(String security)
	{
		if (security.equals("md5_des")) return 2;
		else if (security.equals("sha_aes")) return 3;
		else return -1;
	}	
	
	/**
	 * Same matching as getAuthProtocol: "md5_des" gives 1, "sha_aes" gives 8, anything else gives
	 * -1.
	 */
	private int getPrivProtocol(String security)
	{
		if (security.equals("md5_des")) return 1;
		else if (security.equals("sha_aes")) return 8;
		else return -1;
	}	
	
	/**
	 * "read-write" gives 5, "read-only" gives 6, any other access level gives -1.
	 */
	private int getGroup(String group)
	{
		if (group.equals("read-write")) return 5;
		else if (group.equals("read-only")) return 6;
		return -1;
	}
	
		
	/**
	 * Must be called before getCommNames or getUSMUsers, which trace on entry outside their try
	 * blocks.
	 */
	public void setTracerObj(TracerIF tracerObj)
	{
		m_trc = tracerObj;
	}

	/**
	 * Tracer written at level 5 by getCommNames and getUSMUsers.
	 */
	protected TracerIF        m_trc = null;

}
