/*
 * Replacement of the generated SOAP client stub for firmware 5.3.0 (SOAP API 2.5.0), over Axis2: the
 * shared operations of SoapapiBase, trap destinations with community and version, and the per-host
 * trap destination read, as ColubrisSOAP250Driver uses them.
 */
package com.colubris.soap.v5_3_0;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import com.colubris.soap.SoapapiBase;

public class SoapapiStub extends SoapapiBase
{
	public SoapapiStub(String targetEndpoint) throws AxisFault
	{
		super(targetEndpoint);
	}

	public GetSNMPTrapDestinationResponse GetSNMPTrapDestination(GetSNMPTrapDestination request)
			throws RemoteException
	{
		return (GetSNMPTrapDestinationResponse)call(request, new GetSNMPTrapDestinationResponse());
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

	public static class GetSNMPTrapDestination extends Bean
	{
		public void setHostIP(String value) { set("hostIP", value); }
		public void setPortNumber(int value) { set("portNumber", Integer.valueOf(value)); }
	}

	public static class GetSNMPTrapDestinationResponse extends Bean
	{
		public String getHostIP() { return text("hostIP"); }
		public String getCommunity() { return text("community"); }
	}
}
