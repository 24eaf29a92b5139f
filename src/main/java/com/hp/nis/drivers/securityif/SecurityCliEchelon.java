/*
 * Tests credentials on a device over a telnet CLI session. loginToDevice1 rebuilds the login
 * prompt and response tables from the current username and password fields and connects through
 * the inherited login. authenticate1 then answers prompts until a CLI prompt or the sentinel
 * appears. isMgrOrOp and isMgr send "enable", answer any further username or password prompts with
 * the credentials under test, and map the prompt reached to a status code, calling
 * logoutFromDevice before each return. isManager first tries isMgrOrOp; on any status other than
 * 0, 13 or 16 it waits three seconds and retries through isMgr, logged in with the operator
 * credentials. isOperator uses isMgrOrOp only.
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
 * Security interface impl class for Echelon devices.
 */
public class SecurityCliEchelon extends SecurityCliAlphinity {

  /**
   * Credentials read by resetPatterns1 to build the login responses and returned by getUserName
   * and getPassword; isManager and isOperator overwrite them before each test.
   */
  private String m_username ;
  private String m_password ;

  /**
   * SecurityCliEchelon Constructor.
   * @param devid DevID, TracerIF t ,PropertyDB privateData
   */
  public SecurityCliEchelon(DevID devid, TracerIF t, PropertyDB privateData) {
    super(devid,  t,privateData);
    m_username = m_devid.getUsername();
    m_password = m_devid.getPassword();
  }

  // The SSH login uses the credentials that the login prompts answer.
  protected String getUserName() {
    return m_username;
  }

  protected String getPassword() {
    return m_password;
  }


