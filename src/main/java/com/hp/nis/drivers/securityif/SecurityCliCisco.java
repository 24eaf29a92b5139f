/*
 * Decides whether credentials hold manager or operator rights on Cisco devices. It logs in over
 * the Alphinity telnet layer, sends "enable", and maps the prompts that come back to
 * SecurityErrorStatus codes. isManager and isOperator first store the login credentials in
 * m_username and m_password. resetPatterns1 builds those into login replies, and getUserName and
 * getPassword return them. loginToDevice1 installs the patterns, connects through super.login, and
 * then runs authenticate1 through the prompt exchange. isMgrOrOp and isMgr then read raw output
 * with the sentinel switched off, and every path out of them logs out again.
 */
package com.hp.nis.drivers.securityif;

import com.hp.jcore.util.PropertyDB;
import com.hp.nis.cli.Vt100Filter;
import com.hp.nis.devmgr.common.SecurityErrorStatus;
import com.hp.nis.doloader.CfgMgrException;
import com.hp.nis.doloader.DevID;
import com.hp.nis.doloader.TracerIF;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 *	SecurityCli for Cisco devices, built on the Alphinity login handling.
 */
public class SecurityCliCisco extends SecurityCliAlphinity {
	/**
	 * Field initializers run after the superclass constructor returns, so m_devid is already set
	 * here. Both fields are replaced by isManager or isOperator before any login.
	 */
	private String m_username = m_devid.getUsername();
	private String m_password = m_devid.getPassword();

	public SecurityCliCisco(DevID devid, TracerIF t,
			PropertyDB privateData) {
		super(devid, t, privateData);
	}

	// The SSH login uses the credentials that the login prompts answer.
	protected String getUserName() {
		return m_username;
	}

	protected String getPassword() {
		return m_password;
	}

	private void resetPatterns1() {
		trace(5, "SecurityCliCisco::resetPatterns1");
		// Patterns and loginResponse are parallel arrays matched by index. authenticate1 treats
		// indexes 5 and 6 as "logged in", so reordering these entries changes which prompts end
		// the login.
		Pattern []loginPattern = {
				Pattern.compile("Press any key to continue"),
				Pattern.compile("[Uu]sername:"),
				Pattern.compile("[Ll]ogin [Nn]ame"),
				Pattern.compile("[Pp]assword:"),
				Pattern.compile("Enter switch number to connect to or <CR>:"),
				Pattern.compile("(\\p{ASCII})*>"),
				Pattern.compile("(\\p{ASCII})*#"),
				Pattern.compile(m_sentinal)
		};
		// An empty reply means authenticate1 writes nothing for that prompt.
		String []loginResponse = {
				"\n",
				m_username + "\r",
				m_username + "\r",
				m_password + "\r",
				"\r",
				"",
				"",
				"",
		};
		
		m_loginPattern = loginPattern;
		m_loginResponse = loginResponse;
		// A carriage return is expected to start a prompt. authenticate1 clears this setting while
		// it logs in and restores it afterwards.
		m_startOfPrompt = "\r";
		m_filter = new Vt100Filter();
	}
	
	/**
     * Answers the login prompts of the device until a CLI prompt or the
     * sentinel is seen, or the CLI timeout runs out.
     * Returns true if the login succeeded.
     */
	protected boolean authenticate1() throws CfgMgrException {
		trace(5, "SecurityCliCisco::authenticate1");
		boolean loggedIn = false;
		String prompt;
		trace(5, " inside authenticate1");
		// Saves the prompt start so it can be cleared for the login reads and put back before
		// returning.
		String tmp = m_startOfPrompt;
		m_startOfPrompt = null;
		long start = System.currentTimeMillis();
		// The loop is bounded by elapsed wall-clock milliseconds against m_cliTimeout, not by a
		// read count.
		while (loggedIn == false && ((System.currentTimeMillis() - start) < m_cliTimeout)) {
			prompt = telnetRead(m_loginPattern);
			// null: the read timed out or the device closed the connection (credentials refused)
			if (prompt == null)
				break;
			// The first pattern in array order wins. For example, "Password:" matches index 3 and
			// the password is sent, while "Router>" matches index 5, so nothing is sent and the
			// login counts as done.
			for (int j = 0; j < m_loginPattern.length; j++) {
				Matcher matcher = m_loginPattern[j].matcher(prompt);
				if (matcher.find()) {
					if (m_loginResponse[j].length() > 0)
						telnetWrite(m_loginResponse[j]);
					// the sentinel or a '>' / '#' prompt means the login is done
					if (m_loginPattern[j].pattern().startsWith(m_sentinal)||
							j ==5||j==6) {
						loggedIn = true;
						m_loggedIn = true;
					}
					trace(5, "inside authenticate1 ,match found");
					break;
				}
			}
		}
		m_startOfPrompt = tmp;
		return loggedIn;
	}
	
