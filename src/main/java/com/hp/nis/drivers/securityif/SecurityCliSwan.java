/*
 * Drives a WAN router's CLI over a terminal session to log in, to test whether an enable password
 * is set, to check manager or operator credentials, and to apply configuration commands such as
 * SNMP community names, user passwords and removal of password protection. Each reset method
 * installs index-aligned prompt-pattern and response tables into inherited fields, and must run
 * before super.login(); the matching authenticate method then walks those tables. m_username and
 * m_password are shared state: they supply the login answers, and isManager and isOperator
 * overwrite them. The configuration methods turn the sentinel off around one write-then-read
 * exchange and turn it back on before checking the reply.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.AbstractCliWanRouter;
import com.hp.nis.cli.Vt100Filter;
import com.hp.nis.devmgr.common.DevMgrException;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.DriverException;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This class provides the CLI (telnet) implementation for logging in, checking
 * user privileges, managing users and setting the Community Names on the device.
 */
public class SecurityCliSwan extends AbstractCliWanRouter {

	/**
	 * Sent at the (config)# prompt in isMgrOrOp; a reply of "Invalid input -> aaa" then maps to
	 * status 16.
	 */
	protected static final String STR_AAA_CMD = "aaa";

	/**
	 * Limits the number of pattern checks in authenticateForPwdEnable and the number of extra
	 * reads in isMgrOrOp.
	 */
	protected static final int MAX_LOOP_COUNT = 40;

	/**
	 * OPER_ID and MGR_ID choose which command createUser builds; any other id sends a bare
	 * carriage return.
	 */
	protected static final int OPER_ID = 5;

	protected static final int MGR_ID = 0;

	/**
	 * Field initializers run after the superclass constructor returns, so these read m_devid as
	 * that constructor left it.
	 */
	private String m_username = m_devid.getUsername();

	private String m_password = m_devid.getPassword();

	public SecurityCliSwan(DevID devid, TracerIF t, PropertyDB privateData) {
		super(devid, t, privateData);
	}

	// The SSH login uses the credentials that the login prompts answer.
	protected String getUserName() {
		return m_username;
	}

	protected String getPassword() {
		return m_password;
	}

	/**
	 * To login to the device. Creates a telnet session.
	 * 
	 * @return the error status.
	 */
	public SecurityErrorStatus loginToDevice() {
		// A nonzero result from loginAuthenticate becomes status 8, and a DriverException is
		// wrapped as it is.
		try {
			int res = loginAuthenticate();
			if (res != 0) {
				return new SecurityErrorStatus(8);
			}
		} catch (DriverException e) {
			return new SecurityErrorStatus(e);
		}
		return new SecurityErrorStatus(0);
	}

	/**
	 * To logout from the device. Terminates the telnet session.
	 * 
	 * @return the error status.
	 */
	public SecurityErrorStatus logoutFromDevice() {
		// A nonzero logout result becomes status 10.
		try {
			int res = super.logout();
			if (res != 0) {
				return new SecurityErrorStatus(10);
			}
		} catch (DriverException e) {
			return new SecurityErrorStatus(e);
		}
		return new SecurityErrorStatus(0);
	}

	/**
	 * Commit the changes prior to logging out of the device
	 * 
	 * @return the CLI response
	 * @throws CfgMgrException
	 */
	public String commit() throws CfgMgrException {
		return sendCLICommand("write mem");
	}

	/**
	 * Read failures come back as null, and every caller treats null as a CLI timeout.
	 */
	@Override
	protected String telnetRawRead(Pattern[] termPattern) {
		String str = null;
		try {
			str = super.telnetRawRead(termPattern);
		} catch (CfgMgrException e) {
			str = null;
		}
		return str;
	}

	@Override
	protected String telnetRead(Pattern[] termPattern) {
		String str = null;
		try {
			str = super.telnetRead(termPattern);
		} catch (CfgMgrException e) {
			str = null;
		}
		return str;
	}

	/**
	 * This override reports no error, so callers find out about trouble only from the read that
	 * follows.
	 */
	@Override
	protected void telnetWrite(String cliCmd) {
		try {
			super.telnetWrite(cliCmd);
		} catch (CfgMgrException e) {
		}
	}

	@Override
	protected void telnetRawWrite(String cmd) {
		try {
			super.telnetRawWrite(cmd);
		} catch (CfgMgrException e) {
		} catch (IOException e) {
		}
	}

