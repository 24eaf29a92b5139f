/*
 * Manages a managed device's security settings over three channels: SOAP for the
 * authorized-manager and trap-receiver tables, community names and USM users; a CLI session for
 * SNMP enable/disable, the manager user, community writes and USM user changes; and SNMP reads for
 * the read-community test and the firmware revision. The public table and query methods first call
 * initializeSOAPObject. That method picks a stub by firmware revision, asks the device for its
 * SOAP version and stores the matching driver in colubrisSOAPDriver, which later calls in the same
 * operation use. Table edits read the current table, ask a verifier, write the change to the
 * device and return the locally updated list. The CLI session lives in m_alp between
 * openCLISession and closeCLISession.
 */
package com.hp.nis.drivers.securityif;

import com.colubris.soap.compat.v5_3_1.ServiceStub;
import com.hp.jcore.framework.JCoreFramework;
import com.hp.nis.cli.AbstractCliSession;
import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.devmgr.common.UtilErrorStatus;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.colubrissoapdriver.ColubrisSOAP250Driver;
import com.hp.nis.drivers.securityif.colubrissoapdriver.ColubrisSOAPDriverIF;
import com.hp.nis.drivers.securityif.colubrissoaputil.ColubrisSOAPHelper;
import com.hp.nis.drivers.securityif.colubrissoaputil.IPUtil;
import com.hp.nis.drivers.securityif.colubrissoaputil.TrapReceiverCacheManager;
import com.hp.nis.drivers.securityif.verifier.AuthMgrVerifier;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;
import com.hp.procurve.mm.soap.v5_4_0.SoapapiStub;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Snmp;
import com.procurve.netmgmt.core.fsnmp.Target;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.ListIterator;
import java.util.Vector;

/**
 * Reports itself as a security-2 and trap-receiver interface, but not a plain security interface.
 * It keeps one CLI session and one SOAP driver per instance, so concurrent use for different
 * devices would overwrite the shared state.
 */
public class ColubrisSecurityDriver extends AbstractDevMgrDriver {
	
	/**
	 * Current CLI session, shared by openCLISession, closeCLISession and every CLI-based method;
	 * null when no session is held.
	 */
	protected SecurityCliColubris m_alp = null;
	/**
	 * Stub built by initializeSOAPObject only when the firmware revision does not start with
	 * "5.4."; it is kept so that finalize can clean up its service client.
	 */
	private ServiceStub service = null;
	/** SystemFirmwareRevision OID */
    public static final String OID_systemFirmwareRevision  = "1.3.6.1.4.1.8744.5.6.1.1.2.0"; 

	/**
	 * Sets the inherited tracer, which every trace call in this class uses, so it must exist
	 * before any other method runs.
	 */
	public ColubrisSecurityDriver() {
			m_trc= DeviceMgrLoggerService.getDevMgrLogger();
	}
	
	public boolean isSecurityIF() {
		return false;
	}

	public boolean isSecurity2IF() {
		return true;
	}

	/**
	 * On the first call this creates the session and logs in. If login fails, it logs out, clears
	 * m_alp and throws, so the next call attempts a fresh login. On later calls it reuses the
	 * session: it saves the current socket timeout into m_oldTimeout and applies devId's CLI
	 * timeout, ignoring the timeout argument. closeCLISession restores that saved value when
	 * keep-alive is set.
	 */
	public AbstractCliSession openCLISession(DevID devId, int timeout) throws DevMgrException{
			
		
		if(m_alp == null) {
			m_alp= new SecurityCliColubris(devId, m_trc, m_privateData); 
			
			SecurityErrorStatus err = m_alp.loginToDevice(); 
			if(err.getErr() != 0) {
				m_alp.logoutFromDevice();
				m_alp = null;
				throw new DevMgrException(err); 
			}
			// The nested ifs have no braces, so the timeout is applied only when the mode is not
			// SSH and the timeout is non-zero; passing 0 leaves the session's own default in
			// place.
			if(!devId.isManagementCliModeSSH())
				if(timeout != 0)
					m_alp.setSoTimeout(timeout);

		} else {
			m_oldTimeout= m_alp.getSoTimeout();
			m_alp.setSoTimeout(devId.getCliTimeout());
		}
		
		return m_alp;
		
	}

	public void setCLISession(AbstractCliSession session) {
		m_alp = (SecurityCliColubris)session;		
	}

	/**
	 * With keep-alive set, the session is kept and only the timeout saved by openCLISession's
	 * reuse branch is restored. Otherwise the session logs out and m_alp is cleared, so the next
	 * openCLISession logs in again. If no session is held, nothing happens.
	 */
	public void closeCLISession() {
		if(m_alp != null) {
			if(m_keepSesssionAlive) 
				m_alp.setSoTimeout(m_oldTimeout);
			else {
				m_alp.logoutFromDevice(); 	
				m_alp = null; 
			}
		}
		
		
	}

	/**
	 * Uses a separate session object rather than m_alp, so an open shared session is not touched;
	 * the status comes straight from isManager with devId's manager credentials.
	 */
	public SecurityErrorStatus testMgrCredentials(DevID devId) {
		SecurityCliColubris al = new SecurityCliColubris(devId, m_trc, m_privateData);
		
		return al.isManager(devId.getMgrUsername(), devId.getMgrPassword());
	
	}

