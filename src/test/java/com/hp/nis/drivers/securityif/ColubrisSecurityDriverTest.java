/*
 * Runs ColubrisSecurityDriver's SOAP-backed jobs from end to end. Each test calls device() to
 * choose a SOAP version, which also sets the firmware revision the SNMP agent reports. It then
 * seeds restrictions, trap destinations, communities or users on the running SoapDevice, calls a
 * driver method with the v2 DevID from snmp, and checks both the returned Vector and the device's
 * own state. The two JUnit rules own the SNMP agent and the SOAP device for each test, and small
 * helpers turn {network, mask} pairs and addresses into the AuthMgr and TrapReceiver values
 * compared against. The last tests use the SOAP helper's socket factory and its properties loading
 * directly.
 */
package com.hp.nis.drivers.securityif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.hp.nis.devmgr.common.AuthMgr;
import com.hp.nis.devmgr.common.CommName;
import com.hp.nis.devmgr.common.TrapReceiver;
import com.hp.nis.devmgr.common.USMUser;
import com.hp.nis.devmgr.common.VerifierException;
import com.hp.nis.drivers.securityif.colubrissoapdriver.ColubrisSOAP260Driver;
import com.hp.nis.drivers.securityif.colubrissoaputil.ColubrisSOAPHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.Vector;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLSocket;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.ProtocolSocketFactory;

import org.junit.Rule;
import org.junit.Test;

import standin.SoapDevice;

/**
 * SOAP jobs of ColubrisSecurityDriver against the stand-in SNMP device (firmware revision) and the
 * stand-in SOAP device of each SOAP version (2.4.0 to 2.7.0). A job runs on the versions whose
 * driver (ColubrisSOAP2x0Driver) takes its own path for it.
 */
public class ColubrisSecurityDriverTest {

    /**
     * JUnit requires rule fields to be public. The SNMP agent and the v2 DevID that every driver
     * call receives come from this rule.
     */
    @Rule
    public SnmpTestSupport snmp = new SnmpTestSupport();

    /**
     * Starts the SOAP device for the version that device() asks for. Its cacheFile(), CONFIG and
     * PORT are also used by the trap-cache, socket and properties tests.
     */
    @Rule
    public SoapDeviceSupport soap = new SoapDeviceSupport();

    /**
     * JUnit makes a new test instance for each test, so every test starts with a fresh driver
     * built the same way as in the other driver tests.
     */
    private final ColubrisSecurityDriver driver = SnmpTestSupport.init(new ColubrisSecurityDriver());

    /** Covers the management station (127.0.0.1): network 64.0.0.0/192.0.0.0. */
    private static final String[] STATION = {"64.0.0.0", "192.0.0.0"};
    private static final String[] OTHER = {"10.1.0.0", "255.255.0.0"};

    /** Starts the SOAP device; the SNMP device reports the firmware that goes with the version. */
    private SoapDevice device(String version) throws Exception {
        // Pairs each SOAP version with the firmware the agent reports: 2.7.0 gives 5.4.0, 2.6.0
        // gives 5.3.1, 2.5.0 gives 5.3.0, and any other version, 2.4.0 included, gives 5.2.4.
        String firmware = version.equals("2.7.0") ? "5.4.0" : version.equals("2.6.0") ? "5.3.1"
                        : version.equals("2.5.0") ? "5.3.0" : "5.2.4";
        // The firmware goes into the agent before the SOAP device starts, so both are in place
        // before the test makes its first driver call.
        snmp.agent().put(ColubrisSecurityDriver.OID_systemFirmwareRevision, "s", firmware);
        return soap.start(version);
    }

    /**
     * Appends a copy of the pair to the restriction list of each named interface. Cloning keeps
     * the static STATION and OTHER arrays out of the device's lists.
     */
    private static void restrict(SoapDevice d, String[] am, String... interfaces) {
        for (String i : interfaces)
            d.getRestrictions(i).add(am.clone());
    }

