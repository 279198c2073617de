// Stand-in for the Cinterion module's GPIO output port, not its real API.
package com.cinterion.io;

import java.util.Vector;

public class OutPort
{
	Vector pins;

	public OutPort(Vector pins, Vector values)
	{
		this.pins = pins;
		for (int i = 0; i < pins.size(); i++) System.out.println(pins.elementAt(i) + " = " + values.elementAt(i));
	}

	// one bit a pin, the first pin lowest
	public void setValue(int value)
	{
		for (int i = 0; i < pins.size(); i++) System.out.println(pins.elementAt(i) + " = " + (value >> i & 1));
	}

	public void release()
	{
		System.out.println(pins + " released");
	}
}
