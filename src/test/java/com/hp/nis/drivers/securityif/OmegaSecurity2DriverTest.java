/*
 * Checks that OmegaSecurity2Driver reads community names from the SNMP agent but changes them by
 * CLI commands. Reads are set up with agent values, and writes are checked in the CLI transcript.
 * The access keyword in each expected command follows the CommName's views: ("ops", 5, 5) gives
 * rw, while ("ops2", 2, 2) and ("noc-ro", 3, 2) give ro.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.hp.nis.devmgr.common.CommName;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;

/**
 * OmegaSecurity2Driver's community names: read over SNMP (stand-in SNMP device), written through
 * the CLI (stand-in CLI device, src/test/resources/cli/omega.rules).
 */
public class OmegaSecurity2DriverTest {

    /**
     * Each put appends a column number and then row index 2 to this prefix.
     */
    private static final String COMM = ".1.3.6.1.4.1.11.2.14.4.5.1";

    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    @Rule
    public CliTestSupport cli = new CliTestSupport("omega.rules", "manager", "mgrpass", "operator", "oprpass");

    private OmegaSecurity2Driver driver = SnmpTestSupport.init(new OmegaSecurity2Driver());

    @Test
    public void getCommNames() throws Exception {
        // Only row 2 is put here, holding "private", yet the expected list starts with "public",
        // which this test does not put.
        snmp.agent().put(COMM + ".2.2", "s", "private");
        snmp.agent().put(COMM + ".3.2", "i", "5");
        snmp.agent().put(COMM + ".4.2", "i", "5");
        snmp.agent().put(COMM + ".5.2", "i", "1");
        List<String> names = new ArrayList<String>();
        // getCommNames returns a raw collection, so each element is cast to CommName before its
        // name is taken.
        for (Iterator it = driver.getCommNames(cli.devId(false)).iterator(); it.hasNext();) {
            names.add(((CommName) it.next()).getName());
        }
        assertEquals(Arrays.asList("public", "private"), names);
    }

    /** Write view 5 makes a read-write community. */
    @Test
    public void setCommName() throws Exception {
        driver.setCommName(cli.devId(false), new CommName("ops", 5L, 5L));
        assertTrue(cli.transcript().contains("snmp-server community ops rw"));
    }

    @Test
    public void modifyCommName() throws Exception {
        driver.modifyCommName(cli.devId(false), new CommName("ops", 5L, 5L), new CommName("ops2", 2L, 2L));
        assertTrue(cli.transcript().contains("snmp-server community ops2 ro"));
    }

    /** The old name is removed before the new one is set. */
    @Test
    public void modifyCommNameRemovesTheOldName() throws Exception {
        driver.modifyCommName(cli.devId(false), new CommName("noc-ro", 3L, 2L), new CommName("noc-ro2", 3L, 2L));
        List<String> t = cli.transcript();
        int removed = t.indexOf("no snmp-server community noc-ro ro");
        // removed >= 0 needs the removal line, and the add line must come after it. A missing add
        // line gives -1 and fails the check.
        assertTrue(removed >= 0 && removed < t.indexOf("snmp-server community noc-ro2 ro"));
    }

    @Test
    public void removeCommNames() throws Exception {
        // The raw Vector wraps one CommName, and its removal line ends in rw, as in setCommName.
        driver.removeCommNames(cli.devId(false), new Vector(Arrays.asList(new CommName("ops", 5L, 5L))));
        assertTrue(cli.transcript().contains("no snmp-server community ops rw"));
    }
}
