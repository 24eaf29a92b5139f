/*
 * Replacement of the generated SOAP client stub for firmware 5.4.0 (SOAP API 2.7.0), over Axis2: as
 * used, the 5.3.1 stub plus the SOAP version read (ColubrisSOAP270Driver and the version discovery of
 * ColubrisSecurityDriver).
 */
package com.hp.procurve.mm.soap.v5_4_0;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

public class SoapapiStub extends com.colubris.soap.v5_3_1.SoapapiStub
{
	public SoapapiStub(String targetEndpoint) throws AxisFault
	{
		super(targetEndpoint);
	}

	public GetSOAPVersionResponse GetSOAPVersion(GetSOAPVersion request) throws RemoteException
	{
		return (GetSOAPVersionResponse)call(request, new GetSOAPVersionResponse());
	}

	public static class GetSOAPVersion extends Bean
	{
	}

	public static class GetSOAPVersionResponse extends Bean
	{
		public String getVersion() { return text("version"); }
	}
}
