/*
 * Drives a second wireless device's command line through the session kept by
 * AbstractCli520Wireless. loginToDevice and logoutFromDevice map results to status codes 8 and 10,
 * or 0 on success, and wrap a DriverException into the status. The password is changed with a
 * single "passwd" command, and success is judged by a confirmation message in the reply. commit
 * sends nothing and returns an empty string. isManager tests a login with the credentials already
 * stored in the DevID and then always logs out.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCli520Wireless;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityCliWL520 extends AbstractCli520Wireless {

	public SecurityCliWL520(DevID devid, TracerIF tracer,PropertyDB privateData) {
		super(devid, tracer,privateData);
	}

	public SecurityErrorStatus loginToDevice() {
        int res;
        
        
        try {

			res = loginAuthenticate();
			if (res != 0) {
			    return new SecurityErrorStatus(8);
			}			    
		} catch (DriverException e) {
			return new SecurityErrorStatus(e);
		}
        
        
        return new SecurityErrorStatus(0);
    }	
	
    public SecurityErrorStatus logoutFromDevice() {
        int res;
        try {
			res = super.logout();
	        if (res != 0) {
	            return new SecurityErrorStatus(10);
	        }			
        } catch (DriverException e) {
        	return new SecurityErrorStatus(e);
        }
        return new SecurityErrorStatus(0);
    }
	
    public String commit() throws CfgMgrException{
        return "";
    }
    
    public void setCliUserAndPasswd(String user, String passwd) throws DevMgrException {
        // The length check runs before any command is sent. For example, a 5-character password
        // throws code 9 immediately.
        if (passwd.length() < 6 || passwd.length() > 32) {
            trace(5, "SecurityCLIWL520::setCliUserAndPasswd: Error while setting the CLI Password" +
            		"Password must be 6-32 characters long");
            throw new DevMgrException(9,
                    "Password must be 6-32 characters long");
        }
        
        Pattern[] currentPattern = new Pattern[1];
        currentPattern[0] = Pattern.compile("Password changed successfully");
        
        String res = null;
        try {
            // The command carries the current password taken from the DevID, followed by the new
            // password twice.
            res = this.sendCLICommand("passwd " + m_devid.getPassword() + " " + passwd +" " + passwd);
        }catch(CfgMgrException e)
        {
            trace(5, "SecurityCLIWL520::setCliUserAndPasswd::Error1: "+e.toString());
            // A CfgMgrException is reported as code 4, the same code as a null reply.
            throw new DevMgrException(4);
        }
        if (res == null) {
            trace(5, "SecurityCLIWL520::setCliUserAndPasswd::Error2: CLI Timeout");
            throw new DevMgrException(4);
        }
        
        Matcher matcher = currentPattern[0].matcher(res);
        // Any reply without "Password changed successfully" throws code 8 carrying the device
        // text.
        if (!matcher.find()) {
            trace(5, "SecurityCLIWL520::setCliUserAndPasswd::Error2: " + res);
            throw new DevMgrException(8, res);
        }
        
    }
    
    
    
    /**
     * A login status of 0 becomes 16; any other status is returned unchanged.
     */
    public SecurityErrorStatus isManager()
    {
        SecurityErrorStatus status = loginToDevice();        
        // always log out, whatever the login result
        logoutFromDevice();
        if(status.getErr() == 0)
        {
            status.setErr(16);
        }
        
        return status;
    }
}
