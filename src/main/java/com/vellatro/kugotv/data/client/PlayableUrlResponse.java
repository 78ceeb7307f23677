/*
 * Holds the stream URL read from the url element, plus a Delay attached afterwards through
 * setDelay. Because url is required, a document without it does not parse as this type.
 */
package com.vellatro.kugotv.data.client;

import com.vellatro.kugotv.data.models.Delay;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "response", strict = false)
public class PlayableUrlResponse extends ResponseBase {

    @Element(name = "url")
    private String streamUrl;

    /**
     * Set by the task after parsing; not part of the document.
     */
    private Delay delay;

    public String getStreamUrl() {
        return streamUrl;
    }

    public void setStreamUrl(String streamUrl) {
        this.streamUrl = streamUrl;
    }

    public void setDelay(Delay delay) {
        this.delay = delay;
    }
}
