/*
 * Holds the SDK's settings as mutable public static strings, so any class reads or overwrites them
 * directly and a change is seen by every later read in the process.
 */
package com.valravan.asetting;

/**
 * The SDK's settings, read by every manager when it builds a request.
 */
public class ASettingManager {
	public static String cp_id = "jellymania";
	public static String cp_key = "";
	public static String cp_os = "android";
	// Written by ALogManager when a login log is sent
	public static String kakaoid = null;
	public static String gcm_regid = "";
	public static String aliceshockid = "jellymania";
	// Where AliceADManager posts the crystal reward
	public static String aliceshockreward = "http://events.example/mobile/api/aliceshock_reward.php";
}
