/*
 * Manages a Colubris controller over its SOAP API through an Axis2-generated stub:
 * management-address restrictions, SNMP trap destinations and community names. initializeSOAP
 * builds the shared stub from the HTTPS URL of the device set through setColubrisDevice.
 * getIPAuthMgrsTable and getTrapReceiverTable call initializeSOAP themselves, but the add and
 * delete methods use the shared stub as it stands, so it must be built first. Each auth manager is
 * an address/mask pair applied to the SNMP, SOAP and web interfaces together. getCommNames builds
 * its own stub from the DevID, and cleanup releases the shared one.
 */
package com.hp.nis.drivers.securityif.colubrissoapdriver;

import com.colubris.soap.v5_2_4.SoapapiStub;
import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.drivers.securityif.colubrissoaputil.ColubrisSOAPHelper;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.axis2.AxisFault;

public class ColubrisSOAP240Driver implements ColubrisSOAPDriverIF
{
	@Override
	public void deleteIPAuthMgrsTable(Vector list) throws IOException
	{
		// For each manager, the restriction is removed from the SNMP, web and SOAP interfaces in
		// turn; an exception from any call propagates and leaves the remaining interfaces and
		// managers as they were.
		Iterator iter = list.iterator();

		while (iter.hasNext())
		{
			AuthMgr mgr = (AuthMgr)iter.next();

			SoapapiStub.DeleteManagementInterfaceAddressRestriction request =
			             new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());
			soapapi.DeleteManagementInterfaceAddressRestriction(request);

			request =
			             new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());
			soapapi.DeleteManagementInterfaceAddressRestriction(request);

