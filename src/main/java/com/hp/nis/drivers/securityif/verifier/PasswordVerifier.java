package com.hp.nis.drivers.securityif.verifier;

import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.drivers.util.AbstractVerifier;

/**
 * PasswordVerifier
 */
public class PasswordVerifier extends AbstractVerifier {

	/**
	 * Constructor for PasswordVerifier.
	 */
	public PasswordVerifier() {
		super();
	}

	/** 
     * isValidEntry - verify the entry 
     * @param entry object to validate 
     * @return true if the entry is ok 
     */
	public boolean isValidEntry(Object entry) throws VerifierException {
		boolean retVal = false; 
		if (entry instanceof String) {
			// Any String is accepted, including the empty string; only a non-String throws.
			retVal = true;
		} else
				throw new com.hp.nis.devmgr.common.VerifierException(
									"Class Cast Error",
									"Class cast error"); 
		return retVal;
	}

}