    /**
     * Asserts that SNMP, SOAP and WEB each hold exactly the given pairs, in the given order. With
     * no pairs it asserts that all three lists are empty.
     */
    private static void assertRestrictions(SoapDevice d, String[]... ams) {
        for (String i : new String[] {"SNMP", "SOAP", "WEB"}) {
            Vector list = d.getRestrictions(i);
            // The interface name is the assertion message, so a failure says which of the three
            // interfaces differs.
            assertEquals(i, ams.length, list.size());
            for (int k = 0; k < ams.length; k++)
                assertTrue(i, Arrays.equals(ams[k], (String[])list.get(k)));
        }
    }

    /**
     * Builds the AuthMgr that the driver is expected to return for a {network, mask} pair.
     */
    private static AuthMgr am(String[] am) {
        return new AuthMgr(am[0], am[1]);
    }

    /**
     * In the tests, a receiver built with a null community equals the one the driver returns with
     * a community, so the lists compare by address, and the community is checked separately with
     * getCommName.
     */
    private static TrapReceiver tr(String addr, String community) {
        return new TrapReceiver(addr, community, -1);
    }

    /**
     * Adds a destination row {host, port "162", community}. The community may be null, as the
     * 2.4.0 tests use it, where communities come from the trap interface.
     */
    private static void destination(SoapDevice d, String host, String community) {
        d.getTrapDestinations().add(new String[] {host, "162", community});
    }

    @Test
    public void getAuthMgrsReportsEntriesOnAllThreeInterfaces() throws Exception {
        // Only STATION is on all three interfaces. OTHER is missing from WEB, so the driver does
        // not report it and the expected list holds STATION alone.
        SoapDevice d = device("2.4.0");
        restrict(d, STATION, "SNMP", "SOAP", "WEB");
        restrict(d, OTHER, "SNMP", "SOAP");
        assertEquals(Arrays.asList(am(STATION)), driver.getAuthMgrs(snmp.v2()));
    }

    @Test
    public void setAuthMgrAddsTheNetworkToAllThreeInterfaces() throws Exception {
        SoapDevice d = device("2.5.0");
        Vector list = driver.setAuthMgr(snmp.v2(), new AuthMgr("100.1.2.3", "192.0.0.0"));
        assertEquals(Arrays.asList(am(STATION)), list);
        assertRestrictions(d, STATION);
    }

    @Test
    public void firstAuthMgrMustCoverTheStation() throws Exception {
        SoapDevice d = device("2.6.0");
        try {
            driver.setAuthMgr(snmp.v2(), am(OTHER));
            fail();
        } catch (VerifierException e) {
            assertEquals("Add Manager Station First", e.getTitle());
        }
        assertRestrictions(d);
    }

    @Test
    public void removeAuthMgrsDeletesFromAllThreeInterfaces() throws Exception {
        SoapDevice d = device("2.6.0");
        restrict(d, STATION, "SNMP", "SOAP", "WEB");
        restrict(d, OTHER, "SNMP", "SOAP", "WEB");
        // The driver's API takes a raw Vector of the AuthMgr values to delete.
        Vector remove = new Vector(Arrays.asList(am(OTHER)));
        assertEquals(Arrays.asList(am(STATION)), driver.removeAuthMgrs(snmp.v2(), remove));
        assertRestrictions(d, STATION);
    }

    @Test
    public void modifyAuthMgrReplacesTheEntry() throws Exception {
        SoapDevice d = device("2.7.0");
        restrict(d, STATION, "SNMP", "SOAP", "WEB");
        restrict(d, OTHER, "SNMP", "SOAP", "WEB");
        String[] changed = {"10.2.0.0", "255.255.0.0"};
        Vector list = driver.modifyAuthMgr(snmp.v2(), am(OTHER), new AuthMgr("10.2.3.4", "255.255.0.0"));
        assertEquals(Arrays.asList(am(STATION), am(changed)), list);
        assertRestrictions(d, STATION, changed);
    }