	/**
	 * Sends an SNMP get for sysName.0 using the read community. The Target's first argument is 0
	 * when the active SNMP version is 1, and 1 for any other version. The response error code is
	 * mapped by getError, and the Snmp object is destroyed before the status is returned.
	 */
	public UtilErrorStatus testReadCommunity(DevID devId) {
		Snmp snmpObj = new Snmp();
		Target target = null;
		if(1 == devId.getActiveSnmpVersion()) {
            target = new Target(0, devId.getIpAddress(),
            					devId.getSnmpReadCommunityName());
		} else {
            target = new Target(1, devId.getIpAddress(),
            					devId.getSnmpReadCommunityName());
		}

		Msg req = snmpObj.createMsg(target);

		req.getPdu().addOid("1.3.6.1.2.1.1.5.0");	//sysName.0

		Msg resp = snmpObj.get(target, req);

		int err = getError(resp.getMsgErr());
		
		UtilErrorStatus ret = new UtilErrorStatus(err);
		snmpObj.destroy();
				
		return ret;
	}
	/**
	 * Maps the SNMP response error to a status code: 0 stays 0, 4 becomes 6, and anything else
	 * becomes 9. For example, a response error of 2 gives status 9.
	 */
	private int getError(int err) {
		switch(err) {
		case 0:
			return 0;
		case 4:
			return 6;
		default:
			return 9;			
		}
	}	
	
	/**
	 * IOExceptions are rethrown with the same message. Any other exception becomes an IOException
	 * with no message, so callers only ever see IOException, and the original text survives only
	 * in the trace.
	 */
	public Vector getAuthMgrs(DevID devId) throws IOException {
		m_trc.trace(5,"calling get AuthMGr for teh device " + devId.getIpAddress());
		Vector list = new Vector();
		try {
			list = getIPAuthMgrsTable(devId);
		}catch(IOException ioe){
			m_trc.trace(5,"calling get AuthMGr for inside IOEXCEPTION device "+ioe.getMessage());
			throw new IOException(ioe.getMessage());
		}catch(Exception e) {
			m_trc.trace(5,"calling get AuthMGr for inside Exception device "+e.getMessage());
			throw new IOException();
			
		}
		return list;		
	}
	/**
	 * Reinitializes the SOAP driver for devId on every call, so colubrisSOAPDriver matches this
	 * device when the callers below use it for their writes.
	 */
	protected Vector getIPAuthMgrsTable(DevID devId) throws IOException {		
		initializeSOAPObject(devId);
		return colubrisSOAPDriver.getIPAuthMgrsTable();	
	}
	
	/**
	 * The entries are removed from the fetched copy before the verifier runs, so okToRemove judges
	 * the table that would remain. If the verifier allows it, the entries are deleted on the
	 * device. Otherwise they are appended back to the end, so the returned list holds the same
	 * entries, possibly in a different order.
	 */
	public Vector removeAuthMgrs( DevID devId, Vector amList) throws IOException,VerifierException {
		Vector list = new Vector();
		
		
		// Only lists with more than one entry are reordered; the entry matching this host's
		// address is then passed last to the delete call.
		if(amList != null && amList.size() > 1)
			amList = moveLocalIPToLast(amList);		
				
		try {
			list = getIPAuthMgrsTable(devId);			
			list.removeAll(amList);			
			if((new AuthMgrVerifier()).okToRemove(amList, list))
					colubrisSOAPDriver.deleteIPAuthMgrsTable(amList);
			else
				list.addAll(amList);
		}catch(IOException ioe){
			throw new IOException(ioe.getMessage());
		}		
			
		return list;
	}

	/**
	 * Same as the two-argument form, except that force=true skips the verifier and deletes
	 * unconditionally.
	 */
	public Vector removeAuthMgrs( DevID devId, Vector amList,
			boolean force) throws IOException,VerifierException {
			Vector list = new Vector();
		
			if(amList != null && amList.size() > 1)
				amList = moveLocalIPToLast(amList);		
				
			try {
				list = getIPAuthMgrsTable(devId);
				list.removeAll(amList);
				
				if(force)
					colubrisSOAPDriver.deleteIPAuthMgrsTable(amList);
				else {
					if((new AuthMgrVerifier()).okToRemove(amList, list))
						colubrisSOAPDriver.deleteIPAuthMgrsTable(amList);
					else
						list.addAll(amList);					
				}					
			}catch(IOException ioe){
				throw new IOException(ioe.getMessage());
			}		
			
		return list;
	}

	/**
	 * newAm is normalized by correctTheMask, which casts it to AuthMgr. If okToModify passes, the
	 * new entry replaces the old one at the old one's index, and on the device the old entry is
	 * deleted before the new one is written. If the check fails, the fetched table is returned
	 * unchanged.
	 */
	public Vector modifyAuthMgr( DevID devId, Object oldAm,
			Object newAm) throws VerifierException, IOException {
			Vector list = new Vector();
			newAm = correctTheMask(newAm);
			try {
				list = getIPAuthMgrsTable(devId);
				if((new AuthMgrVerifier()).okToModify(oldAm,newAm,list)) {
					int i = list.indexOf(oldAm);
					list.set(i, newAm);
					colubrisSOAPDriver.deleteAuthMgr(oldAm);
					colubrisSOAPDriver.setAuthMgr(newAm);
				}
			}catch(IOException ioe) {
				throw new IOException(ioe.getMessage());
			}
			return list;
		}
	
