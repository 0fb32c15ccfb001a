/*
 * Holds a single compile-time flag, ONLINE_GAME, which is fixed to false.
 */
package com.evsara.snsutils;

class Config {
    public static final boolean ONLINE_GAME = false;

}