  /**
   * Rebuilds the login tables from the current m_username and m_password. It must run after those
   * fields are set and before authenticate1 reads m_loginPattern and m_loginResponse by matching
   * index.
   */
  private void resetPatterns1() {
    trace(5,"SecurityCliEchelon::resetPatterns1");
    // authenticate1 tries these in array order, so a reply matching several, such as text
    // containing both "Username:" and ">", is handled by the earliest entry.
    Pattern[] loginPattern = {
        Pattern.compile("Press any key to continue"),  //1
        Pattern.compile("[Uu]sername:"), //2
        Pattern.compile("[Ll]ogin [Nn]ame"), //3
        Pattern.compile("[Pp]assword:"), //4
        Pattern.compile("Enter switch number to connect to or <CR>:"), //5
        Pattern.compile("(\\p{ASCII})*>"), //6
        Pattern.compile("(\\p{ASCII})*#"), //7
        Pattern.compile(m_sentinal)
    };

    // One response per loginPattern entry; the two prompts and the sentinel send nothing.
    String[] loginResponse = {"\n",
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
    // Sets the prompt start and the VT100 filter together with the tables; authenticate1 clears
    // m_startOfPrompt only while its loop runs.
    m_startOfPrompt = "\r";
    m_filter = new Vt100Filter();
  }

  @Override
  protected boolean authenticate1() throws CfgMgrException {
    trace(5,"SecurityCliEchelon::authenticate1");
    boolean loggedIn = false;
    trace(5," inside authenticate1");
    // The prompt start is saved and cleared for the login exchange, then put back before
    // returning.
    String tmp = m_startOfPrompt;
    m_startOfPrompt = null;

    long start = System.currentTimeMillis();
    // The loop gives up after m_cliTimeout milliseconds, or when a read fails, and returns false,
    // which loginToDevice1 turns into status 9.
    while (!loggedIn && System.currentTimeMillis() - start < m_cliTimeout) {

        String prompt = telnetRead(m_loginPattern);
        // null: the read timed out or the device closed the connection (credentials refused)
        if (prompt == null) {
          break;
        }
        // Only the first matching pattern in array order is acted on per read; a read that matches
        // none simply leads to the next read.
        for(int  j = 0; j < m_loginPattern.length; j++) {
          Matcher matcher = m_loginPattern[j].matcher(prompt);
          if(matcher.find()) {
            if(m_loginResponse[j].length() > 0) {
                telnetWrite(m_loginResponse[j]);
            }

            // the sentinel or either CLI prompt means the login is complete
            if(m_loginPattern[j].pattern().startsWith(m_sentinal) || j==5 || j==6){
              loggedIn = true;
              m_loggedIn = true;
             }
             trace(5,"inside authenticate1 ,match found");
            break;
          }
        }
    }

    m_startOfPrompt = tmp;
    return loggedIn;
  }


  /**
   *  loginToDevice1 :  makes the connection by opening telnet session and authenticates.
   * @return SecurityErrorStatus
   */
  @Override
  public SecurityErrorStatus loginToDevice1() {

    SecurityErrorStatus err;
    try {
      trace(5,"SecurityCliEchelon::loginToDevice1");
      err = new SecurityErrorStatus();
      // The tables are rebuilt before connecting, so the prompts are answered with the credentials
      // currently held in m_username and m_password.
      resetPatterns1();
      int result = super.login();
      // A nonzero login result or an IOException during authentication gives status 2; a refused
      // login gives 9, after disconnecting.
      if (result == 0) {
         try {
           if (!authenticate1()) {
            trace(8,"SecurityCliEchelon::login failed login; disconnecting now");
            super.logout();
            return new SecurityErrorStatus(9);
           }

         }catch (IOException e) {
            stackTrace(8,"SecurityCliEchelon::login IOException",e);
            try {
              super.logout();
            }catch (IOException e2) {}
            return new SecurityErrorStatus(2);
         }

       }else {
         return new SecurityErrorStatus(2);
       }

    }catch (CfgMgrException e) {
      // CfgMgrException codes 8 and 1 both become status 2, and any other code becomes 8; any
      // other exception becomes 2.
      if (e.getExceptionCode() == 8 ){
        return new SecurityErrorStatus(2);
      }
      else if (e.getExceptionCode() == 1 ){
        return new SecurityErrorStatus(2);
      }else {
         return new SecurityErrorStatus(8);
      }
   }
   catch (Exception e ) {
     return new SecurityErrorStatus(2);
   }
     return new SecurityErrorStatus(0);

  }

 /**
  * Logs in, sends "enable" and classifies the outcome. The "Invalid input: enable" message or a
  * "#" prompt gives 16, and a ">" prompt gives 13. A read timeout, or more than 40 follow-up
  * reads, gives 2. A failed login returns the login status.
  */
 private SecurityErrorStatus isMgrOrOp(String username, String password) {
   trace(5,"SecurityCliEchelon::isMgrOrOp");
   SecurityErrorStatus err = loginToDevice1();

   if ( err.getErr() == 0) {
    }else {
       logoutFromDevice();
       return err;
     }
     Pattern currentPattern[];
     currentPattern = new Pattern[6];
     currentPattern[0] = Pattern.compile("[Uu]sername:"); //0
     currentPattern[1] = Pattern.compile("[Ll]ogin [Nn]ame"); //1
     currentPattern[2] = Pattern.compile("[Pp]assword:"); //2
     currentPattern[3] = Pattern.compile("Invalid input: enable"); //3
     currentPattern[4] = Pattern.compile("(\\p{ASCII})*#"); //4
     currentPattern[5] = Pattern.compile("(\\p{ASCII})*>"); //5
     String response[] = new String[currentPattern.length];
     response[0] = username + "\r";
     response[1] = username + "\r";
     response[2] = password + "\r";
     response[3] = "";
     response[4] = "";
     response[5] = "";
     // The sentinel is turned off for the raw enable exchange and turned back on before each
     // logout below.
     setAddSentinal(false);
     telnetWrite("enable\r");
     String res = telnetRawRead(currentPattern);
     if ( res == null) {
        err.setErr(2);
        setAddSentinal(true);
        logoutFromDevice();
        return err;
      }
      trace(5,"res:"+res);
      int cnt=0;
      // Each reply is checked against every pattern in turn, so one reply can cause several
      // writes, for example the username and the password when both prompts arrive together.
      while ( res != null ) {
        Matcher matcher = currentPattern[0].matcher(res);
        if ( matcher.find() ) {
           telnetWrite(response[0]);
        }
        matcher = currentPattern[1].matcher(res);
        if ( matcher.find() ) {
          telnetWrite(response[1]);
        }
        matcher = currentPattern[2].matcher(res);
        if ( matcher.find() ) {
          telnetWrite(response[2]);
        }
        matcher = currentPattern[3].matcher(res);
        if ( matcher.find() ) {
          err.setErr(16);
          setAddSentinal(true);
          logoutFromDevice();
          break;
        }
        // "#" is tested before ">", so a reply containing both characters counts as 16.
        matcher = currentPattern[4].matcher(res);
         if ( matcher.find() ) {
          err.setErr(16);
          setAddSentinal(true);
          logoutFromDevice();
          break;
         }
         matcher = currentPattern[5].matcher(res);
          if ( matcher.find() ) {
           err.setErr(13);  // user level 1 or 0
           setAddSentinal(true);
           logoutFromDevice();
           break;
          }

         res = telnetRawRead(currentPattern);
         // At most 41 reads are made before giving up with status 2, so the exchange cannot loop
         // forever on unrelated output; a read that times out gives up the same way.
         if ( res == null || ++cnt > 40 ) {
          err.setErr(2);
          setAddSentinal(true);
          logoutFromDevice();
          break;
         }
     }
     return err;
 }

 /**
  * Same exchange as isMgrOrOp, but the status also depends on whether any username or password
  * prompt was answered, and a ">" prompt gives 9 instead of 13.
  */
 private SecurityErrorStatus isMgr(String username, String password) {
   trace(5,"SecurityCliEchelon::isMgr");

   SecurityErrorStatus err = loginToDevice1();
   if ( err.getErr() == 0) {
    }else {
       logoutFromDevice();
       return err;
     }
     Pattern currentPattern[];
     currentPattern = new Pattern[6];
     currentPattern[0] = Pattern.compile("[Uu]sername:"); //0
     currentPattern[1] = Pattern.compile("[Ll]ogin [Nn]ame"); //1
     currentPattern[2] = Pattern.compile("[Pp]assword:"); //2
     currentPattern[3] = Pattern.compile("Invalid input: enable"); //3
     currentPattern[4] = Pattern.compile("(\\p{ASCII})*#"); //4
     currentPattern[5] = Pattern.compile("(\\p{ASCII})*>"); //5
     String response[] = new String[currentPattern.length];
     response[0] = username + "\r";
     response[1] = username + "\r";
     response[2] = password + "\r";
     response[3] = "";
     response[4] = "";
     response[5] = "";
     setAddSentinal(false);
     // Set once any credential prompt has been answered; with it set, reaching "#" or "Invalid
     // input: enable" gives 16.
     boolean enterCredentails = false;

     telnetWrite("enable\r");
     String res = telnetRawRead(currentPattern);
     if(res == null){
       err.setErr(2);
       setAddSentinal(true);
       logoutFromDevice();
       return err;
     }
     int cnt = 0;
     while (res != null){
        Matcher matcher = currentPattern[0].matcher(res);
        if (matcher.find()) {
          telnetWrite(response[0]);
          enterCredentails =true;
        }
       matcher = currentPattern[1].matcher(res);
        if (matcher.find()) {
          telnetWrite(response[1]);
          enterCredentails =true;
        }
        matcher = currentPattern[2].matcher(res);
        if (matcher.find()) {
          telnetWrite(response[2]);
          enterCredentails =true;
        }
       matcher = currentPattern[3].matcher(res);

       if (matcher.find()) {

         // With no credential prompt seen, 16 is given only when both tested values are empty;
         // otherwise 9. For example, username "x" with no prompt shown gives 9.
         if (enterCredentails)
          err.setErr(16);
         else {
           if (username.equals("") && password.equals(""))
             err.setErr(16);  //not mgr
           else
             err.setErr(9);  //invalid credential
         }

         setAddSentinal(true);
         logoutFromDevice();
       break;
       }

       matcher = currentPattern[4].matcher(res);
       if ( matcher.find() ) {
         if (enterCredentails)
          err.setErr(16);
         else {
           if (username.equals("") && password.equals(""))
             err.setErr(16);  //not mgr
           else
             err.setErr(9);  //invalid credential
         }
         setAddSentinal(true);
         logoutFromDevice();
        break;
       }

      matcher = currentPattern[5].matcher(res);
      if ( matcher.find() ) {
       err.setErr(9);  // user level 1 or 0
       setAddSentinal(true);
       logoutFromDevice();
        break;
       }

      res = telnetRawRead(currentPattern);

      if (res == null || ++cnt > 40) {
        err.setErr(2);
        setAddSentinal(true);
        logoutFromDevice();
        break;
      }
    }
    return err;
 }

 /**
   * Testing Manager credentials by loginToDevice.
   * @param username String, password String
   * @return SecurityErrorStatus
   */
  @Override
  public SecurityErrorStatus isManager(String username, String password) {
    trace(5,"SecurityCliEchelon::isManager");

    // Null becomes empty so that the string comparisons in isMgr and the response concatenations
    // never see null.
    if(username==null){
      username="";
    }
    if(password==null){
      password="";
    }
    m_username = username;
    m_password = password;
    // The login itself answers with the tested credentials, since resetPatterns1 reads the fields
    // just set.
    SecurityErrorStatus err = isMgrOrOp(username,password);
    // A failed login (9) or a timeout (2) leads to a three-second wait and a fresh login with the
    // DevID operator credentials. isMgr then answers the enable prompts with the tested
    // credentials.
    if ((err.getErr() != 16) && (err.getErr() != 13) && (err.getErr() != 0)) {
      try {
        Thread.sleep(3000);
      }catch (InterruptedException ie){}
      // After the retry the fields keep the operator credentials, not the tested ones.
      m_username = m_devid.getOpUsername();
      m_password = m_devid.getOpPassword();
      err = isMgr(username,password);
    }

    return err;
  }

  /**
   * Testing Operator credentials by loginToDevice.
   * @param username String, password String
   * @return SecurityErrorStatus
   */
  @Override
  public SecurityErrorStatus isOperator(String username, String password) {

    trace(5,"SecurityCliEchelon::isOperator");

    // Null becomes empty, but a blank or whitespace-only value is replaced by the DevID operator
    // credential when a DevID exists; for example, password "  " becomes getOpPassword().
    if( password == null){
         password="";
        }else if ( (password.trim().length() == 0 )&& (m_devid != null)){
           password = m_devid.getOpPassword();
          }
    if( username == null){
                 username = "";
  }
   else if ((username.trim().length() == 0) && (m_devid != null))  {
                username = m_devid.getOpUsername();
               }
    m_username = username;
    m_password = password;
    // The isMgrOrOp status is returned without remapping: 13 for a ">" prompt, 16 for "#" or the
    // invalid-input message.
    return isMgrOrOp(username,password);
  }

}
