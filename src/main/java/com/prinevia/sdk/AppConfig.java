/*
 * A lazily created process-wide singleton whose game type starts as CLIENT_GAME;
 * PrineVia.requestConfig sets the country before each config request.
 */
package com.prinevia.sdk;

import android.content.Context;

import com.prinevia.paysdk.user.GameType;

/**
 * Process-wide settings of the pay SDK: the game type (client games ask the pay server for the
 * result of a payment) and the country the products were requested for.
 */
public class AppConfig {
	private static AppConfig instance;

	private GameType gameType = GameType.CLIENT_GAME;
	private String countryCode = "";

	/**
	 * Synchronized, so concurrent first calls share one instance; later settings changes are not
	 * synchronized.
	 */
	public static synchronized AppConfig getInstance(Context context) {
		if (instance == null)
			instance = new AppConfig();
		return instance;
	}

	public GameType getGameType() {
		return gameType;
	}

	public void setGameType(GameType gameType) {
		this.gameType = gameType;
	}

	public String getCountryCode() {
		return countryCode;
	}

	public void setCountryCode(String countryCode) {
		this.countryCode = countryCode;
	}
}
