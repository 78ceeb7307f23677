/*
 * Converts a Region to and from its integer code in XML text using Region.fromCode and getCode.
 */
package com.vellatro.kugotv.data.client.xml;

import com.vellatro.kugotv.data.models.Region;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class RegionCodeConverter implements Converter<Region> {
    /**
     * Non-numeric text throws NumberFormatException here, and write needs a non-null Region.
     */
    @Override
    public Region read(InputNode node) throws Exception {
        return Region.fromCode(Integer.valueOf(node.getValue()));
    }

    @Override
    public void write(OutputNode node, Region value) throws Exception {
        node.setValue(String.valueOf(value.getCode()));
    }
}
