// Stand-in for the Cinterion module's AT command channel, not its real API: each line of standard
// input, "<number> <text>", is an SMS reaching the module; standard output shows what the module does.
package com.cinterion.io;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Answers only the few commands the test uses, from fixed strings, and returns ERROR for any
 * other, unlike a real module, which runs each AT command it is sent.
 */
public class ATCommand
{
	// kept across restarts, each as AT^SCFG? lists it
	static Hashtable settings = new Hashtable();
	static Vector messages = new Vector();
	Vector listeners = new Vector();
	String to;

	public ATCommand(boolean csd)
	{
		new Thread()
		{
			public void run()
			{
				try
				{
					BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
					for (String s; (s = in.readLine()) != null;)
					{
						messages.addElement("\"REC UNREAD\",\"" + s.replaceFirst(" ", "\"\r\n"));
						Object[] l = listeners.toArray();
						for (int i = 0; i < l.length; i++) ((ATCommandListener) l[i]).ATEvent("+CMTI: \"SM\"," + messages.size() + "\r\n");
					}
				}
				catch (Exception e) { System.out.println(e); }
			}
		}.start();
	}

	public synchronized String send(String cmd)
	{
		String c = cmd.trim(), res = "";
		int q = c.indexOf("\",\"");
		if (to != null)
		{
			System.out.println("SMS to " + to + ": " + c);
			to = null;
		}
		else if (c.equals("AT^SCFG?"))
		{
			for (Enumeration e = settings.elements(); e.hasMoreElements();) res += e.nextElement();
		}
		else if (c.startsWith("AT^SCFG=\"") && q > 0) settings.put(c.substring(9, q), "\r\n^SCFG: " + c.substring(8) + "\r\n");
		else if (c.equals("AT+CFUN=1,1")) System.out.println("Module restarts");
		else if (c.equals("AT+CREG?")) res = "\r\n+CREG: 0,1\r\n";
		else if (c.startsWith("AT+CMGS=\"") && c.length() > 10)
		{
			to = c.substring(9, c.length() - 1);
			return "\r\n> ";
		}
		else if (c.startsWith("AT+CMGR=")) res = "\r\n+CMGR: " + messages.elementAt(Integer.parseInt(c.substring(8)) - 1) + "\r\n";
		else if (!c.equals("AT+CMGF=1") && !c.equals("AT+CNMI=2,1")) return "\r\nERROR\r\n";
		return res + "\r\nOK\r\n";
	}

	public void addListener(ATCommandListener l)
	{
		listeners.addElement(l);
	}

	public void release()
	{
		listeners.removeAllElements();
		System.out.println("AT channel released");
	}
}
