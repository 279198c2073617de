// Stand-in for the Cinterion module's URC listener, not its real API.
package com.cinterion.io;

public interface ATCommandListener
{
	void ATEvent(String event);
}
