// Example that plays the host program's part: it loads a driver by its class name, hands it a tracer
// and a device, and prints what a few of its jobs return.
// Usage: java -Dsnmp.port=PORT [-Dcli.telnet.port=PORT] standin.Example DRIVER_CLASS ADDRESS SNMP_VERSION
//            READ_COMMUNITY WRITE_COMMUNITY [MANAGER_USER MANAGER_PASSWORD]
// With a manager's user name and password it also tests them over the device's CLI.
package standin;

import java.net.InetAddress;

import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.drivers.DeviceManagerDevIF;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

public class Example {
    public static void main(String[] args) throws Exception {
        DeviceManagerDevIF driver =
            (DeviceManagerDevIF) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        driver.initialize(null);
        driver.setTracerObj(new TracerIF() {
            public void trace(int level, String msg) { System.out.println("trace " + level + ": " + msg); }
            public void stackTrace(int level, String msg, Throwable t) { trace(level, msg + ": " + t); }
        });
        DevID devId = new DevID(InetAddress.getByName(args[1]), null);
        devId.setActiveSnmpVersion(Integer.parseInt(args[2]));
        devId.setSnmpParameters(args[3], args[4]);

        System.out.println("system name:       " + driver.getSysName(devId));
        System.out.println("trap receivers:    " + driver.getTrapReceivers(devId));
        System.out.println("community names:   " + driver.getCommNames(devId));
        System.out.println("authorized managers: " + driver.getAuthMgrs(devId));
        if (args.length > 6) {
            devId.setMgrUsername(args[5]);
            devId.setMgrPasswod(args[6]);
            System.out.println("manager credentials: "
                + SecurityErrorStatus.getErrString(driver.testMgrCredentials(devId).getErr()));
        }
    }
}
