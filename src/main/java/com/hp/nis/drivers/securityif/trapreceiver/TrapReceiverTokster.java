/*
 * Manages the trap receivers of a device slot through a TrapReceiverCliTokster session. Every
 * public operation creates its own CLI object from the device id, slot, inherited m_trc and the
 * PropertyDB stored by initialize, logs in, and raises IOException when the login status is
 * nonzero. It then reads the device's receiver list, lets TrapReceiverVerifier approve or reject
 * the change, and applies the approved change on the device before mirroring it in the returned
 * list. The session is always closed in a finally block, including after a failed login.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DeviceDataIF;
import com.hp.nis.drivers.securityif.AbstractWirelessSecurityDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;

import java.io.IOException;
import java.util.Vector;

/**
 * This class represents the driver class for managing trap receivers.
 *
 */
public class TrapReceiverTokster extends AbstractWirelessSecurityDriver
{
  private String   m_slotName;
  private DevID m_devId;

  /**
   * Assigned only in initialize and handed to each new CLI session; null if no operation has been
   * preceded by initialize.
   */
  protected PropertyDB m_privateData;

  public void initialize(PropertyDB ptPd)
  {
    m_privateData = ptPd;
  }

  public boolean myDevice(DeviceDataIF dev)
  {
    // Claims every device without checking dev.
    return true;
  }

  public int getVersion()
  {
    return 1;
  }

  public boolean isTrapReceiverIF()
  {
    return true;
  }

  public Vector getTrapReceivers(DevID devId, String slotName)throws IOException{
	  Vector list = new Vector();
	  TrapReceiverCliTokster trpCli=new TrapReceiverCliTokster(devId,m_trc,m_privateData,slotName);
	try{
		// Any nonzero status from getErr is treated as a login failure.
		SecurityErrorStatus err=trpCli.loginToDevice();
		if(err.getErr()!=0)
			throw new IOException("Failed to login");
		list=trpCli.getTrapReceivers();
	}catch(IOException ioe){
		// The caught exception is rethrown as is, keeping its type and stack trace.
		throw ioe;
	}finally{
		trpCli.logoutFromDevice();
	}
	return list;
  }

  public Vector setTrapReceiver(DevID devId, Vector tr, String slotName)throws VerifierException, IOException{
	  Vector list = new Vector();
		  TrapReceiverCliTokster trpCli=new TrapReceiverCliTokster(devId,m_trc,m_privateData,slotName);
		try{
			SecurityErrorStatus err=trpCli.loginToDevice();
			if(err.getErr()!=0)
				throw new IOException("Failed to login");
			list=trpCli.getTrapReceivers();
			TrapReceiverVerifier ver=new TrapReceiverVerifier();
			// A rejected request leaves the device untouched and returns the list as read.
			// Example: device [A,B], tr [C]; when approved, the result is [A,B,C].
			if(ver.okToAdd(tr,list)){
				trpCli.addTrapReceivers(tr);
				// The local copy is extended to match the write; the device is not queried again.
				list.addAll(tr);
			}
		}catch(IOException ioe){
			throw ioe;
		}finally{
			trpCli.logoutFromDevice();
		}
		return list;
  }

  public Vector setTrapReceiver(DevID devId, Object tr, String slotName)throws VerifierException, IOException{
	  Vector list = new Vector();
	  TrapReceiverCliTokster trpCli=new TrapReceiverCliTokster(devId,m_trc,m_privateData,slotName);
		try{
			SecurityErrorStatus err=trpCli.loginToDevice();
			// The success test here is the inverse of the other methods, but a failed login still
			// throws IOException.
			if(err.getErr()==0){
				list=trpCli.getTrapReceivers();
				TrapReceiverVerifier ver=new TrapReceiverVerifier();
				if(ver.okToAdd(tr,list)){
					// The lone receiver goes into a one-element Vector because addTrapReceivers
					// takes a Vector.
					Vector trp=new Vector();
					trp.add(tr);
					trpCli.addTrapReceivers(trp);
					list.add(tr);
				}
			}else{
				throw new IOException("Failed to login");
			}
		}catch(IOException ioe){
			// The new exception carries only the message text; the original cause and trace are
			// lost.
			throw new IOException(ioe.getMessage());
		}finally{
			trpCli.logoutFromDevice();
		}
		return list;
  }

