package com.vellatro.kugotv.data.client;

import com.vellatro.kugotv.data.models.RequestError;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * The error element is required, so a document without one is never taken for an error.
 */
@Root(name = "response", strict = false)
public class ErrorResponse extends ResponseBase {

    @Element(name = "error")
    private RequestError error;

    /**
     * Epoch seconds; stays 0 when the element is absent.
     */
    @Element(name = "servertime", required = false)
    private long serverTime;

    public RequestError getError() {
        return error;
    }

    public long getServerTime() {
        return serverTime;
    }
}
