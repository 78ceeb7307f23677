/*
 * Account details read from an XML account element: a login, plus an optional package name and
 * expiry date. The setters and getters only store and return the fields. toString prints all three
 * for logging.
 */
package com.vellatro.kugotv.data.models;

import com.vellatro.kugotv.data.client.xml.DateConverter;

import java.io.Serializable;
import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * strict = false lets the parser skip child elements this class does not declare, instead of
 * failing on them.
 */
@Root(name = "account", strict = false)
public class Account implements Serializable {

	@Element(name = "login")
	public String login;

	@Element(name = "package_name", required = false)
	public String packageName;

	/**
	 * Parsed by DateConverter; when the element is absent the field stays null.
	 */
	@Element(name = "package_expire", required = false)
	@Convert(DateConverter.class)
	public Date packageExpire;

	public String getLogin() {
		return login;
	}

	public void setLogin(String login) {
		this.login = login;
	}

	public String getPackageName() {
		return packageName;
	}

	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public Date getPackageExpire() {
		return packageExpire;
	}

	public void setPackageExpire(Date packageExpire) {
		this.packageExpire = packageExpire;
	}

	@Override
	public String toString() {
		// Quotes the two string fields, so an empty name shows as '' and a missing one as 'null'.
		return "Account {" +
		       "login='" + login + '\'' +
		       ", packageName='" + packageName + '\'' +
		       ", packageExpire=" + packageExpire +
		       '}';
	}
}
