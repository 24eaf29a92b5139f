/*
 * Manages SNMP trap receivers over a device's command line by sending snmp-server commands and
 * reading the text replies. At construction the slot selection and configure terminal are passed
 * to the base class as login commands through updatePatterns. The login and logout methods map the
 * base class's integer results to SecurityErrorStatus codes. Reading parses the show snmp-server
 * output line by line. Adding and removing loop over the given receivers, send one command each,
 * inspect the reply for known error text and commit after each success.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliAlphinity;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrapReceiverCliTokster extends AbstractCliAlphinity {
	
    protected static final String SHOW_SNMP_SERVER_CMD = "show snmp-server";
    protected static final String ADD_TRAP_RECEIVER_CMD = "snmp-server host ";
    protected static final String REMOVE_TRAP_RECEIVER_CMD = "no snmp-server host ";
    
    /**
     * Slot name used only to build the wireless-services login command.
     */
    private String m_slotName;
    
    protected static final String STR_NOPAGE = "no page";
    protected static final String STR_CONFIG = "configure terminal";
    protected static final String STR_ENABLE = "enable";
    protected static final String WIRELESS_SERVICE = "wireless-services ";

    /**
     * Constructor - takes a device id, a tracer, a profile (PropertyDB) and the slot name
     * @param devid
     * @param t
     * @param privateData
     * @param slotName
     */
    public TrapReceiverCliTokster(DevID devid, TracerIF t, PropertyDB privateData, String slotName) {
        super(devid, t, privateData);
        m_slotName = slotName;
        // Array order puts the slot selection before configure terminal; slot "3" gives
        // "wireless-services 3" as the first entry.
        String[] loginCmds = {WIRELESS_SERVICE + m_slotName,
                STR_CONFIG,
        };
        updatePatterns(null,null,null,loginCmds,null);
    }
    
	public SecurityErrorStatus loginToDevice() {
		try {
			// Zero is success; any other result maps to status 8, and a DriverException is carried
			// inside the returned status instead of being thrown.
			int res = loginAuthenticate();
			if (res != 0)
				return new SecurityErrorStatus(8);
		} catch (DriverException e) {		
			return new SecurityErrorStatus (e);
		}
		return new SecurityErrorStatus (0);
	}

	public SecurityErrorStatus logoutFromDevice() {
		try {
			// A nonzero logout result maps to status 10.
			int res = super.logout();
			if (res != 0)
				return new SecurityErrorStatus(10);
		} catch (DriverException e) {		
			return new SecurityErrorStatus (e);
		}
		return new SecurityErrorStatus (0);
	}
    
    public Vector getTrapReceivers() throws IOException {

    		Vector trapRec = new Vector();
    		String res = sendCLICommand(SHOW_SNMP_SERVER_CMD);
    		// A null reply means the command timed out, so no partial list is returned.
    		if (res == null) throw new IOException("Time Out");

    		Pattern[] currentPattern = new Pattern[1];
    		currentPattern[0] = Pattern.compile("trap receiver");
    		StringTokenizer strTokenizer = new StringTokenizer(res, "\n");
    		String lineRes = "";
    		while(strTokenizer.hasMoreElements()){
    			lineRes = strTokenizer.nextToken();
    			Matcher matcher = currentPattern[0].matcher(lineRes);
    			if (matcher.find()) {
    				String addrline = lineRes.substring(lineRes.indexOf(":")+1,lineRes.length()).trim();
    				StringTokenizer addrTokenizer = new StringTokenizer(addrline, " ");
    				if(addrTokenizer.hasMoreElements()){
    					String addr = addrTokenizer.nextToken();
    					if(addr.indexOf(":")>0)
    						addr = addr.substring(0,addr.indexOf(":")).trim();
    					trapRec.add (new TrapReceiver(addr));
    				}
    			}
    		}
            return trapRec;
    }

    public void addTrapReceivers(Vector trapRecVec) throws IOException {
		Pattern[] currentPattern = new Pattern[3];
    		currentPattern[0] = Pattern.compile("Error:could not add the host, IP addres already there");
    		currentPattern[1] = Pattern.compile("Invalid input");
    		currentPattern[2] = Pattern.compile("Incomplete command");
    		
        Iterator iter = trapRecVec.iterator();
        while(iter.hasNext()){
	    		TrapReceiver trapRec = (TrapReceiver)iter.next();
	    		
	    		// The plain command is tried first; on "Incomplete command" it is resent with "
	    		// v2c", and the checks that follow use the retry's reply.
	    		String res = sendCLICommand(ADD_TRAP_RECEIVER_CMD + trapRec.getAddr());
	    		Matcher matcher = currentPattern[2].matcher(res);
	    		if (matcher.find()) {
	    			res = sendCLICommand(ADD_TRAP_RECEIVER_CMD + trapRec.getAddr()+ " v2c");
	    		}
	    		
	    		matcher = currentPattern[0].matcher(res);
	    		// A duplicate host only produces a trace line and the loop continues.
	    		if (matcher.find()) {
	    			trace(8, "Looks like trap receiver is already present "+trapRec.getAddr());
	    		}
	    		
	    		matcher = currentPattern[1].matcher(res);
	    		if (matcher.find()) {
	    			trace(8, "Invalid input error while adding trap reciever "+trapRec.getAddr() );
	    			// Invalid input stops the batch with an IOException, after earlier receivers
	    			// have already been committed.
	    			throw new IOException("Invalid input error while adding trap reciever");
	    		}
	    		commit();
        }
    }

    public void removeTrapReceivers(Vector trapRecVec) throws IOException {
		Pattern[] currentPattern = new Pattern[1];
    		currentPattern[0] = Pattern.compile("Invalid input");
    		
        Iterator iter = trapRecVec.iterator();
        while(iter.hasNext()){
	    		TrapReceiver trapRec = (TrapReceiver)iter.next();
	    		// Removals are committed one at a time, so an error on one receiver leaves the
	    		// earlier ones removed.
	    		String res = sendCLICommand(REMOVE_TRAP_RECEIVER_CMD + trapRec.getAddr());
	    		Matcher matcher = currentPattern[0].matcher(res);
	    		if (matcher.find()) {
	    			trace(8, "Invalid input error while removing trap reciever "+trapRec.getAddr() );
	    			throw new IOException("Invalid input error while removing trap reciever");
	    		}
	    		commit();
        }
    }

}