	/**
	 * Normalizes the entry, then appends it locally and writes it to the device only if okToAdd
	 * accepts it against the current table; a rejected entry leaves the list as fetched.
	 */
	public Vector setAuthMgr(DevID devId, Object am) throws IOException, VerifierException{
		Vector list = new Vector();
		am = correctTheMask(am);
		try {
			list = getIPAuthMgrsTable(devId);
			if((new AuthMgrVerifier()).okToAdd(am,list)) {
				list.add(am);
				colubrisSOAPDriver.setAuthMgr(am);				
			}
		}catch(IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		
		return list;		
	}
	
	/**
	 * The whole normalized list is checked in one okToAdd call, then each entry is written
	 * separately. An IOException partway through leaves the earlier entries already written on the
	 * device.
	 */
	public Vector setAuthMgr(DevID devId, Vector amList) throws IOException, VerifierException {
		Vector list = new Vector();		
		amList = correctTheMask(amList);
		try {
			list = getIPAuthMgrsTable(devId);
			if((new AuthMgrVerifier()).okToAdd(amList, list)) {
				ListIterator l =amList.listIterator();
				while(l.hasNext()) {
					Object am = l.next();
					list.add(am);
					colubrisSOAPDriver.setAuthMgr(am);
				}
								
			}
		}catch(IOException ioe) {
			throw new IOException(ioe.getMessage());			
		}
		
		return list;
	}
	
	/**
	 * With force=true the verifier is skipped and the entry is always added; otherwise this
	 * behaves like the two-argument form.
	 */
	public Vector setAuthMgr(DevID devId, Object am, boolean force) throws IOException, VerifierException{
		Vector list = new Vector();		
		am = correctTheMask(am);
		try {
			list = getIPAuthMgrsTable(devId);
			
			if(force) {
				list.add(am);
				colubrisSOAPDriver.setAuthMgr(am);
			} else {
				if((new AuthMgrVerifier()).okToAdd(am,list)) {
					list.add(am);
					colubrisSOAPDriver.setAuthMgr(am);				
				}
			}
			
		}catch(IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		
		return list;		
	}
	
	/**
	 * Uses colubrisSOAPDriver as it stands without reinitializing, so initializeSOAPObject must
	 * have run for the intended device first.
	 */
	protected void setAuthMgrs(Vector list) throws IOException {		
		colubrisSOAPDriver.setAuthMgrs(list);		
	}
	
	/**
	 * Like setAuthMgrs, this relies on colubrisSOAPDriver having been set by an earlier
	 * initializeSOAPObject.
	 */
	protected void deleteIPAuthMgrsTable(Vector list) throws IOException {
		colubrisSOAPDriver.deleteIPAuthMgrsTable(list);
		
	}
	/**
	 * Builds the HTTPS URL and timeout from the helper, then reads the firmware revision over
	 * SNMP. A revision starting with "5.4." (for example "5.4.2") uses SoapapiStub; any other
	 * revision uses ServiceStub. Both stubs get HTTP/1.0, the helper's protocol handler and the
	 * timeout before GetSOAPVersion is called. The returned version string then selects the
	 * driver.
	 */
	public void initializeSOAPObject(DevID devId) throws IOException{
		String target = null;
		String soapVersion = null;
		String localColubrisDevice = null;
		try {
			localColubrisDevice = devId.getIpAddress();
			m_trc.trace(5,"Inside InitializeSOAPObject for the device " + localColubrisDevice);
			target =ColubrisSOAPHelper.getInstance().getHTTPSURL(localColubrisDevice);
			m_trc.trace(5,"Inside InitializeSOAPObject the Target is " + target);
			long soTimeout =ColubrisSOAPHelper.getInstance().getTimeout();
			m_trc.trace(5,"Inside InitializeSOAPObject the timeout is " + soTimeout);
				String firmwareRev = getFirmwareRevision(devId);
				m_trc.trace(5,"Inside InitializeSOAPObject Firmware revision:" + firmwareRev );
				if(firmwareRev.startsWith("5.4.")){
					SoapapiStub soapapi = new SoapapiStub(target);
					assert (soapapi != null);
					soapapi._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__", "HTTP/1.0");
					soapapi._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());   
			    	soapapi._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout); 
			    	
			    	SoapapiStub.GetSOAPVersion request1 = new SoapapiStub.GetSOAPVersion();
			    	SoapapiStub.GetSOAPVersionResponse response1 = new  SoapapiStub.GetSOAPVersionResponse();
			    	
			    	response1 = soapapi.GetSOAPVersion(request1);
			    	soapVersion = response1.getVersion();  
			    	
				}else{					
					service = new ServiceStub(target);
			    if(service != null ){
			    	m_trc.trace(5,"Inside InitializeSOAPObject service is not null");
			    	service._getServiceClient().getOptions().setTimeOutInMilliSeconds(soTimeout); 
			        service._getServiceClient().getOptions().setProperty("__HTTP_PROTOCOL_VERSION__", "HTTP/1.0");
			        service._getServiceClient().getOptions().setProperty("CUSTOM_PROTOCOL_HANDLER",ColubrisSOAPHelper.getInstance().getProtocolHandler());
			        
			        ServiceStub.GetSOAPVersion request = new ServiceStub.GetSOAPVersion();
			        ServiceStub.GetSOAPVersionResponse response = new  ServiceStub.GetSOAPVersionResponse();
			        
			        response  = service.GetSOAPVersion(request);
			        soapVersion = response.getVersion();   
				}
				}
				
		    m_trc.trace(5,"Inside ColubrisSecurityDriver SOAP Version:" + soapVersion);
		    
		    
		}catch(Exception e) {
			
			m_trc.trace(5,"Exception occured Inside InitializeSOAPObject ColubrisSOAPDriver");
		}
		// When no version was obtained, colubrisSOAPDriver keeps whatever driver an earlier call
		// set.
		if(soapVersion == null)
			throw new IOException(" SOAP communication failed for the device" + localColubrisDevice);
		// If the helper has no driver for this version, the field is set to null before the
		// exception is thrown.
		colubrisSOAPDriver = ColubrisSOAPHelper.getInstance().getSOAPDriver(soapVersion);
		if(colubrisSOAPDriver == null)
			throw new IOException("Driver is not availalble for SOAP Version" + soapVersion);
		m_trc.trace(5,"Inside InitializeSOAPObject ColubrisSOAPDriver initiliazed");
		colubrisSOAPDriver.setColubrisDevice(localColubrisDevice);
		colubrisSOAPDriver.setTracerObj(m_trc);
		m_trc.trace(5,"Inside InitializeSOAPObject ColubrisSOAPDriver initiliazed" + colubrisSOAPDriver.getColubrisDevice());
	    
	
		
	}
	
