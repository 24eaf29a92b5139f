// Stand-in for the host program's SNMPv3 (USM) user entry.
// Codes: auth 1 none, 2 MD5, 3 SHA; priv 0 none, 1 DES, 8 AES; group 1 ManagerAuth, 2 ManagerPriv,
// 3 OperatorAuth, 4 OperatorNoAuth, 5 Manager, 6 Operator.
package com.hp.nis.devmgr.common;

import java.io.Serializable;

public class USMUser implements Serializable {
    private static final String[] GROUPS = {
        null, "ManagerAuth", "ManagerPriv", "OperatorAuth", "OperatorNoAuth", "Manager", "Operator" };

    private String m_name;
    private int m_authProto;
    private String m_authPwd;
    private int m_privProto;
    private String m_privPwd;
    private int m_group;

    public USMUser(String name, int group) { this(name, 1, null, 0, null, group); }
    public USMUser(String name, int authProto, int privProto) { this(name, authProto, null, privProto, null, -1); }
    public USMUser(String name, int authProto, String authPwd, int privProto, String privPwd) {
        this(name, authProto, authPwd, privProto, privPwd, -1);
    }
    public USMUser(String name, int authProto, String authPwd, int privProto, String privPwd, int group) {
        m_name = name;
        m_authProto = authProto;
        m_authPwd = authPwd;
        m_privProto = privProto;
        m_privPwd = privPwd;
        m_group = group;
    }

    public String getUSMUserName() { return m_name; }
    public int getAuthProtocol() { return m_authProto; }
    public void setAuthProtocol(int p) { m_authProto = p; }
    public String getAuthPwd() { return m_authPwd; }
    public int getPrivProtocol() { return m_privProto; }
    public String getPrivPwd() { return m_privPwd; }
    public int getGroup() { return m_group; }
    public void setUserGroup(int g) { m_group = g; }

    public static int getGroupInt(String s) {
        for (int i = 1; i < GROUPS.length; i++)
            if (GROUPS[i].equalsIgnoreCase(s)) return i;
        return -1;
    }
    public static String getGroupStr(int g) { return g > 0 && g < GROUPS.length ? GROUPS[g] : ""; }

    public static int getAuthProtoInt(String s) { return "MD5".equals(s) ? 2 : "SHA".equals(s) ? 3 : 1; }
    public static String getAuthProtoStr(int p) { return p == 2 ? "MD5" : p == 3 ? "SHA" : "None"; }
    public static int getPrivProtoInt(String s) { return "DES".equals(s) ? 1 : "AES".equals(s) ? 8 : 0; }
    public static String getPrivProtoStr(int p) { return p == 1 ? "DES" : p == 8 ? "AES" : "None"; }

    public String toString() { return m_name + " (" + getGroupStr(m_group) + ")"; }
}
