/*
 * Simple XML binding for the payment block, with no setters. Each of the five elements is
 * optional, so any getter can return null, and strict = false lets unknown elements through
 * without failing the parse.
 */
package com.vellatro.kugotv.data.models;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * Payment details of the account info document; every element may be absent.
 */
@Root(name = "payment", strict = false)
public class Payment implements Serializable {

    @Element(name = "owner", required = false)
    private String owner;

    @Element(name = "company", required = false)
    private String company;

    @Element(name = "iban", required = false)
    private String iban;

    @Element(name = "bic", required = false)
    private String bic;

    @Element(name = "bank", required = false)
    private String bank;

    public String getOwner() {
        return owner;
    }

    public String getCompany() {
        return company;
    }

    public String getIban() {
        return iban;
    }

    public String getBic() {
        return bic;
    }

    public String getBank() {
        return bank;
    }
}
