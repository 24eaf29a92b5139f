/*
 * Reads and sets a device's single trap destination through its telnet CLI, using the login, read
 * and write helpers of AbstractCli420Wireless. getTrapReceiverTable runs show snmp and parses the
 * host address with readTrapDest, returning an empty list when the device reports 0.0.0.0.
 * setTrapReceivers enters config mode and writes only the first entry with community public, then
 * rejects any longer list with a VerifierException. loginToDevice and logoutFromDevice turn the
 * helpers' results into SecurityErrorStatus codes.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCli420Wireless;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TrapReceiverCli420 extends AbstractCli420Wireless

{
    public TrapReceiverCli420(DevID devid, TracerIF t, PropertyDB privateData) {
    	super(devid, t, privateData);
    }
    
    /**
     * A zero result from loginAuthenticate maps to status 0 and any other value to status 8. A
     * DriverException becomes a status built from the exception instead of propagating.
     */
    public SecurityErrorStatus loginToDevice()
    {
    	SecurityErrorStatus err;
    	
    	try {
			int res = loginAuthenticate();
			if(res == 0) {
				err = new SecurityErrorStatus(0);
			}
			else {
				err = new SecurityErrorStatus(8);
			}
		} catch (DriverException e) {
			err = new SecurityErrorStatus(e);
		}
		return err;
    }

    /**
     * Same mapping for logout, with status 10 for a nonzero result.
     */
    public SecurityErrorStatus logoutFromDevice()
    {
    	SecurityErrorStatus err;
    	
    	try {
			int res = super.logout();
			if(res == 0) {
				err = new SecurityErrorStatus(0);
			}
			else {
				err = new SecurityErrorStatus(10);
			}
		} catch (DriverException e) {
			err = new SecurityErrorStatus(e);
		}
		return err;
    }
	  
	    public void setTrapReceivers(Vector list)
	    throws VerifierException, IOException
	{
		// An empty list returns before any CLI traffic, so no existing destination is touched.
		if (list.size() <= 0)
        {
            return;
        }
		
		// The sentinel is off for the config exchange; on a prompt timeout it is set back to true
		// before throwing.
		setAddSentinal(false);
		//Enter into config mode
		telnetWrite("config\r");
		
		Pattern currentPattern[] = new Pattern[1];
		// Waits for the configuration prompt ending in '#'; a null read means the prompt never
		// came.
		currentPattern[0] = Pattern.compile("(\\p{ASCII})*#");
		String res = telnetRawRead(currentPattern);
		if(res == null) {
			trace(5, "TrapReceiverCli420::setTrapReceivers::Error1: CLI Timeout");
			setAddSentinal(true);
			throw new IOException("setTrapReceivers: Cli Timeout");
		}
		//Now set the trap receiver
		TrapReceiver tr = (TrapReceiver)list.get(0);
		String destIP = tr.getAddr();
		// cmd already ends in a carriage return and another is appended when it is written, so two
		// are sent.
		String cmd = "snmp-server host "+destIP+" "+ "public" +"\r";
		
		telnetWrite(cmd + "\r");
		Pattern postCmdPattern[] = new Pattern[2];
		        postCmdPattern[0] = Pattern.compile(".*#");
		        postCmdPattern[1] = Pattern.compile("Invalid input");

		res = telnetRead(postCmdPattern);
		Pattern resultCmd[] = new Pattern[1];
		resultCmd[0] = Pattern.compile("Invalid input");
		Matcher matcher;
		
		// The whole reply is searched for "Invalid input", which marks a rejected command.
		matcher = resultCmd[0].matcher(res);
		boolean invalidcmd = matcher.find();
		if(invalidcmd == true) {
			throw new IOException("setTrapReceivers: Cli Error :"+"Invalid input");
		}
		
		// This check comes after the write, so with two or more entries the first is already set
		// on the device when the VerifierException is thrown.
		if (list.size() > 1)
		{
            throw new VerifierException("Exceeded limit", "Adding new trap receiver failed: Limit Exceeded");
		}
	}
	
	  protected Vector getTrapReceiverTable()
	   throws IOException
	{
		Vector list = new Vector();
		String cmd = "show snmp";
		telnetWrite(cmd + "\r");

		Pattern postCmdPattern[] = new Pattern[3];
		        postCmdPattern[0] = Pattern.compile("SNMP Information");
				postCmdPattern[1] = Pattern.compile(".*#");
				postCmdPattern[2] = Pattern.compile("Invalid input");

		String res = telnetRead(postCmdPattern);

		Pattern resultCmd[] = new Pattern[1];
		resultCmd[0] = Pattern.compile("Invalid input");

		Matcher matcher;

		matcher = resultCmd[0].matcher(res);
		boolean invalidcmd = matcher.find();
		if(invalidcmd == true) {
			throw new IOException("getTrapReceiverTable: Cli Error : "+"Invalid input");
		}
		
		String destIP = readTrapDest(res);
		destIP = destIP.trim();
		if (destIP.equalsIgnoreCase("0.0.0.0")) {
			return list;
		}
		TrapReceiver tr = new TrapReceiver(destIP.trim());
        list.add(tr);
		return list;
	}

		  private String readTrapDest(String str)
		{
			String trapDestIP = new String("0.0.0.0");
			if(str == null) {
				return trapDestIP;
			}
			
			String searchStr = new String(str);

			int startIndex = searchStr.indexOf("Host Name/IP");
			String buff = searchStr.substring(startIndex);

			searchStr = new String(buff);
			startIndex = searchStr.indexOf(":");
			int endIndex = searchStr.indexOf("Trap Community");
			buff = searchStr.substring(startIndex+1, endIndex);

			StringTokenizer st = new StringTokenizer(buff,":");
			if(st != null) {
				String hostIP = st.nextToken();
				if(hostIP != null) {
					trapDestIP = hostIP;
				}
			}
			return trapDestIP;
		}
}
