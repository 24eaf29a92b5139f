/*
 * Runs each test twice through JUnit's Parameterized runner, once with TrapReceiverLorenz and once
 * with TrapReceiverTokster, against a CLI test switch. Results are compared with Vectors of
 * TrapReceiver built from addresses alone. The CLI transcript is used to check command order: each
 * add carries v2c and is followed at once by write mem, and a modify removes the old host before
 * adding the new one. One test starts a second CLI device with another rules file by calling the
 * rule by hand.
 */
package com.hp.nis.drivers.securityif.trapreceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.AbstractDevMgrDriver;
import com.hp.nis.drivers.securityif.CliTestSupport;
import com.hp.nis.drivers.securityif.SnmpTestSupport;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.Description;
import org.junit.runner.RunWith;
import org.junit.runners.Parameterized;
import org.junit.runners.Parameterized.Parameters;
import org.junit.runners.model.Statement;

/**
 * Trap receivers of one wireless services slot, through TrapReceiverLorenz and TrapReceiverTokster
 * (identical), against the stand-in switch (lorenz.rules), which lists 10.0.0.5 and 10.0.0.6.
 */
@RunWith(Parameterized.class)
public class TrapReceiverLorenzToksterTest {

    /**
     * Slot passed to every driver call; getTrapReceiversReadsTheSlot expects it in a
     * wireless-services command.
     */
    private static final String SLOT = "2";

    /**
     * The single parameter is the family name, and {0} uses it to label each run.
     */
    @Parameters(name = "{0}")
    public static List<Object[]> drivers() {
        return Arrays.asList(new Object[][] { { "Lorenz" }, { "Tokster" } });
    }

    @Rule
    public CliTestSupport cli = new CliTestSupport("lorenz.rules", "manager", "mgrpw", "operator", "oprpw");

    private final AbstractDevMgrDriver driver;

    public TrapReceiverLorenzToksterTest(String family) {
        // Any name other than Lorenz selects TrapReceiverTokster; the cast gives both branches of
        // the conditional one type.
        driver = SnmpTestSupport.init(family.equals("Lorenz") ? (AbstractDevMgrDriver) new TrapReceiverLorenz()
                                                              : new TrapReceiverTokster());
    }

    /**
     * Keeps the given order, since Vector equality compares elements position by position.
     */
    private static Vector receivers(String... addrs) {
        Vector v = new Vector();
        for (String a : addrs) {
            v.add(new TrapReceiver(a));
        }
        return v;
    }

    @Test
    public void getTrapReceiversReadsTheSlot() throws Exception {
        assertEquals(receivers("10.0.0.5", "10.0.0.6"), driver.getTrapReceivers(cli.devId(false), SLOT));
        assertTrue(cli.transcript().contains("wireless-services " + SLOT));
    }

    @Test
    public void setTrapReceiverAddsWithTheVersionAndSaves() throws Exception {
        // The result lists the two existing hosts and then the added one, so the driver returns
        // the whole table after the add.
        assertEquals(receivers("10.0.0.5", "10.0.0.6", "10.0.0.7"),
                     driver.setTrapReceiver(cli.devId(false), receivers("10.0.0.7"), SLOT));
        List<String> t = cli.transcript();
        // The v2c form must appear after at least one other command, and write mem must be the
        // very next command.
        int v2c = t.indexOf("snmp-server host 10.0.0.7 v2c");
        assertTrue(t.toString(), t.indexOf("snmp-server host 10.0.0.7") >= 0 && v2c > 0);
        assertEquals("write mem", t.get(v2c + 1));
    }

    @Test
    public void removeTrapReceiversRemovesAndSaves() throws Exception {
        assertEquals(receivers("10.0.0.6"), driver.removeTrapReceivers(cli.devId(false), receivers("10.0.0.5"), SLOT));
        List<String> t = cli.transcript();
        // write mem must be the command sent right after the removal of 10.0.0.5.
        assertEquals("write mem", t.get(t.indexOf("no snmp-server host 10.0.0.5") + 1));
    }

    @Test
    public void modifyTrapReceiverRemovesTheOldAndAddsTheNew() throws Exception {
        // The new host takes the old host's place at the front of the result instead of being
        // appended.
        assertEquals(receivers("10.0.0.8", "10.0.0.6"),
                     driver.modifyTrapReceiver(cli.devId(false), new TrapReceiver("10.0.0.5"),
                                               new TrapReceiver("10.0.0.8"), SLOT));
        List<String> t = cli.transcript();
        // The removal must come before the add. A missing removal would give index -1 and also
        // pass this comparison, so the following check requires it to be present.
        assertTrue(t.toString(), t.indexOf("no snmp-server host 10.0.0.5") < t.indexOf("snmp-server host 10.0.0.8 v2c"));
        assertTrue(t.indexOf("no snmp-server host 10.0.0.5") >= 0);
    }

    @Test
    public void setTrapReceiverReportsAFailedLogin() throws Exception {
        DevID d = cli.devId(false);
        // Only the manager password is wrong, so the CLI login fails and the set must throw
        // IOException instead of returning a list.
        d.setMgrPasswod("wrong");
        try {
            driver.setTrapReceiver(d, (Object) new TrapReceiver("10.0.0.7"), SLOT);
            fail("failed login reported as success");
        } catch (IOException expected) {
        }
    }

    /** A firmware that lists the version after each address (lorenz-version.rules). */
    @Test
    public void getTrapReceiversReadsTheAddressBeforeTheVersion() throws Throwable {
        // A rule created inside a test is not run by JUnit, so apply wraps the assertion in a
        // Statement and evaluate runs the second device around it.
        final CliTestSupport versions = new CliTestSupport("lorenz-version.rules", "manager", "mgrpw", "operator", "oprpw");
        versions.apply(new Statement() {
            public void evaluate() throws Throwable {
                assertEquals(receivers("10.0.0.5", "10.0.0.6"), driver.getTrapReceivers(versions.devId(false), SLOT));
            }
        }, Description.EMPTY).evaluate();
    }
}