  public Vector removeTrapReceivers(DevID devId, Vector traps, String slotName)throws VerifierException, IOException{
	  Vector list = new Vector();
	  TrapReceiverCliTokster trpCli=new TrapReceiverCliTokster(devId,m_trc,m_privateData,slotName);
		try{
			SecurityErrorStatus err=trpCli.loginToDevice();
			if(err.getErr()!=0)
				throw new IOException("Failed to login");
			list=trpCli.getTrapReceivers();
			TrapReceiverVerifier ver=new TrapReceiverVerifier();
			if(ver.okToRemove(traps,list)){
				trpCli.removeTrapReceivers(traps);
				// Removes every equal element, duplicates included: [A,B,A] minus [A] leaves [B].
				list.removeAll(traps);
			}
		}catch(IOException ioe){
			throw new IOException(ioe.getMessage());
		}finally{
			trpCli.logoutFromDevice();
		}
		return list;
  }

  public Vector removeAllTrapReceivers(DevID devId, String slotName)throws VerifierException, IOException{
	  Vector list = new Vector();
	  TrapReceiverCliTokster trpCli=new TrapReceiverCliTokster(devId,m_trc,m_privateData,slotName);
		try{
			SecurityErrorStatus err=trpCli.loginToDevice();
			if(err.getErr()!=0)
				throw new IOException("Failed to login");
			list=trpCli.getTrapReceivers();
			TrapReceiverVerifier ver=new TrapReceiverVerifier();
			// The full current list is offered for removal, with null as the second argument.
			if(ver.okToRemove(list,null)){
				trpCli.removeTrapReceivers(list);
				// When approved, the returned list is empty.
				list.removeAllElements();
			}
		}catch(IOException ioe){
			throw new IOException(ioe.getMessage());
		}finally{
			trpCli.logoutFromDevice();
		}
		return list;
  }

  public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, String slotName)throws VerifierException, IOException{
	  Vector list = new Vector();
	  TrapReceiverCliTokster trpCli=new TrapReceiverCliTokster(devId,m_trc,m_privateData,slotName);
		try{
			SecurityErrorStatus err=trpCli.loginToDevice();
			if(err.getErr()!=0)
				throw new IOException("Failed to login");
			list=trpCli.getTrapReceivers();
			TrapReceiverVerifier ver=new TrapReceiverVerifier();
			// An approved change runs as a removal then an add, so if the add fails the old entry
			// is already gone from the device.
			if(ver.okToModify(oldTrap,newTrap,list)){
				//This module removes old entry and adds a new one.
				Vector oldTrp=new Vector();
				oldTrp.add(oldTrap);
				trpCli.removeTrapReceivers(oldTrp);
				Vector newTrp=new Vector();
				newTrp.add(newTrap);
				trpCli.addTrapReceivers(newTrp);
				// The replacement keeps the old entry's position: [A,B,C] with B replaced by D
				// becomes [A,D,C].
				int i=list.indexOf(oldTrap);
				list.set(i,newTrap);
			}
		}catch(IOException ioe){
			throw new IOException(ioe.getMessage());
		}finally{
			trpCli.logoutFromDevice();
		}
		return list;
  }

  /**
   * Runs the same login, verify, remove-then-add and local replacement steps as the four-argument
   * overload.
   */
  public Vector modifyTrapReceiver(DevID devId, Object oldTrap, Object newTrap, int timeout, int retries, String slotName)throws VerifierException, IOException{
	  Vector list = new Vector();
	  TrapReceiverCliTokster trpCli=new TrapReceiverCliTokster(devId,m_trc,m_privateData,slotName);
		try{
			SecurityErrorStatus err=trpCli.loginToDevice();
			if(err.getErr()!=0)
				throw new IOException("Failed to login");
			list=trpCli.getTrapReceivers();
			TrapReceiverVerifier ver=new TrapReceiverVerifier();
			if(ver.okToModify(oldTrap,newTrap,list)){
				//This module removes an entry and re-adds the modified entry.
				Vector oldTrp=new Vector();
				oldTrp.add(oldTrap);
				trpCli.removeTrapReceivers(oldTrp);
				Vector newTrp=new Vector();
				newTrp.add(newTrap);
				trpCli.addTrapReceivers(newTrp);
				int i=list.indexOf(oldTrap);
				list.set(i,newTrap);
			}
		}catch(IOException ioe){
			throw new IOException(ioe.getMessage());
		}finally{
			trpCli.logoutFromDevice();
		}
		return list;
  }



}
