/*
 * Parses CSV text from a Reader in one pass. readLine splits one line into fields and honours
 * quotes. read turns the first non-blank line into the header and each later line into a JSON
 * object keyed by header names, and it can also index the rows by their first field.
 */
package com.evsara.snsutils;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * CSV tables whose first line names the columns. A field may be quoted ("a,b"; "" is a quote
 * inside quotes); empty lines are skipped. Values are text.
 */
public class CSVReader {

	/**
	 * The rows keyed by their first column (the "ID"), each row mapping column name to value.
	 * Example: "ID,Price\ngold1,1" gives {"gold1": {"ID": "gold1", "Price": "1"}}.
	 */
	public static JSONObject readCSVFileIntoDictionary(Reader reader, char separator) throws IOException {
		JSONObject dict = new JSONObject();
		read(reader, separator, dict);
		return dict;
	}

	/**
	 * The rows in file order, each mapping column name to value.
	 */
	public static JSONArray readCSVFileIntoArray(Reader reader, char separator) throws IOException {
		return read(reader, separator, null);
	}

	/** The rows; each is also put into dict (where given) under its first column's value. */
	private static JSONArray read(Reader reader, char separator, JSONObject dict) throws IOException {
		JSONArray rows = new JSONArray();
		List<String> header = null;
		List<String> fields;
		while ((fields = readLine(reader, separator)) != null) {
			// readLine returns a blank line as a single empty field.
			if (fields.size() == 1 && fields.get(0).length() == 0) {
				continue;
			}
			if (header == null) {
				header = fields;
				// Without this, a leading byte-order mark would become part of the first column
				// name.
				if (header.get(0).startsWith("\uFEFF")) {
					header.set(0, header.get(0).substring(1));
				}
				continue;
			}
			JSONObject row = new JSONObject();
			try {
				// Columns pair up by position up to the shorter list, so extra fields are dropped
				// and missing ones leave their keys out.
				for (int i = 0; i < header.size() && i < fields.size(); i++) {
					row.put(header.get(i), fields.get(i));
				}
				if (dict != null) {
					// A later row with the same first field replaces the earlier one in dict,
					// while rows keeps both.
					dict.put(fields.get(0), row);
				}
			} catch (JSONException e) {
				throw new IOException(e);
			}
			rows.put(row);
		}
		return rows;
	}

	/** The fields of the next line; null at the end. */
	private static List<String> readLine(Reader reader, char separator) throws IOException {
		List<String> fields = new ArrayList<String>();
		StringBuilder field = new StringBuilder();
		boolean quoted = false;
		int c = reader.read();
		if (c < 0) {
			return null;
		}
		// Example with ',' as separator: the line a,"b,""c""" yields a, then b,"c as one field.
		// The quote opens quoted mode, the comma inside is kept, a doubled quote gives one quote,
		// and a single quote ends the mode.
		for (; c >= 0; c = reader.read()) {
			if (quoted) {
				if (c == '"') {
					int next = reader.read();
					if (next == '"') {
						field.append('"');
					} else {
						quoted = false;
						if (next < 0) {
							break;
						}
						// The char after a closing quote is handled below as unquoted input, so a
						// separator or line end right after it takes effect.
						c = next;
					}
				} else {
					field.append((char) c);
				}
				if (quoted) {
					continue;
				}
			}
			if (c == '"') {
				quoted = true;
			} else if (c == separator) {
				fields.add(field.toString());
				field.setLength(0);
			} else if (c == '\n') {
				break;
			} else if (c != '\r') {
				field.append((char) c);
			}
		}
		fields.add(field.toString());
		return fields;
	}
}
