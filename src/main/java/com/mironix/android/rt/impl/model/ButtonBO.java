/*
 * Mutable bean tying a button id to the countries it applies to. Its toString prints the id and
 * each country in turn.
 */
package com.mironix.android.rt.impl.model;

import java.util.List;

public class ButtonBO {

    private String id;
    private List<CountryBO> countries;

    public ButtonBO() {
    }

    public ButtonBO(final String pId, final List<CountryBO> pCountries) {
        this.id = pId;
        this.countries = pCountries;
    }

    public String getId() {
        return id;
    }

    public void setId(final String pId) {
        this.id = pId;
    }

    public List<CountryBO> getCountries() {
        return countries;
    }

    public void setCountries(final List<CountryBO> pCountries) {
        this.countries = pCountries;
    }

    @Override
    public String toString() {
        // Each country is followed by a comma, and the last comma is trimmed.
        final StringBuffer sb = new StringBuffer();
        sb.append("ButtonBO");
        sb.append("{id=").append(id).append('\'');
        sb.append(", countries={");

        if (countries != null) {
            for (final CountryBO countryBO : countries) {
                sb.append(countryBO).append(',');
            }
        }

        // With a null or empty list the last character is '{', so nothing is trimmed and the
        // output ends in "countries={}}".
        if (sb.charAt(sb.length() - 1) == ',') {
            sb.setLength(sb.length() - 1);
        }
        sb.append('}');
        sb.append('}');
        return sb.toString();
    }


}