	/**
	 * to create an Manager user with the following username and password.
	 */
	public void createManagerUser(String username, String password) throws DevMgrException {
		createUser(username, password, MGR_ID);
	}

	/**
	 * to set the community name.
	 * 
	 * @param community name of the community
	 * @param access Access type ro or rw
	 * 
	 */
	public void setCommunityName(String community, String access) throws DevMgrException {

		Pattern currentPattern[] = new Pattern[2];
		// "Invalid input ->" output that ends in "#" also matches the "#" pattern, so the "#"
		// pattern counts as accepted only without it.
		currentPattern[0] = Pattern.compile("(\\p{ASCII})*#");
		currentPattern[1] = Pattern.compile("(\\p{ASCII})*#*Invalid input ->");
		// The sentinel is turned back on right after the read, before any exception can be thrown.
		setAddSentinal(false);

		if (community != null) {
			// With a null community nothing is written, but the read still waits for a prompt. For
			// example, ("public", "ro") sends "snmp-server community public  ro".
			telnetWrite("snmp-server community " + community + "  " + access + "\r");
		}
		String res = telnetRawRead(currentPattern);
		setAddSentinal(true);
		if (res == null) {
			trace(5, "SecurityCliSwan::setCommunityName: CLI Timeout");
			throw new DevMgrException(4);
		}
		Matcher matcher = currentPattern[0].matcher(res);
		if (matcher.find() && !currentPattern[1].matcher(res).find()) {
			return;
		}
		// A reply that has neither a # nor "Invalid input ->" returns without an exception.
		matcher = currentPattern[1].matcher(res);
		if (matcher.find()) {
			trace(5, "SecurityCliSwan::setCommunityName: invalid input");
			throw new DevMgrException(8, res);
		}

	}

	/**
	 * For example, ("ops", "pw", OPER_ID) sends "username ops password pw", and MGR_ID sends
	 * "enable password pw" and ignores the username. An operator id with an empty or null username
	 * leaves cmd empty.
	 */
	public void createUser(String username, String password, int id) throws DevMgrException {
		Pattern currentPattern[] = new Pattern[2];
		currentPattern[0] = Pattern.compile("(\\p{ASCII})*#");
		currentPattern[1] = Pattern.compile("(\\p{ASCII})*#*Invalid input ->");

		setAddSentinal(false);
		String cmd = "";
		if (id == MGR_ID) {
			cmd = "enable password" + " " + password;
		} else if (id == OPER_ID && username != null && username.length() != 0) {
			cmd = "username" + " " + username + " " + "password" + " " + password;
		}

		telnetWrite(cmd + "\r");
		String res = telnetRawRead(currentPattern);
		setAddSentinal(true);
		if (res == null) {
			trace(5, "SecurityCliSwan::createUser: CLI Timeout");
			throw new DevMgrException(4);
		}
		Matcher matcher = currentPattern[0].matcher(res);
		if (matcher.find() && !currentPattern[1].matcher(res).find()) {
			return;
		}
		matcher = currentPattern[1].matcher(res);
		if (matcher.find()) {
			trace(5, "SecurityCliSwan::createUser: invalid input");
			throw new DevMgrException(8, res);
		}
		setAddSentinal(true);
	}

	/**
	 * create an Operator user with the following username and password.
	 */
	public void createOperatorUser(String username, String password) throws DevMgrException {
		createUser(username, password, OPER_ID);
	}

	/**
	 * Each response is written when the pattern at the same index matches: the login prompts get
	 * the stored credentials, ">" gets enable, and "Invalid input ->" gets configure terminal. The
	 * "#" and sentinel entries have empty responses. m_cliTimeout, in milliseconds, bounds the
	 * authenticate loop.
	 */
	private void resetPatternsForPwdEnable() {
		m_telnetTimeout = m_devid.getCliTimeout();
		m_cliTimeout = 10000;

		Pattern loginPattern[] = {

		Pattern.compile("([a-zA-z_0-9 ]*[Ll]ogin [Nn]ame:)"),
		Pattern.compile("([a-zA-z_0-9 ]*[Ll]ogin:)"),
				Pattern.compile("(\\p{ASCII})*[Uu]ser[Nn]ame:"),
				Pattern.compile("([a-zA-z_0-9 ]*[Pp]assword:)"), Pattern.compile("(\\p{ASCII})*>"),
				Pattern.compile("(\\p{ASCII})*#*Invalid input ->"), Pattern.compile("(\\p{ASCII})*#"), Pattern.compile(m_sentinal) };

		String loginResponse[] = { m_username + "\r", m_username + "\r", m_username + "\r", m_password + "\r", "enable\r", "configure terminal\r", "", "" };

		String startOfPrompt = "\r";

		m_loginPattern = loginPattern;
		m_loginResponse = loginResponse;
		m_startOfPrompt = startOfPrompt;
		m_filter = new Vt100Filter();
	}


