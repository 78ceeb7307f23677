/*
 * Converts a Date to and from XML text holding epoch milliseconds, for the Simple XML framework.
 */
package com.vellatro.kugotv.data.client.xml;

import java.util.Date;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class DateConverter implements Converter<Date> {

    @Override
    public Date read(InputNode node) throws Exception {
        // Any failure, such as blank or non-numeric text, reads as null, so an empty written value
        // reads back as null.
        try {
            Date result = new Date();
            result.setTime(Long.valueOf(node.getValue()));
            return result;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void write(OutputNode node, Date value) throws Exception {
        node.setValue(value != null ? String.valueOf(value.getTime()) : "");
    }
}
