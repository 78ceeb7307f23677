/*
 * Maps the XML "info" element to account data. With strict set to false, unknown elements are
 * skipped. expire and region pass through custom converters, which take effect only when the
 * Persister uses an AnnotationStrategy, as RestClientUtil.getResponse does. region, packages and
 * payment keep Simple's default required=true, so a document without them fails to parse, while
 * the other fields are optional.
 */
package com.vellatro.kugotv.data.client;

import com.vellatro.kugotv.data.client.xml.PackageDateConverter;
import com.vellatro.kugotv.data.client.xml.RegionCodeConverter;
import com.vellatro.kugotv.data.models.Package;
import com.vellatro.kugotv.data.models.Payment;
import com.vellatro.kugotv.data.models.Region;

import java.util.Date;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "info", strict = false)
public class AccountInfoResponse extends ResponseBase {

	@Element(name = "expire", required = false)
	@Convert(PackageDateConverter.class)
	private Date expire;

	@Element(name = "price", required = false)
	private String price;

	@Element(name = "package", required = false)
	private String packageName;

	@Element(name = "account", required = false)
	private String account;

	/**
	 * A primitive int, so it stays 0 when the element is absent.
	 */
	@Element(name = "remain", required = false)
	private int remain;

	@Element(name = "region")
	@Convert(RegionCodeConverter.class)
	private Region region;

	/**
	 * Expects a "packages" wrapper element holding "package" entries, each read as a Package.
	 */
	@ElementList(name="packages", entry="package", type=Package.class)
	private Package.List packages;

	@Element(name = "payment")
	private Payment payment;

	/**
	 * Used by the XML deserializer, which then fills the fields through their annotations.
	 */
	public AccountInfoResponse() {
	}

	/**
	 * Builds an instance without XML; the arguments are assigned as given.
	 */
	public AccountInfoResponse(Package.List packages, Date expire, String price, String packageName, String account, int remain, Region region, Payment payment) {
		this.packages = packages;
		this.expire = expire;
		this.price = price;
		this.packageName = packageName;
		this.account = account;
		this.remain = remain;
		this.region = region;
		this.payment = payment;
	}

	public Date getExpire() {
		return expire;
	}
	public void setExpire(Date expire) {
		this.expire = expire;
	}

	public String getPrice() {
		return price;
	}
	public void setPrice(String price) {
		this.price = price;
	}

	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}

	public String getAccount() {
		return account;
	}
	public void setAccount(String account) {
		this.account = account;
	}

	public int getRemain() {
		return remain;
	}
	public void setRemain(int remain) {
		this.remain = remain;
	}

	public Region getRegion() {
		return region;
	}
	public void setRegion(Region region) {
		this.region = region;
	}

	public Package.List getPackages() {
		return packages;
	}
	public void setPackages(Package.List packages) {
		this.packages = packages;
	}

	public Payment getPayment() {
		return payment;
	}
	public void setPayment(Payment payment) {
		this.payment = payment;
	}

	@Override
	public String toString() {
		return "AccountInfoResponse {" +
				"expire=" + expire + ", price=" + price + ", packageName=" + packageName + "," +
				" account=" + account + ", remain=" + remain + ", region=" + region + ", packages=" + packages + "," +
				" payment=" + payment + "}";
	}
}
