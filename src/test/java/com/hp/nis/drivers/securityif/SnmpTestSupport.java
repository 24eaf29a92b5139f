package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.drivers.util.GenDevice;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.UnknownHostException;

import org.junit.rules.ExternalResource;

import standin.SnmpAgent;

/**
 * JUnit rule for the SNMP driver tests: a fresh stand-in SNMP device per test, seeded from
 * stubs/data/snmp-device.txt, on an ephemeral loopback port (system property snmp.port), and the
 * DevIDs that reach it. Read community "public", write community "private", v3 user "v3user"
 * (MD5 "authpass1", DES "privpass1").
 */
public class SnmpTestSupport extends ExternalResource {

    public static final String READ = "public";
    public static final String WRITE = "private";
    public static final String V3_USER = "v3user";
    public static final String V3_AUTH = "authpass1";
    public static final String V3_PRIV = "privpass1";

    public static final TracerIF TRACER = new TracerIF() {
        public void trace(int level, String msg) { }
        public void stackTrace(int level, String msg, Throwable t) { }
    };

    private SnmpAgent m_agent;

    protected void before() throws Exception {
        // These must match READ and WRITE, which v2() passes to every DevID.
        m_agent = new SnmpAgent(READ, WRITE);
        m_agent.addUser(V3_USER, "MD5", V3_AUTH, "DES", V3_PRIV);
        // Without the basedir property, the path is taken from the working directory.
        m_agent.load(new File(System.getProperty("basedir", "."), "stubs/data/snmp-device.txt"));
        // Port 0 lets the agent pick a free port for each test, so the property is set again every
        // time.
        System.setProperty("snmp.port", String.valueOf(m_agent.start(0)));
    }

    protected void after() {
        // ExternalResource calls after even when the test fails, so the agent is stopped either
        // way.
        m_agent.stop();
    }

    public SnmpAgent agent() {
        return m_agent;
    }

    /** SNMPv2c with the agent's communities and a short timeout. */
    public DevID v2() {
        return v2(READ, WRITE);
    }

    /**
     * A wrong write community makes every SET fail while GETs still answer.
     */
    public DevID v2(String read, String write) {
        DevID d = devId();
        d.setActiveSnmpVersion(2);
        d.setSnmpParameters(read, write);
        return d;
    }

    /** SNMPv3 with the agent's user (authPriv). */
    public DevID v3(String authPassword) {
        DevID d = devId();
        d.setActiveSnmpVersion(3);
        d.setSnmpUsername(V3_USER);
        d.setSnmpAuthHash("MD5");
        d.setSnmpAuthPassword(authPassword);
        d.setSnmpPrivType("DES");
        d.setSnmpPrivPassword(V3_PRIV);
        return d;
    }

    public DevID v3() {
        return v3(V3_AUTH);
    }

    private static DevID devId() {
        try {
            DevID d = new DevID(InetAddress.getByName("127.0.0.1"), null);
            // This is 2000 ms per request. Tests can lower it on the returned DevID.
            d.setSnmpTimeout(2000);
            return d;
        } catch (UnknownHostException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A driver as the host prepares it. */
    public static <T extends AbstractDevMgrDriver> T init(T driver) {
        driver.initialize(null);
        // The tracer discards all output.
        driver.setTracerObj(TRACER);
        return driver;
    }

    /**
     * The first authorized manager must cover this station's address (JCoreFramework.getLocalHost).
     * That address may be loopback (127.0.0.1 here), which the verifier refuses as a manager
     * address, so the entry is a documentation address with mask 0.0.0.0, which covers every
     * station.
     */
    public static AuthMgr stationMgr() {
        return new AuthMgr("192.0.2.10", "0.0.0.0");
    }

    /** A driver job, for assertRefusedAndClosed. */
    public interface Job { void run() throws Exception; }

    /** Each job must be refused by the verifier and leave the driver's SNMP session closed. */
    public static void assertRefusedAndClosed(GenDevice driver, Job... jobs) throws Exception {
        // This reads GenDevice's private m_snmp by reflection. Renaming that field makes it throw
        // NoSuchFieldException.
        Field session = GenDevice.class.getDeclaredField("m_snmp");
        session.setAccessible(true);
        for (int i = 0; i < jobs.length; i++) {
            try {
                jobs[i].run();
                fail("job " + i + " accepted");
            } catch (VerifierException expected) {
            }
            // A null session means the job closed it. It is checked after every job, and the
            // message names the job's index.
            assertNull("job " + i, session.get(driver));
        }
    }
}
