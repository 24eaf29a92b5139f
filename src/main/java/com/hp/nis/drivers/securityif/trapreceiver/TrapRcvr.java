/*
 * Holds one trap receiver row: its table row index, the address as raw octet text and as display
 * text, the community name, and the time the object was created or last stamped.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import java.util.Date;

public class TrapRcvr
{
    protected String  m_addr;
    protected String  m_addrOctets;
    protected String  m_commName;
    protected Integer m_tableRow;
    protected Date    m_retrievedDate;
     
    final static String DEFAULT_COMM_NAME = "public";

    public String getAddr()        { return m_addr; }
    public String getAddrOctets()  { return m_addrOctets; }
    public String getCommName()    { return m_commName; }
    public Integer getTableRow()   { return m_tableRow; }
    public String getRetrievedDate()    { return m_retrievedDate.toString(); }
    /**
     * Replaces the timestamp with the current time; getRetrievedDate formats it with
     * Date.toString.
     */
    public void setRetrievedDate()    {  m_retrievedDate = null; m_retrievedDate = new Date(); }

    public TrapRcvr(Integer tableRow, String addrOctets, String addr, String commName)
    {
        this.m_tableRow = tableRow;
        this.m_addrOctets = addrOctets;
        this.m_addr     = addr;
        this.m_commName = commName;
        this.m_retrievedDate = new Date();
    }
    /**
     * Without a community argument the receiver gets DEFAULT_COMM_NAME.
     */
    public TrapRcvr(Integer tableRow, String addrOctets, String addr)
    {
        this.m_tableRow = tableRow;
        this.m_addrOctets = addrOctets;
        this.m_addr     = addr;
        this.m_commName = DEFAULT_COMM_NAME;
        this.m_retrievedDate = new Date();
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        sb.append("(tableRow: ");
        sb.append(m_tableRow);
        sb.append(", addrOctets: ");
	  // Writes each octet as its character code, so a two-character octet string "AB" prints as "
	  // 65 66". m_addrOctets must be non-null here.
	  for (int i=0; i < m_addrOctets.length(); i++) {
        sb.append(" ");
	   sb.append((int)m_addrOctets.charAt(i));
   	}
        sb.append(", addr: ");
        sb.append(m_addr);
        sb.append(", commName: ");
        sb.append(m_commName);
        sb.append(")");
        return sb.toString();
    }
}
