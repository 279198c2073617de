// Stand-in for the Cinterion module's URC listener, not its real API: the module calls ATEvent with each unsolicited result.
package com.cinterion.io;

public interface ATCommandListener
{
	void ATEvent(String event);
}