	public SecurityErrorStatus loginToDevice1() {
		int result = 0;
		try {
			trace(5, "SecurityCliCisco::loginToDevice1");
			SecurityErrorStatus err = new SecurityErrorStatus();
			resetPatterns1();
			// A nonzero result skips authentication and ends as status 2 at the final return.
			result = super.login();

			if (result == 0) {
				try {
					if (authenticate1() == false) {
						trace(8, "SecurityCliCisco::login failed login; disconnecting now");
						// Disconnects before reporting status 9, so a refused login leaves no open
						// session.
						super.logout();
						return new SecurityErrorStatus(9);
					}
					result = 0;
					m_loggedIn = true;
				} catch (IOException e) {
					stackTrace(8, "SecurityCliCisco::login IOException", e);
					try {
						super.logout();
					} catch (IOException ex) {
					}
					return new SecurityErrorStatus(2);
				}
			}
		} catch (CfgMgrException e) {
			// Exception codes 8 and 1 both map to status 2; any other code maps to status 8.
			if (e.getExceptionCode() == 8)
				return new SecurityErrorStatus(2);
			else if (e.getExceptionCode() == 1)
				return new SecurityErrorStatus(2);
			else
				return new SecurityErrorStatus(8);
		} catch (Exception e) {
			return new SecurityErrorStatus(2);
		}
		return new SecurityErrorStatus(result == 0 ? 0 : 2);
	}
	
	/**
	 * Sends "enable" and tests every raw read against all six patterns in turn, answering username
	 * and password prompts. "Invalid input: enable" or a '#' prompt gives status 16, and a '>'
	 * prompt gives 13. Because '#' is checked first, a read showing "Router#" yields 16.
	 */
	private SecurityErrorStatus isMgrOrOp(String username, String password) {
		trace(5, "SecurityCliCisco::isMgrOrOp");
		SecurityErrorStatus err = loginToDevice1();
		if (err.getErr() != 0) {
			logoutFromDevice();
			return err;
		}
		
		Pattern [] currentPattern = new Pattern[1];
		currentPattern = new Pattern[] {
			Pattern.compile("[Uu]sername:"),
			Pattern.compile("[Ll]ogin [Nn]ame"),
			Pattern.compile("[Pp]assword:"),
			Pattern.compile("Invalid input: enable"),
			Pattern.compile("(\\p{ASCII})*#"),
			Pattern.compile("(\\p{ASCII})*>")
		};

		String [] response = new String[currentPattern.length];
		// Usernames and passwords typed at the enable prompts come from the arguments, not from
		// m_username and m_password.
		response[0] = username + "\r";
		response[1] = username + "\r";
		response[2] = password + "\r";
		response[3] = "";
		response[4] = "";
		response[5] = "";
		// The sentinel is turned off for the enable exchange. Every exit path below turns it back
		// on.
		setAddSentinal(false);
		telnetWrite("enable\r");

		String res = telnetRawRead(currentPattern);
		if (res == null) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}
		
