/*
 * Runs SwanDriver's CLI jobs against the router scripted by swan.rules and checks either the code
 * from getErr or the whole lines the device received. The cli rule starts that device before each
 * test and stops it after. Jobs log in with the DevID from cli.devId(false), which is built from
 * the logins given to the rule. Two tests add a second CliTestSupport with extra rule lines and
 * drive its before and after by hand.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.doloader.DevID;

import org.junit.Rule;
import org.junit.Test;

/**
 * The CLI jobs of SwanDriver (credential tests and user creation) against the stand-in WAN router
 * (src/test/resources/cli/swan.rules). Its community names are WANSecurityDriver's
 * (WANSecurityDriverTest).
 */
public class SwanDriverTest {

    @Rule
    public CliTestSupport cli = new CliTestSupport("swan.rules", "mgr", "mgrpw", "oper", "oprpw");

    /**
     * A field initializer, so JUnit 4 builds a fresh driver for every test method.
     */
    private SwanDriver driver = SnmpTestSupport.init(new SwanDriver());

    @Test
    public void managerCredentialsGiveManagerLevel() {
        assertEquals(16, driver.testMgrCredentials(cli.devId(false)).getErr());
    }

    @Test
    public void operatorCredentialsGiveOperatorLevel() throws Exception {
        assertEquals(13, driver.testOprCredentials(cli.devId(false)).getErr());
        // The transcript holds whole lines, so contains needs a line that is exactly enable.
        assertTrue(cli.transcript().contains("enable"));
    }

    @Test
    public void wrongManagerPasswordFailsTheLogin() {
        DevID d = cli.devId(false);
        d.setMgrPasswod("wrong");
        assertEquals(8, driver.testMgrCredentials(d).getErr());
    }

    @Test
    public void setCLIManagerSetsTheEnablePassword() throws Exception {
        driver.setCLIManager(cli.devId(false), "mgr", "newpw");
        assertTrue(cli.transcript().contains("enable password newpw"));
    }

    @Test
    public void setCLIOperatorCreatesTheUser() throws Exception {
        driver.setCLIOperator(cli.devId(false), "oper2", "pw2");
        assertTrue(cli.transcript().contains("username oper2 password pw2"));
    }

    /** A router that stops answering after "configure terminal": no level was seen, a timeout (2). */
    @Test
    public void aTimeoutAfterEnableIsNoSuccess() throws Exception {
        CliTestSupport d = new CliTestSupport("swan.rules", "manager /^enable$/\nmanager /^configure terminal$/ {set-prompt router(config)}",
            "mgr", "mgrpw", "oper", "oprpw");
        // d is not a @Rule field, so its lifecycle is called here, and after runs in finally even
        // when the assertion fails.
        d.before();
        try {
            assertEquals(2, driver.testMgrCredentials(cli.devId(false)).getErr());
        } finally {
            d.after();
        }
    }

    /** A user or a community that the router refuses, before its prompt, is not reported as set. */
    @Test
    public void refusedCommandsFail() throws Exception {
        // The pattern covers commands starting with username or snmp-server, so both calls below
        // hit it.
        CliTestSupport d = new CliTestSupport("swan.rules", "manager /^(username|snmp-server) / Invalid input -> {line}",
            "mgr", "mgrpw", "oper", "oprpw");
        d.before();
        try {
            SecurityCliSwan c = new SecurityCliSwan(cli.devId(false), SnmpTestSupport.TRACER, null);
            // Checking the login first keeps the catches below from taking a failed login as a
            // refusal.
            assertEquals(0, c.loginToDevice().getErr());
            try {
                c.createOperatorUser("oper2", "pw2");
                // Reached only when no exception is thrown; the empty catch takes the expected
                // DevMgrException.
                fail("a refused user was reported as created");
            } catch (DevMgrException e) {
                // refused
            }
            try {
                c.setCommunityName("newcomm", "ro");
                fail("a refused community was reported as set");
            } catch (DevMgrException e) {
                // refused
            }
        } finally {
            d.after();
        }
    }
}
