/*
 * Runs the Reboot MIDlet headlessly against the Cinterion stubs. Incoming SMS are lines written to
 * a pipe that replaces standard input, and the MIDlet's actions are checked in the captured
 * standard output. waitFor searches only past the shared offset seen, so each expected text must
 * come after the one matched before it.
 */
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayOutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

// the tests share one started MIDlet and run in the order of their names
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RebootTest
{
	static PipedOutputStream sms = new PipedOutputStream();
	static ByteArrayOutputStream out = new ByteArrayOutputStream();
	static int seen;

	@BeforeClass
	public static void start() throws Exception
	{
		// Both streams must be replaced before the MIDlet starts, since the stub's reader thread
		// reads System.in and all results are read from out.
		System.setIn(new PipedInputStream(sms));
		System.setOut(new PrintStream(out, true));
		Headless.main(new String[] {"--appclassloader", "system", "Reboot"});
	}

	// waits for the output s after what was seen, and returns the output before it
	static String waitFor(String s) throws Exception
	{
		// 600 tries 100 ms apart allow about a minute before the test fails.
		for (int i = 0; i < 600; i++, Thread.sleep(100))
		{
			String o = out.toString();
			int at = o.indexOf(s, seen);
			if (at > -1)
			{
				o = o.substring(seen, at);
				// Moving seen past the match keeps a later wait from matching the same text again,
				// so the two "GPIO20 = 1" lines in d_reboot each need their own output.
				seen = at + s.length();
				return o;
			}
		}
		throw new AssertionError("no " + s + " in " + out);
	}

	@Test
	public void a_startUp() throws Exception
	{
		waitFor("Configuring GPIO20 as GPIO");
		waitFor("Module restarts");
		waitFor("GPIO20 = 0");
		waitFor("SMS to +15550100000: Router Reboot system powered up");
		Thread.sleep(1000); // until the listener is added
	}

	@Test
	public void b_status() throws Exception
	{
		sms.write("+15550100000 Status\n".getBytes());
		waitFor("SMS to +15550100000: Reboot system active");
	}

	@Test
	public void c_otherText() throws Exception
	{
		sms.write("+1 Status\n+15550100000 hello\n+15550100000 Status\n".getBytes());
		waitFor("Message: [Status]");
		// Each returned slice is the output between two messages, so these checks show that
		// neither the Status from +1 nor hello got a reply.
		assertFalse(waitFor("Message: [hello]").contains("SMS"));
		assertFalse(waitFor("Message: [Status]").contains("SMS"));
	}

	@Test
	public void d_reboot() throws Exception
	{
		sms.write("+15550100000 Reboot\n".getBytes());
		waitFor("SMS to +15550100000: Rebooting!");
		waitFor("GPIO20 = 1");
		waitFor("GPIO20 = 0");
		waitFor("GPIO20 = 1");
		waitFor("GPIO20 = 0");
		waitFor("SMS to +15550100000: Done!");
	}

	@Test
	public void e_emptyNumber() throws Exception
	{
		((Reboot) MIDletBridge.getCurrentMIDlet()).sendSMS("", "x");
		// The command AT+CMGS="" is exactly 10 characters, so the stub's length test fails and it
		// answers ERROR, which the MIDlet reports here.
		waitFor("SMS error 2!");
	}

	@Test
	public void f_destroy() throws Exception
	{
		Common.dispose();
		waitFor("AT channel released");
	}

	@Test
	public void g_startConfigured() throws Exception
	{
		// The stub's static settings still hold what the first run stored with AT^SCFG=, so this
		// start should find GPIO20 configured and skip the restart.
		Headless.main(new String[] {"--appclassloader", "system", "Reboot"});
		waitFor("GPIO20 already configured as GPIO");
		assertFalse(waitFor("GPIO20 = 0").contains("Module restarts"));
	}
}
