package com.evsara.apphelper;

/**
 * The game's activity as an application (AppBaseActivity).
 */
public interface ApplicationInterface {
}
