// Stand-in for the host program's IPv4 address checks (also applied to masks).
package com.hp.nis.util;

public class IpUtils {
    public static boolean isValidIp(String ip) { return octets(ip) != null; }

    public static boolean isMulticast(String ip) {
        int[] o = octets(ip);
        return o != null && o[0] >= 224 && o[0] <= 239;
    }

    public static boolean isLoopback(String ip) {
        int[] o = octets(ip);
        return o != null && o[0] == 127;
    }

    private static int[] octets(String ip) {
        if (ip == null) return null;
        String[] p = ip.trim().split("\\.", -1);
        if (p.length != 4) return null;
        int[] o = new int[4];
        try {
            for (int i = 0; i < 4; i++) {
                o[i] = Integer.parseInt(p[i]);
                if (o[i] < 0 || o[i] > 255) return null;
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return o;
    }
}
