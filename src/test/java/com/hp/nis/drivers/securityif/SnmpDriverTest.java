/*
 * Checks SnmpDriver's CLI manager, CLI operator and password-protection setters by reading back
 * what each one leaves in row 1 of the agent's user table after a single call.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;

/**
 * CLI users and password protection of SnmpDriver, which writes them over SNMP
 * (SecuritySnmpAlphinity), against the stand-in SNMP device.
 */
public class SnmpDriverTest {

    /**
     * Row 1 columns used: 2 and 4 for the manager name and password, 3 and 5 for the operator, 6
     * for password protection.
     */
    private static final String USERS = ".1.3.6.1.4.1.11.2.14.11.5.1.16.19.1";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    private SnmpDriver driver = SnmpTestSupport.init(new SnmpDriver());

    @Test
    public void setsTheManager() throws Exception {
        driver.setCLIManager(snmp.v2(), "boss", "newpass");
        assertEquals("boss", snmp.agent().get(USERS + ".2.1"));
        assertEquals("newpass", snmp.agent().get(USERS + ".4.1"));
    }

    @Test
    public void setsTheOperator() throws Exception {
        driver.setCLIOperator(snmp.v2(), "oper2", "newpass");
        assertEquals("oper2", snmp.agent().get(USERS + ".3.1"));
        assertEquals("newpass", snmp.agent().get(USERS + ".5.1"));
    }

    @Test
    public void disablesCliPassword() throws Exception {
        driver.disableCLIPwd(snmp.v2());
        assertEquals("6", snmp.agent().get(USERS + ".6.1"));
    }
}
