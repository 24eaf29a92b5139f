package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.doloader.DevID;
import com.hp.nis.drivers.securityif.trapreceiver.WL420TrapReceiverDriver;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * WL420CliSecurityDriver (with the trap receivers of TrapReceiverCli420) and the WL420 command-line
 * programs, against the stand-in CLI device playing wl420.rules: manager "admin" with an empty
 * password (it sees the trap receiver 1.1.1.1), operator "admin"/"admin" (it sees none).
 */
public class WL420CliSecurityDriverTest {

    /**
     * Manager and operator share the user name "admin" and differ only in the password, which is
     * empty for the manager.
     */
    @Rule
    public CliTestSupport cli = new CliTestSupport("wl420.rules", "admin", "", "admin", "admin");

    private WL420CliSecurityDriver driver = SnmpTestSupport.init(new WL420CliSecurityDriver());

    /**
     * A raw Vector matches what the driver returns. Vector equality compares elements in order.
     */
    private static Vector receivers(String... addrs) {
        Vector v = new Vector();
        for (int i = 0; i < addrs.length; i++) {
            v.add(new TrapReceiver(addrs[i]));
        }
        return v;
    }

    @Test
    public void testsManagerCredentials() throws Exception {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void testsOperatorCredentials() throws Exception {
        assertEquals(13, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void refusesAWrongPassword() throws Exception {
        DevID dev = cli.devId(false);
        dev.setMgrPasswod("wrong");
        // On this driver a wrong password gives 9 at both levels.
        assertEquals(9, driver.testMgrCredentials(dev).getErr());
        dev = cli.devId(false);
        dev.setOpPassword("wrong");
        assertEquals(9, driver.testOprCredentials(dev).getErr());
    }

    /** The user name and password given are the ones tested, not the DevID's. */
    @Test
    public void testsTheCredentialsGiven() throws Exception {
        SecurityCliWL420 c = new SecurityCliWL420(cli.devId(false), SnmpTestSupport.TRACER, null);
        // The DevID's admin with an empty password would pass as manager, so getting 9 shows the
        // given password was the one tested.
        assertEquals(9, c.isManager("admin", "wrong").getErr());
    }

    /**
     * A device that stops answering after the password command (a timeout, 4), or that refuses it
     * before its prompt (8): the password is not reported as set.
     */
    @Test
    public void anUnansweredOrRefusedPasswordIsNotSet() throws Exception {
        String[] replies = { "{close}", "Invalid input detected at '^' marker." };
        // These codes run parallel to replies: a closed connection gives 4, and a refusal gives 8.
        int[] codes = { 4, 8 };
        for (int i = 0; i < replies.length; i++) {
            // Only lines starting with "password " get the reply, so the steps before it still go
            // through.
            CliTestSupport d = new CliTestSupport("wl420.rules", "/^password / " + replies[i],
                "admin", "", "admin", "admin");
            d.before();
            try {
                // This is the same job as in setsTheCliManager, but here it must throw with the
                // reply's code.
                driver.setCLIManager(cli.devId(false), "admin2", "secret2");
                fail(replies[i] + ": the password was reported as set");
            } catch (DevMgrException e) {
                assertEquals(codes[i], e.getErrorCode());
            } finally {
                d.after();
            }
        }
    }

    @Test
    public void setsTheCliManager() throws Exception {
        driver.setCLIManager(cli.devId(false), "admin2", "secret2");
        // containsAll checks that each line is present, not their order, and each line has to
        // match exactly.
        assertTrue(cli.transcript().containsAll(Arrays.asList("config", "username admin2", "password secret2")));
    }

    @Test
    public void setsTheSnmpReadPassword() throws Exception {
        assertEquals("newread", driver.setSNMPReadPassword(cli.devId(false), "newread"));
        // The trailing space is part of the sent line, and contains compares whole lines.
        assertTrue(cli.transcript().contains("snmp-server community newread ro "));
    }

    @Test
    public void setsTheSnmpWritePassword() throws Exception {
        assertEquals("newwrite", driver.setSNMPWritePassword(cli.devId(false), "newwrite"));
        assertTrue(cli.transcript().contains("snmp-server community newwrite rw "));
    }

    @Test
    public void getsTheTrapReceiver() throws Exception {
        assertEquals(receivers("1.1.1.1"), driver.getTrapReceivers(cli.devId(false)));
    }

    @Test
    public void setsATrapReceiver() throws Exception {
        DevID opr = cli.devId(false);
        opr.setCliParameters("", "", null, null, null);   // log in as the operator: empty table
        // Casting to Object picks the single-receiver overload instead of the Vector one.
        assertEquals(receivers("192.0.2.6"), driver.setTrapReceiver(opr, (Object) new TrapReceiver("192.0.2.6")));
        assertTrue(cli.transcript().contains("snmp-server host 192.0.2.6 public"));
    }

    /** The list comes back empty; the device is not told (TrapReceiverCli420 writes nothing for an empty list). */
    @Test
    public void removesTheTrapReceiver() throws Exception {
        // Removing the only receiver returns an empty list.
        assertEquals(receivers(), driver.removeTrapReceivers(cli.devId(false), receivers("1.1.1.1")));
    }

    @Test
    public void modifiesTheTrapReceiver() throws Exception {
        assertEquals(receivers("192.0.2.7"),
                     driver.modifyTrapReceiver(cli.devId(false), new TrapReceiver("1.1.1.1"), new TrapReceiver("192.0.2.7")));
        // The replacement address is written with the community "public".
        assertTrue(cli.transcript().contains("snmp-server host 192.0.2.7 public"));
    }

    /** The program checks admin/admin over SSH (the operator here) as manager and as operator. */
    @Test
    public void securityCliMainLogsInOverSsh() throws Exception {
        String out = runMain(new Runnable() {
            public void run() {
                SecurityCliWL420.main(new String[] { "127.0.0.1" });
            }
        });
        assertTrue(out, out.contains("Result Mgr : Logged in at manager level"));
        assertTrue(out, out.contains("Result Oper: Logged in at operator level"));
    }

    /** Reads the receiver 1.1.1.1, replaces it by 203.0.113.30, then removes all (writes nothing). */
    @Test
    public void trapReceiverMainRunsAgainstTheDevice() throws Exception {
        // The program is pointed at the local device through this property. It is cleared in
        // finally so no other test sees it.
        System.setProperty("device.address", "127.0.0.1");
        try {
            String out = runMain(new Runnable() {
                public void run() {
                    try {
                        WL420TrapReceiverDriver.main(new String[0]);
                    } catch (Exception e) {
                        // Runnable.run cannot throw checked exceptions, so they are wrapped and
                        // still fail the test.
                        throw new RuntimeException(e);
                    }
                }
            });
            assertTrue(out, out.contains("1.1.1.1"));
            assertTrue(cli.transcript().contains("snmp-server host 203.0.113.30 public"));
        } finally {
            System.clearProperty("device.address");
        }
    }

    /** Runs a main and returns what it printed. */
    static String runMain(Runnable main) {
        PrintStream old = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush pushes each println into buf before toString reads it.
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            // Only System.out is captured. It is restored in finally so a throwing main does not
            // leave it redirected.
            System.setOut(old);
        }
        return buf.toString();
    }
}
