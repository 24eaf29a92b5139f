/*
 * Shared constants for the drivers in this package: user privilege levels, SSH auth-type keywords,
 * regular expressions for parsing device CLI output, and command strings sent to the device.
 * Several strings contain $-prefixed placeholders such as $userName and $viewName, and several
 * commands end in a space so an argument can follow them.
 */
package com.hp.nis.drivers.securityif;

interface IH3CDevMgrConstants {
		
	int USER_LEVEL_0 = 0;
	int USER_LEVEL_1 = 1;
	int USER_LEVEL_2 = 2;
	int USER_LEVEL_3 = 3;
	
	String SSH_AUTH_TYPE_PASSWORD = "password";
	String SSH_AUTH_TYPE_KEY = "publickey";
	String SSH_AUTH_TYPE_ALL = "all";
	
	
	// regex constants
	String SP = "[\\s|\\t| ]*";
	/**
	 * SP and NL are character classes with a * quantifier, so they also match an empty run; the
	 * field patterns below use them to accept any spacing, or none, around labels and colons.
	 */
	String NL = "[\\n|\\r| ]*";
	
	/**
	 * For example, "SSH server: Enable" and "SSH server :enable" both match, since the first
	 * letter of the state may be either case.
	 */
	String REGEX_SSH_ENABLE = "SSH"+ SP + "server" + SP + ":" + SP + "[Ee]nable";
	String REGEX_SSH_DISABLE = "SSH" + SP + "server" + SP + ":" + SP + "[Dd]isable";
	
	String REGEX_IS_SNMPv2_SUPPORTED = ".*SNMPv2c.*";
	String REGEX_IS_SNMPv3_SUPPORTED = ".*SNMPv3.*";
	
	/**
	 * Capture group 1 holds the community name, limited to letters, digits, underscore, hyphen and
	 * "!".
	 */
	String REGEX_SNMPv2_COMMUNITY_NAME = SP + "Community name"+ SP + ":" + SP + "([0-9A-Za-z_\\-!]+)" + SP + NL;
	
	String REGEX_SNMPv3_USER_NAME = SP + "User name" + SP + ":" + SP + "([0-9A-Za-z_\\-!]+)" + SP + NL;
	String REGEX_SNMPv3_USER_GROUP = SP + "Group name" + SP + ":" + SP + "([0-9A-Za-z_\\-!]+)" + SP + NL;
	
	/**
	 * Two capture groups, user then group, matched only when the Group name line directly follows
	 * the User name line.
	 */
	String REGEX_SNMPv3_USER_NAME_AND_GROUP = SP + "User name" + SP + ":" + SP + "([0-9A-Za-z_\\-!]+)" + SP + NL + 
                                                SP + "Group name" + SP + ":" + SP + "([0-9A-Za-z_\\-!]+)" + SP + NL;
	
	String[] USER_CREATE_RESPONSE = {
										"New local user added"
									};
	
	/**
	 * The leading [\\.]* accepts an OID with or without a leading dot, and the trailing class
	 * requires at least one more digit or dot after the fixed prefix.
	 */
	String REGEX_H3C_SYSOID = "[\\.]*" + "1.3.6.1.4.1.25506.1" + "[\\.0-9]+";
	String REGEX_3COM_SYSOID = "[\\.]*" + "1.3.6.1.4.1.43.1.16.4" + "[\\.0-9]+";
	
	String REGEX_VERIFY_CREATE_KEY = "[Gg]enerating [Kk]eys";
	
	String REGEX_INPUT_BITS_PATTERN = "Input the bits";
	
	String[] REGEX_VERIFY_KEY = {"Key code"};
	
	/**
	 * "$userName" is a literal placeholder, and "$" is an end anchor in a regex, so the name has
	 * to be put in before compiling; group 1 then captures the first column after it.
	 */
	String REGEX_SSH_AUTH_TYPE = "$userName" + SP + "([0-9A_Za-z\\-_|]+)" 
                                 + SP + "[0-9A_Za-z\\-_|]+" + SP + "[0-9A_Za-z\\-_|]+";
	