    @Test
    public void getTrapReceivers240UsesPublicWhenTrapsAreDisabled() throws Exception {
        SoapDevice d = device("2.4.0");
        // Traps are disabled and the destinations carry no community, so the driver reports
        // "public" as the community of each receiver.
        d.setTrapInterface(false, "traps");
        destination(d, "192.0.2.1", null);
        destination(d, "192.0.2.2", null);
        Vector list = driver.getTrapReceivers(snmp.v2());
        assertEquals(Arrays.asList(tr("192.0.2.1", null), tr("192.0.2.2", null)), list);
        assertEquals("public", ((TrapReceiver)list.get(1)).getCommName());
    }

    @Test
    public void getTrapReceivers240UsesTheDeviceCommunityWhenTrapsAreEnabled() throws Exception {
        SoapDevice d = device("2.4.0");
        // Traps are enabled, so the receiver gets the trap interface's community "traps" instead
        // of "public".
        d.setTrapInterface(true, "traps");
        destination(d, "192.0.2.1", null);
        Vector list = driver.getTrapReceivers(snmp.v2());
        assertEquals(Arrays.asList(tr("192.0.2.1", null)), list);
        assertEquals("traps", ((TrapReceiver)list.get(0)).getCommName());
    }

    @Test
    public void setTrapReceiver240EnablesTrapsWithItsCommunity() throws Exception {
        SoapDevice d = device("2.4.0");
        // On 2.4.0, one add both writes the destination and turns the trap interface on, with the
        // receiver's community.
        driver.setTrapReceiver(snmp.v2(), tr("192.0.2.1", "traps"));
        assertEquals(1, d.getTrapDestinations().size());
        assertEquals("192.0.2.1", ((String[])d.getTrapDestinations().get(0))[0]);
        assertTrue(d.isTrapEnabled());
        assertEquals("traps", d.getTrapCommunity());
    }

    @Test
    public void removeLastTrapReceiver240DisablesTrapsAndRetries() throws Exception {
        SoapDevice d = device("2.4.0");
        d.setTrapInterface(true, "traps");
        destination(d, "192.0.2.1", null);
        // Removing the only destination leaves none, so the trap interface is switched off as
        // well. The call returns an empty list.
        Vector remove = new Vector(Arrays.asList(tr("192.0.2.1", "traps")));
        assertTrue(driver.removeTrapReceivers(snmp.v2(), remove).isEmpty());
        assertTrue(d.getTrapDestinations().isEmpty());
        assertFalse(d.isTrapEnabled());
    }

    @Test
    public void trapReceivers250AreListedFromTheCache() throws Exception {
        SoapDevice d = device("2.5.0");
        // A destination with another community is already on the device. After the add there are
        // two, but only the receiver added by the driver is listed.
        destination(d, "192.0.2.9", "other");
        driver.setTrapReceiver(snmp.v2(), tr("192.0.2.1", "traps"));
        assertTrue(SoapDeviceSupport.cacheFile().exists());
        assertEquals(2, d.getTrapDestinations().size());
        // A new driver instance, so the list comes from the cache file written by the add and not
        // from the first driver object.
        Vector list = SnmpTestSupport.init(new ColubrisSecurityDriver()).getTrapReceivers(snmp.v2());
        assertEquals(Arrays.asList(tr("192.0.2.1", null)), list);
        assertEquals("traps", ((TrapReceiver)list.get(0)).getCommName());
    }

    @Test
    public void removeTrapReceivers250KeepsTheRestInTheCache() throws Exception {
        SoapDevice d = device("2.5.0");
        // Adds two receivers in one call, through the Vector form of setTrapReceiver.
        driver.setTrapReceiver(snmp.v2(), new Vector(Arrays.asList(tr("192.0.2.1", "traps"), tr("192.0.2.2", "traps"))));
        driver.removeTrapReceivers(snmp.v2(), new Vector(Arrays.asList(tr("192.0.2.1", "traps"))));
        assertEquals(1, d.getTrapDestinations().size());
        assertEquals(Arrays.asList(tr("192.0.2.2", null)), driver.getTrapReceivers(snmp.v2()));
    }

