/*
 * Callbacks through which SNSServerHelper drives the app's start steps: config files, save data,
 * game scene and main activity.
 */
package com.evsara.snsutils;

/**
 * The app's side of the start chain that SNSServerHelper runs.
 */
public interface SNSApplicationListener {

	/** The load chain has finished: open the game. */
	void startMainActivity();

	void loadConfigFiles();

	void loadSaveData();

	void startGameScene();
}
