/*
 * Stand-in SNMP device for tests and the README, over SNMP4J: a plain OID store on a loopback UDP
 * port, seeded from a text file. Answers GET, GETNEXT, GETBULK and SET for v1, v2c (read and write
 * community) and v3 (the users given with addUser). Status columns named in the seed file create
 * rows (4 stores 1) and delete them (their delete value removes every column of that row).
 *
 * Seed file, one entry per line ('#' starts a comment line):
 *   OID TYPE VALUE            TYPE i INTEGER, s OCTET STRING (rest of line, may be empty),
 *                             x hex octets, a IpAddress, o OBJECT IDENTIFIER
 *   status COLUMN_OID DELETE_VALUE
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;

import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.MessageDispatcherImpl;
import org.snmp4j.MessageException;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportStateReference;
import org.snmp4j.asn1.BERInputStream;
import org.snmp4j.asn1.BEROutputStream;
import org.snmp4j.mp.CounterSupport;
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.mp.StatusInformation;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.AuthSHA;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityLevel;
import org.snmp4j.security.SecurityModel;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityParameters;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.SecurityStateReference;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.smi.Integer32;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.Null;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.Variable;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

/**
 * Keeps a sorted map from OID to value that load and put fill, and that get reads back, so a test
 * can seed and check the device while it runs. start registers this object as the only command
 * responder behind v1, v2c and v3 message models on one UDP transport. processPdu checks the
 * community, clones the request into a response and fills it while holding the object's lock, the
 * same lock that get and put take.
 */
public class SnmpAgent implements CommandResponder {

    private static final int MAX_BULK_VBS = 64;

    private String m_readComm;
    private String m_writeComm;
    private List m_users = new ArrayList();            // of UsmUser
    private TreeMap m_store = new TreeMap();            // OID -> Variable
    private TreeMap m_status = new TreeMap();           // status column OID -> Integer delete value
    private Snmp m_snmp;

    public SnmpAgent(String readCommunity, String writeCommunity) {
        m_readComm = readCommunity;
        m_writeComm = writeCommunity;
    }

    /** authHash "MD5"|"SHA"|null, privType "DES"|null. Call before start. */
    public void addUser(String name, String authHash, String authPassword, String privType, String privPassword) {
        OID auth = "MD5".equalsIgnoreCase(authHash) ? AuthMD5.ID : ("SHA".equalsIgnoreCase(authHash) ? AuthSHA.ID : null);
        OID priv = (auth != null && "DES".equalsIgnoreCase(privType)) ? PrivDES.ID : null;
        m_users.add(new UsmUser(new OctetString(name), auth, auth == null ? null : octets(authPassword),
                priv, priv == null ? null : octets(privPassword)));
    }

