/*
 * Checks that AuthMgrVerifier.okToRemove throws VerifierException when a removal would leave no
 * entry covering the station.
 */
package com.hp.nis.drivers.securityif.verifier;

import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.VerifierException;

import java.util.Arrays;
import java.util.Vector;

import org.junit.Test;

/** Lockout checks of AuthMgrVerifier; entries with mask 0.0.0.0 cover this station's address. */
public class AuthMgrVerifierTest {

    private static final AuthMgr ALL_A = new AuthMgr("192.0.2.10", "0.0.0.0");
    private static final AuthMgr ALL_B = new AuthMgr("192.0.2.11", "0.0.0.0");
    private static final AuthMgr ONE = new AuthMgr("192.0.2.12", "255.255.255.255");

    @Test
    public void refusesToRemoveEveryEntryThatCoversTheStationAtOnce() throws Exception {
        try {
            new AuthMgrVerifier().okToRemove(new Vector(Arrays.asList(ALL_A, ALL_B)),
                                             new Vector(Arrays.asList(ALL_A, ALL_B, ONE)));
            fail("station locked out");
        } catch (VerifierException expected) {
        }
    }
}
