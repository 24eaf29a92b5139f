/*
 * Runs a wireless access point's security settings over its CLI session. loginToDevice
 * authenticates and then starts a background thread that keeps requesting the device's CLI
 * semaphore while the session is open. logoutFromDevice logs out, tells that thread to halt and
 * clears both references, so a login must come before a logout for the thread to be stopped.
 * isManager uses a login and logout pair as a probe. setCliUserAndPasswd and setUSMUser build CLI
 * commands and treat a null reply as a timeout.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCli530Wireless;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceCliSessionMgr;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SecurityCliWL530 extends AbstractCli530Wireless 
{
    
	SemaphoreSessionKeepAlive m_semThread = null;
	Thread m_thread = null;
    
    public SecurityCliWL530(DevID devid,TracerIF t, PropertyDB privateData)
    {
        super(devid, t, privateData);

        String[] loginCmds = {"configure terminal"};

        updatePatterns(null,null,null,loginCmds,null);
    }
    
    public SecurityErrorStatus loginToDevice()
    {

	trace(5, "SecurityCLIWL520::Login To Device called:");
	
        try
        {

            int res = loginAuthenticate();
            // A nonzero authentication result returns status 8 before any keep-alive thread is
            // created.
            if(res != 0)
                return new SecurityErrorStatus(8);

            // The keep-alive thread is created only after authentication succeeds. It holds this
            // driver and the device IP address.
            m_semThread = 
            new SemaphoreSessionKeepAlive(this, m_t, m_devid.getIpAddress());
            
            m_thread = new Thread(m_semThread);
            m_thread.start();
            
        }
        catch(DriverException e)
        {
            return new SecurityErrorStatus(e);
        }
        return new SecurityErrorStatus(0);
    }

    public SecurityErrorStatus logoutFromDevice()
    {
        try
        {
            // Logout runs before the thread is told to halt. On a nonzero result, 10 is returned
            // before the halt flag is set, and the finally block still clears both references, so
            // the thread then runs until its own time limit.
            int res = super.logout();
	
	trace(5, "SecurityCLIWL520::Logout To Device called:");

            if(res != 0)
                return new SecurityErrorStatus(10);

            if((m_thread != null))
            {
            	if (m_semThread != null)
            		m_semThread.setSemaphoreSessionKeepAlive(true);
            	
            	trace(5, "SecurityCLIWL520::Logout Device called:Semaphore close ");
          	}
        }
        catch(DriverException e)
        {
            return new SecurityErrorStatus(e);
        }
        finally
        {
        	// The finally block runs on every path, including the early returns, so the next login
        	// starts a fresh thread.
        	m_semThread = null;
       	 	m_thread = null;
        }

        return new SecurityErrorStatus(0);
    }

    /**
     * setUSMUser calls this method and ignores the returned empty string.
     */
    public String commit() throws CfgMgrException
    {
        //
        // For Wireless driver
        return "";            
    }

    public void setCliUserAndPasswd(String user, String passwd) throws DevMgrException
    {

        String res = null;
        Pattern[] currentPattern = new Pattern[1];
        // This text is the only failure marker checked in the reply; any other output counts as
        // success.
        currentPattern[0] = Pattern.compile("Invalid input:");
        
        //
        // Send cli command    
        try
        {
            res = sendCLICommand("password manager "+ passwd);
        }
        catch(CfgMgrException e)
        {
          trace(5, "SecurityCLIWL520::setCliUserAndPasswd::Error1: " + e.toString());
          throw new DevMgrException(e);
        }
        
        // A null reply is taken as a CLI timeout and reported as code 4.
        if (res == null) 
        {
          trace(5, "SecurityCLIWL520::setCliUserAndPasswd::Error2: CLI Timeout" );
          throw new DevMgrException(4);
        }
        
        //
        // Check for error.
        Matcher  matcher = currentPattern[0].matcher(res);
        // find matches the marker anywhere in the reply, not only at its start.
        if (matcher.find())
        {
          trace(5, "SecurityCLIWL520::setCliUserAndPasswd::Error3: " + res);
          throw new DevMgrException(8, res);
        }        	      
    }

    public SecurityErrorStatus isManager()
    {
        SecurityErrorStatus status;

        //
        // First check whether cli access is active, e.g. whether cli is enabled 
        // or not.
        status =  loginToDevice();
        
        //
        // Logout from the device. 
        // ToDo:::  What to do if logout fails.
        logoutFromDevice();
        
        /*
         * If the user was able to login to the device, the error number
         * is changed to 16.
         */
        if(status.getErr() == 0)
            status.setErr(16);

        // A successful login is reported as 16. Failure codes from login (8 or a driver error)
        // pass through unchanged, and the logout result is ignored.
        return status;
    }

    public void setUSMUser(DevID devId,USMUser user)
    throws DevMgrException
    {
    	
    	// Sample CLI to be entered in Jungo //
    	/*
    	 * snmpv3 user admin auth md5 xxxx priv des yyyy
    	 */
    	
    	//
    	// First check whether the auth and priv passwords meet the minimum password
    	// length requirement. 
    	//
    	 
    	if (user.getAuthProtocol() != 0) 
    	{
    		// Length checks apply only when an auth protocol is set. A 5-character password is
    		// rejected with code 9, while lengths 6 and 32 are accepted.
    		if (user.getAuthPwd().length() < 6 ||user.getAuthPwd().length() > 32  )
    		{
            trace(5,"SecurityCliWL530::setUSMUser: Error while adding SNMPV3 user" +
            				"Authentication password must be 6-32 characters long");
            throw new DevMgrException(9, 
                    "Authentication password must be 6-32 characters long");
            
    		}    		
        	// The privacy length check is nested inside the auth branch. With auth 0 and priv 1,
        	// no length check runs, yet "priv des" is still appended below.
        	if (user.getPrivProtocol() == 1) 
        	{
			    	if (user.getPrivPwd().length() < 6 || user.getPrivPwd().length() > 32  )
			    	{
			            trace(5,"SecurityCliWL530::setUSMUser: Error while adding SNMPV3 user" +
			            		":Privacy password must be 6-32 characters long");
			            throw new DevMgrException(9, 
			                    "Privacy password must be 6-32 characters long");		
			    	}     		
        	}
    	}

    	//
    	// This is the basic command; minimum is user name which has to be set
    	// 
    	String cmd = "snmpv3 user " + user.getUSMUserName();
    	    	

    	//
    	//For authProtocol other than NONE, user's pass phrase must be entered
		//
    	if (user.getAuthProtocol() == 1 )
    	{
    		// An auth protocol of 1 or 2 selects md5 or sha. For example, user "admin" with
    		// protocol 1 and priv 1 gives "snmpv3 user admin auth md5 <authpwd> priv des
    		// <privpwd>". Any other value adds no auth clause.
    		cmd = cmd + " auth md5 " + user.getAuthPwd();
    	}
    	else if (user.getAuthProtocol() == 2 )
    	{
    		cmd = cmd + " auth sha " + user.getAuthPwd();
    	}
    	
    	//
    	// Only DES is handled for encrypted communication
    	if (user.getPrivProtocol() == 1 )
    	{
    		cmd = cmd + " priv des " + user.getPrivPwd();
    	}
    	
        String res=null;
        
    	cmd = cmd + "\n";

        try
        {
        	// The trace leaves out cmd, which carries the passwords.
        	trace(5,"setUSMUser: executing cmd: " );
        	res = sendCLICommand(cmd);
        }
        catch(CfgMgrException e)
        {
            trace(5,"SecurityCliWL530::setUSMUser: Error while executing CLI "+
            		"command for adding SNMPV3 user" );
            throw new DevMgrException(e);			
        }
        if (res == null)
        {
            trace(5,"SecurityCliWL530::setUSMUser: Error while adding SNMPV3 user"+
            		", timeout");
            throw new DevMgrException(4);
        }
        
        // Non-empty output is only traced here and is not treated as an error.
        if(!res.equals(""))
              trace(5,"SecurityCliWL530::setUSMUser: " +
                        " while adding SNMPV3 user"+", pattern:"+res);   
        
        //
        // Create commmit 
        try 
        {
        	// Commit exceptions are traced and swallowed, so setUSMUser still returns normally
        	// once the command has been sent.
        	commit();	
        }
        catch (CfgMgrException e)
        {
        	trace(5, " Commit exception: " + e.toString());
        }

    }
    
    //
    // Thread that periodically resets the Semaphore so that other threads can
    // use Jungo	
    public class SemaphoreSessionKeepAlive implements Runnable
    {
            SecurityCliWL530 m_Cli = null;
            boolean m_bHalt = false;
            /**
             * The time limit counts from when the object is constructed, not from run. 20*10000 is
             * 200000 ms, or 200 seconds.
             */
            long startTime = System.currentTimeMillis();
            TracerIF m_trc = null;
            String m_uniqueID = new String();        
            
            public SemaphoreSessionKeepAlive(SecurityCliWL530 cli, TracerIF t, String uniqueID)
            {
                m_Cli = cli;
                m_trc = t;
                m_uniqueID = uniqueID;
            }
            
            public void run()
            {
                    try 
                    {
                            m_trc.trace(5," Semaphore keepalive thread started:!!!");
                            // The thread returns at once if it was halted, or if the limit had
                            // already passed before the thread started.
                            if(m_bHalt || (System.currentTimeMillis() - startTime > 20*10000))
                            {
                            	return;
                            }
                            	

                            // Reset the Semaphore 
                            while(!m_bHalt && (System.currentTimeMillis() - startTime < 20*10000) )
                            {
                            	// The semaphore is requested for the outer driver's device IP.
                            	// With a 60-second sleep, the loop check passes at about 0, 60,
                            	// 120 and 180 seconds, giving four requests before the 200-second
                            	// limit ends the loop.
                            	DeviceCliSessionMgr.getCliSemaphore
                            	(m_devid.getIpAddress(), m_Cli, 3, m_trc);
                    
                            	Thread.currentThread().sleep(60000L);
                            }
                            
                        	// The thread interrupts itself after the loop ends, and run then
                        	// returns.
                        	Thread.currentThread().interrupt();
                    }
                    catch(InterruptedException e)
                    {
                        // An interrupt during the sleep ends run without any further action.
                        ;
                    }
            }
            public void setSemaphoreSessionKeepAlive(boolean halt)
            {
                // run reads this flag only at its start and at each loop check.
                m_bHalt = halt;
            }            
    }        

}
