/*
 * Maps Message.MessageType to and from an integer in XML text through valueOf and toInt.
 */
package com.vellatro.kugotv.data.client.xml;

import com.vellatro.kugotv.data.models.Message;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class MessageTypeConverter implements Converter<Message.MessageType> {
    /**
     * Text such as "3" reads as MessageType.valueOf(3); non-numeric text throws
     * NumberFormatException rather than yielding null.
     */
    @Override
    public Message.MessageType read(InputNode node) throws Exception {
        return Message.MessageType.valueOf(Integer.valueOf(node.getValue()));
    }

    @Override
    public void write(OutputNode node, Message.MessageType value) throws Exception {
        node.setValue(String.valueOf(value.toInt()));
    }
}
