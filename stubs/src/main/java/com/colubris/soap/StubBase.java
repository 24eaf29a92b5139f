/*
 * Replacement of the generated SOAP client stubs' common part, over Axis2 1.6.4. The device's stubs
 * cannot be had: each stub class extends this one, sends its request as an element named after the
 * request class (fields as child elements) and reads the response element through its getters.
 */
package com.colubris.soap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axis2.AxisFault;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.Stub;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.description.TransportOutDescription;
import org.apache.axis2.transport.http.CommonsHTTPTransportSender;

public abstract class StubBase extends Stub
{
	private static final String NS = "urn:soapapi";

	private static ConfigurationContext s_context = null;

	protected StubBase(String targetEndpoint) throws AxisFault
	{
		_serviceClient = new ServiceClient(context(), null);
		_serviceClient.getOptions().setTo(new EndpointReference(targetEndpoint));
	}

	private static synchronized ConfigurationContext context() throws AxisFault
	{
		if (s_context == null)
		{
			// Built here rather than from Axis2's default axis2.xml, which names classes of the data
			// binding jar (axis2-adb).
			s_context = ConfigurationContextFactory.createEmptyConfigurationContext();
			TransportOutDescription https = new TransportOutDescription("https");
			https.setSender(new CommonsHTTPTransportSender());
			https.getSender().init(s_context, https);
			s_context.getAxisConfiguration().addTransportOut(https);
		}
		return s_context;
	}

	/** Sends the request; a SOAP fault comes back as an AxisFault whose message is the fault string. */
	protected Bean call(Bean request, Bean response) throws AxisFault
	{
		OMFactory f = OMAbstractFactory.getOMFactory();
		OMElement el = f.createOMElement(request.getClass().getSimpleName(), f.createOMNamespace(NS, "ns"));
		Iterator iter = request.m_fields.keySet().iterator();
		while (iter.hasNext())
		{
			String name = (String)iter.next();
			Object value = request.m_fields.get(name);
			if (value != null)
			{
				f.createOMElement(name, null, el).setText(value.toString());
			}
		}
		// The HTTP sender takes its socket and connect timeouts from these two properties (else 60 s),
		// not from the options' timeout: pass that on.
		Options options = _serviceClient.getOptions();
		Integer timeout = Integer.valueOf((int)options.getTimeOutInMilliSeconds());
		options.setProperty("SO_TIMEOUT", timeout);
		options.setProperty("CONNECTION_TIMEOUT", timeout);
		try
		{
			OMElement result = _serviceClient.sendReceive(el);
			result.build();
			if (response != null)
			{
				response.m_el = result;
			}
			return response;
		}
		finally
		{
			_serviceClient.cleanupTransport();
		}
	}

	/** A request (fields set by its setters) or a response (read by its getters). */
	public static class Bean
	{
		private final LinkedHashMap m_fields = new LinkedHashMap();

		private OMElement m_el = null;

		protected void set(String name, Object value)
		{
			m_fields.put(name, value);
		}

		protected String text(String name)
		{
			OMElement child = m_el.getFirstChildWithName(new QName(name));
			return child == null ? null : child.getText();
		}

		protected Bean bean(String name, Bean b)
		{
			OMElement child = m_el.getFirstChildWithName(new QName(name));
			if (child == null)
			{
				return null;
			}
			b.m_el = child;
			return b;
		}

		/** The "item" children, each read into a new object of the array's component type. */
		protected Object[] items(Object[] a)
		{
			ArrayList list = new ArrayList();
			Iterator iter = m_el.getChildrenWithLocalName("item");
			while (iter.hasNext())
			{
				try
				{
					Bean b = (Bean)a.getClass().getComponentType().getConstructor().newInstance();
					b.m_el = (OMElement)iter.next();
					list.add(b);
				}
				catch (ReflectiveOperationException e)
				{
					throw new IllegalStateException(e);
				}
			}
			return list.toArray(a);
		}
	}

	/** An enumerated value; sent as its string. */
	public static class Value
	{
		private final String m_value;

		protected Value(String value)
		{
			m_value = value;
		}

		public String toString()
		{
			return m_value;
		}
	}
}
