// Stand-in for the host program's logger service: hands out the tracer that drivers write to.
package com.hp.nis.devmgr.tornado;

import com.hp.nis.doloader.TracerIF;

public class DeviceMgrLoggerService {
    private static final TracerIF LOGGER = new TracerIF() {
        public void trace(int level, String msg) {
            if (level <= Integer.getInteger("devmgr.trace.level", 4)) System.err.println("[" + level + "] " + msg);
        }
        public void stackTrace(int level, String msg, Throwable t) {
            trace(level, msg + ": " + t);
        }
    };

    public static TracerIF getDevMgrLogger() { return LOGGER; }
}
