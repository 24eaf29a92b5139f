/*
 * Replacement of the generated SOAP client stubs: the operations and types that all four SoapapiStub
 * versions share as the drivers use them (management address restrictions, trap destinations, trap
 * interface, SNMP interface). Each version's SoapapiStub extends this class.
 */
package com.colubris.soap;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

public abstract class SoapapiBase extends StubBase
{
	protected SoapapiBase(String targetEndpoint) throws AxisFault
	{
		super(targetEndpoint);
	}

	public GetManagementInterfaceAddressRestrictionResponse GetManagementInterfaceAddressRestriction(
			GetManagementInterfaceAddressRestriction request) throws RemoteException
	{
		return (GetManagementInterfaceAddressRestrictionResponse)call(request,
				new GetManagementInterfaceAddressRestrictionResponse());
	}

	public void AddManagementInterfaceAddressRestriction(AddManagementInterfaceAddressRestriction request)
			throws RemoteException
	{
		call(request, null);
	}

	public void DeleteManagementInterfaceAddressRestriction(DeleteManagementInterfaceAddressRestriction request)
			throws RemoteException
	{
		call(request, null);
	}

	public void AddSNMPTrapDestination(AddSNMPTrapDestination request) throws RemoteException
	{
		call(request, null);
	}

	public void DeleteSNMPTrapDestination(DeleteSNMPTrapDestination request) throws RemoteException
	{
		call(request, null);
	}

	public void UpdateSNMPTrapInterface(UpdateSNMPTrapInterface request) throws RemoteException
	{
		call(request, null);
	}

	public GetSNMPInterfaceResponse GetSNMPInterface(GetSNMPInterface request) throws RemoteException
	{
		return (GetSNMPInterfaceResponse)call(request, new GetSNMPInterfaceResponse());
	}

	public static class ManagementInterface extends Value
	{
		public static final ManagementInterface SNMP = new ManagementInterface("SNMP");
		public static final ManagementInterface SOAP = new ManagementInterface("SOAP");
		public static final ManagementInterface WEB = new ManagementInterface("WEB");

		private ManagementInterface(String value)
		{
			super(value);
		}
	}

	public static class EnabledDisabled extends Value
	{
		public static final EnabledDisabled Enabled = new EnabledDisabled("Enabled");

		protected EnabledDisabled(String value)
		{
			super(value);
		}
	}

	public static class GetManagementInterfaceAddressRestriction extends Bean
	{
		public void setManagementInterface(ManagementInterface value) { set("managementInterface", value); }
	}

	public static class GetManagementInterfaceAddressRestrictionResponse extends Bean
	{
		public GetManagementInterfaceAddressRestrictionResponseList getResult()
		{
			return (GetManagementInterfaceAddressRestrictionResponseList)bean("result",
					new GetManagementInterfaceAddressRestrictionResponseList());
		}
	}

	public static class GetManagementInterfaceAddressRestrictionResponseList extends Bean
	{
		public GetManagementInterfaceAddressRestrictionResponseResult[] getItem()
		{
			return (GetManagementInterfaceAddressRestrictionResponseResult[])items(
					new GetManagementInterfaceAddressRestrictionResponseResult[0]);
		}
	}

	public static class GetManagementInterfaceAddressRestrictionResponseResult extends Bean
	{
		public String getIpAddress() { return text("ipAddress"); }
		public String getIpMask() { return text("ipMask"); }
	}

	public static class AddManagementInterfaceAddressRestriction extends Bean
	{
		public void setManagementInterface(ManagementInterface value) { set("managementInterface", value); }
		public void setIpAddress(String value) { set("ipAddress", value); }
		public void setIpMask(String value) { set("ipMask", value); }
	}

	public static class DeleteManagementInterfaceAddressRestriction extends Bean
	{
		public void setManagementInterface(ManagementInterface value) { set("managementInterface", value); }
		public void setIpAddress(String value) { set("ipAddress", value); }
		public void setIpMask(String value) { set("ipMask", value); }
	}

	public static class AddSNMPTrapDestination extends Bean
	{
		public void setHostIP(String value) { set("hostIP", value); }
		public void setPortNumber(int value) { set("portNumber", Integer.valueOf(value)); }
	}

	public static class DeleteSNMPTrapDestination extends Bean
	{
		public void setHostIP(String value) { set("hostIP", value); }
		public void setPortNumber(int value) { set("portNumber", Integer.valueOf(value)); }
	}

	public static class UpdateSNMPTrapInterface extends Bean
	{
		public void setCommunityName(String value) { set("communityName", value); }
		public void setTrapState(EnabledDisabled value) { set("trapState", value); }
	}

	public static class GetSNMPInterface extends Bean
	{
	}

	public static class GetSNMPInterfaceResponse extends Bean
	{
		public String getCommunityName() { return text("communityName"); }
		public String getReadOnlyName() { return text("readOnlyName"); }
	}
}
