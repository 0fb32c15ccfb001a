package com.evsara.snsutils;

/**
 * Told which button of a dialog was pressed (0 is the first button).
 */
public interface SNSDialogListener {

	void onButtonClick(int buttonIndex);
}
