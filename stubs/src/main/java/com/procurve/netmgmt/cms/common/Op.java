// Stand-in for the configuration system's request codes: the "operation" and "action" map values.
package com.procurve.netmgmt.cms.common;

public class Op
{
	public enum Operation
	{
		EnableTrapForwarding, ConfigureSnmpv2Community, SnmpV2Settings, ConfigureSNMPv2Server,
		ConfigureSNMPv3User, SNMPv3Settings, ConfigureSNMPv3Server
	}

	public enum Actions
	{
		ADD, DELETE, MODIFY
	}
}
