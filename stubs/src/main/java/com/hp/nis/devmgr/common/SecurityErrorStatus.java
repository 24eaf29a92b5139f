// Stand-in for the host program's result of a security job (0 means success).
package com.hp.nis.devmgr.common;

import com.hp.nis.doloader.DriverException;

public class SecurityErrorStatus {
    private int m_err;

    public SecurityErrorStatus() { }
    public SecurityErrorStatus(int err) { m_err = err; }
    /** A DriverException keeps its own status. */
    public SecurityErrorStatus(DriverException e) { m_err = e.getExceptionCode(); }

    public int getErr() { return m_err; }
    public void setErr(int err) { m_err = err; }

    public static String getErrString(int err) {
        switch (err) {
            case 0: return "Success";
            case 1: return "Operation failed";
            case 2: return "Cannot connect to the device";
            case 8: return "Login failed";
            case 9: return "Invalid user name or password";
            case 10: return "Logout failed";
            case 11: return "Manager mode entered";
            case 12: return "Cannot enter system view";
            case 13: return "Logged in at operator level";
            case 16: return "Logged in at manager level";
            default: return "Error " + err;
        }
    }

    public String toString() { return getErrString(m_err); }
}
