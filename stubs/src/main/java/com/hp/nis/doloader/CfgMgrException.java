// Stand-in for the host program's configuration-manager exception (CLI failures; code 1 connect
// failure, 3 and 8 I/O or timeout).
package com.hp.nis.doloader;

public class CfgMgrException extends DriverException {
    public CfgMgrException() { super(); }
    public CfgMgrException(String msg) { super(msg); }
    public CfgMgrException(String msg, int code) { super(msg, code); }
}
