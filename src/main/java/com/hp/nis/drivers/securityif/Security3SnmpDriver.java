package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.doloader.DevID;
import com.procurve.netmgmt.core.fsnmp.AsnObj;
import com.procurve.netmgmt.core.fsnmp.Msg;
import com.procurve.netmgmt.core.fsnmp.Pdu;
import com.procurve.netmgmt.core.fsnmp.WalkTable;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * This class privides a set of Snmp SNMPv3, SNMPv2, module operations on
 * devices running Infinity Firmware.
 * 
 */
public class Security3SnmpDriver
  extends InfinityDriver
{ 
	/**
	 * Row Status Active
	 * Integer value 1
	 */
	static final int RS_ACTIVE = 1;
	
	/**
	 * Row Status Not In Service
	 * Integer value 2
	 */
	static final int RS_NOT_IN_SERVICE = 2;
	
	/**
	 * Row Status Not Ready
	 * Integer value 3
	 */
	static final int RS_NOT_READY = 3;
	
	/**
	 * Row Status Create and Go
	 * Integer value 4
	 */
	static final int RS_CREATE_AND_GO = 4;
	
	/**
	 * Row Status Create and Wait
	 * Integer value 5
	 */
	static final int RS_CREATE_AND_WAIT = 5;
	
	
	/**
	 * Row Status Destroy
	 * Integer value 6
	 */
	static final int RS_DESTROY = 6;
	 

    /**
     * Group Table Entry
     */
     private static final String OID_GROUP_TABLE_ENTRY = 
     	".1.3.6.1.6.3.16.1.2.1";

    /**
     * User Security Model column value
     */
     private static final String OID_USER_SECMODEL_COL = 
     	OID_GROUP_TABLE_ENTRY + ".1";

    /**
     * User Name column value
     */
     private static final String OID_USER_NAME_COL = 
     	OID_GROUP_TABLE_ENTRY + ".2";

    /**
     * Group Name column value
     */
     private static final String OID_GROUP_NAME_COL = 
     	OID_GROUP_TABLE_ENTRY + ".3";

    /**
     * Row status column value
     */
     private static final String OID_GROUP_ROW_STATUS_COL = 
     	OID_GROUP_TABLE_ENTRY + ".5";



    /**
     * USMUser Table Entry
     */
     private static final String OID_USMUSER_TABLE_ENTRY = 
     	".1.3.6.1.6.3.15.1.2.2.1";

    /**
     * User Name column value
     */
     private static final String OID_USM_NAME_COL = 
     	OID_USMUSER_TABLE_ENTRY + ".3";
     	
     	/**
     	 * Auth protocol column value
     	 */
     	private static final String OID_USM_AUTHPROTOCOL_COL =
     		OID_USMUSER_TABLE_ENTRY + ".5"; 
     	
     	/**
     	 * Priv protocol column value
     	 */
     	private static final String OID_USM_PRIVPROTOCOL_COL =
     		OID_USMUSER_TABLE_ENTRY + ".8";
     	
     	/**
     	 * Row Status column value
     	 */
     	private static final String OID_USM_ROWSTATUS_COL =
     		OID_USMUSER_TABLE_ENTRY + ".13";
     			
	/**
	  * sysName oid
	  */
	 static final String OID_SYSNAME = ".1.3.6.1.2.1.1.5";
     
     /**
      * This field represents the security model for the 
      * applications running in the device 
      */
	static final int V3SecModel = 3;
	
	/**
	 * An integer value representing the boolean 'enable'
	 * Infinity look at it as set on and off value
	 * Here '1' - stands for 'ON'. 
	 */
	static final int ENABLE = 1;
	
	/**
	 * An integer value representing the boolean 'disable'
	 * Infinity look at it as set on and off value
	 * Here '2' - stands for 'OFF'. 
	 */
	static final int DISABLE = 2;
	
	/**
	 * Holds the basic hmac authentication object id
	 */
	private static final String OID_HMA_BASE = 
		".1.3.6.1.6.3.10.1.1";
	 
	/**
	 * HMAC with authplm none
	 */
	private static final String OID_HMA_NONE = 
		OID_HMA_BASE + ".1"; // none
		 	 
	/**
	 * HMAC-md5 authplm 
	 */
	private static final String OID_HMA_MD5  = 
		OID_HMA_BASE + ".2"; // md5
		 	 
	/**
	 * HMAC-sha authplm
	 */
	private static final String OID_HMA_SHA  = 
		OID_HMA_BASE + ".3"; // sha
		 	 
	/**
	 * Holds the basic hmac priviledge module  object id
	 */
	private static final String OID_TYPE_BASE =
		".1.3.6.1.6.3.10.1.2"; 
		 
	/**
	 * HMAC with priplm none
	 */
	private static final String OID_TYPE_NONE = 
		OID_TYPE_BASE + ".1"; // none
	
	/**
	 * HMAC_des priplm 
	 */
	private static final String OID_TYPE_DES  = 
		OID_TYPE_BASE + ".2"; // des

	/**
	 * Default credentials used by enableSNMPV3 to create the first USM user; that user is then
	 * placed in DEFAULT_INTIAL_GROUP's view through addUserToGroup.
	 */
	private static final String DEFAULT_USM_USERNAME = "initial";
	private static final String DEFAULT_INTIAL_AUTH_PWD = "PROCURVE";
	private static final String DEFAULT_INTIAL_PRIV_PWD = "PROCURVE";
	private static final String DEFAULT_INTIAL_GROUP = "ManagerAuth";
	
	/**
	 * Reads the state over a CLI session that is opened and always closed here; a failure is
	 * traced and rethrown unchanged.
	 */
	@Override
	public boolean isSNMPV2Eb (DevID dev)
	throws DevMgrException
	{
		boolean result = false;
		
		try
		{
			openCLISession (dev, 0);
			result = m_alp.isSNMPV2Eb();
		} 
		catch (DevMgrException drExpt)
		{
			m_trc.trace (5,"isSNMPV2Eb::Error: " + drExpt.getErrorString());
			throw drExpt;
		}
		finally
		{
			closeCLISession ();
		}
		
		return (result);
	}
	
	@Override
	public boolean isSNMPV3Eb (DevID dev) 
	throws DevMgrException
	{
		boolean result = false;
		
		try
		{
			openCLISession (dev, 0);
			result = m_alp.isSNMPV3Eb ();
		} 
		catch (DevMgrException drExpt)
		{
			m_trc.trace (5,"isSNMPV3Eb::Error: " + drExpt.getErrorString());
			throw drExpt;
		}
		finally
		{
			closeCLISession ();
		}

		return (result);
	}
	

	/**
	 * Does nothing when SNMPv2 is already on, so repeated calls are harmless. The CLI session is
	 * closed even on the early return.
	 */
	@Override
	public void enableSNMPV2 (DevID dev)
		throws DevMgrException
	{
		try
		{
			openCLISession (dev, 0);
			if (m_alp.isSNMPV2Eb ())
			{
				return;
			}
			else
			{
				m_alp.enableSNMPV2 ();			
			}
		}
		catch (DevMgrException drExpt)
		{
			m_trc.trace (5,"enableSNMPV2::Error: " + drExpt.getErrorString());
			throw drExpt;
		}
		finally
		{
			closeCLISession ();
		}
	}
		
	/**
	 * Two phases: the CLI turns SNMPv3 on and creates the initial user, then SNMP adds that user
	 * to a group. The second phase runs only when the first did not return early, so a device that
	 * already has SNMPv3 keeps its users and groups untouched.
	 */
	@Override
	public void enableSNMPV3(DevID dev) 
	throws DevMgrException
	{
		USMUser initUser = new USMUser ( 
			DEFAULT_USM_USERNAME, 
			1,
			DEFAULT_INTIAL_AUTH_PWD,
			1,
	  		DEFAULT_INTIAL_PRIV_PWD,
	  		1
			);
		
		try
		{
			openCLISession (dev, 0);
		 	if (m_alp.isSNMPV3Eb())
			{
				return;
			}
			else
			{
				m_alp.enableSNMPV3 (false,initUser);
			}
		} 
		catch (DevMgrException drExpt)
		{
		 	m_trc.trace (5,"enableSNMPV3::Error1: " + drExpt.getErrorString());
		 	throw drExpt;
		}
		finally
		{
			closeCLISession ();
		}
		
		// The SNMP session is opened only after the CLI session is closed, so the two sessions
		// never overlap.
		try
		{
			open (dev);
		  	addUserToGroup (dev, initUser);
		} 
		catch (DevMgrException dexpt)
		{
			m_trc.trace (5,"enableSNMPV3::Error2: " + dexpt.getErrorString());
			throw dexpt;
		} 
		catch (java.io.IOException ie)
		{
			m_trc.trace(5,"enableSNMPV3::Error3: " + ie.toString());
			// An IOException from open is reported as a DevMgrException with code 5, the same code
			// used for timeouts.
			throw new DevMgrException (5);
		}
		finally
		{
			close();
		}
	}
	
	/**
	 * Disables the snmpv2 on the device.
	 * @param dev  The devId object of the device which is used to open a
	 *			   session with the device.
	 * @exception DevMgrException raised by the device manager
	 */
	
	@Override
	public void disableSNMPV2 (DevID dev)
	throws DevMgrException
	{
		// Does nothing when SNMPv2 is already off.
		try
		{
			openCLISession (dev, 0);
			if (!m_alp.isSNMPV2Eb ())
			{
				return;
			}
			else
			{
				m_alp.disableSNMPV2 ();
			}
		}
		catch (DevMgrException drExp)
		{
			// The trace tag says enableSNMPV2, so this method's log lines read as enableSNMPV2
			// errors.
			m_trc.trace (5,"enableSNMPV2::Error: " + drExp.getErrorString());
			throw drExp;
		}
		finally
		{
			closeCLISession ();
			
		}
	}
	
	/**
	  * disableSNMPV3
	  * @param dev  The devId object of the device which is used to open a
	  *			   session with the device.
	  */
	@Override
	public void disableSNMPV3 (DevID dev) 
	throws DevMgrException
	{
		// Users are read and deleted over SNMP before SNMPv3 is switched off through the CLI,
		// because after the switch the device may no longer answer the SNMPv3 table requests. If
		// SNMPv3 turns out to be already off, the deletions have still been made.
		try
		{
			// getUSMUsers opens and closes its own SNMP session, so open is called again here for
			// the deletions.
			Vector v = this.getUSMUsers (dev);
			open (dev);
			Iterator userIter = v.iterator();
			
			while (userIter.hasNext())	
			{
				USMUser us = (USMUser) userIter.next();
				delUSMUsers (dev, us);
			}
	    
			openCLISession (dev, 0);
			if (!m_alp.isSNMPV3Eb ())
			{
			  return;
			}
			else
			{
				m_alp.disableSNMPV3 ();			
			}
		} 
	 	catch (DevMgrException drExp)
		{
			m_trc.trace (5,"disableSNMPV3::Error1: " + drExp.getErrorString());
			throw drExp;
		}
		catch (java.io.IOException ie)
		{
			m_trc.trace(5,"disableSNMPV3::Error2: " + ie.toString());
			throw new DevMgrException (5);
		}
		finally
		{
			// Both sessions are closed whichever step failed; close and closeCLISession are called
			// even if the matching open never ran.
			close();
			closeCLISession ();	
		}
	}
	
	/**
	  * removeUSMUsers
	  * @param dev  The devId object of the device which is used to open a
	  *			   session with the device.
	  * @param v    Vector object having all the USM users 
	  * @exception DevMgrException
	  */
	
	@Override
	public void removeUSMUsers (DevID dev, Vector v)
	throws DevMgrException
	{
		try
		{
			open (dev);
			Iterator userIter = v.iterator();
			while (userIter.hasNext())
			{
				USMUser us =(USMUser) userIter.next();
				delUSMUsers (dev,us);
			}
		} 
		catch (DevMgrException devExp) 
		{
		  m_trc.trace (5,"removeUSMUsers::Error1: " + devExp.getErrorString());
		  throw devExp;
	    } 
		catch (java.io.IOException ioExp)
	    {
		  m_trc.trace(5,"removeUSMUsers::Error2: " + ioExp.toString());
		  throw new DevMgrException (5);
		} 
		finally 
		{
		  close();
		}
	}
	
	/**
	  * addUSMUsers 
	  * @param dev  The devId object of the device which is used to open a
	  *			   session with the device.
	  * @param v    Vector object
	  * @throws DevMgrException 
	  */
	@Override
	public void addUSMUsers (DevID dev, Vector v) 
	throws DevMgrException
	{
		Iterator userIter = v.iterator();
		while (userIter.hasNext())
        {
          USMUser us = (USMUser) userIter.next();
          setUSMUser (dev,us, true);
		}
	} 

	/**
	  * modifyUSMUsers 
	  */
	  @Override
	  public void modifyUSMUsers (DevID dev, Vector v) 
	  throws DevMgrException
	  {
		Iterator userIter = v.iterator();
		while (userIter.hasNext())
		{
		  USMUser us = (USMUser) userIter.next();
		  setUSMUser (dev,us, false);
		}
	}
	
	/**
	 * delUSMUsers
	 * @param dev  The devId object of the device which is used to open a
	 *			   session with the device.
	 * @param us   USMUser
	 */
	 public void delUSMUsers (DevID dev, USMUser us)
	    throws DevMgrException
	  {
	    Msg reqMsg = m_snmp.createMsg (m_ftarget);
	    Pdu pdu = reqMsg.getPdu ();
	    pdu.addOid (OID_USM_NAME_COL);
	    pdu.addOid (OID_USM_ROWSTATUS_COL);

	    // A null walk result means the walk timed out.
	    WalkTable  wt = m_snmp.walk (m_ftarget,reqMsg);
	    if (wt == null)
	    {
	      m_trc.trace (5,"delUSMUsers::Error1: SNMP Timeout");
	      throw new DevMgrException (5);
	    } 
		else if (!wt.getEndMsg ().isOk ())
	    {
	      m_trc.trace (5,"delUSMUsers::Error2: " + wt.getEndMsg ().getErrString());
	      throw new DevMgrException (wt.getEndMsg());
	    }
	
	    // Find the row status OID of the matching user name
	    String rowStatusOID = new String ();
	    
	    int rows = wt.getNumRows();
	    int cols = wt.getNumCols();
	    boolean found = false;
	    // Each row gives a (name, row status) pair. Stepping c by 2 assumes cols is even; an odd
	    // count would read past the last column. The break leaves only the inner loop, so later
	    // rows are still scanned, but rowStatusOID keeps the first match because the name match
	    // stays true.
	    for (int r=0; r<rows; r++)
	     for (int c=0; c<cols; c++)
	      { 
			// get the 2 data values out of the walk table
			// user name value is in the first column,
			// row status oid is in the next column
			AsnObj val = wt.getVal(r,c);
			c++;
	        // The row status is destroyed through the instance OID of the second column, which
	        // holds the same index as the matching name row.
	        AsnObj oid = wt.getOid(r,c);

			if (val.asString().equals (us.getUSMUserName()))  
			{
				rowStatusOID = oid.asOidString();
			    found = true;
			    break;
			}
	       }
		if (found)
		{
			 reqMsg = m_snmp.createMsg (m_ftarget);
		    pdu = reqMsg.getPdu ();
		    pdu.addVB (rowStatusOID,RS_DESTROY);
		    Msg resp = m_snmp.set (m_ftarget,reqMsg);
		    if (!resp.isOk ())
			{
			 m_trc.trace (5,"delUSMUsers::Error3: " + resp.getErrString());
			 throw new DevMgrException (resp);
			}
		
		}
		Vector temp = new Vector();
		temp.add (us);
		delUserFromGroupTable (dev,temp);
	  }


	/**
	 * setUSMUser  
	 * @param dev  The devId object of the device which is used to open a
	 *			   session with the device.
	 * @param user 
	 * @param newUser boolean value
	 */
	  public void setUSMUser (DevID dev,USMUser user, boolean newUser) 
	  throws DevMgrException
	  {
		 // Works on a copy so the caller's USMUser keeps its original protocol codes. Auth codes
		 // from getAuthProtocol (1 none, 2 MD5, 3 SHA) become 0, 1 and 2 for the CLI layer; for
		 // example SHA 3 becomes 2, and -1 or any other value becomes 0 (none).
		 USMUser us = new USMUser (user.getUSMUserName(), user.getAuthProtocol(),
								  user.getAuthPwd(), user.getPrivProtocol(),
								  user.getPrivPwd(), user.getGroup());
		 switch (us.getAuthProtocol())
		 {
		   case 2:
			 us.setAuthProtocol (1);
		     break;
		   case 3: 
			 us.setAuthProtocol (2);
			 break;
		   default :
		     us.setAuthProtocol (0);
		     break;
		  }
 	    
		try
		{
			openCLISession (dev,0);
			m_alp.setUSMUser (dev,us);
		}
		catch (DevMgrException drExp)
		{
			m_trc.trace (5,"setUSMUser::Error1: " + drExp.getErrorString());
			 throw drExp;
		}
		finally
		{
			closeCLISession ();
		}

	   // The group mapping is made after the CLI call with the remapped copy. An auth protocol of
	   // 0 therefore selects group 4 in addUserToGroup.
	   try
	   {
		  open(dev);
		  addUserToGroup (dev, us);
	   } 
	   catch (DevMgrException ex)
	   {
		  m_trc.trace (5,"setUSMUser::Error2: " + ex.getErrorString());
		  throw ex;
	 
	   } 
	   catch (java.io.IOException ie)
	   {
		  m_trc.trace(5,"setUSMUser::Error3: " + ie.toString());
		  throw new DevMgrException (5);
	   } 
	   finally 
	   {
		  close();
	   }
	}


    /**
     * addUserToGroup 
     */
     public void addUserToGroup (DevID dev, USMUser us) 
     throws DevMgrException
     {   
		Vector temp = new Vector();
		temp.add (us);
		delUserFromGroupTable (dev,temp);
		
	   Msg reqMsg = m_snmp.createMsg (m_ftarget);
	   Pdu pdu = reqMsg.getPdu ();

	   // Instance index is secModel.length.bytes. For user "ab" the group name OID ends in
	   // .3.2.97.98.
	   int uName[] = stringToIntegerArray (us.getUSMUserName());
	   String userName = new String (intArrayToString (uName));
	   // The first rule that matches wins: no auth gives 4; otherwise group 6 gives 3; otherwise
	   // no priv gives 1; otherwise 2. These values are USMUser group codes passed to getGroupStr.
	   int group;

	   // Create Group Name Instance OID
	   String groupNameOID = OID_GROUP_NAME_COL + "." + V3SecModel + "."
							  + uName.length + userName;
	   String setRowStatus = OID_GROUP_ROW_STATUS_COL + "." + V3SecModel + "."
							  + uName.length + userName;
		 
	   // Determine group type and set in pdu
	   if (us.getAuthProtocol() == 0) 
	   {
		  group = 4;
	   } 
	   else if (us.getGroup() == 6) 
	   {
		  group = 3;
	   } 
	   else if (us.getPrivProtocol() == 0) 
	   {
		  group = 1;
	   } 
	   else 
	   {
		  group = 2;
	   }

	   pdu.addVB (groupNameOID, USMUser.getGroupStr (group));
	   // The group name and the row status go in one set request, so the row is created with its
	   // name in a single step.
	   pdu.addVB (setRowStatus, RS_CREATE_AND_GO);
		 
	   Msg respMsg = m_snmp.set (m_ftarget,reqMsg);
	   if (!respMsg.isOk ()) 
	   {
		m_trc.trace (5,"addUserToGroup::Error: " + respMsg.getErrString());
		throw new DevMgrException (respMsg);
	   }
    }

	/**
	 *  getUSMUsers
	 *  @param devId  devId of the device, which is already populated.
	 *  @return Vector which contains each user object of the 
	 *  		type USMUser
	 *  @exception DevMgrException
	 */
	 
	@Override
	public Vector getUSMUsers(DevID devId) 
	throws DevMgrException   
	{
		Vector usmUserVec = null;
	 	try
	 	{ 
	        open (devId);
			usmUserVec = getUSMUserTable (devId);
			// getGroupNames can write to the device: a user with no group row gets one added as
			// group 6.
			Hashtable groupTable = 
			getGroupNames (devId, usmUserVec);
			// get the table with key, value pair
				for (int i = 0; i < usmUserVec.size(); i++) 
				{
				    USMUser us = (USMUser) usmUserVec.get (i);
				    // Users missing from the table keep the group value they were constructed
				    // with.
				    Integer grp = (Integer) groupTable.get (us.getUSMUserName());
				    if (grp != null) 
					{
						us.setUserGroup(grp.intValue());
				    }
				}
		}
	 	catch (DevMgrException drEx)
	 	{
		  m_trc.trace ( 5,"getUSMUsers::Error1: " +
									drEx.getErrorString() );
		  throw drEx;
	 	} 
	 	catch (java.io.IOException ie) 
	 	{
		  m_trc.trace (5,"getUSMUsers::Error2: " + ie.toString()); 
		  throw new DevMgrException (5);
	 	} 
	 	finally 
	 	{
	  		close();
	 	}
	 	return (usmUserVec);
	}
	
	/**
	 * getUSMUserTable
	 * @param devId  The devId object of the device which is 
	 * 				 used to open a
	 *				 session with the device.
	 * @return Vector of the USMUser objects existing in the user's table
	 * @exception DevMgrException
	 */
	public Vector getUSMUserTable (DevID devId) 
	throws DevMgrException   
	{   
		Msg reqMsg = m_snmp.createMsg (m_ftarget);
		Pdu pdu = reqMsg.getPdu();
		 
		// Add User Name Column OID and Authe protocol.
		pdu.addOid (OID_USM_NAME_COL);
		pdu.addOid (OID_USM_AUTHPROTOCOL_COL);
		pdu.addOid (OID_USM_PRIVPROTOCOL_COL);
		
		// WALK!!!
		WalkTable wt = m_snmp.walk (m_ftarget, reqMsg);
		
		if (wt == null) 
		{
		 	m_trc.trace (5,"getUSMUserTable::Error1: SNMP Timeout");
		 	throw new DevMgrException (5);
		} 
		else if (!wt.getEndMsg().isOk()) 
		{
		 	m_trc.trace (5, "getUSMUserTable::Error2: " + wt.getEndMsg().getErrString());
		 	throw new DevMgrException (wt.getEndMsg());
		}
		// holds all the USM users
		Vector usmUserVec= new Vector();
		
		// Each row is read as three columns in name, auth, priv order, matching the order of
		// addOid above. Stepping c by 3 assumes cols is a multiple of 3.
		int rows = wt.getNumRows();
		int cols = wt.getNumCols();
		for (int r=0; r<rows; r++)
			for (int c=0; c<cols; c++) 
			{
		    	AsnObj nameObj = wt.getVal (r,c);
				c++;
				AsnObj authProObj = wt.getVal(r,c);
				c++;
				AsnObj privProObj = wt.getVal (r,c);
		   		usmUserVec.add (new USMUser (nameObj.asString(), 
		   			getAuthProtocol (authProObj.asOidString()),
		   			getPrivProtocol (privProObj.asOidString())));

			}
		return (usmUserVec); 
	}
 
	/**
	 * Any OID that is not recognized maps to -1, and setUSMUser later treats -1 as no auth.
	 */
	private int getAuthProtocol (String oid)
     {   
       if (oid.equals (OID_HMA_NONE))
         return (1);
       if (oid.equals (OID_HMA_MD5)) 
         return (2);
       if (oid.equals (OID_HMA_SHA))
         return (3);
       else
		 return -1;
     }
     
     /**
      * Priv codes start at 0 here, but auth codes start at 1.
      */
     private int getPrivProtocol (String oid)
     {   
       if (oid.equals (OID_TYPE_NONE))
         return ( 0 );
       if (oid.equals ( OID_TYPE_DES))
         return ( 1 );
       else
		 return -1;
     }

	
	/**
	 * delUserFromGroupTable
	 * @param dev  The devId object of the device which is used to open a
	 *			   session with the device.
	 */
	  public void delUserFromGroupTable (DevID dev,Vector usmUsers)
	  throws DevMgrException 
	{
		Msg req = m_snmp.createMsg (m_ftarget);
	    Pdu pdu = req.getPdu();
	    		
	    int uName[];
	    String rowStatusOID;
	    Iterator userIter = usmUsers.iterator();
	    
	    while (userIter.hasNext())
	    {
		  USMUser us = (USMUser)userIter.next();
		  uName = stringToIntegerArray (us.getUSMUserName());
		  String userName = new String (intArrayToString (uName));
		  rowStatusOID = OID_GROUP_ROW_STATUS_COL + "." + V3SecModel + "."
						 + uName.length + userName;
		  pdu.addVB (rowStatusOID, RS_DESTROY);
		  }
	
		  Msg resp = m_snmp.set(m_ftarget, req);
		  if (!resp.isOk()) 
		  {
		  	// Error status 2 is noSuchName. The whole batch is then treated as success, including
		  	// for the other users in the same request.
		  	if (5 == resp.getMsgErr() && 2 == resp.getPdu().getErrStatus())
		  	{
		  		// This is when the user name does not exist in 
		  		// view based access control table. 
		  		// we are safe in this case, because this is 
		  		// what is expected
		  		return;
		  	}
		  	else
		  	{
			 	m_trc.trace (5,"delUserFromGroupTable::Error: " + resp.getErrString());
			 	throw new DevMgrException (resp);
		  	}
		   }
	  }
	  
	/**
	 * getGroupNames method queries the infinity device to find the group 
	 * and privilege values for each of the user supplied in the usmuser
	 * table.
	 * @param devId  The devId object of the device which is populated. 
	 * @param Vector group of the USM USers, for whom the group and previlege
	 *				 want to get populated.
	 * @exception DevMgrException DevMgr level exception.
	 */
	 public Hashtable getGroupNames (DevID devId, Vector users)
	 throws DevMgrException
	 {
	  	int uName[];
	  	String groupNameOID;
	  	String userName;
	 
	  	Iterator userIter = users.iterator();
	  	Hashtable groupTable = new Hashtable();
	  	while (userIter.hasNext())
		{
	    	USMUser us = (USMUser) userIter.next();
	    
	    	uName = stringToIntegerArray (us.getUSMUserName());
			userName = new String (intArrayToString (uName));
			groupNameOID =  OID_GROUP_NAME_COL + "." + V3SecModel + "." 
					 		+ uName.length + userName;
	    
	    	// precreate empty PDU
	    	Msg reqMsg = m_snmp.createMsg (m_ftarget);
	    	Pdu pdu = reqMsg.getPdu ();
	    
	    	// add var to request
	    	pdu.addOid (groupNameOID);
	    
	    	// Get those values
	    	Msg msgResp = m_snmp.get (m_ftarget, reqMsg);
			// A missing group row (error status 2 or varbind error -127) is repaired by adding the
			// user as group 6, which addUserToGroup maps to group 3 unless auth is none.
			if (!msgResp.isOk ()) 
			{
				// if no such instance is present or snmp set module is
				// not considering the error-status then we need to add the
				// user to a group
				if (( 2 == msgResp.getPdu().getErrStatus()) || 
					(-127 == msgResp.getVarBindErr()))
				{
		  			us.setUserGroup (6);
		  			// temp is built but never passed on; addUserToGroup takes the user directly.
		  			Vector temp = new Vector();
		  			temp.add(us);
		  			// The table gives 1 for no auth, addUserToGroup takes 0 (as setUSMUser maps it).
		  			addUserToGroup(devId, us.getAuthProtocol() == 1 ? new USMUser(us.getUSMUserName(), 0, us.getPrivProtocol()) : us);
		  			groupTable.put (us.getUSMUserName(), new Integer (6));
					continue;
				} 
				else
				{
			  		m_trc.trace (5,"getGroupNames::Error: " + msgResp.getErrString());
			  		throw new DevMgrException (msgResp);
				}
		  	}
		
		
		
	    	groupTable.put (us.getUSMUserName(),
	    		new Integer (getGroup(msgResp.getPdu().getVal(0).asString())));
		}
	  	return groupTable;
	}

	/**
	 * getGroup method return the group value for a group name
	 * @param  grpName String object which represents the user group name 
	 * @return int  value for the user's group passed in the parameter
     */
    private int getGroup (String grpName)
    {
		  int group = -1;
		  if (grpName.equals ("ManagerAuth") || 
		  	  grpName.equals ("ManagerPriv"))
		  {
		  	group = 5;	
		  } 
		  else 
		  {
		  	group = 6;	
		  }
		  return group;
	}
	
	
	/** 
	 * stringToIntegerArray 
	 * @param string String object which need to be converted to array of 
	 * 				 integers.	 
	 */
	private int[] stringToIntegerArray (String string)
	{
		int instanceOID[];
		
		byte temp[] = null;
		// Uses the platform default charset. Each byte is masked to 0..255 so that non-ASCII bytes
		// do not become negative OID subidentifiers.
		temp = string.getBytes();
		instanceOID = new int [temp.length];
		
		for (int i = 0; i < temp.length; i++) 
		{ 
			instanceOID[i]  = temp[i];	
			instanceOID[i] &= (0x00FF);
		}
	
		return instanceOID;
	}
	
	/**
	 * intArrayToString 
	 * @param oidValue Array of integers which need to be converted to 
	 * 				   the string of format .1.2.3.4
	 */
	private String intArrayToString (int oidValue[])
	{
		// Each value gets a leading dot, so the result can be joined straight after the length
		// subidentifier; an empty array gives "".
		StringBuffer buf = new StringBuffer();
		
		for (int i = 0; i < oidValue.length; i++)
		{
		   buf.append ("."+Integer.toString (oidValue[i]));
		}	   
		return buf.toString(); 
	}
	
}