    public void load(File seed) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(seed), StandardCharsets.ISO_8859_1));
        try {
            String line;
            int n = 0;
            while ((line = in.readLine()) != null) {
                n++;
                line = line.trim();
                if (line.length() == 0 || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\\s+", 3);
                try {
                    if (f[0].equals("status")) {
                        m_status.put(oid(f[1]), Integer.valueOf(f[2].trim()));
                    } else {
                        put(f[0], f[1], f.length > 2 ? f[2] : "");
                    }
                } catch (RuntimeException e) {
                    throw new IOException(seed + ":" + n + ": bad line: " + line);
                }
            }
        } finally {
            in.close();
        }
    }

    /** Binds 127.0.0.1:port (0 = ephemeral) and returns the port. */
    public int start(int port) throws IOException {
        SecurityProtocols sp = new SecurityProtocols(SecurityProtocols.SecurityProtocolSet.none);
        sp.addAuthenticationProtocol(new AuthMD5());
        sp.addAuthenticationProtocol(new AuthSHA());
        sp.addPrivacyProtocol(new PrivDES());
        USM usm = new USM(sp, new OctetString(MPv3.createLocalEngineID(new OctetString("standin" + System.nanoTime()))), 0) {
            // USM error reports (but the time window one) go out without authentication, as a
            // device sends them, so that a client with a wrong key can read them
            public int processIncomingMsg(int version, int maxSize, SecurityParameters params, SecurityModel model,
                    int level, BERInputStream msg, TransportStateReference tm, OctetString engineId,
                    OctetString name, BEROutputStream pdu, Integer32 maxPduSize, SecurityStateReference ref,
                    StatusInformation status) throws IOException {
                int r = super.processIncomingMsg(version, maxSize, params, model, level, msg, tm, engineId,
                        name, pdu, maxPduSize, ref, status);
                if (r != SnmpConstants.SNMPv3_USM_OK && r != SnmpConstants.SNMPv3_USM_NOT_IN_TIME_WINDOW
                        && status != null) {
                    status.setSecurityLevel(new Integer32(SecurityLevel.NOAUTH_NOPRIV));
                }
                return r;
            }
        };
        for (Iterator it = m_users.iterator(); it.hasNext();) {
            usm.addUser((UsmUser) it.next());
        }
        MessageDispatcherImpl md = new MessageDispatcherImpl();
        md.addMessageProcessingModel(new MPv1());
        md.addMessageProcessingModel(new MPv2c());
        md.addMessageProcessingModel(new MPv3(usm.getLocalEngineID().getValue(), null, sp,
                SecurityModels.getCollection(new SecurityModel[] { usm }), CounterSupport.getInstance()));
        DefaultUdpTransportMapping tm = new DefaultUdpTransportMapping(new UdpAddress(InetAddress.getByName("127.0.0.1"), port));
        m_snmp = new Snmp(md, tm);
        m_snmp.addCommandResponder(this);
        m_snmp.listen();
        return tm.getListenAddress().getPort();
    }

    public void stop() {
        try {
            if (m_snmp != null) {
                m_snmp.close();
            }
        } catch (IOException e) {
            // closing anyway
        }
        m_snmp = null;
    }

    /** The stored value as text (as put takes it), or null if absent. */
    public synchronized String get(String oid) {
        Variable v = (Variable) m_store.get(oid(oid));
        if (v == null) {
            return null;
        }
        if (v instanceof OctetString) {
            return new String(((OctetString) v).getValue(), StandardCharsets.ISO_8859_1);
        }
        if (v instanceof OID) {
            return "." + ((OID) v).toDottedString();
        }
        return v.toString();
    }

    /** Stores a value; type as in the seed file (i, s, x, a, o). */
    public synchronized void put(String oid, String type, String value) {
        Variable v;
        if (type.equals("i")) {
            v = new Integer32(Integer.parseInt(value.trim()));
        } else if (type.equals("s")) {
            v = octets(value);
        } else if (type.equals("x")) {
            String hex = value.replaceAll("[^0-9A-Fa-f]", "");
            byte[] b = new byte[hex.length() / 2];
            for (int i = 0; i < b.length; i++) {
                b[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
            }
            v = new OctetString(b);
        } else if (type.equals("a")) {
            v = new IpAddress(value.trim());
        } else if (type.equals("o")) {
            v = oid(value);
        } else {
            throw new IllegalArgumentException("unknown type " + type);
        }
        m_store.put(oid(oid), v);
    }

    public void processPdu(CommandResponderEvent e) {
        PDU req = e.getPDU();
        if (req == null) {
            return;
        }
        boolean v1 = e.getMessageProcessingModel() == MPv1.ID;
        // Every v3 request that passes USM may write, since no view-based access control is set up
        // here, whereas an SNMPv3 agent following RFC 3415 checks each user's access views before
        // a SET.
        boolean canWrite = true;
        if (e.getMessageProcessingModel() != MPv3.ID) {
            String comm = new String(e.getSecurityName(), StandardCharsets.ISO_8859_1);
            if (!comm.equals(m_writeComm)) {
                if (!comm.equals(m_readComm)) {
                    e.setProcessed(true);   // wrong community: no answer
                    return;
                }
                canWrite = false;
            }
        }
        PDU resp = (PDU) req.clone();
        resp.setType(PDU.RESPONSE);
        resp.setErrorStatus(0);
        resp.setErrorIndex(0);
        synchronized (this) {
            switch (req.getType()) {
            case PDU.GET:
            case PDU.GETNEXT:
                for (int i = 0; i < req.size(); i++) {
                    VariableBinding vb = lookup(req.get(i).getOid(), req.getType() == PDU.GETNEXT);
                    if (v1 && Null.isExceptionSyntax(vb.getVariable().getSyntax())) {
                        resp = (PDU) req.clone();
                        resp.setType(PDU.RESPONSE);
                        resp.setErrorStatus(PDU.noSuchName);
                        resp.setErrorIndex(i + 1);
                        break;
                    }
                    resp.set(i, vb);
                }
                break;
            case PDU.GETBULK:
                resp.setVariableBindings(new ArrayList());
                bulk(req, resp);
                break;
            // Writes are stored without checking that the object exists or that its type fits, and
            // the response echoes the request with noError; an agent built on real MIB definitions
            // answers such writes with errors such as notWritable or wrongType.
            case PDU.SET:
                if (!canWrite) {
                    resp.setErrorStatus(PDU.noAccess);
                    resp.setErrorIndex(req.size() > 0 ? 1 : 0);
                } else {
                    set(req);
                }
                break;
            default:
                return;
            }
        }
        try {
            e.getMessageDispatcher().returnResponsePdu(e.getMessageProcessingModel(), e.getSecurityModel(),
                    e.getSecurityName(), e.getSecurityLevel(), resp, e.getMaxSizeResponsePDU(),
                    e.getStateReference(), new StatusInformation());
        } catch (MessageException ex) {
            System.err.println("SnmpAgent: cannot answer: " + ex);
        }
        e.setProcessed(true);
    }

    /** GET (exact, else noSuchInstance) or GETNEXT (next in order, else endOfMibView). */
    private VariableBinding lookup(OID oid, boolean next) {
        if (next) {
            Map.Entry en = m_store.higherEntry(oid);
            return (en == null) ? new VariableBinding(oid, Null.endOfMibView)
                    : new VariableBinding((OID) en.getKey(), (Variable) en.getValue());
        }
        Variable v = (Variable) m_store.get(oid);
        return new VariableBinding(oid, v == null ? Null.noSuchInstance : v);
    }

    private void bulk(PDU req, PDU resp) {
        int nonRep = Math.max(0, Math.min(req.getNonRepeaters(), req.size()));
        for (int i = 0; i < nonRep; i++) {
            resp.add(lookup(req.get(i).getOid(), true));
        }
        int nRep = req.size() - nonRep;
        OID[] cur = new OID[nRep];
        for (int j = 0; j < nRep; j++) {
            cur[j] = req.get(nonRep + j).getOid();
        }
        // The response is capped at 64 bindings rather than by the response size limit that RFC
        // 3416 describes; for example, three repeaters with max-repetitions 100 and no
        // non-repeaters stop after 21 rows, which is 63 bindings.
        for (int r = 0; r < req.getMaxRepetitions() && nRep > 0 && resp.size() + nRep <= MAX_BULK_VBS; r++) {
            boolean allEnd = true;
            for (int j = 0; j < nRep; j++) {
                VariableBinding vb = lookup(cur[j], true);
                cur[j] = vb.getOid();
                allEnd &= vb.getVariable().getSyntax() == Null.endOfMibView.getSyntax();
                resp.add(vb);
            }
            if (allEnd) {
                break;
            }
        }
    }

    /** Writes in order; a status column's delete value removes the row, and wins over writes to it. */
    private void set(PDU req) {
        List deleted = new ArrayList();     // of OID[] {entry, instance}
        for (int i = 0; i < req.size(); i++) {
            OID[] row = statusRow(req.get(i));
            if (row != null && req.get(i).getVariable().toInt() == ((Integer) m_status.get(row[2])).intValue()) {
                deleted.add(row);
            }
        }
        for (int i = 0; i < req.size(); i++) {
            VariableBinding vb = req.get(i);
            if (inRows(vb.getOid(), deleted)) {
                continue;
            }
            Variable v = vb.getVariable();
            // Only createAndGo (4) is turned into active (1); createAndWait (5) or any other value
            // is stored as written, whereas under RFC 2579 such a row would become notInService or
            // notReady.
            if (statusRow(vb) != null && v.toInt() == 4) {
                v = new Integer32(1);
            }
            m_store.put(vb.getOid(), v);
        }
        for (Iterator it = m_store.keySet().iterator(); it.hasNext();) {
            if (inRows((OID) it.next(), deleted)) {
                it.remove();
            }
        }
    }

    /** For an INTEGER write to a status column E.c.I: {E, I, E.c}; else null. */
    private OID[] statusRow(VariableBinding vb) {
        if (!(vb.getVariable() instanceof Integer32)) {
            return null;
        }
        OID oid = vb.getOid();
        for (Iterator it = m_status.keySet().iterator(); it.hasNext();) {
            OID col = (OID) it.next();
            if (oid.size() > col.size() && oid.startsWith(col)) {
                return new OID[] { new OID(col.getValue(), 0, col.size() - 1), oid.subOID(col.size()), col };
            }
        }
        return null;
    }

    /** True if oid is E.c.I for one of the rows {E, I, ...}. */
    private static boolean inRows(OID oid, List rows) {
        for (Iterator it = rows.iterator(); it.hasNext();) {
            OID[] row = (OID[]) it.next();
            if (oid.size() == row[0].size() + 1 + row[1].size() && oid.startsWith(row[0])
                    && oid.subOID(row[0].size() + 1).equals(row[1])) {
                return true;
            }
        }
        return false;
    }

    private static OctetString octets(String s) {
        return new OctetString(s == null ? new byte[0] : s.getBytes(StandardCharsets.ISO_8859_1));
    }

    private static OID oid(String s) {
        s = s.trim();
        return new OID(s.startsWith(".") ? s.substring(1) : s);
    }

    /** port seedFile readCommunity writeCommunity [v3user authHash authPw privType privPw] ("-" = none). */
    public static void main(String[] args) throws Exception {
        if (args.length != 4 && args.length != 9) {
            System.err.println("usage: SnmpAgent port seedFile readCommunity writeCommunity"
                    + " [v3user authHash|- authPw|- privType|- privPw|-]");
            System.exit(2);
        }
        SnmpAgent agent = new SnmpAgent(args[2], args[3]);
        if (args.length == 9) {
            agent.addUser(args[4], none(args[5]), none(args[6]), none(args[7]), none(args[8]));
        }
        agent.load(new File(args[1]));
        System.out.println(agent.start(Integer.parseInt(args[0])));
        new CountDownLatch(1).await();
    }

    private static String none(String s) {
        return s.equals("-") ? null : s;
    }
}
