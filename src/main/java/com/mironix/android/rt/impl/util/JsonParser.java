/*
 * Maps beans to and from JSON by reflection over their declared fields, so field names are the
 * wire names and renaming a field changes the format. Writing goes through toJson. Reading goes
 * through fromJson, which builds the bean with its no-argument constructor and fills each field
 * through fromJsonValue. fromJsonValue recurses into lists, maps and nested beans by the field's
 * generic type, and any reflection or cast failure while reading surfaces as a JSONException.
 */
package com.mironix.android.rt.impl.util;

import com.mironix.android.rt.impl.model.MessageResourceList;
import com.mironix.android.rt.impl.model.ProjectBO;
import com.mironix.android.rt.impl.ws.model.BuyerInfoReq;
import com.mironix.android.rt.impl.ws.model.BuyerInfoRes;
import com.mironix.android.rt.impl.ws.model.ConfirmSmsReceivedReq;
import com.mironix.android.rt.impl.ws.model.ProjectReq;
import com.mironix.android.rt.impl.ws.model.StatusReq;
import com.mironix.android.rt.impl.ws.model.StatusRes;
import com.mironix.android.rt.impl.ws.model.TextKeyReq;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON form of the web service beans and config files: each field is a JSON member of the same
 * name. Read lists are arrays, maps and beans objects, enums their names. The requests written
 * hold only strings, numbers and booleans; null fields are left out.
 */
public class JsonParser {

	private JsonParser() {
	}

	public static String serializeProjectReq(ProjectReq pReq) throws JSONException {
		return toJson(pReq).toString();
	}

	public static String serializeTextKeyReq(TextKeyReq pReq) throws JSONException {
		return toJson(pReq).toString();
	}

	public static String serializeStatusReq(StatusReq pReq) throws JSONException {
		return toJson(pReq).toString();
	}

	public static String serializeConfirmSmsReceivedReq(ConfirmSmsReceivedReq pReq) throws JSONException {
		return toJson(pReq).toString();
	}

	public static String serializeBuyerInfo(BuyerInfoReq pReq) throws JSONException {
		return toJson(pReq).toString();
	}

	public static StatusRes deserializeStatusRes(String pJson) throws JSONException {
		return fromJson(new JSONObject(pJson), StatusRes.class);
	}

	public static BuyerInfoRes deserializeBuyerInfo(String pJson) throws JSONException {
		return fromJson(new JSONObject(pJson), BuyerInfoRes.class);
	}

	public static ProjectBO deserializeProjectBO(String pJson) throws JSONException {
		return fromJson(new JSONObject(pJson), ProjectBO.class);
	}

	public static MessageResourceList deserializeMessageResourceList(String pJson) throws JSONException {
		return fromJson(new JSONObject(pJson), MessageResourceList.class);
	}

	/**
	 * Only the bean's own class is visited, since getDeclaredFields leaves out superclass fields.
	 */
	private static JSONObject toJson(Object pBean) throws JSONException {
		JSONObject json = new JSONObject();
		try {
			for (Field field : pBean.getClass().getDeclaredFields()) {
				// Static constants and fields the compiler adds, such as an inner class's outer
				// reference, stay out of the JSON.
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
					field.setAccessible(true);
					// putOpt skips null values, so a null field produces no member at all rather
					// than a JSON null, while primitives are always written.
					json.putOpt(field.getName(), field.get(pBean));
				}
			}
		} catch (IllegalAccessException e) {
			// Rewrapped so that callers only have to handle JSONException.
			throw new JSONException(e.toString());
		}
		return json;
	}

	private static <B> B fromJson(JSONObject pJson, Class<B> pClass) throws JSONException {
		try {
			// Beans without a no-argument constructor throw NoSuchMethodException here, which the
			// catch below turns into a JSONException.
			Constructor<B> constructor = pClass.getDeclaredConstructor();
			constructor.setAccessible(true);
			B bean = constructor.newInstance();
			for (Field field : pClass.getDeclaredFields()) {
				// Missing and JSON-null members leave the field at its default: 0 for a long,
				// false for a boolean, null for objects.
				if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic() && pJson.has(field.getName())
						&& !pJson.isNull(field.getName())) {
					field.setAccessible(true);
					// A wrong JSON type fails either in a cast inside fromJsonValue or in
					// Field.set, and both reach the generic catch below.
					field.set(bean, fromJsonValue(pJson.get(field.getName()), field.getGenericType()));
				}
			}
			return bean;
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException("Cannot read " + pClass.getSimpleName() + ": " + e);
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private static Object fromJsonValue(Object pValue, Type pType) throws JSONException {
		// Drops the type arguments to pick a branch, so List<String> becomes List, while the full
		// pType still feeds the element lookup below.
		Class<?> raw = (Class<?>) (pType instanceof ParameterizedType ? ((ParameterizedType) pType).getRawType() : pType);
		if (raw == String.class) {
			// Any JSON value becomes its text form, so the number 5 becomes "5".
			return String.valueOf(pValue);
		} else if (raw == int.class || raw == Integer.class) {
			// JSON numbers may arrive as Integer, Long or Double, so Number is used and narrowed;
			// 2.7 becomes 2 for an int field.
			return ((Number) pValue).intValue();
		} else if (raw == long.class || raw == Long.class) {
			return ((Number) pValue).longValue();
		} else if (raw == double.class || raw == Double.class) {
			return ((Number) pValue).doubleValue();
		} else if (raw == boolean.class || raw == Boolean.class) {
			// Returned as parsed; a non-boolean JSON value fails later, when Field.set rejects it.
			return pValue;
		} else if (raw.isEnum()) {
			// Matches the constant name exactly, case included; an unknown name throws and reading
			// fails.
			return Enum.valueOf((Class<Enum>) raw, String.valueOf(pValue));
		} else if (raw == List.class) {
			// Needs a parameterized List field, since the cast to ParameterizedType fails for a
			// raw List.
			Type itemType = ((ParameterizedType) pType).getActualTypeArguments()[0];
			JSONArray array = (JSONArray) pValue;
			List<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				// JSON null elements arrive as JSONObject.NULL, so in a list of strings they read
				// as the text "null".
				list.add(fromJsonValue(array.get(i), itemType));
			}
			return list;
		} else if (raw == Map.class) {
			// JSON object keys are always strings, so only the value type, at index 1, drives
			// conversion.
			Type valueType = ((ParameterizedType) pType).getActualTypeArguments()[1];
			JSONObject object = (JSONObject) pValue;
			Map<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, fromJsonValue(object.get(key), valueType));
			}
			return map;
		}
		// Every other type is treated as a nested bean and must arrive as a JSON object.
		return fromJson((JSONObject) pValue, raw);
	}
}
