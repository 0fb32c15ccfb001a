/*
 * Maps placeholder names found in message texts to values taken from the session, its tariff, its
 * start parameters and its project, or from further message resources. The public provideValueFor
 * first checks the name against the PlaceHolder constants and returns null for any other name, and
 * TextReplacementHolder then leaves that token in place. Amounts go through
 * PriceFormattingService's number format and then renderPrice. RATE_INFO loads another message
 * text and runs it through TextReplacementHolder again, so replacement can nest. The link and mail
 * placeholders fall back to fixed defaults when their resource is empty or the literal "null".
 */
package com.mironix.android.rt.impl.localisation;

import com.mironix.android.api.MironixActivity;
import com.mironix.android.rt.impl.LogUtil;
import com.mironix.android.rt.impl.error.exception.InvalidConfigurationException;
import com.mironix.android.rt.impl.model.MironixSession;
import com.mironix.android.rt.impl.model.enums.MessageResourceKey;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class SessionValueProvider {

	/**
	 * Filled once from the PlaceHolder names so that lookup is a simple set check. This also
	 * avoids the IllegalArgumentException that PlaceHolder.valueOf throws for an unknown name.
	 */
	private static final Set<String> SUPPORTED_PLACE_HOLDERS = new HashSet<>();

	static {
		for (PlaceHolder holder : Arrays.asList(PlaceHolder.values())) {
			SUPPORTED_PLACE_HOLDERS.add(holder.name());
		}
	}

	private SessionValueProvider() {
		super();
	}

	public static <T extends MironixActivity> String provideValueFor(T pMironixActivity, String pPlaceHolder,
			MironixSession pSession) throws InvalidConfigurationException {
		return SUPPORTED_PLACE_HOLDERS.contains(pPlaceHolder)
				? provideValueFor(pMironixActivity, PlaceHolder.valueOf(pPlaceHolder), pSession) : null;
	}

	/**
	 * Several cases return a session getter's value directly. If that value is null,
	 * TextReplacementHolder leaves the token unreplaced.
	 */
	private static <T extends MironixActivity> String provideValueFor(T pMironixActivity, PlaceHolder pPlaceHolder,
			MironixSession pSession) throws InvalidConfigurationException {
		String rtn;
		switch (pPlaceHolder) {
			case NULL:
				rtn = "";
				break;
			case MSISDN:
				rtn = pSession.getMsisdn();
				break;
			case SERVICENAME:
				// Start parameters must be present for this case. An empty service name becomes
				// empty text instead of leaving the token in place.
				String serviceName = pSession.getStartParams().getServiceName();
				if (serviceName == null || serviceName.isEmpty()) {
					rtn = "";
				} else {
					rtn = serviceName;
				}
				break;
			case PRODUCTNAME:
				rtn = pSession.getStartParams().getProductName();
				break;
			case MERCHANTNAME:
				rtn = pSession.getProjectBO().getMerchantname();
				break;
			case AMOUNT:
				// Formats the tariff amount with the resource-driven number format, then
				// renderPrice rebuilds the result around that format's decimal separator.
				// GROSSAMOUNT renders the same amount, while NETAMOUNT renders getNetpart.
				rtn = renderPrice(PriceFormattingService.getNumberFormat(pSession, pMironixActivity),
						PriceFormattingService.getNumberFormat(pSession, pMironixActivity)
								.format(pSession.getUsedTariffDetailBO().getAmount()));
				break;
			case MONEY:
				rtn = PriceFormattingService.getMoneyTemplate(pMironixActivity, pSession);
				break;
			case TARIFF:
				rtn = PriceFormattingService.getDisplayPriceFormat(pMironixActivity, pSession);
				break;
			case NETAMOUNT:
				rtn = renderPrice(PriceFormattingService.getNumberFormat(pSession, pMironixActivity),
						PriceFormattingService.getNumberFormat(pSession, pMironixActivity)
								.format(pSession.getUsedTariffDetailBO().getNetpart()));
				break;
			case GROSSAMOUNT:
				rtn = renderPrice(PriceFormattingService.getNumberFormat(pSession, pMironixActivity),
						PriceFormattingService.getNumberFormat(pSession, pMironixActivity)
								.format(pSession.getUsedTariffDetailBO().getAmount()));
				break;
			case VATPERCENTAGE:
				// The VAT percentage is converted with String.valueOf rather than with the price
				// number format.
				rtn = String.valueOf(pSession.getUsedTariffDetailBO().getVatpctage());
				break;
			case CURRENCY:
				rtn = pSession.getUsedTariffDetailBO().getCurrency();
				break;
			// The _LEFT variants give the same value as their plain forms; only the token name
			// differs.
			case CURRENCY_LEFT:
				rtn = pSession.getUsedTariffDetailBO().getCurrency();
				break;
			case CURRENCYSYMBOL:
				rtn = pSession.getUsedTariffDetailBO().getCurrencySymbol();
				break;
			case CURRENCYSYMBOL_LEFT:
				rtn = pSession.getUsedTariffDetailBO().getCurrencySymbol();
				break;
			case RATE_INFO:
				rtn = getDisplayRateInfo(pSession, pMironixActivity);
				break;
			case SUPPORT_URL:
				String link = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_SUPPORT_URL,
						pSession, pMironixActivity);
				// Link and mail texts fall back to fixed defaults when the resource is empty or
				// the literal "null". The three cases that follow repeat the same check.
				if (link == null || link.isEmpty() || "null".equals(link)) {
					rtn = "http://support.example";
				} else {
					rtn = link;
				}
				break;
			case SUPPORT_MAIL:
				String mail = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_SUPPORT_MAIL,
						pSession, pMironixActivity);
				if (mail == null || mail.isEmpty() || "null".equals(mail)) {
					rtn = "help@support.example";
				} else {
					rtn = mail;
				}
				break;
			case TERMS_URL:
				String termsUrl = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_TERMS_URL,
						pSession, pMironixActivity);
				if (termsUrl == null || termsUrl.isEmpty() || "null".equals(termsUrl)) {
					rtn = "https://payment.example/onetime/ui/link/terms";
				} else {
					rtn = termsUrl;
				}
				break;
			case IMPRINT_URL:
				String imprintUrl = MessageResourceManager.loadMessageResourceText(MessageResourceKey.KEY_INAPP_SDK_IMPRINT_URL,
						pSession, pMironixActivity);
				if (imprintUrl == null || imprintUrl.isEmpty() || "null".equals(imprintUrl)) {
					rtn = "https://payment.example/onetime/ui/link/imprint";
				} else {
					rtn = imprintUrl;
				}
				break;
			default:
				rtn = null;
				break;
		}
		return rtn;
	}

	/**
	 * The multi variant is chosen when there is more than one billing SMS. Placeholders inside the
	 * rate text are filled by a nested replacement. A load failure is logged and returns an empty
	 * string instead of propagating.
	 */
	private static <T extends MironixActivity> String getDisplayRateInfo(MironixSession pSession, T pMironixActivity) {
		try {
			String displayRateInfo = PriceFormattingService.getDisplayRateInfo(pSession.getLocale(),
					pSession.getUsedTariffDetailBO().getNofbillingsms() > 1, pSession, pMironixActivity);
			return TextReplacementHolder.replaceAllPlaceholders(pMironixActivity, displayRateInfo, pSession);
		} catch (InvalidConfigurationException ex) {
			LogUtil.logD(SessionValueProvider.class, "Could not resolve RateInfo", ex);
			return "";
		}
	}

	/**
	 * Splits the formatted amount at the format's decimal separator, then rejoins the integer part
	 * with the first fractional piece, if there is one. A '.' separator is escaped because split
	 * takes a regular expression. For example, "1,234.50" splits into "1,234" and "50" and is
	 * rebuilt as "1,234.50"; an unescaped "." would match every character.
	 */
	protected static String renderPrice(NumberFormat pNumberFormat, String pFormattedAmount) {
		String formattedAmount;
		if (pNumberFormat instanceof DecimalFormat) {
			DecimalFormat decFormat = (DecimalFormat) pNumberFormat;
			char decSep = decFormat.getDecimalFormatSymbols().getDecimalSeparator();
			String decSepStr;
			if (decSep == '.') decSepStr = "\\.";
			else decSepStr = String.valueOf(decSep);

			String[] pieces = pFormattedAmount.split(decSepStr);
			StringBuilder preparedAmountBuilder = new StringBuilder();
			isOversize(pFormattedAmount, decSepStr);
			preparedAmountBuilder.append(pieces[0]);
			if (pieces.length > 1) {
				preparedAmountBuilder.append(String.valueOf(decSep) + pieces[1]);
			}
			formattedAmount = preparedAmountBuilder.toString();
		} else {
			formattedAmount = pFormattedAmount;
			LogUtil.logD(SessionValueProvider.class, "Number format not of type decimal format");
		}
		return formattedAmount;
	}

	/**
	 * Returns true unless the amount is short. With no fraction, or a fraction made only of zeros,
	 * the integer part must have at most four characters. Otherwise the whole string must have at
	 * most five. So "12.00" and "12.50" give false, and "123.45" gives true.
	 */
	private static boolean isOversize(String pFormattedAmount, String pSplitter) {
		boolean isOverSize = true;
		String[] pieces = pFormattedAmount.split(pSplitter);
		if (pieces.length == 1 || (pieces.length > 1 && pieces[1] != null && !pieces[1].isEmpty()
				&& pieces[1].matches("0*"))) {
			if (pieces[0].length() <= 4)
				isOverSize = false;
		} else {
			if (pFormattedAmount.length() <= 5)
				isOverSize = false;
		}
		return isOverSize;
	}

}
