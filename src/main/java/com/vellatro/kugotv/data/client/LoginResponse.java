package com.vellatro.kugotv.data.client;

import com.vellatro.kugotv.data.models.Account;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * sid and sid_name are required, so an error document falls back to ErrorResponse.
 */
@Root(name = "response", strict = false)
public class LoginResponse extends ResponseBase {

    @Element(name = "sid")
    private String sid;

    @Element(name = "sid_name")
    private String sidName;

    @Element(name = "account", required = false)
    private Account account;

    /**
     * Epoch seconds; stays 0 when the element is absent.
     */
    @Element(name = "servertime", required = false)
    private long serverTime;

    public String getSid() {
        return sid;
    }

    public String getSidName() {
        return sidName;
    }

    public long getServerTime() {
        return serverTime;
    }
}
