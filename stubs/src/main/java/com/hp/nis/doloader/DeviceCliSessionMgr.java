// Stand-in for the host program's DeviceCliSessionMgr: the per-device CLI lock that keeps two
// sessions from driving the same device's CLI at once. Here it is an in-memory lease per address.
package com.hp.nis.doloader;

import java.util.HashMap;
import java.util.Map;

public class DeviceCliSessionMgr {

    private static final Map<String, Object> s_owners = new HashMap<String, Object>();

    private static final Map<String, Long> s_expiry = new HashMap<String, Long>();

    /**
     * Grants or renews the CLI lease of the device at ip for owner, for leaseMinutes minutes. A
     * lease held by another owner is left alone until it runs out.
     *
     * @return true when owner holds the lease now
     */
    public static synchronized boolean getCliSemaphore(String ip, Object owner, int leaseMinutes, TracerIF t) {
        long now = System.currentTimeMillis();
        Object holder = s_owners.get(ip);
        Long expiry = s_expiry.get(ip);
        if (holder != null && holder != owner && expiry != null && expiry.longValue() > now) {
            if (t != null) {
                t.trace(5, "DeviceCliSessionMgr: CLI of " + ip + " is held by another session");
            }
            return false;
        }
        s_owners.put(ip, owner);
        s_expiry.put(ip, Long.valueOf(now + leaseMinutes * 60000L));
        if (t != null) {
            t.trace(6, "DeviceCliSessionMgr: CLI lease of " + ip + " granted for " + leaseMinutes + " min");
        }
        return true;
    }
}
