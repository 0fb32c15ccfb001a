/*
 * Replaces $NAME$ tokens in a message with values from the session. Each match of the pattern is
 * looked up through SessionValueProvider. Known names are substituted, unknown ones are logged and
 * left in place, and a null message returns null.
 */
package com.mironix.android.rt.impl.localisation;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.model.MironixSession;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextReplacementHolder {

	/**
	 * A token is upper-case letters, underscores and hyphens between two dollar signs, such as
	 * "$GROSSAMOUNT$". Text with lower-case letters or digits between the dollar signs does not
	 * match and stays as it is.
	 */
	private static final Pattern PATTERN = Pattern.compile("\\$([A-Z_-]+)\\$");

	private TextReplacementHolder() {
		super();
	}

	public static <T extends MironixActivity> String replaceAllPlaceholders(T pMironixActivity, String pMessageInput,
			MironixSession pSession) throws InvalidConfigurationException {
		if (pMessageInput == null) {
			LogUtil.logD(TextReplacementHolder.class, "Called replaceAllPlaceholders with an empty message.");
			return null;
		}
		return replaceValues(pMironixActivity, pMessageInput, pSession);
	}

	private static <T extends MironixActivity> String replaceValues(T pMironixActivity, String pOriginal,
			MironixSession pSession) throws InvalidConfigurationException {
		StringBuffer sb = new StringBuffer();
		Matcher matcher = PATTERN.matcher(pOriginal);
		String replacement;
		while (matcher.find()) {
			String key = matcher.group(1);
			replacement = SessionValueProvider.provideValueFor(pMironixActivity, key, pSession);
			if (replacement == null) {
				LogUtil.logD(TextReplacementHolder.class, "Undefined placeholder " + key + " in message: " + pOriginal);
			} else {
				// quoteReplacement stops a "$" or "\" in the value, such as a currency symbol,
				// from being read as a group reference. A skipped token is not lost, because the
				// next appendReplacement or appendTail copies it along with the text before that
				// point.
				matcher.appendReplacement(sb, Matcher.quoteReplacement(replacement));
			}
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

}
