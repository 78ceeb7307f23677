/*
 * Maps Group.GroupType to and from its integer code in XML text through valueOf and toInt.
 */
package com.vellatro.kugotv.data.client.xml;

import com.vellatro.kugotv.data.models.Group;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class GroupTypeConverter implements Converter<Group.GroupType> {

    @Override
    public Group.GroupType read(InputNode node) throws Exception {
        return Group.GroupType.valueOf(Integer.valueOf(node.getValue()));
    }

    /**
     * Write needs a non-null value, since toInt is called on it; read lets NumberFormatException
     * from non-numeric text propagate.
     */
    @Override
    public void write(OutputNode node, Group.GroupType value) throws Exception {
        node.setValue(String.valueOf(value.toInt()));
    }
}
