package com.app.free.studio.libs;

/**
 * Stand-in for the app's native library, which this source does not hold. It hands back no hidden
 * value: each answer is text that no SIM operator code (digits only) and no certificate modulus
 * (hex digits only) can start with, so the operator check decides from the real operator and the
 * signature check never matches.
 */
public final class Native {

	public static String getInTil() {
		return "-";
	}

	public static String getRealHelp() {
		return "-";
	}
}