	/**
	 * Constant capability flag: trap receivers are supported, but supportsTrapFilters below says
	 * filters are not.
	 */
	public boolean isTrapReceiverIF() {
		return true;
	}

	public boolean supportsTrapFilters() {
		return false;
	}

	/**
	 * An IOException is rethrown with only its message, dropping the original exception.
	 */
	public Vector getTrapReceivers(DevID devId) throws IOException{
		
		Vector list = new Vector();
		
		try {
			list = getTrapReceiverTable(devId);
			
		}catch(IOException ioe) {
			throw new IOException(ioe.getMessage());
		}
		
		return list;
		
	}
	
	/**
	 * timeout and retries are ignored; the SOAP timeout comes from the helper in
	 * initializeSOAPObject.
	 */
	public Vector getTrapReceivers(DevID devId, int timeout, int retries)
	throws IOException {
		
		return getTrapReceivers(devId);
	}
	
	/**
	* Gets a Vector of the TrapReceiver objects configured on the device.
	*
	* @param	devId
	*           
	*/
	protected Vector getTrapReceiverTable(DevID devId)	throws IOException {
		
		// Reinitializing here keeps colubrisSOAPDriver pointed at devId for the writes and
		// instanceof checks the callers make afterwards.
		initializeSOAPObject(devId);		
		
		return colubrisSOAPDriver.getTrapReceiverTable();		
	}

	/**
	* Sets Trap Receiver(s).
	*
	* @param	tr a <code>Vector</code> filled with TrapReceiver objects.
	*/
	public Vector setTrapReceiver(DevID devId, Vector tr) throws VerifierException,IOException{
		
		// Accepted receivers are appended and sent as a batch. With the ColubrisSOAP250Driver, an
		// IOException whose message starts with "Maximum" becomes a VerifierException, and after
		// success the resulting list is written to the receiver cache under the device's IP
		// address. That cache write also happens when the verifier rejected the change, in which
		// case the list is the table as fetched.
		Vector list = new Vector();
		
		try {
			list = getTrapReceiverTable(devId);
			
			if((new TrapReceiverVerifier(5)).okToAdd(tr,list)) {
				list.addAll(tr);
				colubrisSOAPDriver.setTrapReceivers(tr);				
				
			}
		}catch(IOException ioe){
			// The message check guards against null before startsWith; other drivers, and other
			// messages, fall through to a plain IOException.
			if(colubrisSOAPDriver instanceof ColubrisSOAP250Driver) {
				if(ioe.getMessage() != null && ioe.getMessage().startsWith("Maximum"))
					throw new VerifierException("Max Entries Reached","Max entries have been reached, \ndelete the notification receivers in the Device\n and then use PCM to manage Trap receivers");
			}
			throw new IOException(ioe.getMessage());
		}
		if(colubrisSOAPDriver instanceof ColubrisSOAP250Driver) {
			TrapReceiverCacheManager trManager = new TrapReceiverCacheManager();  
			trManager.writeObject(devId.getIpAddress(), list);
		}
		    	
		return list;		
	}
	/**
	 * timeout and retries are ignored.
	 */
	public Vector setTrapReceiver(DevID devId, Vector tr, int timeout, int retries)
       throws VerifierException, IOException {
		
		return setTrapReceiver(devId, tr);		
	}
	
	/**
	 * timeout and retries are ignored; this delegates to the single-receiver form.
	 */
	public Vector setTrapReceiver(DevID devId, Object tr, int timeout, int retries)
    throws VerifierException, IOException {
	
		return setTrapReceiver(devId, tr);		
    }
	