	/**
	 * Within each read, patterns are tested in index order and the first match wins, so "Invalid
	 * input ->" is tested before the broader "#". A login or password prompt, for example after
	 * enable was sent at ">", means a password is required and returns true. Reaching "#" means no
	 * password was asked for and returns false.
	 */
	protected boolean authenticateForPwdEnable() {

		boolean loggedIn = false;
		boolean isPwdEnable = false;
		int cnt = 0;

		// silent login to catch password required message for enable
		String tmp = m_startOfPrompt;
		// m_startOfPrompt is cleared while probing and restored at the end of the loop; the
		// credential-prompt return sets it to "\r" instead.
		m_startOfPrompt = null;

		long start = System.currentTimeMillis();

		while (!loggedIn && (System.currentTimeMillis() - start < m_cliTimeout)) {
			String prompt = telnetRead(m_loginPattern);
			for (int j = 0; j < m_loginPattern.length; j++) {
				Matcher matcher = m_loginPattern[j].matcher(prompt);
				if (matcher.find()) {
					if ((j == 0) || (j == 1) || (j == 2) || (j == 3)) {
						isPwdEnable = true;
						m_startOfPrompt = "\r";
						return isPwdEnable;
					} else if (j == 6) {
						return isPwdEnable;
					}
					if (m_loginResponse[j].length() > 0) {
						telnetWrite(m_loginResponse[j]);
					}
					if (m_loginPattern[j].pattern().startsWith(m_sentinal)) {
						loggedIn = true;
						m_loggedIn = true;
					}

					break;
				}
				// cnt counts pattern tests across all reads, not reads. After 40 tests, each later
				// read checks only pattern 0 before breaking, so the loop mostly waits until
				// m_cliTimeout runs out.
				if (++cnt > MAX_LOOP_COUNT) {
					// prompt failed
					break;
				}
			}
		}
		m_startOfPrompt = tmp;
		return isPwdEnable;
	}

	/**
	 * Checks if the enable password for the device is set or not.
	 * 
	 * @return boolean
	 * @throws DevMgrException
	 */
	public boolean isPasswordEnabled() throws DevMgrException {
		// Both the normal path and the exception path log out. Any exception becomes
		// DevMgrException(4), and a nonzero login result returns false without probing.
		boolean bFlag = false;
		resetPatternsForPwdEnable();
		try {
			int res = super.login();
			if (res == 0) {
				bFlag = authenticateForPwdEnable();
			}
		} catch (Exception e) {
			logoutFromDevice();
			throw new DevMgrException(4);
		}

		logoutFromDevice();

		return bFlag;
	}

	/**
	 * "$BREAK" marks the sentinel and ">" as success prompts, so authenticate1 stops there without
	 * writing anything.
	 */
	private void resetPatterns1() {
		m_telnetTimeout = m_devid.getCliTimeout();

		m_cliTimeout = 10000;

		Pattern loginPattern[] = {

		Pattern.compile("(\\p{ASCII})*[Uu]ser[Nn]ame:"),
		Pattern.compile("([a-zA-z_0-9 ]*[Ll]ogin:)"),
				Pattern.compile("([a-zA-z_0-9 ]*[Pp]assword:)"),
				Pattern.compile(m_sentinal), Pattern.compile("(\\p{ASCII})*>") };

		String loginResponse[] = { m_username + "\r", m_username + "\r", m_password + "\r", "$BREAK", "$BREAK" };

		String startOfPrompt = "\r";

		m_loginPattern = loginPattern;
		m_loginResponse = loginResponse;
		m_startOfPrompt = startOfPrompt;
		m_filter = new Vt100Filter();
	}

