/*
 * Seeds a two-row community table in the SNMP agent before each test and runs WANSecurityDriver's
 * community jobs with the swan.rules CLI device. It then checks which rows remain in the agent and
 * which snmp-server community lines the device received.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.hp.nis.devmgr.common.CommName;

import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Community names of WANSecurityDriver (SwanDriver inherits them unchanged): the rows other than
 * the write community are destroyed over SNMP, then every name is added again through the CLI of
 * the stand-in WAN router (swan.rules).
 */
public class WANSecurityDriverTest {

    /**
     * Table prefix: a cell's key is TABLE + column + "." + row, so TABLE + "2.1" is column 2 of
     * row 1.
     */
    private static final String TABLE = "1.3.6.1.4.1.11.2.14.11.7.1.11.1.1.";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("swan.rules", "mgr", "mgrpw", "oper", "oprpw");

    private WANSecurityDriver driver = SnmpTestSupport.init(new WANSecurityDriver());

    /** Row 1: the write community (privilege 2, read-write); row 2: "public" (privilege 1, read-only). */
    @Before
    public void communities() {
        snmp.agent().put(TABLE + "2.1", "s", SnmpTestSupport.WRITE);
        snmp.agent().put(TABLE + "3.1", "i", "2");
        snmp.agent().put(TABLE + "4.1", "i", "1");
        snmp.agent().put(TABLE + "2.2", "s", SnmpTestSupport.READ);
        snmp.agent().put(TABLE + "3.2", "i", "1");
        snmp.agent().put(TABLE + "4.2", "i", "1");
    }

    /**
     * Filters the transcript in place. removeIf needs transcript() to return a modifiable list, or
     * it throws UnsupportedOperationException.
     */
    private List<String> communityCommands() throws Exception {
        List<String> lines = cli.transcript();
        lines.removeIf(l -> !l.startsWith("snmp-server community"));
        return lines;
    }

    @Test
    public void setCommNameAddsEveryNameButTheWriteCommunity() throws Exception {
        driver.setCommName(cli.devId(false), new CommName("newcomm", 5L, 5L));
        assertNull(snmp.agent().get(TABLE + "2.2"));
        assertEquals(SnmpTestSupport.WRITE, snmp.agent().get(TABLE + "2.1"));
        // The double space before ro and rw is part of the expected command, and public comes back
        // ahead of the new name.
        assertEquals(List.of("snmp-server community public  ro", "snmp-server community newcomm  rw"),
                     communityCommands());
    }

    @Test
    public void modifyCommNameReplacesTheName() throws Exception {
        driver.modifyCommName(cli.devId(false), new CommName("public"), new CommName("pub2", 5L, 2L));
        // Unlike setCommName, the old name is not sent again, only its replacement.
        assertEquals(List.of("snmp-server community pub2  ro"), communityCommands());
    }

    @Test
    public void removeCommNamesAddsNothingBack() throws Exception {
        Vector names = new Vector();
        names.add(new CommName("public"));
        driver.removeCommNames(cli.devId(false), names);
        assertNull(snmp.agent().get(TABLE + "2.2"));
        assertTrue(communityCommands().isEmpty());
        // The CLI session still took place even though no community line was sent.
        assertFalse(cli.transcript().isEmpty());
    }
}
