/*
 * Loads localised message texts for a session and fills the placeholders in them. A single static
 * resource list is fetched through MessageResourceController and cached for the whole process. It
 * is fetched again when it is missing or more than a day old, and every public call goes through
 * loadMessageResourceList first. loadMessageResourceText tries languages in a fixed order: the
 * start-parameter language, then the device locale language, then the first allowed language for
 * the mcc, then the language-less default. It passes the chosen text to TextReplacementHolder.
 * preloadKeys resolves every key from MessageResourceKey.getTextKeyList into a static map.
 */
package com.mironix.android.rt.impl.localisation;

import android.text.format.DateUtils;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.model.MessageResource;
import com.mironix.android.rt.impl.model.MessageResourceList;
import com.mironix.android.rt.impl.model.MessageResourceValue;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.model.enums.MessageResourceKey;
import com.mironix.android.rt.impl.ws.MessageResourceController;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageResourceManager {

	/**
	 * This cache is shared by all callers and sessions. The project id and secret of whichever
	 * session triggers a fetch fill it for everyone until the next reload is due.
	 */
	private static MessageResourceList messageResourceList;
	private static Map<MessageResourceKey, String> messageResourceKeys;
	/**
	 * Holds the epoch milliseconds of the last fetch. It is set even when the fetch returned null,
	 * and that does no harm because a null list forces another fetch on the next call.
	 */
	private static long lastRefresh;

	private MessageResourceManager() {
		super();
	}

	// resources are reloaded once a day
	private static boolean reloadNecessary() {
		// A lastRefresh of 0 means nothing was ever loaded.
		return lastRefresh == 0L || System.currentTimeMillis() - lastRefresh > DateUtils.DAY_IN_MILLIS;
	}

	/**
	 * Fetches only when needed, then either leaves a non-null list or throws. Callers can
	 * therefore iterate messageResourceList without checking it for null.
	 */
	private static <T extends MironixActivity> void loadMessageResourceList(MironixSession pSession, T pContext)
			throws InvalidConfigurationException {
		if (messageResourceList == null || reloadNecessary()) {
			messageResourceList = MessageResourceController.getInstance(pSession.getProjectId(), pSession.getSecret())
					.loadTextkeys(pContext);
			lastRefresh = System.currentTimeMillis();
		}
		if (messageResourceList == null) {
			throw new InvalidConfigurationException("Could not load message resources");
		}
	}

	public static <T extends MironixActivity> void preloadKeys(T pContext, MironixSession pSession)
			throws InvalidConfigurationException {
		loadMessageResourceList(pSession, pContext);
		// Each call builds a fresh map that replaces the earlier one. If a key throws partway
		// through the loop, the map keeps only the keys resolved before it.
		MessageResourceManager.messageResourceKeys = new HashMap<>();
		for (MessageResourceKey key : MessageResourceKey.getTextKeyList()) {
			String text = loadMessageResourceText(key, pSession, pContext);
			messageResourceKeys.put(key, text);
		}
	}

	public static <T extends MironixActivity> String loadMessageResourceText(MessageResourceKey pKey,
			MironixSession pSession, T pContext) throws InvalidConfigurationException {
		loadMessageResourceList(pSession, pContext);
		String text = "";
		MessageResourceValue messageResourceValue = null;
		for (MessageResourceValue messageResourceValueEntry : messageResourceList.getResources()) {
			// Keys are matched by comparing the key's toString with each entry's key, and the
			// first match wins. A missing key raises a RuntimeException, not an
			// InvalidConfigurationException.
			if (messageResourceValueEntry.getKey().equals(pKey.toString())) {
				messageResourceValue = messageResourceValueEntry;
				break;
			}
		}

		if (messageResourceValue == null) {
			throw new RuntimeException("Unable to find matching MessageResourceValue for " + pKey);
		}

		// local parameters
		String localeLanguage = pSession.getLocale().getLanguage().toLowerCase();
		String currentCountry = pSession.getLocale().getCountry();
		String providedLanguage = null;
		if (pSession.getStartParams() != null && pSession.getStartParams().getLanguage() != null) {
			providedLanguage = pSession.getStartParams().getLanguage().toLowerCase();
		}
		// get supported languages for this country (or the mcc where the device is currently)
		String mcc;
		if (pSession.getCountryBO() != null) {
			mcc = pSession.getCountryBO().getMcc();
		} else {
			mcc = pSession.getMcc();
		}
		// This is null when the project has no entry for this mcc. In that case the three language
		// steps are skipped and only the default resource is tried.
		List<String> allowedLanguages = pSession.getProjectBO().getMccToSupportedLanguage().get(mcc);

		// do we have a provided, allowed language?
		if (allowedLanguages != null && providedLanguage != null && allowedLanguages.contains(providedLanguage)) {
			// An exception here leaves text empty, so the next fallback step still runs.
			try {
				text = getResolvedText(messageResourceValue, pKey, providedLanguage, currentCountry);
			} catch (Exception ex) {
				// ignore
			}
		}

		// do we have a local, allowed language?
		if (text.isEmpty() && allowedLanguages != null && allowedLanguages.contains(localeLanguage)) {
			text = "";
			try {
				text = getResolvedText(messageResourceValue, pKey, localeLanguage, currentCountry);
			} catch (Exception ex) {
				// ignore
			}
		}

		// else use first, allowed language
		if (text.isEmpty() && allowedLanguages != null && allowedLanguages.get(0) != null) {
			// This step is reached when neither earlier language produced text. For example, with
			// allowed languages ["de","en"], start language "fr" and locale "it", both contains
			// tests fail and "de", the first entry, is tried.
			text = "";
			try {
				text = getResolvedText(messageResourceValue, pKey, allowedLanguages.get(0), currentCountry);
			} catch (Exception ex) {
				// ignore
			}
		}

		// else use default resource
		if (text.isEmpty()) {
			text = "";
			try {
				// The default resource is the entry whose language and country are both empty
				// strings. If no such entry exists, text ends up null and the check below throws.
				text = getDefaultText(messageResourceValue, pKey);
			} catch (Exception ex) {
				// ignore
			}
		}

		if (text == null || text.isEmpty()) {
			throw new RuntimeException("No match for MessageResource " + pKey + " found.");
		}

		// Placeholders are filled last, so every text returned from here already has its $NAME$
		// tokens replaced from the session.
		return TextReplacementHolder.replaceAllPlaceholders(pContext, text, pSession);
	}

	/**
	 * Makes one pass over the entries and remembers two of them: the first that matches both
	 * language and country, and the first that matches the language alone. The exact country match
	 * wins. With country "GB", an ("en","GB") entry is chosen over any other "en" entry. With
	 * country "US" and no ("en","US") entry, the first "en" entry in list order is used. If
	 * neither is found the method throws, and its callers catch that.
	 */
	private static String getResolvedText(MessageResourceValue pMessageResourceValue, MessageResourceKey pKey,
			String pLanguage, String pCountry) {
		String text;
		MessageResource countryLangResource = null;
		MessageResource langResource = null;
		for (MessageResource resource : pMessageResourceValue.getMessageResources()) {
			if (countryLangResource == null && resource.getLanguage().equals(pLanguage)
					&& resource.getCountry().equals(pCountry)) {
				countryLangResource = resource;
			} else if (langResource == null && resource.getLanguage().equals(pLanguage)) {
				langResource = resource;
			}
		}
		if (countryLangResource != null) {
			text = countryLangResource.getValue();
		} else if (langResource != null) {
			text = langResource.getValue();
		} else {
			throw new RuntimeException("No match for MessageResource " + pKey + " found.");
		}
		return text;
	}

	private static String getDefaultText(MessageResourceValue pMessageResourceValue, MessageResourceKey pKey) {
		String text = null;
		for (MessageResource resource : pMessageResourceValue.getMessageResources()) {
			// Null is checked before isEmpty, so entries with a null language or country are
			// skipped instead of throwing.
			if (resource.getLanguage() != null && resource.getLanguage().isEmpty() && resource.getCountry() != null
					&& resource.getCountry().isEmpty()) {
				text = resource.getValue();
				break;
			}
		}
		return text;
	}
}
