package com.hp.nis.drivers.securityif.trapreceiver;

import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.AbstractWirelessSecurityDriver;
import com.hp.nis.drivers.securityif.verifier.TrapReceiverVerifier;

import java.io.IOException;
import java.net.InetAddress;
import java.util.Vector;

/**
 * Driver that manages trap receivers through a CLI session instead of SNMP. Every operation logs
 * in, reads the full table, edits it in memory and writes the whole list back.
 */
public class WL420TrapReceiverDriver extends AbstractWirelessSecurityDriver {

	/*
	 * Constant that defines the destination community string for sending traps
	 */
	public static final String TRAP_DEST_COMMUNITY = "public";


	/*
	 * Indicates whether the driver implements the TrapReceiverIF
	 */
	public boolean isTrapReceiverIF() {
		return true;
	}

	/** Retrieves a vector containing the TrapReceiver objects
	 * @param devID an object that identifies the device
	 * @return a Vector of TrapReceiver objects
	 * @exception IOException thrown if the command fails
	 * @see com.hp.nis.devmgr.common.TrapReceiver
	 */
	public Vector getTrapReceivers(DevID devID) throws IOException {
		Vector vTraps = new Vector();
		// Logout runs in the finally block, so it happens even when login fails or an operation
		// throws.
		TrapReceiverCli420 trpCli = null;
		trpCli = new TrapReceiverCli420(devID, m_trc, this.m_privateData);		
		try {
			SecurityErrorStatus err = trpCli.loginToDevice();  
			// An error code of 0 means the login succeeded. Any other value is reported as an
			// IOException.
			if (err.getErr() == 0) {				
				vTraps = trpCli.getTrapReceiverTable();
			} else {
				throw new IOException("Failed to login");
			}
		} catch (IOException ioe) {
			// The IOException is rethrown unchanged. The catch block exists only so the finally
			// block runs.
			throw ioe;
		} finally {
			trpCli.logoutFromDevice();
		}
		return vTraps;
	}

