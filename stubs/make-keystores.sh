#!/bin/bash
# Makes the key stores of the SOAP path for tests and the README, with keytool:
#   colubris.1.dat  trust store of the SOAP driver (holds the SOAP stand-in device's certificate)
#   colubris.2.dat  the SOAP driver's client key
#   soapdevice.p12  the SOAP stand-in device's key, trusting the client's certificate (password "standin")
# colubris.1.dat and colubris.2.dat get the passwords that ColubrisSOAPHelper computes at run time: a
# small Java step calls the helper's own code (by reflection) and never prints them.
# Usage: stubs/make-keystores.sh [DIR]     DIR defaults to config/colubrissoap at the repository root.
# The compiled classes and their dependencies are taken from $CP (a class path); without it, from
# Maven (offline) and ${BUILD_DIR:-target}/classes, so compile first. Does nothing when all three exist.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
DIR=${1:-$ROOT/config/colubrissoap}
mkdir -p "$DIR"
if [ -f "$DIR/colubris.1.dat" ] && [ -f "$DIR/colubris.2.dat" ] && [ -f "$DIR/soapdevice.p12" ]; then
  exit 0
fi
TMP=$(mktemp -d)
trap 'rm -rf "$TMP"' EXIT
if [ -z "${CP:-}" ]; then
  (cd "$ROOT" && mvn -o -q dependency:build-classpath -Dmdep.outputFile="$TMP/cp" >"$TMP/mvn.log" 2>&1) \
    || { cat "$TMP/mvn.log" >&2; exit 1; }
  CP="${BUILD_DIR:-$ROOT/target}/classes:$(cat "$TMP/cp")"
fi

KT="keytool -noprompt"
$KT -genkeypair -alias device -keyalg RSA -keysize 2048 -validity 36500 -dname CN=127.0.0.1 \
    -ext san=ip:127.0.0.1 -storetype PKCS12 -keystore "$TMP/soapdevice.p12" -storepass standin >/dev/null 2>&1
$KT -genkeypair -alias client -keyalg RSA -keysize 2048 -validity 36500 -dname CN=client \
    -storetype PKCS12 -keystore "$TMP/client.p12" -storepass changeit >/dev/null 2>&1
$KT -exportcert -alias device -keystore "$TMP/soapdevice.p12" -storepass standin -file "$TMP/device.crt" >/dev/null 2>&1
$KT -exportcert -alias client -keystore "$TMP/client.p12" -storepass changeit -file "$TMP/client.crt" >/dev/null 2>&1
$KT -importcert -alias client -file "$TMP/client.crt" -keystore "$TMP/soapdevice.p12" -storepass standin >/dev/null 2>&1

# Re-stores the device's certificate and the client's key as JKS under the helper's passwords.
cat > "$TMP/MakeStores.java" <<'JAVA'
import java.io.*;
import java.lang.reflect.*;
import java.security.*;
import java.security.cert.*;

public class MakeStores {
    public static void main(String[] args) throws Exception {
        String tmp = args[0];
        Class<?> c;
        Object helper;
        PrintStream err = System.err;
        System.setErr(new PrintStream(OutputStream.nullOutputStream())); // no key stores yet: the helper prints that
        try {
            c = Class.forName("com.hp.nis.drivers.securityif.colubrissoaputil.ColubrisSOAPHelper");
            Constructor<?> k = c.getDeclaredConstructor();
            k.setAccessible(true);
            helper = k.newInstance();
        } finally {
            System.setErr(err);
        }
        Method m = c.getDeclaredMethod("fromIntArray", int[].class);
        m.setAccessible(true);
        char[] trustPw = password(c, m, helper, "caCertStorePasswordInt");
        char[] storePw = password(c, m, helper, "clientCertStorePasswordInt");
        char[] keyPw = password(c, m, helper, "clientKeyPasswordInt");

        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("device", CertificateFactory.getInstance("X.509")
                .generateCertificate(new FileInputStream(tmp + "/device.crt")));
        store(trust, tmp + "/colubris.1.dat", trustPw);

        KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(new FileInputStream(tmp + "/client.p12"), "changeit".toCharArray());
        KeyStore client = KeyStore.getInstance("JKS");
        client.load(null, null);
        client.setKeyEntry("client", p12.getKey("client", "changeit".toCharArray()), keyPw,
                p12.getCertificateChain("client"));
        store(client, tmp + "/colubris.2.dat", storePw);
    }

    static char[] password(Class<?> c, Method m, Object helper, String field) throws Exception {
        Field f = c.getDeclaredField(field);
        f.setAccessible(true);
        return (char[]) m.invoke(null, f.get(helper));
    }

    static void store(KeyStore ks, String file, char[] pw) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) { ks.store(out, pw); }
    }
}
JAVA
javac -nowarn -d "$TMP" "$TMP/MakeStores.java"
java -cp "$TMP:$CP" -Djcore.working.folder="$TMP" MakeStores "$TMP"
mv "$TMP/soapdevice.p12" "$TMP/colubris.1.dat" "$TMP/colubris.2.dat" "$DIR/"
