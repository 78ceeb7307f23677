/*
 * Maps RequestError.ErrorCode to and from its integer form in XML text through valueOf and toInt.
 */
package com.vellatro.kugotv.data.client.xml;

import com.vellatro.kugotv.data.models.RequestError;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class ErrorCodeConverter implements Converter<RequestError.ErrorCode> {

    /**
     * Non-numeric text throws NumberFormatException to the caller, since nothing is caught here.
     */
    @Override
    public RequestError.ErrorCode read(InputNode node) throws Exception {
        return RequestError.ErrorCode.valueOf(Integer.valueOf(node.getValue()));
    }

    @Override
    public void write(OutputNode node, RequestError.ErrorCode value) throws Exception {
        node.setValue(String.valueOf(value.toInt()));
    }
}
