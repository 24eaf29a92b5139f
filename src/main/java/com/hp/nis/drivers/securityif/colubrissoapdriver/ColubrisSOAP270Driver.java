/*
 * Reads and changes a device's management access restrictions, SNMP trap destinations, community
 * names and SNMP users through an Axis2 SOAP stub. initializeSOAP builds the shared stub field for
 * the address in colubrisDevice, so setColubrisDevice must come first. Both table getters call
 * initializeSOAP themselves, while the set and delete methods reuse whatever stub the last
 * initializeSOAP left behind. getCommNames and getUSMUsers build their own local stub for the
 * DevID's address and trace through m_trc, so setTracerObj must be called before them. The
 * single-object methods wrap their argument in a one-element Vector and delegate to the list
 * versions.
 */
package com.hp.nis.drivers.securityif.colubrissoapdriver;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;
import com.hp.nis.drivers.securityif.colubrissoaputil.ColubrisSOAPHelper;
import com.hp.procurve.mm.soap.v5_4_0.SoapapiStub;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.axis2.AxisFault;

public class ColubrisSOAP270Driver implements ColubrisSOAPDriverIF{

    /**
     * Delete the IP AuthMgrs in the Vector from the 
     * device.
     * @param list - Vector of AuthMgrs to be deleted.
     * @throws IOException - upon SOAP communication failure.
     */