		trace(5, "res:" + res);
		int cnt = 0;
		while (res != null) {
			// The checks are independent, so a read holding both "Username:" and "Password:" sends
			// both replies.
			Matcher matcher = currentPattern[0].matcher(res);
			if (matcher.find())
				telnetWrite(response[0]);
			matcher = currentPattern[1].matcher(res);
			if (matcher.find())
				telnetWrite(response[1]);
			matcher = currentPattern[2].matcher(res);
			if (matcher.find())
				telnetWrite(response[2]);
			matcher = currentPattern[3].matcher(res);
			if (matcher.find()) {
				err.setErr(16);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
			matcher = currentPattern[4].matcher(res);
			if (matcher.find()) {
				err.setErr(16);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
			matcher = currentPattern[5].matcher(res);
			if (matcher.find()) {
				err.setErr(13);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
			res = telnetRawRead(currentPattern);
			cnt++;
			// Stops after 41 reads without a deciding prompt, or when a read times out, and reports
			// status 2.
			if (res == null || cnt > MAX_LOOP_COUNT) {
				err.setErr(2);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
		}
		
		return err;
	}
	
	/**
	 * Works like isMgrOrOp, but reaching '#' or "Invalid input: enable" gives status 16 only if a
	 * credential prompt was answered or both given strings are empty. Otherwise it gives 9, and a
	 * '>' prompt always gives 9. For example, with username "admin", a device that goes straight
	 * to "Router#" without prompting yields 9.
	 */
	private SecurityErrorStatus isMgr(String username, String password) {
		trace(5, "SecurityCliCisco::isMgr");
		SecurityErrorStatus err = loginToDevice1();
		if (err.getErr() != 0) {
			logoutFromDevice();
			return err;
		}
		
		Pattern [] currentPattern = new Pattern[1];
		currentPattern = new Pattern[] {
			Pattern.compile("[Uu]sername:"),
			Pattern.compile("[Ll]ogin [Nn]ame"),
			Pattern.compile("[Pp]assword:"),
			Pattern.compile("Invalid input: enable"),
			Pattern.compile("(\\p{ASCII})*#"),
			Pattern.compile("(\\p{ASCII})*>")
		};

		String [] response = new String[currentPattern.length];
		response[0] = username + "\r";
		response[1] = username + "\r";
		response[2] = password + "\r";
		response[3] = "";
		response[4] = "";
		response[5] = "";
		setAddSentinal(false);
		// Becomes true once any credential prompt is answered and stays true for later reads.
		boolean enterCredentails = false;
		telnetWrite("enable\r");

		String res = telnetRawRead(currentPattern);
		if (res == null) {
			err.setErr(2);
			setAddSentinal(true);
			logoutFromDevice();
			return err;
		}
		
		int cnt = 0;
		while (res != null) {
			Matcher matcher = currentPattern[0].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[0]);
				enterCredentails = true;
			}
			matcher = currentPattern[1].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[1]);
				enterCredentails = true;
			}
			matcher = currentPattern[2].matcher(res);
			if (matcher.find()) {
				telnetWrite(response[2]);
				enterCredentails = true;
			}
			matcher = currentPattern[3].matcher(res);
			if (matcher.find()) {
				if (enterCredentails == true) {
					err.setErr(16);
				}
				else if (username.equals("") && password.equals("")) {
					err.setErr(16);
				}
				else {
					err.setErr(9);
				}
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
			matcher = currentPattern[4].matcher(res);
			if (matcher.find()) {
				if (enterCredentails == true) {
					err.setErr(16);
				}
				else if (username.equals("") && password.equals("")) {
					err.setErr(16);
				}
				else {
					err.setErr(9);
				}
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
			matcher = currentPattern[5].matcher(res);
			if (matcher.find()) {
				err.setErr(9);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
			res = telnetRawRead(currentPattern);
			cnt++;
			if (res == null || cnt > MAX_LOOP_COUNT) {
				err.setErr(2);
				setAddSentinal(true);
				logoutFromDevice();
				break;
			}
		}
		
		return err;
	}
	
	public SecurityErrorStatus isManager(String username, String password) {
		trace(5, "SecurityCliCisco::isManager");
		// Null credentials become empty strings, so the string comparisons in isMgr cannot fail on
		// null.
		if (username == null) username = "";
		if (password == null) password = "";
		
		m_username = username;
		m_password = password;

		// Try and login with Manager credentials
		SecurityErrorStatus err = isMgrOrOp(username, password);
		// Statuses 16, 13 and 0 are taken as final; any other status triggers the operator-login
		// retry.
		if (err.getErr() != 16 &&
				err.getErr() != 13 &&
				err.getErr() != 0) {
			// Login failed. Log in with the operator credentials and retry enable.
			try {
				// Waits three seconds before opening the second connection.
				Thread.sleep(3 * 1000);
			} catch (InterruptedException ie) {}
			
			// The second login uses the device's operator pair, while isMgr still sends the
			// caller's credentials at the enable prompts.
			m_username = m_devid.getOpUsername();
			m_password = m_devid.getOpPassword();
			err = isMgr(username, password);
		}
		
		return err;
	}
	
	/**
	 * Blank, all-whitespace credentials are replaced by the device's operator credentials when
	 * m_devid is set. Null only becomes "", so "  " is replaced but null is not.
	 */
	public SecurityErrorStatus isOperator(String username, String password) {
		trace(5, "SecurityCliCisco::isOperator");
		
		// Blank credentials fall back to the operator credentials of the device.
		if (password == null) {
			password = "";
		}
		else if (password.trim().length() == 0 && m_devid != null) {
			password = m_devid.getOpPassword();
		}
		
		if (username == null) {
			username = "";
		}
		else if (username.trim().length() == 0 && m_devid != null) {
			username = m_devid.getOpUsername();
		}
		
		// These values serve both as the telnet login and as the replies at the enable prompts.
		m_username = username;
		m_password = password;

		// Try and login with Operator credentials
		return isMgrOrOp(username, password);
	}
}
