/*
 * Stand-in SOAP device for tests and the README: an HTTPS server on a loopback port that holds what the
 * SOAP drivers read and write (SOAP version, management address restrictions, trap interface and trap
 * destinations, SNMP communities and SNMP users) and answers the operations of the replacement stubs
 * (com.colubris.soap.*) from that state, with the faults the drivers look for.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Vector;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

public class SoapDevice implements HttpHandler
{
	/** The device holds at most this many trap destinations; one more faults with "Maximum ...". */
	public static final int MAX_TRAP_DESTINATIONS = 5;

	private final String m_version;
	private final String m_keyStore;
	private final String m_password;
	private HttpsServer m_server = null;

	private final HashMap m_restrictions = new HashMap();
	private final Vector m_trapDestinations = new Vector();
	private boolean m_trapEnabled = false;
	private String m_trapCommunity = "public";
	private String m_communityName = "private";
	private String m_readOnlyName = "public";
	private final Vector m_users = new Vector();

	/**
	 * @param soapVersion the version GetSOAPVersion answers, e.g. "2.4.0", "2.5.0", "2.6.0", "2.7.0"
	 * @param keyStore PKCS12 file with the server's key and the client certificate it trusts
	 */
	public SoapDevice(String soapVersion, String keyStore, String password)
	{
		m_version = soapVersion;
		m_keyStore = keyStore;
		m_password = password;
		m_restrictions.put("SNMP", new Vector());
		m_restrictions.put("SOAP", new Vector());
		m_restrictions.put("WEB", new Vector());
	}

	/** Listens on 127.0.0.1:port (0 = ephemeral) at path /SOAP; returns the port. */
	public int start(int port) throws Exception
	{
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(m_keyStore);
		try
		{
			ks.load(in, m_password.toCharArray());
		}
		finally
		{
			in.close();
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, m_password.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		tmf.init(ks);
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		m_server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		m_server.setHttpsConfigurator(new HttpsConfigurator(ssl)
		{
			public void configure(HttpsParameters params)
			{
				SSLParameters sp = getSSLContext().getDefaultSSLParameters();
				sp.setNeedClientAuth(true);
				params.setSSLParameters(sp);
			}
		});
		m_server.createContext("/SOAP", this);
		m_server.start();
		return m_server.getAddress().getPort();
	}

	public void stop()
	{
		if (m_server != null)
		{
			m_server.stop(0);
			m_server = null;
		}
	}

	/** Live list of String[] {ipAddress, ipMask} of management interface "SNMP", "SOAP" or "WEB". */
	public Vector getRestrictions(String managementInterface)
	{
		return (Vector)m_restrictions.get(managementInterface);
	}

	/** Live list of String[] {hostIP, portNumber, community} (community null when added by 2.4.0). */
	public Vector getTrapDestinations()
	{
		return m_trapDestinations;
	}

	public synchronized void setTrapInterface(boolean enabled, String communityName)
	{
		m_trapEnabled = enabled;
		m_trapCommunity = communityName;
	}

	public synchronized boolean isTrapEnabled()
	{
		return m_trapEnabled;
	}

	public synchronized String getTrapCommunity()
	{
		return m_trapCommunity;
	}

	public synchronized void setCommunities(String communityName, String readOnlyName)
	{
		m_communityName = communityName;
		m_readOnlyName = readOnlyName;
	}

	public synchronized String getCommunityName()
	{
		return m_communityName;
	}

	public synchronized String getReadOnlyName()
	{
		return m_readOnlyName;
	}

	/** Live list of String[] {username, security ("md5_des"|"sha_aes"), accesslevel ("read-write"|"read-only")}. */
	public Vector getUsers()
	{
		return m_users;
	}

	public void handle(HttpExchange ex) throws IOException
	{
		int status = 200;
		String body;
		try
		{
			Element op = operation(ex.getRequestBody());
			body = answer(op.getLocalName(), fields(op));
		}
		catch (Fault f)
		{
			status = 500;
			body = "<soapenv:Fault><faultcode>soapenv:Server</faultcode><faultstring>" + esc(f.getMessage())
					+ "</faultstring></soapenv:Fault>";
		}
		catch (Exception e)
		{
			status = 500;
			body = "<soapenv:Fault><faultcode>soapenv:Client</faultcode><faultstring>" + esc(e.toString())
					+ "</faultstring></soapenv:Fault>";
		}
		byte[] reply = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body>"
				+ body + "</soapenv:Body></soapenv:Envelope>").getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		ex.sendResponseHeaders(status, reply.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	private synchronized String answer(String op, HashMap f) throws Fault
	{
		StringBuffer sb = new StringBuffer();
		if (op.equals("GetSOAPVersion"))
		{
			sb.append(el("version", m_version));
		}
		else if (op.equals("GetManagementInterfaceAddressRestriction"))
		{
			Vector list = restrictions(f);
			for (int i = 0; i < list.size(); i++)
			{
				String[] r = (String[])list.get(i);
				sb.append("<item>").append(el("ipAddress", r[0])).append(el("ipMask", r[1])).append("</item>");
			}
			sb = new StringBuffer("<result>" + sb + "</result>");
		}
		else if (op.equals("AddManagementInterfaceAddressRestriction"))
		{
			Vector list = restrictions(f);
			if (find(list, (String)f.get("ipAddress"), (String)f.get("ipMask")) < 0)
			{
				list.add(new String[] {(String)f.get("ipAddress"), (String)f.get("ipMask")});
			}
		}
		else if (op.equals("DeleteManagementInterfaceAddressRestriction"))
		{
			Vector list = restrictions(f);
			int i = find(list, (String)f.get("ipAddress"), (String)f.get("ipMask"));
			if (i < 0)
			{
				throw new Fault("Entry not found");
			}
			list.remove(i);
		}
		else if (op.equals("AddSNMPTrapDestination"))
		{
			int i = find(m_trapDestinations, (String)f.get("hostIP"), (String)f.get("portNumber"));
			String[] d = {(String)f.get("hostIP"), (String)f.get("portNumber"), (String)f.get("community")};
			if (i >= 0)
			{
				m_trapDestinations.set(i, d);
			}
			else if (m_trapDestinations.size() >= MAX_TRAP_DESTINATIONS)
			{
				throw new Fault("Maximum number of trap destinations reached");
			}
			else
			{
				m_trapDestinations.add(d);
			}
		}
		else if (op.equals("DeleteSNMPTrapDestination"))
		{
			int i = find(m_trapDestinations, (String)f.get("hostIP"), (String)f.get("portNumber"));
			if (i < 0)
			{
				throw new Fault("Entry not found");
			}
			// 2.4.0 will not drop the last destination while traps are enabled.
			if (m_version.equals("2.4.0") && m_trapEnabled && m_trapDestinations.size() == 1)
			{
				throw new Fault("Invalid configuration");
			}
			m_trapDestinations.remove(i);
		}
		else if (op.equals("UpdateSNMPTrapInterface"))
		{
			m_trapEnabled = "Enabled".equals(f.get("trapState"));
			m_trapCommunity = (String)f.get("communityName");
		}
		else if (op.equals("GetSNMPTrapInterface"))
		{
			sb.append(el("trapState", m_trapEnabled ? "Enabled" : "Disabled")).append(el("communityName", m_trapCommunity));
		}
		else if (op.equals("GetSNMPTrapDestination") && !m_version.equals("2.4.0"))
		{
			// 2.5.0 form: one destination by host and port.
			int i = find(m_trapDestinations, (String)f.get("hostIP"), (String)f.get("portNumber"));
			if (i < 0)
			{
				throw new Fault("Entry not found");
			}
			String[] d = (String[])m_trapDestinations.get(i);
			sb.append(el("hostIP", d[0])).append(el("community", d[2]));
		}
		else if (op.equals("GetSNMPTrapDestination") || op.equals("GetSNMPTrapDestinationList"))
		{
			for (int i = 0; i < m_trapDestinations.size(); i++)
			{
				String[] d = (String[])m_trapDestinations.get(i);
				sb.append("<item>").append(el("hostIP", d[0])).append(el("portNumber", d[1]))
						.append(el("community", d[2])).append("</item>");
			}
			sb = new StringBuffer("<result>" + sb + "</result>");
		}
		else if (op.equals("GetSNMPInterface"))
		{
			sb.append(el("communityName", m_communityName)).append(el("readOnlyName", m_readOnlyName));
		}
		else if (op.equals("GetSNMPUserList"))
		{
			for (int i = 0; i < m_users.size(); i++)
			{
				String[] u = (String[])m_users.get(i);
				sb.append("<item>").append(el("username", u[0])).append(el("security", u[1]))
						.append(el("accesslevel", u[2])).append("</item>");
			}
			sb = new StringBuffer("<result>" + sb + "</result>");
		}
		else
		{
			throw new Fault("Unknown operation " + op);
		}
		return "<ns:" + op + "Response xmlns:ns=\"urn:soapapi\">" + sb + "</ns:" + op + "Response>";
	}

	private Vector restrictions(HashMap f) throws Fault
	{
		Vector list = getRestrictions((String)f.get("managementInterface"));
		if (list == null)
		{
			throw new Fault("Invalid management interface");
		}
		return list;
	}

	/** Index of the entry whose first two fields are a and b, or -1. */
	private static int find(Vector list, String a, String b)
	{
		for (int i = 0; i < list.size(); i++)
		{
			String[] e = (String[])list.get(i);
			if (e[0].equals(a) && e[1].equals(b))
			{
				return i;
			}
		}
		return -1;
	}

	/** The first element in the SOAP body. */
	private static Element operation(InputStream in) throws Exception
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		for (int n; (n = in.read(b)) > 0;)
		{
			buf.write(b, 0, n);
		}
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Element env = dbf.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(buf.toByteArray()))
				.getDocumentElement();
		for (Node n = env.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if ("Body".equals(n.getLocalName()))
			{
				for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling())
				{
					if (c instanceof Element)
					{
						return (Element)c;
					}
				}
			}
		}
		throw new Exception("No operation in the SOAP body");
	}

	private static HashMap fields(Element op)
	{
		HashMap f = new HashMap();
		for (Node c = op.getFirstChild(); c != null; c = c.getNextSibling())
		{
			if (c instanceof Element)
			{
				f.put(c.getLocalName(), c.getTextContent());
			}
		}
		return f;
	}

	private static String el(String name, String value)
	{
		return value == null ? "" : "<" + name + ">" + esc(value) + "</" + name + ">";
	}

	private static String esc(String s)
	{
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static class Fault extends Exception
	{
		Fault(String message)
		{
			super(message);
		}
	}

	/** java standin.SoapDevice VERSION KEYSTORE PASSWORD [PORT] */
	public static void main(String[] args) throws Exception
	{
		SoapDevice device = new SoapDevice(args[0], args[1], args[2]);
		int port = device.start(args.length > 3 ? Integer.parseInt(args[3]) : 0);
		System.out.println("SoapDevice " + args[0] + " listening on https://127.0.0.1:" + port + "/SOAP");
	}
}
