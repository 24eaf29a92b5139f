/*
 * Checks OmegaSecurity3Driver's SNMPv3 user jobs. getUSMUsers reads one user from agent values
 * placed in the user and group tables. Add, modify and remove are checked by exact CLI lines in
 * the transcript, including their doubled and trailing spaces. Two tests also check order: the
 * group is removed before it and the user are added, and a modified user is removed before being
 * added again.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.nis.devmgr.common.USMUser;

import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * OmegaSecurity3Driver's SNMPv3 jobs: USM users read over SNMP (stand-in SNMP device) and written
 * through the CLI (stand-in CLI device, src/test/resources/cli/omega.rules).
 */
public class OmegaSecurity3DriverTest {

    /** usmUserTable row of user "bob" (engine ID 80 00 00 01) and its vacmSecurityToGroupTable row. */
    private static final String USM_ROW = ".4.128.0.0.1.3.98.111.98";
    /**
     * Column numbers .3, .5 and .8 are appended to this prefix, then the row index USM_ROW.
     */
    private static final String USM = ".1.3.6.1.6.3.15.1.2.2.1";
    /**
     * Full OID of the group entry; the test puts "Manager" here and expects group 5 back.
     */
    private static final String GROUP_NAME = ".1.3.6.1.6.3.16.1.2.1.3.3.3.98.111.98";

    /**
     * These three lines are the commands expected for the user built by alice().
     */
    private static final String ADD_GROUP = "snmp-server group ManagerPriv v3 priv write v1default read v1default ";
    private static final String ADD_USER = "snmp-server user alice ManagerPriv v3  auth MD5 authpass1 priv DES privpass1 ";
    private static final String REMOVE_USER = "no snmp-server user alice ManagerPriv v3  ";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("omega.rules", "manager", "mgrpass", "operator", "oprpass");

    private OmegaSecurity3Driver driver = SnmpTestSupport.init(new OmegaSecurity3Driver());

    private static Vector alice() {
        // One user whose fields must produce exactly the ADD_GROUP and ADD_USER lines above.
        return new Vector(Arrays.asList(new USMUser("alice", 2, "authpass1", 1, "privpass1", 2)));
    }

    @Test
    public void getUSMUsers() throws Exception {
        snmp.agent().put(USM + ".3" + USM_ROW, "s", "bob");
        // The protocol columns hold OIDs, and the test expects them read back as auth protocol 2
        // and priv protocol 1.
        snmp.agent().put(USM + ".5" + USM_ROW, "o", ".1.3.6.1.6.3.10.1.1.2");
        snmp.agent().put(USM + ".8" + USM_ROW, "o", ".1.3.6.1.6.3.10.1.2.2");
        snmp.agent().put(GROUP_NAME, "s", "Manager");
        Vector users = driver.getUSMUsers(cli.devId(false));
        assertEquals(1, users.size());
        USMUser u = (USMUser) users.get(0);
        // The four fields are joined into one string so that a failure shows all of them at once.
        assertEquals("bob 2 1 5", u.getUSMUserName() + " " + u.getAuthProtocol() + " " + u.getPrivProtocol()
            + " " + u.getGroup());
    }

    @Test
    public void addUSMUsers() throws Exception {
        driver.addUSMUsers(cli.devId(false), alice());
        List<String> t = cli.transcript();
        int group = t.indexOf("no " + ADD_GROUP);
        // group >= 0 needs the group removal, and both the group add and the user add must come
        // after it.
        assertTrue(group >= 0 && t.indexOf(ADD_GROUP) > group && t.indexOf(ADD_USER) > group);
    }

    /** A user without authentication (auth protocol 1) gets a group without it. */
    @Test
    public void addsAUserWithoutAuthentication() throws Exception {
        // With auth protocol 1 and null passwords, the expected group is OperatorNoAuth, with
        // noauth and write none.
        driver.addUSMUsers(cli.devId(false), new Vector(Arrays.asList(new USMUser("dave", 1, null, 0, null, 4))));
        assertTrue(cli.transcript().toString(),
                   cli.transcript().contains("snmp-server group OperatorNoAuth v3 noauth write none read v1default "));
    }

    /** Modifying removes the user, then adds it again. */
    @Test
    public void modifyUSMUsers() throws Exception {
        driver.modifyUSMUsers(cli.devId(false), alice());
        List<String> t = cli.transcript();
        int removed = t.indexOf(REMOVE_USER);
        // The removal must come first; a missing add line gives indexOf -1 and fails the check.
        assertTrue(removed >= 0 && t.indexOf(ADD_USER) > removed);
    }

    @Test
    public void removeUSMUsers() throws Exception {
        driver.removeUSMUsers(cli.devId(false), alice());
        assertTrue(cli.transcript().contains(REMOVE_USER));
    }

    /** SNMPv3 is always on for this driver: enable and disable do nothing, the status is fixed. */
    @Test
    public void snmpV3EnableDisableStatus() throws Exception {
        driver.enableSNMPV3(cli.devId(false));
        driver.disableSNMPV3(cli.devId(false));
        assertTrue(driver.isSNMPV3Eb(cli.devId(false)));
        // The empty transcript shows that none of the three calls sent a command.
        assertTrue(cli.transcript().isEmpty());
    }
}