	/**
	 * Username and login prompts are each answered only once; a second one means the credentials
	 * were refused, and the method returns false.
	 */
	protected boolean authenticate1() throws CfgMgrException {

		boolean loggedIn = false;
		boolean unamesent = false;

		String tmp = m_startOfPrompt;
		m_startOfPrompt = null;

		long start = System.currentTimeMillis();

		while (!loggedIn && (System.currentTimeMillis() - start < m_cliTimeout)) {
			String prompt = telnetRead(m_loginPattern);
			// null: the read timed out or the device closed the connection (credentials refused)
			if (prompt == null)
				break;
			for (int j = 0; j < m_loginPattern.length; j++) {
				Matcher matcher = m_loginPattern[j].matcher(prompt);
				if (matcher.find()) {
					if (m_loginResponse[j].indexOf("$BREAK") != -1) {
						loggedIn = true;
						break;
					} else if ((j == 0) || (j == 1)) {
						// a second username prompt means the login was rejected
						if (unamesent) {
							return false;
						}
						unamesent = true;
					}
					if (m_loginResponse[j].length() > 0) {
						telnetWrite(m_loginResponse[j]);
					}
					if (m_loginPattern[j].pattern().startsWith(m_sentinal)) {
						loggedIn = true;
						m_loggedIn = true;
					}

					break;
				}

			}
		}
		m_startOfPrompt = tmp;
		return loggedIn;

	}

	/**
	 * Traced outcomes: 0 on success, 8 when login returns nonzero or any exception escapes, 9
	 * after a refused login (logged out first), and 2 when an IOException occurs during
	 * authentication (after an attempted logout).
	 */
	public SecurityErrorStatus loginToDevice1() {
		try {
			int result = -1;
			new SecurityErrorStatus();
			resetPatterns1();
			result = super.login();
			if (result == 0) {
				try {
					if (!authenticate1()) {
						trace(8, "SecurityCliSwan::login failed login; disconnecting now"); 
						super.logout();
						return new SecurityErrorStatus(9);
					} else {
						result = 0;
					}
					m_loggedIn = true;
				} catch (IOException e) {
					stackTrace(8, "SecurityCliSwan::login IOException", e);
					try {
						super.logout();
					} catch (IOException e2) {
					}
					return new SecurityErrorStatus(2);
				}
			} else {
				return new SecurityErrorStatus(8);
			}
		} catch (CfgMgrException e) {
			return new SecurityErrorStatus(8);
		} catch (Exception e) {
			return new SecurityErrorStatus(8);
		}
		return new SecurityErrorStatus(0);
	}

	/**
	 * The session first logs in with the m_username and m_password fields. It then sends enable
	 * and answers prompts with the username and password passed in, mapping failure texts to codes
	 * 13, 16 or 8.
	 */
	private SecurityErrorStatus isMgrOrOp(String username, String password) {
		SecurityErrorStatus err = loginToDevice1();
		// All login failures are reported to the caller as 8.
		if (err.getErr() == 8 || err.getErr() == 2 || err.getErr() == 9) {
			err.setErr(8);
			logoutFromDevice();
			return err;
		}

		Pattern currentPattern[] = new Pattern[12];

		currentPattern[0] = Pattern.compile("([a-zA-z_0-9 ]*[Ll]ogin:)");

		currentPattern[1] = Pattern.compile("[Uu]ser[Nn]ame:");

		currentPattern[2] = Pattern.compile("([a-zA-z_0-9 ]*[Pp]assword:)");
		currentPattern[3] = Pattern.compile("Invalid or incomplete command");
		currentPattern[4] = Pattern.compile("(\\p{ASCII})*Unrecognized command");
		currentPattern[5] = Pattern.compile("(\\p{ASCII})*\\(config\\)#");
		currentPattern[6] = Pattern.compile("(\\p{ASCII})*#");

		currentPattern[7] = Pattern.compile("Authentication failed.");

		currentPattern[8] = Pattern.compile("Error - incorrect password.");
		currentPattern[9] = Pattern.compile("(\\p{ASCII})*Invalid input -> " + STR_AAA_CMD);

		// Telnet password is not set; only the manager user is allowed
		currentPattern[10] = Pattern.compile("Telnet password is not set");

		currentPattern[11] = Pattern.compile("Incorrect password");
		int cnt;
		cnt = 0;
		String res;

		// Only indices 0 through 9 of response are filled.
		String response[] = new String[currentPattern.length];
		response[0] = username + "\r";
		response[1] = username + "\r";
		response[2] = password + "\r";
		response[3] = "";
		response[4] = "";
		response[5] = STR_AAA_CMD + "\r";
		response[6] = "configure terminal" + "\r";
		response[7] = "";
		response[8] = "";
		response[9] = "";
		setAddSentinal(false);

		telnetWrite("enable" + "\r");
		res = telnetRawRead(currentPattern);
		// No reply at all to enable gives status 2.
		if (res == null) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}