	/** Sets a TrapReceiver object on the device
	 * @param devID an object that identifies the device
	 * @param oTrap a Trap Receiver object to set on the device
	 * @return the list
	 * @see com.hp.nis.devmgr.common.TrapReceiver
	 */
	public Vector setTrapReceiver(DevID devID, Vector oTrap) throws VerifierException, IOException {
		Vector vTraps = new Vector();
		TrapReceiverCli420 trpCli = null;
		trpCli = new TrapReceiverCli420(devID, m_trc, this.m_privateData);		
		try {
			SecurityErrorStatus err = trpCli.loginToDevice();  
			if (err.getErr() == 0) {				
				vTraps = trpCli.getTrapReceiverTable();
				// If the verifier refuses the addition, nothing is written and the list as read
				// from the device is returned.
				if ((new TrapReceiverVerifier()).okToAdd(oTrap, vTraps)) {
					vTraps.addAll(oTrap);			
					trpCli.setTrapReceivers(vTraps);
				}
			} else {
				throw new IOException("Failed to login");
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			trpCli.logoutFromDevice();
		}
		return vTraps;
	}

	/** Sets a TrapReceiver object on the device
	 * @param devID an object that identifies the device
	 * @param oTrap a Trap Receiver object to set on the device
	 * @return the list
	 * @see com.hp.nis.devmgr.common.TrapReceiver
	 */
	public Vector setTrapReceiver(DevID devID, Object oTrap) throws VerifierException, IOException {
		Vector vTraps = new Vector();
		TrapReceiverCli420 trpCli = null;
		trpCli = new TrapReceiverCli420(devID, m_trc, this.m_privateData);		
		try {
			SecurityErrorStatus err = trpCli.loginToDevice();  
			if (err.getErr() == 0) {				
				vTraps = trpCli.getTrapReceiverTable();
				if ((new TrapReceiverVerifier()).okToAdd(oTrap, vTraps)) {
					vTraps.add(oTrap);			
					trpCli.setTrapReceivers(vTraps);
				}
			} else {
				throw new IOException("Failed to login");
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			trpCli.logoutFromDevice();
		}
		return vTraps;
	}

	/** Deletes a vector of specified TrapReceiver objects from a device
	 * only the address and community string is used to delete from the device
	 * @param devID an object that identifies the device
	 * @param traps a vector of TrapReceiver objects to delete from the device
	 * @return the list
	 */
	public Vector removeTrapReceivers(DevID devID, Vector traps) throws VerifierException, IOException {
		Vector vTraps = new Vector();
		TrapReceiverCli420 trpCli = null;
		trpCli = new TrapReceiverCli420(devID, m_trc, this.m_privateData);		
		try {
			SecurityErrorStatus err = trpCli.loginToDevice();  
			if (err.getErr() == 0) {				
				vTraps = trpCli.getTrapReceiverTable();
				if ((new TrapReceiverVerifier()).okToRemove(traps, vTraps)) {
					// Entries are matched with TrapReceiver.equals. Entries that do not match are
					// silently left in place.
					vTraps.removeAll(traps);
					trpCli.setTrapReceivers(vTraps);
				}
			} else {
				throw new IOException("Failed to login");
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			trpCli.logoutFromDevice();
		}
		return vTraps;
	}


	/** Removes all trap receivers on the device
	 * @param devID an object that identifies the device
	 * @return the list
	 */
	public Vector removeAllTrapReceivers(DevID devID) throws VerifierException, IOException {
		Vector vTraps = new Vector();
		TrapReceiverCli420 trpCli = null;
		trpCli = new TrapReceiverCli420(devID, m_trc, this.m_privateData);		
		try {
			SecurityErrorStatus err = trpCli.loginToDevice();  
			if (err.getErr() == 0) {				
				vTraps = trpCli.getTrapReceiverTable();
				// The whole current table is checked for removal against a null list. If allowed,
				// an empty list is written, which clears every receiver.
				if ((new TrapReceiverVerifier()).okToRemove(vTraps, null)) {
					vTraps.removeAllElements();
					trpCli.setTrapReceivers(vTraps);
				}
			} else {
				throw new IOException("Failed to login");
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			trpCli.logoutFromDevice();
		}
		return vTraps;
	}

	/** Update the trap receivers on the device
	 * @param oldTrap The TrapReceiver object to be modified/replaced
	 * @param newTrap The TrapReceiver object to modify/replace with
	 * @param devID an object that identifies the device
	 * @return the list
	 */
	public Vector modifyTrapReceiver(DevID devID, Object oldTrap, Object newTrap)throws VerifierException, IOException {
		Vector vTraps = new Vector();
		TrapReceiverCli420 trpCli = null;
		trpCli = new TrapReceiverCli420(devID, m_trc, this.m_privateData);		
		try {
			SecurityErrorStatus err = trpCli.loginToDevice();  
			if (err.getErr() == 0) {				
				vTraps = trpCli.getTrapReceiverTable();
				if ((new TrapReceiverVerifier()).okToModify(oldTrap, newTrap, vTraps)) {
					// Unlike the SNMP driver, this method does not copy the old community name
					// onto newTrap. The replacement is written exactly as given. indexOf must find
					// oldTrap, otherwise set(-1, ...) throws.
					int i = vTraps.indexOf(oldTrap);
					vTraps.set(i, newTrap);
					trpCli.setTrapReceivers(vTraps);
				}
			} else {
				throw new IOException("Failed to login");
			}
		} catch (IOException ioe) {
			throw ioe;
		} finally {
			trpCli.logoutFromDevice();
		}
		return vTraps;
	}
	
	/**
	 * Manual exercise against a single device. It reads the table and prints the first address,
	 * which throws if the table is empty. It then replaces tr, which was never added to the
	 * device, and finally removes every receiver.
	 */
	public static void main(String[] args) throws Exception{

		String ippAddress=System.getProperty("device.address", "203.0.113.10");

		WL420TrapReceiverDriver trapwl420= new WL420TrapReceiverDriver();

		DevID devID= new DevID(InetAddress.getByName(ippAddress), "wl420a");

		TrapReceiver tr=new TrapReceiver("1.1.1.1");
		TrapReceiver trOld = new TrapReceiver("203.0.113.20");
		TrapReceiver trNew = new TrapReceiver("203.0.113.30");

		Vector list = new Vector();
		list.add(tr);

		devID.setMgrUsername("admin");

		list=trapwl420.getTrapReceivers(devID);
		TrapReceiver s = (TrapReceiver)list.get(0);
		String address = s.getAddr();
		System.out.println(address);

		list = trapwl420.modifyTrapReceiver(devID, tr, trNew);

		list = trapwl420.removeAllTrapReceivers(devID);

	}

}
