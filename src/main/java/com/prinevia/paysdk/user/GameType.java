/*
 * Maps integer type codes to two game types; getGameTypeByCode returns CLIENT_GAME for every code
 * other than 1.
 */
package com.prinevia.paysdk.user;

public enum GameType {
	ONLINE_GAME(1),
	CLIENT_GAME(0);

	private GameType(int typeCode) {
		this.typeCode =typeCode;
	}
	
	private int typeCode;
	public int getTypeCode() {
		return typeCode;
	}
	
	public static GameType getGameTypeByCode(int typeCode) {
		return typeCode == 1 ? ONLINE_GAME : CLIENT_GAME;
	}
	
	
}