    public void deleteIPAuthMgrsTable(Vector list) throws IOException 
    {

	// Needs a stub from an earlier initializeSOAP call. Each AuthMgr is removed from the SNMP,
	// SOAP and web interfaces, in that order, with three separate calls. If any call throws, the
	// remaining calls and managers are skipped, and deletions already sent stay in effect.
	AuthMgr mgr =  null;
	Iterator iter = list.iterator();
	SoapapiStub.DeleteManagementInterfaceAddressRestriction request = null;  
	while(iter.hasNext()) {
	    mgr = (AuthMgr)iter.next();
	    request = null;
	    request = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
	    request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP); 
	    request.setIpAddress(mgr.getAddr());
	    request.setIpMask(mgr.getIpMask());
	    soapapi.DeleteManagementInterfaceAddressRestriction(request);
	    request = null;
	    request = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
	    request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
	    request.setIpAddress(mgr.getAddr());
	    request.setIpMask(mgr.getIpMask());	 
	    soapapi.DeleteManagementInterfaceAddressRestriction(request);	    
	    request = null;
	    request = new SoapapiStub.DeleteManagementInterfaceAddressRestriction();
	    request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
	    request.setIpAddress(mgr.getAddr());
	    request.setIpMask(mgr.getIpMask());	 
	    soapapi.DeleteManagementInterfaceAddressRestriction(request);	    
	}
    }	
    /**
     * Get the authrorised Managers who can access the 
     * device using SNMP, SOAP and web
     * @return Vector - Vector of AuthMgr Objects
     * @throws IOException - upon SOAP communication failure
     */
    public Vector getIPAuthMgrsTable( ) throws IOException 
    {
	// Rebuilds the shared stub, so later set and delete calls also go to this device.
	initializeSOAP();
	Vector list = new Vector();
	Vector soapList = new Vector();
	Vector webList = new Vector();
	Vector snmpList = new Vector();
	SoapapiStub.GetManagementInterfaceAddressRestriction request = new SoapapiStub.GetManagementInterfaceAddressRestriction();
	request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
	SoapapiStub.GetManagementInterfaceAddressRestrictionResponse response = soapapi.GetManagementInterfaceAddressRestriction(request);
	// A null response or result on any of the three queries returns the still-empty list, so a
	// partial read reports no managers at all.
	if (response == null){
	    return (list);
	}
	if (response.getResult() == null){
	    return (list);
	}
	SoapapiStub.GetManagementInterfaceAddressRestrictionResponseResult resultArray[] = response.getResult().getItem();
	if (resultArray == null) return list;  
	int length = resultArray.length;

	for (int i = 0; i < length; i++){
	    String ipAddr = resultArray[i].getIpAddress();
	    ipAddr = resultArray[i].getIpMask();
	    // Entries are kept as "address:mask" strings so the three per-interface lists can be
	    // compared with Vector.contains, which uses String.equals.
	    snmpList.add(resultArray[i].getIpAddress()+":"+resultArray[i].getIpMask());
	}
	request = null;
	response = null; 
	resultArray = null;

	request = new SoapapiStub.GetManagementInterfaceAddressRestriction();
	request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
	response = soapapi.GetManagementInterfaceAddressRestriction(request);
	if (response == null){
	    return (list);
	}
	if (response.getResult() == null){
	    return (list);
	}
	resultArray = response.getResult().getItem();
	if (resultArray == null) return list;
	length = resultArray.length;
	for (int i = 0; i < length; i++){
	    String ipAddr = resultArray[i].getIpAddress();
	    ipAddr = resultArray[i].getIpMask();
	    soapList.add(resultArray[i].getIpAddress()+":"+resultArray[i].getIpMask());
	}

	request = null;
	response = null; 
	resultArray = null;
	request = new SoapapiStub.GetManagementInterfaceAddressRestriction();
	request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);
	response = soapapi.GetManagementInterfaceAddressRestriction(request);  
	if (response == null){
	    return (list);
	}
	if (response.getResult() == null){
	    return (list);
	}
	resultArray = response.getResult().getItem();
	if (resultArray == null) return list;
	length = resultArray.length;
	for (int i = 0; i < length; i++){
	    String ipAddr = resultArray[i].getIpAddress();
	    ipAddr = resultArray[i].getIpMask();
	    webList.add(resultArray[i].getIpAddress()+":"+resultArray[i].getIpMask());
	}

	// Only addresses allowed on all three interfaces are reported
	Iterator iter = soapList.iterator();
	int j = 0;
	while (iter.hasNext()){
	    Object tmp = iter.next();
	    if (snmpList.contains(tmp) && webList.contains(tmp)){
		StringTokenizer strToken = new StringTokenizer((String)tmp,":");
		// j counts only the matched entries, so the indexes run 0, 1, 2 and so on with no gaps,
		// whatever order the SOAP list has.
		AuthMgr am = new AuthMgr(new Integer(j),strToken.nextToken(),strToken.nextToken(),new Integer(2).intValue());
		list.add(am);
		j++;
	    }
	}
	return list;
    }
    public void initializeSOAP() throws IOException 
    {
	// Any exception while building or configuring the stub, including one from the helper, becomes
	// an IOException. Its message is the failure text appended directly, with no separator.
	String target = null;
	try{
	    target = ColubrisSOAPHelper.getInstance().getHTTPSURL(getColubrisDevice());
	    long soTimeout = ColubrisSOAPHelper.getInstance().getTimeout();
	    soapapi = new SoapapiStub(target);
	    assert(soapapi != null);
	    // Each call replaces the shared stub, forcing HTTP/1.0, the helper's protocol handler and
	    // the helper's timeout in milliseconds.
	    soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
	    soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
	    soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout);
	}catch( Exception e){
	    throw new IOException("SOAP Communication failed" + e.getMessage());
	}

    }
    /**
     * Set the AuthMgrs into the device.
     * @param list Vector of AuthMgr Objects.
     */
    public void setAuthMgrs(Vector list) throws IOException 
    {
	// Needs a stub from an earlier initializeSOAP call. Each AuthMgr is added to the SNMP, web and
	// SOAP interfaces, in that order. A failure stops the loop and leaves the earlier additions in
	// place.
	AuthMgr mgr =  null; 
    	Iterator iter = list.iterator();
	SoapapiStub.AddManagementInterfaceAddressRestriction  request = null;
	while (iter.hasNext()) {
	    mgr = (AuthMgr)iter.next();
	    request = null;
	    request = new SoapapiStub.AddManagementInterfaceAddressRestriction();
	    request.setManagementInterface(SoapapiStub.ManagementInterface.SNMP);
	    request.setIpAddress(mgr.getAddr());
	    request.setIpMask(mgr.getIpMask());
	    soapapi.AddManagementInterfaceAddressRestriction(request);
	    request = null;
	    request = new SoapapiStub.AddManagementInterfaceAddressRestriction();
	    request.setManagementInterface(SoapapiStub.ManagementInterface.WEB);         
	    request.setIpAddress(mgr.getAddr());
	    request.setIpMask(mgr.getIpMask());
	    soapapi.AddManagementInterfaceAddressRestriction(request);
	    request = null;
	    request = new SoapapiStub.AddManagementInterfaceAddressRestriction();
	    request.setManagementInterface(SoapapiStub.ManagementInterface.SOAP);
	    request.setIpAddress(mgr.getAddr());
	    request.setIpMask(mgr.getIpMask());	 
	    soapapi.AddManagementInterfaceAddressRestriction(request);
	}
    }
    /**
     * Shared stub created by initializeSOAP and released by cleanup, which sets it back to null.
     */
    private SoapapiStub soapapi = null;
    /**
     * Device address that initializeSOAP turns into the HTTPS URL.
     */
    private String colubrisDevice = null;    

    public String getColubrisDevice(){
	return colubrisDevice;
    }
    public void setColubrisDevice(String colubrisDevice){
	this.colubrisDevice = colubrisDevice;
    }
    public Vector getTrapReceiverTable( ) throws IOException 
    {
	initializeSOAP();
	Vector list = new Vector();
	try{
	    SoapapiStub.GetSNMPTrapDestinationList request = new SoapapiStub.GetSNMPTrapDestinationList();
	    SoapapiStub.GetSNMPTrapDestinationListResponse response = soapapi.GetSNMPTrapDestinationList(request);
	    // The AxisFault catch below covers a parse error here: it is swallowed only when its
	    // message matches the expected text exactly. In that case the method returns the list
	    // built so far, which is empty because the fault arises before the loop.
	    SoapapiStub.GetSNMPTrapDestinationListResponseResult resultArray []= response.getResult().getItem();
	    if(resultArray != null)
	    {   
	    	int length = resultArray.length; 
	    	System.out.println("Length is "+length);
		for (int i = 0; i < length; i++){
		    String ipAddr= resultArray[i].getHostIP();
		    String community = resultArray[i].getCommunity();
		    // The third argument is always -1 for receivers read back from the device.
		    TrapReceiver tr = new TrapReceiver(ipAddr,community,-1);
		    System.out.println("Get Trap receiver Am I Correct "+ipAddr);
		    list.add(tr);
		}
	    }
	    }
    
    catch(AxisFault e) {

	String getSNMPTrapDestinationListFaultMessage = "org.apache.axis2.databinding.ADBException: Unexpected subelement GetSNMPTrapDestinationListResponse";

	// Any fault other than this response parse error is passed on
	if (getSNMPTrapDestinationListFaultMessage.compareTo(e.getMessage()) != 0)
	{
	    throw e;
	}

    }
   return list;
   }            

   public void setTrapReceivers(Vector list) throws IOException 
   {
       	TrapReceiver tr = null;
       	// One request object is reused for every receiver. Each pass overwrites the host,
       	// community, port 162, protocol version and empty username before sending.
       	SoapapiStub.AddSNMPTrapDestination request = new SoapapiStub.AddSNMPTrapDestination();

    	String community = "public";
    	Iterator iter = list.iterator(); 
    	while (iter.hasNext()) 
    	{
         	tr= (TrapReceiver)iter.next();
        	request.setHostIP(tr.getAddr());
		request.setPortNumber(new Integer(162));
		request.setCommunity(tr.getCommName());
        	// Remembers the last receiver's community. With an empty list it stays "public", and
        	// the trap interface below is still updated and enabled.
        	community= tr.getCommName();
        	request.setVersion(SoapapiStub.SNMPProtocolVersion.value1);
        	request.setUsername("");
        	soapapi.AddSNMPTrapDestination(request);  
    	}  
    	// Runs once after all destinations are added. It sets the trap interface community to the
    	// last receiver's name and turns traps on.
    	SoapapiStub.UpdateSNMPTrapInterface updaterequest = new SoapapiStub.UpdateSNMPTrapInterface();
    	updaterequest.setCommunityName(community);
    	updaterequest.setTrapState(SoapapiStub.EnabledDisabled.Enabled);
    	soapapi.UpdateSNMPTrapInterface(updaterequest);
   }
   
   public void deleteTrapReceiverTable(Vector list) throws IOException
   {
        TrapReceiver tr = null;	
	Iterator listIterator = list.iterator();
	while(listIterator.hasNext()) {
	    tr = (TrapReceiver)listIterator.next();
	    // Destinations are matched only by host IP and the fixed port 162. The receiver's
	    // community is not sent.
	    SoapapiStub.DeleteSNMPTrapDestination request = new SoapapiStub.DeleteSNMPTrapDestination() ;
	    request.setHostIP(tr.getAddr());
	    request.setPortNumber(162);
	    soapapi.DeleteSNMPTrapDestination(request);
	}

    }
    
    public void setAuthMgr(Object am) throws IOException
    {
	// The cast throws ClassCastException for a non-AuthMgr argument before any SOAP call is made.
	AuthMgr mgr = (AuthMgr)am;
	Vector list = new Vector();
	list.add(am);
	setAuthMgrs(list);
    }    
  
    public void deleteAuthMgr(Object am) throws IOException
    {
	AuthMgr mgr = (AuthMgr)am;
	Vector list = new Vector();
	list.add(mgr);
	deleteIPAuthMgrsTable(list);    
    }   
    public void setTrapReceiver(Object tr) throws IOException
    {
	TrapReceiver trapReceiver = (TrapReceiver)tr;
	Vector list = new Vector();
	list.add(trapReceiver);
	setTrapReceivers(list);    	
    }    		    		    		
    public void deleteTrapReceiver(Object tr) throws IOException
    {
	TrapReceiver trapReceiver = (TrapReceiver)tr;
	Vector list = new Vector();
	list.add(trapReceiver);
	deleteTrapReceiverTable(list);    	
    }
    public Vector getCommNames(DevID devId) throws DevMgrException
    {
	m_trc.trace(5, "Inside getCommNames for the device ");
	String target = null;  
	String localColubrisDevice = null;
	try{
	    // Uses the DevID's address rather than colubrisDevice, with a local stub that leaves the
	    // shared field untouched.
	    localColubrisDevice = devId.getIpAddress();
	    target = ColubrisSOAPHelper.getInstance().getHTTPSURL(localColubrisDevice);
	    long soTimeout = ColubrisSOAPHelper.getInstance().getTimeout();
	    Vector list = new Vector();
	    SoapapiStub soapapi = new SoapapiStub(target);
	    soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout);
	    soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
	    soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
	    SoapapiStub.GetSNMPInterface request = new SoapapiStub.GetSNMPInterface();        
	    // GetSNMPInterface is sent twice, once for each name, so the device is queried twice.
	    String commName = soapapi.GetSNMPInterface(request).getCommunityName();        
	    String readName = soapapi.GetSNMPInterface(request).getReadOnlyName();
	    // The community name always goes in as entry 1. The read-only name is added as entry 2
	    // only when it differs, so equal names give a one-element list.
	    CommName cn1 = new CommName(Integer.valueOf(1),commName,Long.valueOf(5),Long.valueOf(5));
	    list.add(cn1);
	    CommName cn = new CommName(Integer.valueOf(2),readName,Long.valueOf(3),Long.valueOf(2));
	    if (!readName.equals(commName))
	    {
		list.add(cn);
	    }	
	    return list;
	}catch(org.apache.axis2.AxisFault e)
        {
	    m_trc.trace(5, "exception  "+e.toString());
   	}
	catch(java.io.IOException e) 
	{ 
	    m_trc.trace(5, "exception  "+e.toString());
	}
	catch (Exception e )
        {
	    m_trc.trace(5, "exception  "+e.toString());
	}
	return new Vector();
    }
    public void cleanup()
    {   
	try
	{
	    // Exceptions during cleanup are ignored, and the field is nulled so the next use needs
	    // initializeSOAP again.
	    if ( soapapi !=null ) soapapi._getServiceClient().cleanup();
	    soapapi = null;
    	}
	catch (Exception e )
	{
	}
    }
    public Vector getUSMUsers(DevID devId) throws DevMgrException
    {
	m_trc.trace(5, "Inside getCommNames for the device ");
	String target = null;
	String localColubrisDevice = null;
	Vector list = new Vector();
	try {
	    // Also refreshes the shared stub for colubrisDevice. The query itself goes through a local
	    // stub built for the DevID's address.
	    initializeSOAP();
	    localColubrisDevice = devId.getIpAddress();
	    target = ColubrisSOAPHelper.getInstance().getHTTPSURL(localColubrisDevice);
	    long soTimeout = ColubrisSOAPHelper.getInstance().getTimeout();
	    SoapapiStub soapapi = new SoapapiStub(target);
	    soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout);
	    soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__","HTTP/1.0");
	    soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
	    SoapapiStub.GetSNMPUserList request = new SoapapiStub.GetSNMPUserList(); 
	    com.hp.procurve.mm.soap.v5_4_0.SoapapiStub.GetSNMPUserListResponseList response = soapapi.GetSNMPUserList(request).getResult();
	    for (int i=0;i<response.getItem().length;i++) {
		// Each user's security value feeds both protocol mappers, and its access level feeds
		// getGroup. The two key arguments are passed as null.
		list.add(new USMUser(response.getItem()[i].getUsername(),getAuthProtocol(response.getItem()[i].getSecurity().toString()),null,getPrivProtocol(response.getItem()[i].getSecurity().toString()),null,getGroup(response.getItem()[i].getAccesslevel().toString())));
	    }
        } catch(DevMgrException de)
        {
            m_trc.trace(5, "getUSMUsers::Error1: " + de.getMessage());
            throw de;
        } catch (AxisFault af)
	{
	    String GetSNMPUserListResponseFaultMessage = "org.apache.axis2.databinding.ADBException: Unexpected subelement GetSNMPUserListResponse";

	    // Only faults other than this response parse error are traced
	    if (GetSNMPUserListResponseFaultMessage.compareTo(af.getMessage()) != 0)
	    {
		m_trc.trace(5, "getUSMUsers::Error3: " + af.toString());
	    }
	} catch (IOException ioe)
	{
	    m_trc.trace(5, "getUSMUsers::Error2: " + ioe.getMessage());
	}
	return list;
    }
    private int getAuthProtocol(String auth)
    {
	// Maps "md5_des" to 2, "sha_aes" to 3, and any other value to -1.
	if (auth.equals("md5_des")) 
	    return 2;
	else  if (auth.equals("sha_aes")) 
	    return 3;
	else
	    return -1;
    }
    private int getPrivProtocol(String priv)
    {
	// The same strings map to different codes here: "md5_des" to 1, "sha_aes" to 8, and anything
	// else to -1.
	if (priv.equals("md5_des")) 
	    return 1;
	else  if (priv.equals("sha_aes")) 
	    return 8;
	else
	    return -1;
    }
    private int getGroup(String group)
    {
	// Maps "read-write" to 5, "read-only" to 6, and anything else to -1.
	if (group.equals("read-write"))
	    return 5;
	else if (group.equals("read-only"))
	    return 6;
	else
	    return -1;
    }

    public void setTracerObj(TracerIF tracerObj)
    {
	m_trc = tracerObj;
    }

    /**
     * Tracer used by getCommNames and getUSMUsers, which call it without a null check.
     */
    protected TracerIF m_trc = null;

}
