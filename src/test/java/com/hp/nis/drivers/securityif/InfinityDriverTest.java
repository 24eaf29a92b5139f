/*
 * Runs InfinityDriver's CLI jobs over telnet against the console scripted by alphinity.rules. Each
 * test checks either the error code the driver returns or the transcript of lines the console
 * received. Tests get a DevID from cli.devId(false), change one password on it when a refusal is
 * wanted, and call a driver method. Assertions then count lines or find a command and read the
 * lines right after it. The kept-alive tests need a fixed call order: keepCLISessionAlive(true)
 * before the jobs, then keepCLISessionAlive(false) and closeCLISession() before the transcript is
 * read.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.doloader.DevID;

import java.util.Collections;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;

/**
 * Credential tests, CLI users and a kept-alive session of InfinityDriver, against the stand-in
 * switch console (src/test/resources/cli/alphinity.rules) over telnet.
 */
public class InfinityDriverTest {

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("alphinity.rules", "admin", "mgrpass", "oper", "oprpass");

    /**
     * JUnit creates a fresh test instance for each test method, so each test gets its own driver.
     */
    private InfinityDriver driver = SnmpTestSupport.init(new InfinityDriver());

    @Test
    public void managerCredentialsGiveManagerLevel() throws Exception {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void wrongManagerPasswordIsRefused() throws Exception {
        DevID d = cli.devId(false);
        // Only the manager password changes; the user name stays as the rule gave it, so the
        // refusal comes from the password alone.
        d.setMgrPasswod("wrong");
        assertEquals(9, driver.testMgrCredentials(d).getErr());
    }

    @Test
    public void operatorCredentialsGiveOperatorLevel() throws Exception {
        assertEquals(13, driver.testOprCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void wrongOperatorPasswordIsRefused() throws Exception {
        DevID d = cli.devId(false);
        d.setOpPassword("wrong");
        assertEquals(9, driver.testOprCredentials(d).getErr());
    }

    @Test
    public void setsTheManager() throws Exception {
        driver.setCLIManager(cli.devId(false), "boss", "newpass");
        List<String> t = cli.transcript();
        // indexOf finds the first line equal to the whole command. Using i > 0 rather than i >= 0
        // also requires at least one earlier line, such as the login.
        int i = t.indexOf("password manager user-name boss");
        assertTrue(t.toString(), i > 0);
        // The new password must fill the two lines right after the command, sent twice in a row.
        assertEquals(t.toString(), "newpass", t.get(i + 1));
        assertEquals(t.toString(), "newpass", t.get(i + 2));
    }

    @Test
    public void setsTheOperator() throws Exception {
        // A null user name is passed, and the test expects the bare "password operator" command,
        // with no user-name part.
        driver.setCLIOperator(cli.devId(false), null, "newpass");
        List<String> t = cli.transcript();
        int i = t.indexOf("password operator");
        assertTrue(t.toString(), i > 0);
        assertEquals(t.toString(), "newpass", t.get(i + 1));
        assertEquals(t.toString(), "newpass", t.get(i + 2));
    }

    /** One login serves two jobs while the session is kept alive. */
    @Test
    public void keptAliveSessionServesTwoJobs() throws Exception {
        DevID d = cli.devId(false);
        driver.keepCLISessionAlive(true);
        // The session is opened up front, and both checks below run on that one open session.
        assertTrue(driver.openCliSessionHandler(d, 0));
        assertTrue(driver.isTelnetOprAuthLocal(d));
        assertEquals(false, driver.isTelnetMgrAuthLocal(d));
        driver.keepCLISessionAlive(false);
        driver.closeCLISession();
        List<String> t = cli.transcript();
        // One "admin" and one "no page" prove a single login and a single paging setup for both
        // checks. A second login would make each count 2.
        assertEquals(t.toString(), 1, Collections.frequency(t, "admin"));
        assertEquals(t.toString(), 1, Collections.frequency(t, "no page"));
        // Each check sends its own getmib query, so both must appear in the transcript of the
        // shared session.
        assertTrue(t.toString(), t.contains("getmib hpSwitchAuthenLoginPrimary.2"));
        assertTrue(t.toString(), t.contains("getmib hpSwitchAuthenEnablePrimary.2"));
    }

    /** A login that fails while the session is kept alive is not kept: the next job logs in again. */
    @Test
    public void failedLoginIsNotKeptAlive() throws Exception {
        DevID bad = cli.devId(false);
        bad.setMgrPasswod("wrong");
        driver.keepCLISessionAlive(true);
        try {
            // The operator check fails here although only the manager password is wrong, because
            // this login uses the manager password; the empty catch accepts the DevMgrException.
            driver.isTelnetOprAuthLocal(bad);
            fail("the login with a wrong password succeeded");
        } catch (DevMgrException e) {
        }
        // This succeeds only if the driver opens a new session rather than reusing the failed one.
        assertTrue(driver.isTelnetOprAuthLocal(cli.devId(false)));
        driver.keepCLISessionAlive(false);
        driver.closeCLISession();
        List<String> t = cli.transcript();
        // The bad attempt sent "wrong", so "mgrpass" appears once, from the second, good login.
        assertEquals(t.toString(), 1, Collections.frequency(t, "mgrpass"));
        assertTrue(t.toString(), t.contains("getmib hpSwitchAuthenLoginPrimary.2"));
    }

    /** A read that times out inside the "enable" exchange fails the check (enable-timeout.rules). */
    @Test
    public void enableWithoutReplyFailsTheCheck() throws Exception {
        // Built by hand rather than as a rule, so before() and after() are called directly. The
        // finally block makes after() run even when the assertion fails.
        CliTestSupport silent = new CliTestSupport("enable-timeout.rules", "admin", "mgrpass", "oper", "oprpass");
        silent.before();
        try {
            // A missing reply during "enable" is expected to give 2, not the 9 of a refused
            // password.
            assertEquals(2, driver.testMgrCredentials(silent.devId(false)).getErr());
        } finally {
            silent.after();
        }
    }
}
