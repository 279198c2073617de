/*
 * Runs on a Cinterion module and makes sure pin GPIO20 is in GPIO mode, resetting the module once
 * if it was not. It then opens the pin as a low output, puts SMS into text mode, waits for network
 * registration and texts a set number. An AT listener then reads each new SMS and deletes it. If
 * the SMS came from that number, it answers "Status" or pulses GPIO20 twice for "Reboot". The
 * startup thread sets the shared at and gpio fields, which the listener and destroyApp then use.
 */
import com.cinterion.io.ATCommand;
import com.cinterion.io.ATCommandListener;
import com.cinterion.io.OutPort;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Reboot extends MIDlet
{
	ATCommand at = null;
	OutPort gpio;
	public void sendSMS(String number,String msg)
	{
		try
		{
			System.out.println("Sending SMS");
			// This relies on the text mode set in startApp; the module replies with a '>' prompt
			// before it accepts the message body.
			String res = at.send("AT+CMGS=\""+number+"\"\r");
			if(res.indexOf('>') > -1)
			{
				// Character 26 (Ctrl-Z) ends the body and tells the module to send it.
				res = at.send(msg+((char)26));
				if ( res.indexOf("OK") > -1) System.out.println("SMS transmitted!");
				else System.out.println("SMS error 1!");
			}
			else System.out.println("SMS error 2!");
		}
		catch (Exception e){System.out.println(e);}
	}

	public void startApp() throws MIDletStateChangeException
	{
		// A separate thread lets startApp return at once, because the AT calls and the
		// registration loop block.
		new Thread()
		{
			public void run()
			{
				String res;
				System.out.println("Example Reboot Router");
				try{
					at = new ATCommand(true);
					res = at.send("AT^SCFG?\r");

					// The mode reported for the DAI pin group shows whether GPIO20 is already a
					// plain pin.
					if (res.indexOf("^SCFG: \"Gpio/mode/DAI\",\"gpio\"") > -1)
					{
						System.out.println("GPIO20 already configured as GPIO");
					}
					else 
					{
						System.out.println("Configuring GPIO20 as GPIO. Need reboot!");
						res = at.send("AT^SCFG=\"Gpio/mode/DAI\",\"gpio\"\r");
						if (res.indexOf("OK") == -1) System.out.println("Could not configure GPIO20 as GPIO");
						
						System.out.println("Rebooting!");
						System.out.println("==========");
						// AT+CFUN=1,1 resets the module so the new pin mode takes effect, and the
						// code after it may never run.
						at.send("AT+CFUN=1,1\r");
					}
					// open GPIO20 as output, initially low
					Vector pin = new Vector();
					Vector val = new Vector();
					pin.addElement("GPIO20");
					val.addElement(new Integer("0"));
					gpio = new OutPort(pin, val);
				}
				catch (Exception e) { System.out.println(e); }	
				
				try{
					at.send("AT+CMGF=1\r");
					at.send("AT+CNMI=2,1\r"); // set new sms indicator mode
				}
				catch (Exception e) { System.out.println(e); }


				System.out.println("Waiting for network registration");
				boolean registered = false;
				try
				{
					while(!registered)
					{
						res = at.send("AT+CREG?\r");
						// AT+CREG? reports status 1 (home) or 5 (roaming) after the comma; the
						// loop polls with no pause until one of them appears.
						if ((res.indexOf(",1") > -1) || (res.indexOf(",5") > -1)) { registered =true; Thread.sleep(2000); }
					}
					System.out.println("Registered to the network");	
				}
				catch (Exception e) { System.out.println(e); }

				sendSMS("+15550100000","Router Reboot system powered up");

				try 
				{
					at.addListener(new ATCommandListener(){
						public void ATEvent(final String event) 
						{
							String index;
							if (event.indexOf("+CMTI:") > -1)
							{
								// For an event like +CMTI: "SM",3 followed by a carriage return,
								// the index is the text between the comma and the '\r', here 3.
								int offset = (event.indexOf(',')+1);
								int end = event.indexOf('\r',offset);
								index = event.substring(offset,end).trim();

								try
								{
									String res = at.send("AT+CMGR="+index+'\r');
									
									offset = res.indexOf("+CMGR:");
									if (offset > -1)
									{
										at.send("AT+CMGD="+index+'\r');
										// The header ends at the first '\r' after +CMGR:, and the
										// text runs to the next '\r', so only the first line of
										// the message is read.
										int headerEnd = res.indexOf('\r', offset);
										int textEnd = res.indexOf('\r',headerEnd+1);
										String mess = res.substring(headerEnd+1,textEnd).trim();
										System.out.println("Message: ["+mess+"]");
										// Only a header that holds the set sender number gets a
										// reply; other messages are already deleted by this point.
										if (res.substring(offset, headerEnd).indexOf("\"+15550100000\"") < 0) return;
										
										if (mess.indexOf("Status") > -1) sendSMS("+15550100000","Reboot system active");
										else if (mess.indexOf("Reboot") > -1)
										{
											System.out.println("Rebooting!");
											sendSMS("+15550100000","Rebooting!");
											// pulse GPIO20 twice, 20 seconds apart
											gpio.setValue(1); Thread.sleep(2000); gpio.setValue(0);
											Thread.sleep(20000);
											gpio.setValue(1); Thread.sleep(2000); gpio.setValue(0);
											System.out.println("Rebooting!"); 
											sendSMS("+15550100000","Done!");
										}
									}
								}
								catch (Exception e) { System.out.println(e); }
							}
						}
					public void DCDChanged(boolean value) {  }
					public void DSRChanged(boolean value) {  }
					public void RINGChanged(boolean value) {  }
					public void CONNChanged(boolean value) {  }
					});
				}	
				catch (Exception e) { System.out.println(e); }
			}	
		}.start();
	}
	
	public void pauseApp()
	{
	}

	public void destroyApp(boolean unconditional)
	{
		// If startup failed, at or gpio may be null; the exception is printed and notifyDestroyed
		// still runs.
		try{at.release(); gpio.release();}
		catch(Exception e) {System.out.println(e);}
		notifyDestroyed();
	}
}
