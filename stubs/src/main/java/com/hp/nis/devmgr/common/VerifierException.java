// Stand-in for the host program's verifier exception: an entry refused before it reaches the device.
package com.hp.nis.devmgr.common;

public class VerifierException extends Exception {
    public static final int BAD_VALUE_ERROR = 1;
    public static final int DUPLICATE_ERROR = 2;

    private String m_title;
    private int m_type;

    public VerifierException(String title, String detail) { this(title, detail, BAD_VALUE_ERROR); }
    public VerifierException(String title, String detail, int type) {
        super(detail);
        m_title = title;
        m_type = type;
    }

    public String getTitle() { return m_title; }
    public int getType() { return m_type; }

    public String toString() { return m_title + ": " + getMessage(); }
}
