// Stand-in for the host program's interface to the data it holds about a device.
package com.hp.nis.doloader;

public interface DeviceDataIF {
    /** The field's value; field 15 is the firmware revision. */
    String getString(int field);
}