			request =
						 new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
			request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());
			soapapi.DeleteManagementInterfaceAddressRestriction(request);
		}
	}

	/** Fetches the ip Auth Mgr table from the device */
	@Override
	public Vector getIPAuthMgrsTable() throws IOException
	{	
		// The SNMP, SOAP and web interfaces are queried in turn, and each entry is recorded as an
		// "addr:mask" string. A null response, result or item array for any interface returns the
		// empty list, even if earlier interfaces had entries.
		initializeSOAP();
		Vector list = new Vector();
		Vector soapList = new Vector();
		Vector webList = new Vector();
		Vector snmpList = new Vector();
		SoapapiStub.GetManagementInterfaceAddressRestriction request =
		             new SoapapiStub.GetManagementInterfaceAddressRestriction();
		request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
		SoapapiStub.GetManagementInterfaceAddressRestrictionResponse response =
		             new SoapapiStub.GetManagementInterfaceAddressRestrictionResponse();
		response = soapapi.GetManagementInterfaceAddressRestriction(request);

		if (response == null)
		{
			return list;
		}
		if (response.getResult() == null)
		{
			return list;
		}
		SoapapiStub.GetManagementInterfaceAddressRestrictionResponseResult[] resultArray =
		  response.getResult().getItem();
		if (resultArray == null)
		{
			return list;
		}
		int length = resultArray.length;

		for (int i = 0; i < length; i++)
		{
			resultArray[i].getIpAddress();
			resultArray[i].getIpMask();
			snmpList.add(resultArray[i].getIpAddress() +":" +resultArray[i].getIpMask());
		}
		
		request = null;
		response = null;
		resultArray = null;
		request = new SoapapiStub.GetManagementInterfaceAddressRestriction();
		request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
		response = new SoapapiStub.GetManagementInterfaceAddressRestrictionResponse();
		response = soapapi.GetManagementInterfaceAddressRestriction(request);

		if (response == null)
		{
			return list;
		}
		if (response.getResult() == null)
		{
			return list;
		}
		resultArray = response.getResult().getItem();
		if (resultArray == null)
		{
			return list;
		}

		length = resultArray.length;

		for (int i = 0; i < length; i++)
		{
			resultArray[i].getIpAddress();
			resultArray[i].getIpMask();
			soapList.add(resultArray[i].getIpAddress() +":" +resultArray[i].getIpMask());
		}

		request = null;
		response = null;
		resultArray = null;
		request = new SoapapiStub.GetManagementInterfaceAddressRestriction();
		request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
		response = new SoapapiStub.GetManagementInterfaceAddressRestrictionResponse();
		response = soapapi.GetManagementInterfaceAddressRestriction(request);

		if (response == null)
		{
			return list;
		}
		if (response.getResult() == null)
		{
			return list;
		}
		resultArray = response.getResult().getItem();

		if (resultArray == null)
		{
			return list;
		}

		length = resultArray.length;

		for (int i = 0; i < length; i++)
		{
			resultArray[i].getIpAddress();
			resultArray[i].getIpMask();
			webList.add(resultArray[i].getIpAddress() +":" +resultArray[i].getIpMask());
		}

		// Only pairs present on all three interfaces become AuthMgr objects, numbered from 0 in
		// SOAP-list order. Example: SNMP {a:m, b:m}, SOAP {a:m, c:m}, web {a:m} yields one AuthMgr
		// with index 0 for a/m.
		Iterator iter = soapList.iterator();
		int i =0;
		while (iter.hasNext())
		{
			Object obj = iter.next();
			if (snmpList.contains(obj) && webList.contains(obj))
			{
				// The string is split at ':' and its first two tokens are taken as address and
				// mask.
				StringTokenizer strToken = new StringTokenizer((String)obj,":");
				AuthMgr am = new AuthMgr(new Integer(i), strToken.nextToken(), strToken.nextToken(), new Integer(2).intValue());
				list.add(am);
				i++;
			}
		}
		return list;
	}
	
	@Override
	public void initializeSOAP() throws IOException
	{
		String target = null;
		try
		{
			 // The target URL and timeout come from the helper singleton; any failure while
			 // building the stub is rethrown as an IOException carrying the original message.
			 target = ColubrisSOAPHelper.getInstance().getHTTPSURL(colubrisDevice);
			 long soTimeout = ColubrisSOAPHelper.getInstance().getTimeout();     			    		
			soapapi = new SoapapiStub(target);
			assert (soapapi != null);      
		// The stub is set to HTTP/1.0, given the helper's custom protocol handler and the helper's
		// timeout in milliseconds.
		soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
		soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
		soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout);
		}
		catch(Exception e)
		{
			throw new IOException("Problem in Soap " + e.getMessage());
		}		
	}
	
	@Override
	public void setAuthMgrs(Vector list) throws IOException
	{
		// Mirrors deleteIPAuthMgrsTable: each manager's address and mask are added to the SNMP,
		// SOAP and web interfaces, and a failing call propagates and stops the loop.
		Iterator iter = list.iterator();

		while(iter.hasNext())
		{
			AuthMgr mgr = (AuthMgr)iter.next();
			SoapapiStub.AddManagementInterfaceAddressRestriction request = 
									 new SoapapiStub.AddManagementInterfaceAddressRestriction();
			request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());	
			soapapi.AddManagementInterfaceAddressRestriction(request);
			
			request = new SoapapiStub.AddManagementInterfaceAddressRestriction();
			request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());	
			soapapi.AddManagementInterfaceAddressRestriction(request);
				
			request = new SoapapiStub.AddManagementInterfaceAddressRestriction();
			request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
			request.setIpAddress(mgr.getAddr());
			request.setIpMask(mgr.getIpMask());
			soapapi.AddManagementInterfaceAddressRestriction(request);			
		}
	}
	
	private String colubrisDevice = null;
	
	@Override
	public String getColubrisDevice()
	{
		return colubrisDevice;
	}
	
	@Override
	public void setColubrisDevice(String colubrisDevice)
	{
		this.colubrisDevice = colubrisDevice;
	}

	@Override
	public Vector getTrapReceiverTable() throws IOException
	{
		initializeSOAP();
		Vector list = new Vector();
		SoapapiStub.GetSNMPTrapInterface getRequest = new SoapapiStub.GetSNMPTrapInterface();
		SoapapiStub.GetSNMPTrapInterfaceResponse getResponse = soapapi.GetSNMPTrapInterface(getRequest);
		// The community defaults to "public" and is replaced by the device's trap community only
		// when the trap interface reports Enabled; every receiver returned gets that same
		// community and -1.
		String community = "public";
			
		if (getResponse != null)
		{
			if (SoapapiStub.EnabledDisabled.Enabled.toString().equals(getResponse.getTrapState().getValue()))
			{
				community = getResponse.getCommunityName();
			}
		}
			
		SoapapiStub.GetSNMPTrapDestination request = new SoapapiStub.GetSNMPTrapDestination();
		SoapapiStub.GetSNMPTrapDestinationResponse response = soapapi.GetSNMPTrapDestination(request);
		SoapapiStub.GetSNMPTrapDestinationResponseResult[] resultArray = response.getResult()
				.getItem();
		if (resultArray != null)
		{
			int length = resultArray.length;
			System.out.println("Length is " + length);

			for (int i=0; i < length ; i++)
			{
				String ipAddr = resultArray[i].getHostIP();
				TrapReceiver tr = new TrapReceiver(ipAddr, community, -1);
				System.out.println(
						"Get Trap receiver Am I Correct " + ipAddr);
				list.add(tr);
			}
		}
		return list;
	}
	
	@Override
	public void setTrapReceivers(Vector list) throws IOException
	{
		// One request object is reused, with its host IP overwritten for each receiver and the
		// port fixed at 162, the standard SNMP trap port.
		SoapapiStub.AddSNMPTrapDestination request = new SoapapiStub.AddSNMPTrapDestination();
		Iterator iter = list.iterator();
		String community = "public";

		while (iter.hasNext())
		{
			TrapReceiver tr = (TrapReceiver)iter.next();
			request.setHostIP(tr.getAddr());
			request.setPortNumber(new Integer(162));
			soapapi.AddSNMPTrapDestination(request);
			// The trap community ends up as the last receiver's. Example: receivers A (community
			// x) then B (community y) are both added and the trap interface is set to y. An empty
			// list still enables traps, with "public".
			community = tr.getCommName();	
		}
		SoapapiStub.UpdateSNMPTrapInterface updateRequest =
						new SoapapiStub.UpdateSNMPTrapInterface();
		updateRequest.setCommunityName(community);
		updateRequest.setTrapState(SoapapiStub.EnabledDisabled.Enabled);							
		soapapi.UpdateSNMPTrapInterface(updateRequest);
	}
	
	@Override
	public void deleteTrapReceiverTable(Vector list) throws IOException
	{
		Iterator listIterator = list.iterator();
		while (listIterator.hasNext())
		{
			TrapReceiver tr = (TrapReceiver)listIterator.next();
			SoapapiStub.DeleteSNMPTrapDestination request = 
							new SoapapiStub.DeleteSNMPTrapDestination();
			request.setHostIP(tr.getAddr());
			request.setPortNumber(162);
            // A fault whose message is exactly "Invalid configuration" is handled by disabling the
            // trap interface, using this receiver's community, and retrying the delete once with a
            // fresh request. Any other fault is rethrown.
            try 
			{
				soapapi.DeleteSNMPTrapDestination(request);
			} catch (AxisFault e) 
			{
				String deleteFaultMessage = "Invalid configuration";
				if (deleteFaultMessage.compareTo(e.getMessage()) == 0)
				{
					SoapapiStub.UpdateSNMPTrapInterface updateRequest =
						new SoapapiStub.UpdateSNMPTrapInterface();
					updateRequest.setCommunityName(tr.getCommName());
					updateRequest.setTrapState(SoapapiStub.EnabledDisabled.Disabled);							
					soapapi.UpdateSNMPTrapInterface(updateRequest);
					request = new SoapapiStub.DeleteSNMPTrapDestination();
					request.setHostIP(tr.getAddr());
					request.setPortNumber(162);
					soapapi.DeleteSNMPTrapDestination(request);						
				}
				else
				{
					throw e;
				}	
			} 
		}
	}

	private SoapapiStub soapapi = null;
	
	@Override
	public void setAuthMgr(Object am) throws IOException
	{
		AuthMgr mgr = (AuthMgr)am;
		Vector list = new Vector();
		list.add(am);
		setAuthMgrs(list);
	}
	
	@Override
	public void deleteAuthMgr(Object am) throws IOException
	{
		AuthMgr mgr = (AuthMgr)am;
		Vector list = new Vector();
		list.add(mgr);
		deleteIPAuthMgrsTable(list);
	}
	
	@Override
	public void setTrapReceiver(Object tr) throws IOException
	{
		TrapReceiver trap = (TrapReceiver)tr;
		Vector list = new Vector();
		list.add(trap);
		setTrapReceivers(list);
	}
	
	@Override
	public void deleteTrapReceiver(Object tr) throws IOException
	{
		TrapReceiver trap = (TrapReceiver)tr;
		Vector list = new Vector();
		list.add(trap);
		deleteTrapReceiverTable(list);	
	}
	
	@Override
	public Vector getCommNames(DevID devid) throws com.hp.nis.devmgr.common.DevMgrException
	{
		m_trc.trace(5,"Inside getCommNames for the device ");
		String target =null;
		// This local and the local stub below shadow the fields, so this method neither needs nor
		// changes the shared stub or device.
		String colubrisDevice = null;
		try
		{
		    colubrisDevice = devid.getIpAddress();
			target= ColubrisSOAPHelper.getInstance().getHTTPSURL(colubrisDevice);
			long soTimeout = ColubrisSOAPHelper.getInstance().getTimeout();
			Vector list = new Vector();
			SoapapiStub soapapi = new SoapapiStub(target);
			soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout);
			soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
			soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
			SoapapiStub.GetSNMPInterface request = new SoapapiStub.GetSNMPInterface();
			// GetSNMPInterface is called twice, once for the community name and once for the
			// read-only name.
			String commName = soapapi.GetSNMPInterface(request)
								.getCommunityName();
			String readName = soapapi.GetSNMPInterface(request).getReadOnlyName();
			// The community entry (index 1) is always added. The read-only entry (index 2) is
			// added only when its name differs from the community name, so matching names give a
			// one-element list.
			CommName cn = new CommName(Integer.valueOf(1), commName, new Long(5),
								  new Long(5));
			list.add(cn);
			cn = new CommName(Integer.valueOf(2), readName, new Long(3),
								  new Long(2));
			if ((readName.equals(commName) == false))
			{
				list.add(cn);
			}
			
			return list;
		}
		catch(AxisFault e)
		{
			m_trc.trace(5,"exception  " +e.toString());			
		}
		catch(IOException e)
    	{    		
			m_trc.trace(5,"exception  " +e.toString());    		
        }
        catch( Exception e )
        {
			m_trc.trace(5,"exception  " +e.toString());    		           
        }            
		// Every exception is logged, not thrown, and the caller gets an empty Vector.
		return new Vector();
	}


	@Override
	public void cleanup()
	{
		// Any exception from the stub's cleanup is ignored. The field is cleared either way, so
		// the next getter that calls initializeSOAP builds a fresh stub.
		try
		{
			if (soapapi != null)
			{
				soapapi._getServiceClient().cleanup();
			}
			soapapi = null;
		}
		catch(Exception e)
		{
		}
	}

	@Override
	public Vector getUSMUsers(DevID devid) throws DevMgrException
	{
		return null;
	}

	@Override
	public void setTracerObj(TracerIF tracerObj)
	{
		m_trc = tracerObj;
	}
	
	/**
	 * Set through setTracerObj; getCommNames writes its trace lines here.
	 */
	protected TracerIF m_trc = null;
}
