/*
 * Replacement of the generated SOAP client stub that firmware before 5.4 answers for the SOAP version
 * read (the version discovery of ColubrisSecurityDriver), over Axis2.
 */
package com.colubris.soap.compat.v5_3_1;

import java.rmi.RemoteException;

import org.apache.axis2.AxisFault;

import com.colubris.soap.StubBase;

public class ServiceStub extends StubBase
{
	public ServiceStub(String targetEndpoint) throws AxisFault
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