	String REGEX_SSH_INVALID_USER = "doesn't exist";
	
	
	/**
	 * Group 1 captures the VTY line number that follows a "+" marker.
	 */
	String REGEX_VTY_NUMBER = "\\+.*VTY" + SP + "([0-9]+)";
	// common commands
	String CREATE_PUBLIC_KEY = "public-key local create rsa";
	
	String SHOW_PUBLIC_KEY = "display public-key local rsa public";
	String SHOW_SYSTEM_DOMAIN = "display domain system";
	String SHOW_SSH_STATUS = "display ssh server status";
	
	// user account
	String SHOW_SNMP_VERSIONS = "display snmp-agent sys-info version";
	String SHOW_SNMP_READ_COMMUNITIES = "display snmp-agent community read";
	String SHOW_SNMP_WRITE_COMMUNITIES = "display snmp-agent community write";
	String SHOW_SNMPv3_USM_USERS = "display snmp-agent usm-user";
	String SHOW_SSH_USER_INFO = "display ssh user-information";
	String SHOW_USERS = "display users";
	String USER_CREATE = "local-user ";
	String USER_SERVICE_TYPE = "service-type telnet ssh";
	String USER_PASSWORD_SIMPLE = "password simple ";
	String USER_PASSWORD_CIPHER = "password cipher ";
	String USER_AUTHORIZATION_LEVEL = "authorization-attribute level ";
	
	// enable protocols
	String ENABLE_TELNET = "telnet server enable";
	String ENABLE_SSH = "ssh server enable";
	String ENABLE_SSHv1 = "ssh server compatible-ssh1x enable";
	String ENABLE_SNMPv2 = "snmp-agent sys-info version v2c";
	String ENABLE_SNMPv3 = "snmp-agent sys-info version v3";
	
	// community name
	String SET_SNMPv2_COMMUNITY = "snmp-agent community ";
	String SET_READ_COMMUNITY = SET_SNMPv2_COMMUNITY + "read ";
	String SET_WRITE_COMMUNITY = SET_SNMPv2_COMMUNITY + "write ";
	
	// snmp v3 user
	String SET_SNMPv3_USER = "snmp-agent usm-user v3 ";
	String SET_SNMPv3_GROUP = "snmp-agent group v3 ";
	
	// snmp v3 authentication
	String SET_SNMPv3_AUTH_MODE = " authentication-mode ";
	String SET_SNMPv3_PRIV_MODE = " privacy-mode ";
	
	String SET_SNMP_ALL_INCLUDED_VIEW = "snmp-agent mib-view included $viewName iso";
	String SET_SNMP_MIB_VIEW = "mib-view $viewName";
	String SET_SNMP_READ_VIEW = "read-view $viewName";
	String SET_SNMP_WRITE_VIEW = "write-view $viewName";
	
	/**
	 * Holds two placeholders, $userName and $authType, in one command line.
	 */
	String SET_SSH_USER_AUTH = "ssh user $userName service-type all authentication-type $authType";
	
	// snmp v3 group default
	String DEFAULT_SNMPv3_GROUP_NAME = "Operator";
	
	// snmp v3 auth mode - MD5, SHA
	String AUTH_MODE_MD5 = "md5";
	String AUTH_MODE_SHA = "sha";
	
	// privacy mode
	String PRIV_MODE_AES = "aes128";
	String PRIV_MODE_DES_56 = "des56";
	String PRIV_MODE_DES_3 = "3des";

	
	// common
	String SET_USER_INTERFACE = "user-interface vty 0 4";
	String SET_AUTH_MODE = "authentication-mode scheme";
	String SET_PROTCOL_INBOUND = "protocol inbound all";
	String SET_USER_LEVEL = "level ";
	String SET_SSH_USER = "ssh user ";
	/**
	 * SET_SERVICE_TYPE and SET_AUTH_TYPE begin with a space so they can be joined directly after a
	 * preceding word.
	 */
	String SET_SERVICE_TYPE = " service-type stelnet";
	String SET_AUTH_TYPE = " authentication-type all";
}