		// The checks are independent ifs rather than else-ifs, so one reply can trigger several
		// writes. A reply containing (config)# also matches pattern 6, so both aaa and configure
		// terminal are written in that pass.
		while (res != null) {
			Matcher matcher = currentPattern[0].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[0]);
			}

			matcher = currentPattern[1].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[1]);
			}

			matcher = currentPattern[2].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[2]);
			}

			matcher = currentPattern[3].matcher(res);
			if (matcher.find()) {
				err.setErr(16);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			matcher = currentPattern[4].matcher(res);
			if (matcher.find()) {
				err.setErr(13);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			matcher = currentPattern[5].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[5]);

			}

			matcher = currentPattern[6].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[6]);

			}

			matcher = currentPattern[7].matcher(res);
			if (matcher.find()) {
				err.setErr(13);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			matcher = currentPattern[8].matcher(res);
			if (matcher.find()) {
				err.setErr(13);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			matcher = currentPattern[9].matcher(res);
			if (matcher.find()) {
				err.setErr(16);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			matcher = currentPattern[10].matcher(res);
			if (matcher.find()) {
				err.setErr(8);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			matcher = currentPattern[11].matcher(res);
			if (matcher.find()) {
				err.setErr(13);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}

			res = telnetRawRead(currentPattern);
			// The loop ends with error 2 on a null read or after MAX_LOOP_COUNT (40) further reads
			// that hit no failure pattern.
			if (res != null && ++cnt <= MAX_LOOP_COUNT) {
				continue;
			}
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			break;
		}
		return err;
	}

	/**
	 * To check whether the username and password is of a manager.
	 * 
	 * @param username user name to be checked.
	 * @param password
	 * @return the error status of the check.
	 */
	public SecurityErrorStatus isManager(String username, String password) {
		// A blank username switches the login credentials to the operator ones, but the blank
		// username is still what answers the prompts in isMgrOrOp. A non-blank username leaves the
		// fields as they were.
		if ((username == null) || (username.trim().length() == 0)) {
			m_username = m_devid.getOpUsername();
			m_password = m_devid.getOpPassword();
		}

		return isMgrOrOp(username, password);
	}

	/**
	 * To check whether the username and password is of an operator.
	 * 
	 * @param username user name to be checked.
	 * @param password
	 * @return the error status of the check.
	 */
	public SecurityErrorStatus isOperator(String username, String password) {
		// Null becomes an empty string, and blank input falls back to the device's operator
		// values. Storing the results in the fields makes the login and the prompt answers use the
		// same pair; for example, ("  ", null) gives the operator username and an empty password.
		if (password == null) {
			password = "";
		} else if ((password.trim().length() == 0) && (m_devid != null)) {
			password = m_devid.getOpPassword();
		}

		if (username == null) {
			username = "";
		} else if ((username.trim().length() == 0) && (m_devid != null)) {
			username = m_devid.getOpUsername();
		}

		m_username = username;
		m_password = password;

		return isMgrOrOp(username, password);
	}

	/**
	 * to disable password protection of the device.
	 */
	public void disablePasswordProtection() throws DevMgrException {
		new SecurityErrorStatus(0);

		Pattern currentPattern[] = new Pattern[2];
		currentPattern[0] = Pattern.compile("(\\p{ASCII})*#");
		currentPattern[1] = Pattern.compile("(\\p{ASCII})*#*Invalid input ->");
		setAddSentinal(false);
		// All three commands go out in a single write, and only one read follows.
		telnetWrite("no aaa authentication login default" + "\r" + "no" + " " + "aaa authentication" + " " + "enable default" + "\r" + "no enable password" + "\r");
		String res = telnetRawRead(currentPattern);
		setAddSentinal(true);
		if (res == null) {
			trace(5, "SecurityCliSwan::disablePasswordProtection: CLI Timeout");
			throw new DevMgrException(4);
		}
		// The # check runs first and excludes nothing, so a reply holding both # and "Invalid
		// input ->" returns normally here, unlike in setCommunityName.
		Matcher matcher = currentPattern[0].matcher(res);
		if (matcher.find()) {
			return;
		}
		matcher = currentPattern[1].matcher(res);
		if (matcher.find()) {
			trace(5, "SecurityCliSwan::disablePasswordProtection: invalid input");
			throw new DevMgrException(8, res);
		}
	}
}
