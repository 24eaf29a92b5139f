package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.nis.doloader.DevID;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Rule;
import org.junit.Test;

/**
 * The CLI jobs of VoyagerDriver against the stand-in menu console (voyager.rules, menu keys), and
 * the command-line check SecurityCliVoyager.main.
 */
public class VoyagerDriverTest {

    /**
     * The menu console is given no user names, only the two passwords.
     */
    @Rule
    public CliTestSupport cli = new CliTestSupport("voyager.rules", "", "mgrpw", "", "oprpw");

    private VoyagerDriver driver = SnmpTestSupport.init(new VoyagerDriver());

    /** The keys (and lines) the device received, as one string. */
    private String keys() throws Exception {
        // The keys are joined with no separator, so a key sequence can be matched as one string.
        return String.join("", cli.transcript());
    }

    @Test
    public void managerPasswordGivesManagerLevel() {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void operatorPasswordGivesOperatorLevel() {
        assertEquals(13, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void wrongOperatorPasswordIsRefused() {
        DevID d = cli.devId(false);
        d.setOpPassword("wrong");
        assertEquals(9, driver.testOprCredentials(d).getErr());
    }

    /** The operator's password leads to a menu that gives no answer: a timeout (2), not manager level. */
    @Test
    public void operatorPasswordIsNoManagerPassword() {
        DevID d = cli.devId(false);
        d.setMgrPasswod("oprpw");
        // A wrong operator password gives 9, but the operator's password tried as manager gives 2,
        // a timeout.
        assertEquals(2, driver.testMgrCredentials(d).getErr());
    }

    @Test
    public void setCLIManagerTypesTheManagerPasswordTwice() throws Exception {
        driver.setCLIManager(cli.devId(false), null, "newpw");
        // endsWith means nothing may follow the second password. The key just before the passwords
        // is 2 here and 1 in the operator test, and the rest is the same.
        assertTrue(keys(), keys().endsWith("bbbbbbbbb252newpwnewpw"));
    }

    @Test
    public void setCLIOperatorTypesTheOperatorPasswordTwice() throws Exception {
        driver.setCLIOperator(cli.devId(false), null, "newpw");
        assertTrue(keys(), keys().endsWith("bbbbbbbbb251newpwnewpw"));
    }

    /** main's passwords are placeholders, so its login fails and its first call stops; no hang. */
    @Test(timeout = 10000)
    public void mainRunsThrough() throws Exception {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        // Both streams go into one buffer, so the message is found whichever stream main writes it
        // to.
        System.setOut(new PrintStream(text, true));
        System.setErr(new PrintStream(text, true));
        try {
            SecurityCliVoyager.main(new String[] { "127.0.0.1" });
        } finally {
            // The streams are restored in finally, so later tests print normally even if main
            // throws.
            System.setOut(out);
            System.setErr(err);
        }
        assertTrue(text.toString().contains("Disabling pwd protection"));
    }

    /** main logs in before its calls: the device gets main's manager password. */
    @Test(timeout = 10000)
    public void mainLogsIn() throws Exception {
        SecurityCliVoyager.main(new String[] { "127.0.0.1" });
        // Main's placeholder manager password reaches the device, so main logs in before its first
        // call.
        assertTrue(keys(), keys().contains("<manager-password>"));
    }
}
