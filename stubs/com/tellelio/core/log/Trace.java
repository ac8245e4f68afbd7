package com.tellelio.core.log;

import java.util.logging.Level;
import java.util.logging.Logger;

/** Stand-in for the IFP framework: its trace log, on java.util.logging. */
public class Trace {
	public static void log(String module, int level, String message, Object... args) {
		Logger.getLogger(module).log(Level.FINE, message, args);
	}

	public static void logDebug(String module, String message, Object... args) {
		Logger.getLogger(module).log(Level.FINE, message, args);
	}
}