	/**
	* Sets a single Trap Receiver.
   	*/
	public Vector setTrapReceiver(DevID devId, Object tr)
       throws VerifierException, IOException {
		// Same flow as the Vector form, but for one receiver, using okToAdd, add and
		// setTrapReceiver.
		Vector list = new Vector();
		
		try {
			list = getTrapReceiverTable(devId);
			
			if((new TrapReceiverVerifier(5)).okToAdd(tr,list)) {
				list.add(tr);
				colubrisSOAPDriver.setTrapReceiver(tr);				
				
			}
		}catch(IOException ioe){
			if(colubrisSOAPDriver instanceof ColubrisSOAP250Driver) {
				if(ioe.getMessage() != null && ioe.getMessage().startsWith("Maximum"))
					throw new VerifierException("Max Entries Reached","Max entries have been reached, \ndelete the notification receivers in the Device\n and then use PCM to manage Trap receivers");
			}
			throw new IOException(ioe.getMessage());
		}
		if(colubrisSOAPDriver instanceof ColubrisSOAP250Driver) {
			TrapReceiverCacheManager trManager = new TrapReceiverCacheManager();  
			trManager.writeObject(devId.getIpAddress(), list);
		}
		    	
		return list;		
	}

	/**
	 * Like setAuthMgrs, this uses colubrisSOAPDriver without reinitializing it.
	 */
	protected void setTrapReceivers(Vector list) throws IOException {
		colubrisSOAPDriver.setTrapReceivers(list);
		
	}	
	
	/**
	 * Unlike removeAuthMgrs, the verifier sees the full table before anything is removed. No
	 * "Maximum" translation is done here, but the 250-driver cache is still refreshed with the
	 * resulting list.
	 */
	public Vector removeTrapReceivers(DevID devId, Vector traps) throws VerifierException,IOException{
		Vector list = new Vector();
		try {
			list = getTrapReceiverTable(devId);
			if((new TrapReceiverVerifier(5)).okToRemove(traps,list)) {
				list.removeAll(traps);
				
				colubrisSOAPDriver.deleteTrapReceiverTable(traps);
			}
		}catch(IOException ioe){
			throw new IOException(ioe.getMessage());
		}
		if(colubrisSOAPDriver instanceof ColubrisSOAP250Driver) {
			TrapReceiverCacheManager trManager = new TrapReceiverCacheManager();  
			trManager.writeObject(devId.getIpAddress(), list);
		}
		
		return list;
				
	}
	
    /**
     * timeout and retries are ignored.
     */
    public Vector removeTrapReceivers(DevID devId, Vector traps, int timeout,
			int retries) throws VerifierException, IOException{
		
		return removeTrapReceivers(devId, traps);
	}
	 
	/**
	 * The verifier is given the whole current table with null as its second argument.
	 */
	public Vector removeAllTrapReceivers(DevID devId) throws VerifierException,IOException{
		Vector list = new Vector();
		
		try {
			list = getTrapReceiverTable(devId);
			if((new TrapReceiverVerifier(5)).okToRemove(list,null)) {
				// The whole table goes to deleteTrapReceiverTable; the list is emptied afterwards,
				// so the method returns an empty list.
				
				colubrisSOAPDriver.deleteTrapReceiverTable(list);							
				list.removeAllElements();
			}
		}catch(IOException ioe){
			throw new IOException(ioe.getMessage());
		}
		
		return list;
		
	}
	
	/**
	 * timeout and retries are ignored.
	 */
	public Vector removeAllTrapReceivers(DevID devId, int timeout, int retries)
			throws VerifierException, IOException {
			
			return removeAllTrapReceivers(devId);
		
	}

