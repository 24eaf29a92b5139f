// Stand-in for the host program's check of a community name: 1 to 32 printable characters.
package com.hp.nis.devmgr.common;

public class CommNmError {
    private boolean m_ok;

    public CommNmError(String communityName) {
        m_ok = communityName != null && communityName.length() > 0 && communityName.length() <= 32;
        for (int i = 0; m_ok && i < communityName.length(); i++) {
            char c = communityName.charAt(i);
            m_ok = c > ' ' && c < 127;
        }
    }

    public boolean isOk() { return m_ok; }
}
