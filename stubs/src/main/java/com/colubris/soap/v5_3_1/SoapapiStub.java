/*
 * Replacement of the generated SOAP client stub for firmware 5.3.1 (SOAP API 2.6.0), over Axis2: the
 * shared operations of SoapapiBase, trap destinations with community and version, the trap
 * destination list and the SNMP user list, as ColubrisSOAP260Driver uses them.
 */
package com.colubris.soap.v5_3_1;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import com.colubris.soap.SoapapiBase;

public class SoapapiStub extends SoapapiBase
{
	public SoapapiStub(String targetEndpoint) throws AxisFault
	{
		super(targetEndpoint);
	}

	public GetSNMPTrapDestinationListResponse GetSNMPTrapDestinationList(GetSNMPTrapDestinationList request)
			throws RemoteException
	{
		return (GetSNMPTrapDestinationListResponse)call(request, new GetSNMPTrapDestinationListResponse());
	}

	public GetSNMPUserListResponse GetSNMPUserList(GetSNMPUserList request) throws RemoteException
	{
		return (GetSNMPUserListResponse)call(request, new GetSNMPUserListResponse());
	}

	public static class SNMPProtocolVersion extends Value
	{
		public static final SNMPProtocolVersion value1 = new SNMPProtocolVersion("1");

		private SNMPProtocolVersion(String value)
		{
			super(value);
		}
	}

	public static class AddSNMPTrapDestination extends SoapapiBase.AddSNMPTrapDestination
	{
		public void setCommunity(String value) { set("community", value); }
		public void setVersion(SNMPProtocolVersion value) { set("version", value); }
		public void setUsername(String value) { set("username", value); }
	}

	public static class GetSNMPTrapDestinationList extends Bean
	{
	}

	public static class GetSNMPTrapDestinationListResponse extends Bean
	{
		public GetSNMPTrapDestinationListResponseList getResult()
		{
			return (GetSNMPTrapDestinationListResponseList)bean("result", new GetSNMPTrapDestinationListResponseList());
		}
	}

	public static class GetSNMPTrapDestinationListResponseList extends Bean
	{
		public GetSNMPTrapDestinationListResponseResult[] getItem()
		{
			return (GetSNMPTrapDestinationListResponseResult[])items(new GetSNMPTrapDestinationListResponseResult[0]);
		}
	}

	public static class GetSNMPTrapDestinationListResponseResult extends Bean
	{
		public String getHostIP() { return text("hostIP"); }
		public String getCommunity() { return text("community"); }
	}

	public static class GetSNMPUserList extends Bean
	{
	}

	public static class GetSNMPUserListResponse extends Bean
	{
		public GetSNMPUserListResponseList getResult()
		{
			return (GetSNMPUserListResponseList)bean("result", new GetSNMPUserListResponseList());
		}
	}

	public static class GetSNMPUserListResponseList extends Bean
	{
		public GetSNMPUserListResponseResult[] getItem()
		{
			return (GetSNMPUserListResponseResult[])items(new GetSNMPUserListResponseResult[0]);
		}
	}

	public static class GetSNMPUserListResponseResult extends Bean
	{
		public String getUsername() { return text("username"); }
		public String getSecurity() { return text("security"); }
		public String getAccesslevel() { return text("accesslevel"); }
	}
}