	/**
	 * Both arguments must be TrapReceiver instances. The old receiver's community name is copied
	 * onto the caller's new object before verification, so this method never changes a receiver's
	 * community name. If okToModify passes, the new receiver takes the old one's index, and on the
	 * device the old one is deleted before the new one is set.
	 */
	public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap) throws VerifierException, IOException{
				
		Vector list = new Vector();
		TrapReceiver oldTrapReceiver = (TrapReceiver)oldTrap;
		TrapReceiver newTrapReceiver = (TrapReceiver)newTrap;
		newTrapReceiver.setCommName(oldTrapReceiver.getCommName());
		
		try {
			
			list = getTrapReceiverTable(devId);
			
			if((new TrapReceiverVerifier(5)).okToModify(oldTrap,newTrap,list)) {
				int i = list.indexOf(oldTrap);
				list.set(i, newTrap);
				
				colubrisSOAPDriver.deleteTrapReceiver(oldTrap);				
				colubrisSOAPDriver.setTrapReceiver(newTrap);
			}
		}catch(IOException ioe) {
			// Same "Maximum" translation as setTrapReceiver, applied only with the
			// ColubrisSOAP250Driver.
			if(colubrisSOAPDriver instanceof ColubrisSOAP250Driver) {
				if(ioe.getMessage() != null && ioe.getMessage().startsWith("Maximum"))
					throw new VerifierException("Max Entries Reached","Max entries have been reached, \ndelete the notification receivers in the Device\n and then use PCM to manage Trap receivers");
			}
			throw new IOException(ioe.getMessage());
			
		}
		if(colubrisSOAPDriver instanceof ColubrisSOAP250Driver) {
			TrapReceiverCacheManager trManager = new TrapReceiverCacheManager();  
			trManager.writeObject(devId.getIpAddress(), list);
		}
		    							
		return list;

    }

	/**
	 * timeout and retries are ignored.
	 */
	public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, int timeout, int retries)
    throws VerifierException, IOException{
		
		return modifyTrapReceiver(devId,oldTrap,newTrap);
	}
	
	/**
	 * Runs the superclass finalizer first, then cleans up and clears the SOAP driver, then cleans
	 * up the stub's service client while ignoring any failure from it. Any Throwable is passed
	 * through rethrow, so checked exceptions can leave a method that declares none.
	 */
	public void finalize() {
		
		
		try {
			super.finalize();
			if(colubrisSOAPDriver != null){
				colubrisSOAPDriver.cleanup();
				colubrisSOAPDriver = null;
			}
			if(service != null) {
				try {
				service._getServiceClient().cleanup();
				}catch(Exception servicee) {
					//do nothing
				}
			}
		
		}catch(Throwable t) {
			// rethrow never returns normally; the throw keyword only ends this path.
			throw rethrow(t);
		}
		
	}
	/**
	 * Changes the passed vector in place and returns that same vector. Only the first AuthMgr
	 * whose address equals the local host's address string is moved to the end; for example, with
	 * the local host as B, [A, B, C] becomes [A, C, B]. If the local host cannot be resolved, the
	 * list is returned as given.
	 */
	private Vector moveLocalIPToLast( Vector amList )
    {
      InetAddress inet = null;
      
      try
      {
         inet = JCoreFramework.getLocalHost();
      }
      catch ( UnknownHostException uhe )
      {
    	  uhe.printStackTrace();
         return amList;
      }
      
      // get local IP address
      String localIP = new String(inet.getHostAddress());
      
      AuthMgr mgr = null;
      boolean move = false;
      Iterator iter = amList.iterator();
      while( iter.hasNext() )
      {
         mgr = (AuthMgr)iter.next();
         if( localIP.equals(mgr.getAddr()))
         {
            // The break is required, because continuing to iterate after remove would make the
            // iterator throw ConcurrentModificationException.
            amList.remove( mgr );
            move = true;
            break;
         }
      }
      
      if ( move )
      {
         // add the local machine ip to the end of vector
         amList.add( mgr );
      }

      iter = amList.iterator();
      while ( iter.hasNext() )
      {
         mgr = (AuthMgr)iter.next();
      }
      
      return amList;
    }
	/**
	 * Returns a new vector, so the caller's list is left unchanged; each element must be an
	 * AuthMgr.
	 */
	private Vector correctTheMask(Vector list) {
		m_trc.trace(5,"Inside Correct The Mask of list");
		Iterator iter = list.iterator();
		Vector newList = new Vector();
		while(iter.hasNext()) {
			newList.add(correctTheMask(iter.next()));			
		}		
		return newList;
	}
	/**
	 * Builds a fresh AuthMgr from IPUtil.extractNetwork's result and the same mask, so only the
	 * address and mask carry over from the original object.
	 */
	private Object correctTheMask(Object object)
	{
        m_trc.trace(5,"Inside Correct The Mask of Object");
        AuthMgr am = (AuthMgr)object;
        String newIp = new IPUtil().extractNetwork(am.getAddr(), am.getIpMask());
        m_trc.trace(5,"the IP AND THE MASK IS " + newIp + am.getIpMask());
        return new AuthMgr(newIp,am.getIpMask());

    }

	

    /**
     * Passing 0 keeps the session's own socket timeout. If openCLISession fails, it has already
     * cleared m_alp, so the finally block's closeCLISession does nothing.
     */
    public void enableSNMPV2( DevID devId ) throws DevMgrException
    {
       try
       {
    	   m_trc.trace(5,"From ColubrisSecurityDriver");
       	   openCLISession(devId,0);
    	   m_alp.enableSNMPV2();
       }
       catch ( DevMgrException e )
       {
    	   m_trc.trace(5,"enableSNMPv2::Error: " + e.getErrorString());
          throw e;
       }
       finally
       {
          closeCLISession();
       }
    }

    /**
     *  enable snmp v3.
     */
    public void enableSNMPV3( DevID devId ) throws DevMgrException
    {
       try
       {
            m_trc.trace(5,"From ColubrisSecurityDriver");
            openCLISession(devId,0);
    	    m_alp.enableSNMPV3(); 	
    	    
       }
       catch ( DevMgrException e )
       {
    	   m_trc.trace(5,"enableSNMPv3::Error: " + e.getErrorString());
          throw e;
       }
       finally
       {
          closeCLISession();
       }
    }


    /**
     *  disable snmp v2.
     */
    public void disableSNMPV2( DevID devId ) throws DevMgrException
    {
       try
       {
             m_trc.trace(5,"From ColubrisSecurityDriver");
             openCLISession(devId,0);
             m_alp.disableSNMPV2();
       }
       catch ( DevMgrException e )
       {
    	   m_trc.trace(5,"disableSNMPv2::Error: " + e.getErrorString());
          throw e;
       }
       finally
       {
          closeCLISession();
       }
    }

    /**
     *  disable snmp v3.
     */
    public void disableSNMPV3( DevID devId ) throws DevMgrException
    {
       try
       {
    	   
    	    m_trc.trace(5,"From ColubrisSecurityDriver");
    	    openCLISession(devId,0);
    	    m_alp.disableSNMPV3();
       }
       catch ( DevMgrException e )
       {
    	   m_trc.trace(5,"disableSNMPv3::Error: " + e.getErrorString());
          throw e;
       }
       finally
       {
          closeCLISession();
       }
    }

    /**
     *  Creates the CLI manager user.
     */
    public void setCLIManager( DevID devId, String mName, String mPwd )
               throws DevMgrException
    {
       try
       {
        m_trc.trace(5,"ColubrisSecurityDriver : setCLIManager:"); 	   
    	if((mName != null) || (mPwd != null)) {
    	
    		openCLISession(devId,0);
    		m_alp.createManagerUser(mName,mPwd);
    	}
       }
       catch ( DevMgrException e )
       {
    	   m_trc.trace(5,"setCLIManager::Error: " + e.getErrorString());
          throw e;
       }
       finally
       {
          closeCLISession();
       }
    }
	
	/**
	 * An IOException becomes a DevMgrException with a fixed message; the original message appears
	 * only in the trace.
	 */
	public Vector getCommNames( DevID devId ) throws DevMgrException {
		
		try {
			this.initializeSOAPObject(devId);
		}catch(IOException e) {
			m_trc.trace(5,"IOException in Initialising SOAP");
        	throw new DevMgrException("IOException in Initialising SOAP");
			
		}
		
        return	colubrisSOAPDriver.getCommNames(devId);
    }
	
    /**
     * The list gets cName only when the active SNMP version is 1 or 2, so for other versions
     * nothing is set. A write view of 5 sets the write community; any other value sets the read
     * community. An IOException becomes DevMgrException(5), and both close() and closeCLISession
     * run in finally.
     */
    public void setCommName( DevID devId, Object cName ) throws DevMgrException, VerifierException
    {
    	CommName cn;
    	m_trc.trace(5,"ColubrisSecurityDriver : SetCommName ");
		Vector list;
   	
    	try {
    		open(devId);
			list = new Vector();
        
	    	if( devId.getActiveSnmpVersion() == 1 || devId.getActiveSnmpVersion() == 2 )
	    	{
	    		list.add( cName );
	    	}
    	
	    	Iterator iter = list.iterator();

	    	                 	
	    	while( iter.hasNext() ) {
	    		cn = (CommName)iter.next();
	    		m_trc.trace(5,"ColubrisSecurityDriver : SetCommName ********");
				m_trc.trace(5,"ColubrisSecurityDriver : SetCommName " + cn.getReadView());
				m_trc.trace(5,"ColubrisSecurityDriver : SetCommName " + cn.getWriteView());
				// Called inside the loop, but after the first pass it only takes openCLISession's
				// reuse branch.
				openCLISession(devId,0);
				if( cn.getWriteView().longValue() == 5 ) {
					m_alp.setSNMPWriteCommunity(devId,cn.getName());				
				}
				else {
				
					m_alp.setSNMPReadCommunity(devId,cn.getName());
				}
				
			}
       	}
       	catch( DevMgrException e ) {
    		m_trc.trace(5,"setCommName::Error1: " + e.getErrorString());
    		throw e;
       }
       catch( IOException ioe ) {
    	   m_trc.trace(5,"setCommName::Error3: " + ioe.toString());
    	   throw new DevMgrException( 5 );
       }
       
       finally {
    	   close();
    	   closeCLISession();
       }
    }

    /**
     * An IOException becomes a DevMgrException with a fixed message, as in getCommNames.
     */
    public Vector getUSMUsers( DevID devId ) throws DevMgrException {
    	try {
    		initializeSOAPObject(devId);
    	
    	}catch(IOException e) {
    		m_trc.trace(5,"IOException in Initialising SOAP");
        	throw new DevMgrException("IOException in Initialising SOAP");
    		      
    	}
    	return colubrisSOAPDriver.getUSMUsers(devId);
    	
    	
    }
    /**
     * Uses m_alp directly without opening a session, so a session must already be open through
     * openCLISession or setCLISession. Each user goes to setUSMUser in list order.
     */
    public void addUSMUsers( DevID devId, Vector list ) throws DevMgrException {
    	
		m_trc.trace(5,"ColubrisSecurityDriver : addUSMUsers ");
		USMUser us;
    	Iterator iter = list.iterator();
    	while( iter.hasNext() ) {
    		us = (USMUser)iter.next();
			m_alp.setUSMUser(devId,us);
    	
    	}
		
		
		
	}
	
	/**
	 * Identical to addUSMUsers: each user is passed to setUSMUser on the already-open session.
	 */
	public void modifyUSMUsers( DevID devId, Vector list ) throws DevMgrException {
		m_trc.trace(5,"ColubrisSecurityDriver : modifyUSMUsers ");
		USMUser us;
		Iterator iter = list.iterator();
		while( iter.hasNext() ) {
			us = (USMUser)iter.next();
			m_alp.setUSMUser(devId,us);
		
		}
		
	}

	
    /**
     * Only newC is applied: it goes to the read or write community on the same write-view rule as
     * setCommName. If the active SNMP version is not 1 or 2, nothing is set.
     */
    public void modifyCommName( DevID devId, Object oldC, Object newC )
       throws VerifierException, DevMgrException
    {
    	CommName cn;
    	Vector list;
    	try {
    		open(devId);
			list = new Vector();
			if( devId.getActiveSnmpVersion() == 1 || devId.getActiveSnmpVersion() == 2 )
			{
				list.add( newC );
			}
	    	
	    	Iterator iter = list.iterator();
	    	
	    	while( iter.hasNext() ) {
	    		cn = (CommName)iter.next();
	    		m_trc.trace(5,"ColubrisSecurityDriver : modifyCommName ********");
				m_trc.trace(5,"ColubrisSecurityDriver : modifyCommName " + cn.getReadView());
				m_trc.trace(5,"ColubrisSecurityDriver : modifyCommName " + cn.getWriteView());
				openCLISession(devId,0);
				if( cn.getWriteView().longValue() == 5 ) {
					m_alp.setSNMPWriteCommunity(devId,cn.getName());				
				}
				else {
				
					m_alp.setSNMPReadCommunity(devId,cn.getName());
				}
			
	    	}
    	}
    	catch( DevMgrException e )
        {
    		m_trc.trace(5,"setCommName::Error1: " + e.getErrorString());
           throw e;
        }
        catch( IOException ioe ) {
     	   m_trc.trace(5,"setCommName::Error3: " + ioe.toString());
     	   throw new DevMgrException( 5 );
        }
        finally {
     	   close();
     	   closeCLISession();
        }
    }
  
    /**
     * Uses m_alp without opening it, and calls close() but not closeCLISession, so any CLI session
     * stays held after return. Each user is deleted by name.
     */
    public void removeUSMUsers( DevID devId, Vector list ) throws DevMgrException {
    	try {
    		m_trc.trace(5,"ColubrisSecurityDriver : removeUSMUsers ");
    		open(devId);
    		USMUser us;
			Iterator iter = list.iterator();
			while( iter.hasNext() ) {
				us = (USMUser)iter.next();
				m_alp.delUSMUsers(devId, us.getUSMUserName());
			}
    	}catch( DevMgrException e ) {
			m_trc.trace(5,"removeUSMUsers::Error1: " + e.getErrorString());
			throw e;
		}catch(IOException e) {
			m_trc.trace(5,"removeUSMUsers::Error2: " + e.toString());
			throw new DevMgrException(5);
		}finally {
			close();
		}    	
    }

	/**
	 * Always returns false; a failure from open is only traced.
	 */
	public boolean isTelnetEb(DevID devId) throws DevMgrException {
		
		try {
			open(devId);
			
		}catch(IOException e) {
			m_trc.trace(5,"isTelnetEb Error " + e.toString());
			
		}
		
		return false;
					
	}

	/**
	 * Always returns true; a failure from open is only traced.
	 */
	public boolean isSSHEb(DevID devId) throws DevMgrException {
		try {
			open(devId);
		}catch(IOException e) {
			m_trc.trace(5,"isSSHEb Error " + e.toString());
		}
		
		return true;
	}
	
	/**
	 * Always fails with DevMgrException(8).
	 */
	public void enableTelnet(DevID devId) throws DevMgrException {
		throw new DevMgrException(8);
	}

	/**
	 * Always returns true after attempting open.
	 */
	public boolean isCLIPwdEb(DevID devId) throws DevMgrException { 
		try {
    		open(devId);
		}catch(IOException e) {
			m_trc.trace(5,"isCLIPwdEb Error " + e.toString());
		}
		return true;
	}

	/**
	 * Reads the firmware revision OID through the inherited m_snmp and m_ftarget after open. A
	 * non-ok response throws a DevMgrException, which the generic catch below rewraps using its
	 * toString. The first returned value is read as a string.
	 */
	private String getFirmwareRevision(DevID devId) throws DevMgrException
    {
		String firmwareVersion = "";
		try {
       	  open(devId);
       	  Msg req = m_snmp.createMsg( m_ftarget );
          req.getPdu().addOid(
             OID_systemFirmwareRevision);
          Msg resp = m_snmp.get( m_ftarget, req );
          if( !resp.isOk() )
          {
        	 String err = "getFirmwareRevision() failed for device:" + resp.getErrString();
 			 m_trc.trace(5,"ColubrisSecurityDriver::getFirmwareRevision() Error " + err.toString());
  			 throw new DevMgrException( err );
          }
          
          firmwareVersion = resp.getPdu().getVal(0).asString();
		}
      
	  catch( Exception e ) {
          throw new DevMgrException( e.toString() );
       }
       close();
	  return firmwareVersion;
    }

	// Rethrows a checked Throwable without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		// T is inferred as an unchecked type at the call site, so a checked Throwable is thrown
		// without being declared.
		throw (T) thrown;
	}
	
	/**
	 * Set by initializeSOAPObject, read by every table and query method, and cleared by finalize.
	 */
	private ColubrisSOAPDriverIF colubrisSOAPDriver = null;
}
