/*
 * Replacement of the generated SOAP client stub for firmware 5.2.4 (SOAP API 2.4.0), over Axis2: the
 * shared operations of SoapapiBase plus the trap interface read and the trap destination list, as
 * ColubrisSOAP240Driver uses them.
 */
package com.colubris.soap.v5_2_4;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import com.colubris.soap.SoapapiBase;

public class SoapapiStub extends SoapapiBase
{
	public SoapapiStub(String targetEndpoint) throws AxisFault
	{
		super(targetEndpoint);
	}

	public GetSNMPTrapInterfaceResponse GetSNMPTrapInterface(GetSNMPTrapInterface request) throws RemoteException
	{
		return (GetSNMPTrapInterfaceResponse)call(request, new GetSNMPTrapInterfaceResponse());
	}

	public GetSNMPTrapDestinationResponse GetSNMPTrapDestination(GetSNMPTrapDestination request)
			throws RemoteException
	{
		return (GetSNMPTrapDestinationResponse)call(request, new GetSNMPTrapDestinationResponse());
	}

	public static class EnabledDisabled extends SoapapiBase.EnabledDisabled
	{
		public static final EnabledDisabled Disabled = new EnabledDisabled("Disabled");

		private EnabledDisabled(String value)
		{
			super(value);
		}

		public String getValue()
		{
			return toString();
		}
	}

	public static class GetSNMPTrapInterface extends Bean
	{
	}

	public static class GetSNMPTrapInterfaceResponse extends Bean
	{
		public EnabledDisabled getTrapState()
		{
			String value = text("trapState");
			return value == null ? null : new EnabledDisabled(value);
		}

		public String getCommunityName() { return text("communityName"); }
	}

	public static class GetSNMPTrapDestination extends Bean
	{
	}

	public static class GetSNMPTrapDestinationResponse extends Bean
	{
		public GetSNMPTrapDestinationResponseList getResult()
		{
			return (GetSNMPTrapDestinationResponseList)bean("result", new GetSNMPTrapDestinationResponseList());
		}
	}

	public static class GetSNMPTrapDestinationResponseList extends Bean
	{
		public GetSNMPTrapDestinationResponseResult[] getItem()
		{
			return (GetSNMPTrapDestinationResponseResult[])items(new GetSNMPTrapDestinationResponseResult[0]);
		}
	}

	public static class GetSNMPTrapDestinationResponseResult extends Bean
	{
		public String getHostIP() { return text("hostIP"); }
	}
}
