/*
 * Runs one set of community-name tests twice through JUnit's Parameterized runner, once per
 * driver. drivers() yields the family names, and the constructor picks the driver for each. Before
 * each test the SNMP agent gets three rows in the name and security-name columns. Tests read the
 * names, or set a password and read the agent back to see which row changed.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;

import com.hp.nis.devmgr.common.CommName;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;

/**
 * Community names of LorenzSecurity2Driver and ToksterSecurity2Driver (near copies) over SNMP: the
 * community table's name column, with the security name telling read-write (private_user) from
 * read-only (public_user) rows; setting a password renames the row.
 */
@RunWith(Parameterized.class)
public class LorenzToksterSecurity2DriverTest {

    private static final String NAME = ".1.3.6.1.6.3.18.1.1.1.2.";
    private static final String SECURITY_NAME = ".1.3.6.1.6.3.18.1.1.1.3.";

    @Parameters(name = "{0}")
    public static List<Object[]> drivers() {
        // Each array is one constructor call, and its single string also fills the {0} in the test
        // names.
        return Arrays.asList(new Object[][] { { "Lorenz" }, { "Tokster" } });
    }

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    private final AbstractWirelessSecurityDriver driver;

    public LorenzToksterSecurity2DriverTest(String family) {
        // The cast gives both branches the common type AbstractWirelessSecurityDriver. Any family
        // other than "Lorenz" gets the Tokster driver.
        driver = SnmpTestSupport.init(family.equals("Lorenz") ? (AbstractWirelessSecurityDriver) new LorenzSecurity2Driver()
                                                              : new ToksterSecurity2Driver());
    }

    /** Rows 1 to 3: a trap row, the read-write row and the read-only row. */
    @Before
    public void communities() {
        snmp.agent().put(NAME + "1", "s", "traps");
        snmp.agent().put(SECURITY_NAME + "1", "s", "trap_user");
        // The row index is appended to each column prefix, so NAME + "2" and SECURITY_NAME + "2"
        // describe the same row.
        snmp.agent().put(NAME + "2", "s", "rwcomm");
        snmp.agent().put(SECURITY_NAME + "2", "s", "private_user");
        snmp.agent().put(NAME + "3", "s", "rocomm");
        snmp.agent().put(SECURITY_NAME + "3", "s", "public_user");
    }

    @Test
    public void getCommNamesSkipsTheTrapRow() throws Exception {
        Vector names = driver.getCommNames(snmp.v2());
        // Only the private_user and public_user rows come back, in row order. The list comparison
        // relies on CommName.equals.
        assertEquals(Arrays.asList(new CommName("rwcomm"), new CommName("rocomm")), names);
        // The write view follows the security name: 5 for the private_user row and 2 for the
        // public_user row.
        assertEquals(Long.valueOf(5L), ((CommName) names.get(0)).getWriteView());
        assertEquals(Long.valueOf(2L), ((CommName) names.get(1)).getWriteView());
    }

    @Test
    public void setSNMPReadPasswordRenamesTheReadOnlyRow() throws Exception {
        assertEquals("newro", driver.setSNMPReadPassword(snmp.v2(), "newro"));
        // The method returns the new name, and only row 3 changes while row 2 keeps "rwcomm".
        assertEquals("newro", snmp.agent().get(NAME + "3"));
        assertEquals("rwcomm", snmp.agent().get(NAME + "2"));
    }

    @Test
    public void setSNMPWritePasswordRenamesTheReadWriteRow() throws Exception {
        assertEquals("newrw", driver.setSNMPWritePassword(snmp.v2(), "newrw"));
        assertEquals("newrw", snmp.agent().get(NAME + "2"));
        assertEquals("rocomm", snmp.agent().get(NAME + "3"));
    }
}
