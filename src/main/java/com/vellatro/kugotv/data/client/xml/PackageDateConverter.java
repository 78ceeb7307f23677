/*
 * Reads dates written as dd.MM.yyyy, giving midnight in the JVM default time zone, and writes
 * dates back as epoch milliseconds rather than in that pattern.
 */
package com.vellatro.kugotv.data.client.xml;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class PackageDateConverter implements Converter<Date> {
    public static final String EXPIRE_DATE_FORMAT = "dd.MM.yyyy";

    @Override
    public Date read(InputNode node) throws Exception {
        // Blank or malformed text reads as null instead of throwing, because every exception from
        // parsing is caught.
        try {
            return new SimpleDateFormat(EXPIRE_DATE_FORMAT, Locale.US).parse(node.getValue());
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void write(OutputNode node, Date value) throws Exception {
        node.setValue(value != null ? String.valueOf(value.getTime()) : "");
    }
}
