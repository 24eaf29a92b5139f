// Stand-in for the host program's tracer interface.
package com.hp.nis.doloader;

public interface TracerIF {
    void trace(int level, String msg);
    void stackTrace(int level, String msg, Throwable t);
}