    @Test
    public void fullDevice250IsReportedAsMaxEntries() throws Exception {
        SoapDevice d = device("2.5.0");
        // Fills the device up to SoapDevice.MAX_TRAP_DESTINATIONS, so the next add has no room and
        // must fail with the checked title.
        for (int i = 1; i <= SoapDevice.MAX_TRAP_DESTINATIONS; i++)
            destination(d, "192.0.2." + i, "other");
        try {
            driver.setTrapReceiver(snmp.v2(), tr("192.0.2.100", "traps"));
            fail();
        } catch (VerifierException e) {
            assertEquals("Max Entries Reached", e.getTitle());
        }
    }

    @Test
    public void getTrapReceivers260ListsDestinationsWithCommunities() throws Exception {
        SoapDevice d = device("2.6.0");
        // From 2.6.0 on, each destination keeps its own community, and the driver reports it per
        // receiver rather than from a trap interface.
        destination(d, "192.0.2.1", "traps");
        destination(d, "192.0.2.2", "other");
        Vector list = driver.getTrapReceivers(snmp.v2());
        assertEquals(Arrays.asList(tr("192.0.2.1", null), tr("192.0.2.2", null)), list);
        assertEquals("other", ((TrapReceiver)list.get(1)).getCommName());
    }

    @Test
    public void removeAllTrapReceiversDeletesThemOnTheDevice() throws Exception {
        SoapDevice d = device("2.6.0");
        destination(d, "192.0.2.1", "traps");
        destination(d, "192.0.2.2", "traps");
        // Both the returned list and the device's destinations must be empty afterwards.
        assertTrue(driver.removeAllTrapReceivers(snmp.v2()).isEmpty());
        assertTrue(d.getTrapDestinations().isEmpty());
    }

    @Test
    public void modifyTrapReceiverKeepsTheOldCommunity() throws Exception {
        SoapDevice d = device("2.7.0");
        destination(d, "192.0.2.1", "traps");
        driver.modifyTrapReceiver(snmp.v2(), tr("192.0.2.1", "traps"), tr("192.0.2.2", "other"));
        assertEquals(1, d.getTrapDestinations().size());
        assertTrue(Arrays.equals(new String[] {"192.0.2.2", "162", "traps"}, (String[])d.getTrapDestinations().get(0)));
    }

    @Test
    public void getCommNamesGivesWriteAndReadCommunities() throws Exception {
        SoapDevice d = device("2.7.0");
        // Read-write name first, then read-only. The driver returns them in that order, with views
        // 5/5 and 3/2.
        d.setCommunities("rwcomm", "rocomm");
        Vector list = driver.getCommNames(snmp.v2());
        assertEquals(2, list.size());
        CommName rw = (CommName)list.get(0), ro = (CommName)list.get(1);
        assertEquals(Arrays.asList("rwcomm", 5L, 5L), Arrays.asList(rw.getName(), rw.getReadView(), rw.getWriteView()));
        assertEquals(Arrays.asList("rocomm", 3L, 2L), Arrays.asList(ro.getName(), ro.getReadView(), ro.getWriteView()));
    }

    /**
     * Seeds one user {name, security, access} on the given version. It then checks the user name
     * and the auth, priv and group numbers that getUSMUsers derives from the security and access
     * strings.
     */
    private void assertUser(String version, String security, String access, int auth, int priv, int group)
        throws Exception {
        SoapDevice d = device(version);
        d.getUsers().add(new String[] {"snmpuser1", security, access});
        Vector list = driver.getUSMUsers(snmp.v2());
        assertEquals(1, list.size());
        USMUser u = (USMUser)list.get(0);
        assertEquals("snmpuser1", u.getUSMUserName());
        assertEquals(Arrays.asList(auth, priv, group), Arrays.asList(u.getAuthProtocol(), u.getPrivProtocol(), u.getGroup()));
    }

