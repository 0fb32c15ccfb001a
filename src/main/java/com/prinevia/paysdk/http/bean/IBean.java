/*
 * Contract for request beans: a base URL, Apache NameValuePair parameters, and the whole request
 * as one URL string.
 */
package com.prinevia.paysdk.http.bean;

import java.util.List;

import org.apache.http.NameValuePair;

public interface IBean {
    public String getBaseUrl();
    public List<NameValuePair> getHttpParams();
    public String toUrl();
}
