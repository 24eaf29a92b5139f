/*
 * Each test calls the base AbstractDevMgrDriver with a DevID built by the snmp rule. The
 * system-group tests write sysName, sysLocation or sysContact and then read the same value back.
 * The credential tests compare the driver's error code for correct and broken v2 communities and
 * v3 passwords.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;

import com.hp.nis.doloader.DevID;

import org.junit.Rule;
import org.junit.Test;

/**
 * The system group and the credential tests of the base driver, against the stand-in SNMP device.
 */
public class AbstractDevMgrDriverTest {

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    /**
     * JUnit builds a new test instance for each test, so every test gets its own initialised
     * driver.
     */
    private AbstractDevMgrDriver driver = SnmpTestSupport.init(new AbstractDevMgrDriver());

    @Test
    public void setsAndGetsSysName() throws Exception {
        assertEquals("core-1", driver.setSysName(snmp.v2(), "core-1"));
        assertEquals("core-1", driver.getSysName(snmp.v2()));
    }

    @Test
    public void setsAndGetsSysLocation() throws Exception {
        driver.setSysLocation(snmp.v2(), "room 2");
        assertEquals("room 2", driver.getSysLocation(snmp.v2()));
    }

    @Test
    public void setsAndGetsSysContact() throws Exception {
        driver.setSysContact(snmp.v2(), "noc");
        assertEquals("noc", driver.getSysContact(snmp.v2()));
    }

    @Test
    public void readCommunityPasses() {
        assertEquals(0, driver.testReadCommunity(snmp.v2()).getErr());
    }

    @Test
    public void wrongReadCommunityGetsNoAnswer() {
        // A wrong read community is expected to give error code 6.
        assertEquals(6, driver.testReadCommunity(snmp.v2("wrong", SnmpTestSupport.WRITE)).getErr());
    }

    @Test
    public void writeCommunityPasses() {
        assertEquals(0, driver.testWriteCommunity(snmp.v2()).getErr());
        // The write test leaves a known sysName on the agent, and the test reads it straight from
        // the agent to prove that the set happened.
        assertEquals("standin", snmp.agent().get(AbstractDevMgrDriver.SYS_NAME_OID));
    }

    @Test
    public void readOnlyCommunityFailsTheWriteTestWithNoAccess() {
        DevID readOnly = snmp.v2(SnmpTestSupport.READ, SnmpTestSupport.READ);
        // The read community is used for both read and write, so the set is refused and code 7 is
        // expected.
        assertEquals(7, driver.testWriteCommunity(readOnly).getErr());
    }

    @Test
    public void v3ParamsPass() {
        assertEquals(0, driver.testV3Params(snmp.v3()).getErr());
    }

    @Test
    public void wrongV3AuthPasswordIsReported() {
        // A wrong v3 authentication password is expected to give code 5.
        assertEquals(5, driver.testV3Params(snmp.v3("wrongpass1")).getErr());
    }
}