    @Test
    public void getUSMUsers260() throws Exception {
        // "md5_des" with "read-write" maps to auth 2, priv 1 and group 5.
        assertUser("2.6.0", "md5_des", "read-write", 2, 1, 5);
    }

    @Test
    public void getUSMUsers270() throws Exception {
        // "sha_aes" with "read-only" maps to auth 3, priv 8 and group 6.
        assertUser("2.7.0", "sha_aes", "read-only", 3, 8, 6);
    }

    @Test
    public void testReadCommunityReadsSysName() throws Exception {
        // No SOAP device is started. The check runs over SNMP with the v2 DevID and expects error
        // code 0.
        assertEquals(0, driver.testReadCommunity(snmp.v2()).getErr());
    }

    private static ProtocolSocketFactory socketFactory() {
        // The socket factory registered by the SOAP helper singleton's protocol. The socket tests
        // call it directly, without going through the driver.
        return ColubrisSOAPHelper.getInstance().getProtocolHandler().getSocketFactory();
    }

    /** The device's certificate names 127.0.0.1 only, so the device reached as localhost is refused. */
    @Test
    public void soapConnectionChecksTheDeviceName() throws Exception {
        device("2.7.0");
        // Creating the socket does not run the handshake. The certificate's name is checked in
        // startHandshake below.
        SSLSocket s = (SSLSocket)socketFactory().createSocket("localhost", SoapDeviceSupport.PORT, null, 0,
                                                             new HttpConnectionParams());
        try {
            // A completed handshake means the certificate was accepted for the name "localhost",
            // which fails the test. An SSLHandshakeException is the expected outcome.
            s.startHandshake();
            fail("took a certificate that does not name localhost");
        } catch (SSLHandshakeException e) {
        } finally {
            s.close();
        }
    }

    @Test
    public void soapConnectionWithATimeoutTakesTheLocalAddress() throws Exception {
        device("2.7.0");
        // A connection timeout is set, and the socket must still be bound to the requested local
        // address.
        HttpConnectionParams params = new HttpConnectionParams();
        params.setConnectionTimeout(2000);
        InetAddress local = InetAddress.getByName("127.0.0.2");
        Socket s = socketFactory().createSocket("127.0.0.1", SoapDeviceSupport.PORT, local, 0, params);
        try {
            ((SSLSocket)s).startHandshake();
            assertEquals(local, s.getLocalAddress());
        } finally {
            s.close();
        }
    }

    /**
     * Without colubrissoap.properties the helper gives its built-in driver of each known version. The
     * helper is made as the first one of a JVM: no properties read before.
     */
    @Test
    public void soapDriverWithoutThePropertiesFile() throws Exception {
        File props = new File(SoapDeviceSupport.CONFIG, "colubrissoap.properties");
        File moved = new File(SoapDeviceSupport.CONFIG, "colubrissoap.properties.moved");
        // getInstance runs first so that the class is loaded and its singleton exists before the
        // static field is cleared.
        ColubrisSOAPHelper.getInstance();
        // Clearing the private static colubrisProperty through reflection makes the next helper
        // read its properties again, as the first helper in a JVM would.
        Field read = ColubrisSOAPHelper.class.getDeclaredField("colubrisProperty");
        read.setAccessible(true);
        read.set(null, null);
        // Moves the properties file away. renameTo returns false if it cannot, and the test then
        // fails here.
        assertTrue(props.renameTo(moved));
        try {
            // The anonymous subclass reaches the constructor directly. Without the file, version
            // 2.6.0 must still give a ColubrisSOAP260Driver.
            assertTrue(new ColubrisSOAPHelper() {}.getSOAPDriver("2.6.0") instanceof ColubrisSOAP260Driver);
        } finally {
            // Runs in finally, so later tests find the file even when the check above fails.
            assertTrue(moved.renameTo(props));
            new ColubrisSOAPHelper() {}; // the settings of the file again, for the other tests
        }
    }
}
