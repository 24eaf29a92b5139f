/*
 * Loads SOAP connection settings from a properties file in the config folder and builds one shared
 * HTTP client Protocol whose TLS socket factory uses the two keystore files kept there. If
 * opening, reading or parsing the file fails, fixed defaults are used instead. The settings live
 * in public static fields that are filled only when the first getInstance call runs the
 * constructor; getHTTPSURL, getTimeout and getProtocolHandler read them afterwards. getSOAPDriver
 * uses the same properties to map a version string to a driver class, and falls back to one of
 * four built-in drivers.
 */
package com.hp.nis.drivers.securityif.colubrissoaputil;

import com.hp.jcore.framework.JCoreFramework;
import com.hp.nis.drivers.securityif.colubrissoapdriver.ColubrisSOAP240Driver;
import com.hp.nis.drivers.securityif.colubrissoapdriver.ColubrisSOAP250Driver;
import com.hp.nis.drivers.securityif.colubrissoapdriver.ColubrisSOAP260Driver;
import com.hp.nis.drivers.securityif.colubrissoapdriver.ColubrisSOAP270Driver;
import com.hp.nis.drivers.securityif.colubrissoapdriver.ColubrisSOAPDriverIF;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

import org.apache.commons.httpclient.protocol.Protocol;

public class ColubrisSOAPHelper {

	public static String SOAP_PROTOCOL;

	/**
	 * Always starts with "/", so it can follow the port directly.
	 */
	public static String SOAP_URL_PATH;

	public static int SOAP_TCP_PORT;

	public static int SOAP_TIMEOUT_IN_SECONDS;

    private static final String RT_TORNOADO = JCoreFramework
    .getWorkingFolder();

    /**
     * Ends with "/", so file names are appended without a separator.
     */
    private static final String CONFIG_DIR = RT_TORNOADO
    + "/config/colubrissoap/";

    private static final String caCertStore = CONFIG_DIR + "colubris.1.dat";

    private static final String clientCertStore = CONFIG_DIR + "colubris.2.dat";

    private static final String colubrisPropertiesFile = CONFIG_DIR + "colubrissoap.properties";

    /**
     * Each entry becomes one character through fromIntArray in the constructor; an entry outside
     * 0..35 makes Character.forDigit return the null character.
     */
    private final int caCertStorePasswordInt[] = { 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

    private final int clientCertStorePasswordInt[] ={ 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

    private final int clientKeyPasswordInt[] ={ 0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0 };

    /**
     * Static and shared, but replaced each time a constructor runs.
     */
    private static Protocol soapProtocolHandler;

    private static Properties colubrisProperty;

    private ColubrisSOAPDriverIF  colubrisSOAPDriver;


    public String getHTTPSURL(String host) {
        return SOAP_PROTOCOL + host + ":" + SOAP_TCP_PORT + SOAP_URL_PATH;
    }

    public Protocol getProtocolHandler() {
        return soapProtocolHandler;
    }

    // Maps each value to its base-36 digit character.
    private static char[] fromIntArray(int[] intArray) {
        char[] charArray = new char[intArray.length];
        for (int i = 0; i < charArray.length; i++) {
            charArray[i] = Character.forDigit(intArray[i], Character.MAX_RADIX);
        }
        return charArray;
    }

    private static ColubrisSOAPHelper instance = null;

    protected ColubrisSOAPHelper() {
    	InputStream file = null;
    	try{
    	    // The map is created before the file is opened, so it is non-null even when loading
    	    // fails, and getSOAPDriver can then still fall back to built-in drivers.
    	    colubrisProperty = new Properties();
    	    file = new FileInputStream(colubrisPropertiesFile);
    	    colubrisProperty.load(file);
    	    // A missing key is concatenated as the text "null" and raises no error here; only
    	    // missing or non-numeric port and timeout values throw and reach the defaults.
    	    SOAP_PROTOCOL = colubrisProperty.getProperty("SOAP_PROTOCOL")+"://";
    	    SOAP_URL_PATH = "/"+colubrisProperty.getProperty("SOAP_URL_PATH");
    	    SOAP_TCP_PORT = Integer.parseInt(colubrisProperty.getProperty("SOAP_TCP_PORT"));
    	    SOAP_TIMEOUT_IN_SECONDS = Integer.parseInt(colubrisProperty.getProperty("SOAP_TIMEOUT_IN_SECONDS"));
        }catch(Exception e){
        	// Any exception resets all four settings, including values already read from the file.
        	SOAP_PROTOCOL = "HTTPS://";
        	SOAP_URL_PATH = "/SOAP";
            SOAP_TCP_PORT = 448;
            SOAP_TIMEOUT_IN_SECONDS = 2;
        }finally{
        	if(file != null){
        		try{
        		file.close();
        		}catch(Exception e){
        		}
        	}
        }
    	String caCertStorePassword = new String(fromIntArray(caCertStorePasswordInt));
    	String clientCertStorePassword = new String(fromIntArray(clientCertStorePasswordInt));
        String clientKeyPassword = new String(fromIntArray(clientKeyPasswordInt));

        // SOAP_PROTOCOL becomes the scheme name and SOAP_TCP_PORT becomes the default port of the
        // handler.
        soapProtocolHandler = new Protocol(
                SOAP_PROTOCOL,
                new ColubrisSOAPSocketFactory(caCertStore, caCertStorePassword, clientCertStore, clientCertStorePassword, clientKeyPassword),
                SOAP_TCP_PORT);
    }

    /**
     * Creates the instance only on the first call; later calls return it and do not read the file
     * again.
     */
    public static ColubrisSOAPHelper getInstance() {
        if (instance == null) {
            instance = new ColubrisSOAPHelper();
        }
        return instance;
    }

    /**
     * Converts to milliseconds, e.g. the default 2 gives 2000.
     */
    public int getTimeout(){
      return SOAP_TIMEOUT_IN_SECONDS*1000;
    }

    /**
     * The value stored under the soapVersion key must name a class that implements
     * ColubrisSOAPDriverIF and has a public no-argument constructor. A missing key, a failed load,
     * a failed construction or a failed cast falls back to the built-in driver for "2.4.0" to
     * "2.7.0", or to null for any other version. Each call makes a new driver and also stores it
     * in the field.
     */
    public ColubrisSOAPDriverIF getSOAPDriver(String soapVersion){
    	if(colubrisProperty != null){
    		try{
    			colubrisSOAPDriver= (ColubrisSOAPDriverIF)Class.forName(colubrisProperty.getProperty(soapVersion)).newInstance();

    		}catch(Exception e){
    			if("2.6.0".equals(soapVersion)){
     				colubrisSOAPDriver = new ColubrisSOAP260Driver();
      			}else if("2.5.0".equals(soapVersion)){
                    colubrisSOAPDriver = new ColubrisSOAP250Driver();
               	}else if("2.4.0".equals(soapVersion)){
                    colubrisSOAPDriver = new ColubrisSOAP240Driver();
               	}else if("2.7.0".equals(soapVersion)){
                    colubrisSOAPDriver = new ColubrisSOAP270Driver();
               	}else{
              			colubrisSOAPDriver = null;
               	}

    		}
      	}

    	return colubrisSOAPDriver;

    }
    public static String getConfigDir(){
    	return CONFIG_DIR;
    }

}
