// Stand-in for the host program's driver exception: a failure that carries a status code.
package com.hp.nis.doloader;

import java.io.IOException;

public class DriverException extends IOException {
    private int m_code;

    public DriverException() { this("Driver error", 1); }
    public DriverException(String msg) { this(msg, 1); }
    public DriverException(String msg, int code) {
        super(msg);
        m_code = code;
    }

    public int getExceptionCode() { return m_code; }
}
