// Stand-in for the host program's framework: its working folder and the management station's address.
package com.hp.jcore.framework;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class JCoreFramework {
    public static InetAddress getLocalHost() throws UnknownHostException {
        return InetAddress.getLocalHost();
    }

    /** The system property jcore.working.folder, else the current folder. */
    public static String getWorkingFolder() {
        return System.getProperty("jcore.working.folder", System.getProperty("user.dir"));
    }
}
