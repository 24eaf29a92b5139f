/*
 * Adds telnet and SSH control on top of OmegaDriver by sending fixed CLI command strings over the
 * session from openCLISession, then closing that session in each method's finally block. The SSH
 * state queries do not contact the device: isSSHEb and getSSHCredentials return constant answers.
 * Only testSSHCredentials uses a separate CLI object, so it leaves the shared session alone.
 */
package com.hp.nis.drivers.securityif;

import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SSHParams;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.devmgr.tornado.DeviceMgrLoggerService;
import com.hp.nis.doloader.DevID;

public class OmegaSSHDriver extends OmegaDriver {

    private static final String TELNET_ENABLE_OID = ".1.3.6.1.4.1.11.2.14.11.1.4.3.0";

    private static final String SSH_ENABLE_OID = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.20.1.0";

    private static final String SSH_VERSION_OID = ".1.3.6.1.4.1.11.2.14.11.5.1.7.1.20.2.0";

    /**
     * The command strings below are sent to the device verbatim through execCommand.
     */
    private static final String ENABLE_TELNET_SERVER = "telnet server";

    private static final String DISABLE_TELNET_SERVER = "no telnet server";

    private static final String ENABLE_RSA_AUTH = "ip ssh  rsa-authentication yes";

    private static final String DISABLE_RSA_AUTH = "ip ssh  rsa-authentication no";

    private static final String ENABLE_PASSWD_AUTH = "ip ssh  password-authentication yes";

    private static final String DISABLE_PASSWD_AUTH = "ip ssh password-authentication no ";

    static final int ENABLE = 1;

    static final int DISABLE = 2;

    public OmegaSSHDriver() {
        // m_trc is inherited and must be set before any method traces an error.
        m_trc = DeviceMgrLoggerService.getDevMgrLogger();
    }

    public boolean isSecurityIF() {
        return false;
    }

    /**
     * Is SSH enabled for this device. Always reports enabled.
     * 
     * @param deviceInfo
     *            device
     */
    public boolean isSSHEb(DevID deviceInfo) throws DevMgrException {
        return true;
    }

    /**
     * Enable Telnet for this device.
     * 
     * @param deviceInfo
     *            device
     */
    public void enableTelnet(DevID deviceInfo) throws DevMgrException {

        try {

            // A timeout of 0 leaves the socket timeout unchanged when a new session is opened.
            openCLISession(deviceInfo, 0);

            m_cli.execCommand(deviceInfo, ENABLE_TELNET_SERVER);

        } catch (DevMgrException ee) {

            m_trc.trace(5, "enableTelnet::Error: "
                    + ee.getErrorString());

            throw ee;

        } finally {

            closeCLISession();

        }

    }

    /**
     * Disable Telnet for this device.
     * 
     * @param deviceInfo
     *            device
     */
    public void disableTelnet(DevID deviceInfo) throws DevMgrException {

        try {

            openCLISession(deviceInfo, 0);

            m_cli.execCommand(deviceInfo, DISABLE_TELNET_SERVER);

        } catch (DevMgrException ee) {

            m_trc.trace(5, "disableTelnet::Error: "
                    + ee.getErrorString());

            throw ee;

        } finally {

            closeCLISession();

        }

    }

    /**
     * Enable SSH for this device.
     * 
     * @param deviceInfo
     *            device
     */
    public void enableSSH(DevID deviceInfo) throws DevMgrException {

        try {
            openCLISession(deviceInfo, 0);

            // SSH enabling is handed to the CLI object rather than sent as a fixed string like the
            // telnet commands.
            m_cli.enableSSH(deviceInfo);

        } catch (DevMgrException ee) {
            m_trc.trace(5, "enableSSH::Error: " + ee.getErrorString());
            throw ee;
        } finally {
            closeCLISession();

        }
    }

    /**
     * Disable SSH for this device.
     * 
     * @param deviceInfo
     *            device
     */
    public void disableSSH(DevID deviceInfo) throws DevMgrException {

        try {

            openCLISession(deviceInfo, 0);

            m_cli.disableSSH(deviceInfo);

        } catch (DevMgrException ee) {

            m_trc.trace(5, "disableSSH::Error: "
                    + ee.getErrorString());

            throw ee;

        } finally {

            closeCLISession();

        }

    }

    /**
     * au 1 selects RSA and au 2 selects password authentication. Any other value leaves both
     * command strings empty, and they are still passed to execCommand.
     */
    private void setSSHAuthType(DevID deviceInfo, int au) throws DevMgrException {

        String ebCmd1 = "";
        String dbCmd1 = "";

        switch (au) {
        case 1: // RSA
            ebCmd1 = ENABLE_RSA_AUTH;
            dbCmd1 = DISABLE_PASSWD_AUTH;
            break;
        case 2: // Password
            ebCmd1 = ENABLE_PASSWD_AUTH;
            dbCmd1 = DISABLE_RSA_AUTH;
            break;
        }

        try {
            openCLISession(deviceInfo, 0);

            // The chosen method is switched on before the other is switched off, so at least one
            // method stays enabled after each command.
            m_cli.execCommand(deviceInfo, ebCmd1);

            m_cli.execCommand(deviceInfo, dbCmd1);

        } catch (DevMgrException ee) {
            m_trc.trace(5, "setSSHAuthType::Error: "
                    + ee.getErrorString());
            throw ee;
        } finally {
            closeCLISession();
        }

    }

    /**
     * Set SSH credentials on this device
     * 
     * auth_type: RSA = 1, Password = 2;
     * 
     * @param di
     *            device
     * @param version
     *            version
     * @param au
     *            auth_type
     */
    public void setSSHCredentials(DevID di, int version, int au)
            throws DevMgrException {

        /* Set the Authentication type */
        setSSHAuthType(di, au);

    }

    /**
     * Retrieve SSH credentials from the device.
     * 
     * @param deviceInfo
     *            device
     */
    public SSHParams getSSHCredentials(DevID deviceInfo)
            throws DevMgrException {

        // These are fixed values, not read from the device: version 1 and auth type 2, which
        // setSSHCredentials documents as password.
        SSHParams sshP = new SSHParams();
        sshP.setSSHVersion(1);
        sshP.setAuthType(2);

        return sshP;
    }

    // override
    public SecurityErrorStatus testSSHCredentials(DevID devID) {

        // A separate CLI object keeps this login test apart from the m_cli session that the other
        // methods use.
        SecurityCliOmega cli = new SecurityCliOmega(devID, m_trc,
                m_privateData);

        SecurityErrorStatus err = cli.loginToDevice();
        // Logout runs whatever the login result was, and the status is returned rather than
        // thrown, so a failed login reaches the caller as an error code.
        cli.logoutFromDevice();
        return err;
    }

}
