/*
 * Puts the on/off state into a control buffer, hands it to the GPIO device file and returns 0, or
 * -1 on an I/O error.
 */
package com.printer.control;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public final class GpioController { /* Passes a QX_CTL command buffer to /dev/ctrl_gpio. */
	
	public static int setGpioState(boolean state) {
		 byte[] buf = "00QX_CTL ".getBytes();
		 // Index 8 is the trailing space.
		 buf[8] = 0;  
		 
		 if (state) {
			 buf[1] = '1';
		 } else {
			 buf[1] = '0';
		 }
		
		int retval = 0;
		try (FileInputStream fis = new FileInputStream(new File("/dev/ctrl_gpio"))) {
			fis.read(buf);
		} catch (IOException e) {
			retval = -1;
		}

		return retval;
	}
}
