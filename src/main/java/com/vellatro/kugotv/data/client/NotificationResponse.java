package com.vellatro.kugotv.data.client;

import com.vellatro.kugotv.data.models.Message;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/**
 * The messages element is required (it may be empty), so an error document does not parse as a
 * NotificationResponse.
 */
@Root(name = "response", strict = false)
public class NotificationResponse extends ResponseBase {

    @ElementList(name = "messages", entry = "message", type = Message.class)
    private List<Message> messages;

    /**
     * Epoch seconds; stays 0 when the element is absent.
     */
    @Element(name = "servertime", required = false)
    private long serverTime;

    public List<Message> getMessages() {
        return messages;
    }

    public long getServerTime() {
        return serverTime;
    }
}
