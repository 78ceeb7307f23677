/*
 * Reads XML dates written as yyyyMMddHHmmss in the JVM default time zone, and writes dates back as
 * epoch milliseconds rather than in that pattern.
 */
package com.vellatro.kugotv.data.client.xml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class EpgDateConverter  implements Converter<Date> {

    public static final String EPG_DATE_FORMAT = "yyyyMMddHHmmss";

    @Override
    public Date read(InputNode node) throws Exception {
        // A formatter is built per call, so none is shared across threads; text that cannot be
        // parsed reads as null.
        try {
            return new SimpleDateFormat(EPG_DATE_FORMAT, Locale.US).parse(node.getValue());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void write(OutputNode node, Date value) throws Exception {
        node.setValue(value != null ? String.valueOf(value.getTime()) : "");
    }
}
