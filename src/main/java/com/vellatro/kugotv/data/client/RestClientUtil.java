/*
 * Turns server payloads into ResponseBase subclasses. XML goes through a Simple Persister with
 * AnnotationStrategy, and JSON through one shared Jackson ObjectMapper. If parsing into the
 * requested class fails, both string paths retry as ErrorResponse and return null when that also
 * fails. The JsonNode variant returns null with no retry. The InputStream variants read the whole
 * stream into a String with the platform default charset before delegating.
 */
package com.vellatro.kugotv.data.client;

import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.convert.AnnotationStrategy;
import org.simpleframework.xml.core.Persister;

public final class RestClientUtil {
	private static ObjectMapper objectMapper = new ObjectMapper();
	private static JsonFactory jsonFactory = new JsonFactory();

	private RestClientUtil() {
	}

	public static ResponseBase getResponse(Class<? extends ResponseBase> cls, String xml) {
		// Done before both parse attempts, since xml is reassigned. An element whose text is
		// exactly "--" becomes empty, so "<price>--</price>" turns into "<price></price>".
		xml = xml.replaceAll(">--</", "></");
		try {
			// AnnotationStrategy is what makes the @Convert converters on response fields take
			// effect.
			final Serializer serializer = new Persister(new AnnotationStrategy());
			return serializer.read(cls, xml);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Recursion stops after one level, because the ErrorResponse attempt returns null instead
		// of retrying again.
		if(cls == ErrorResponse.class) {
			return null;
		} else {
			return getResponse(ErrorResponse.class, xml);
		}
	}

	public static ResponseBase getJsonResponse(Class<? extends ResponseBase> cls, String json) {

		try {
			final JsonParser parser = jsonFactory.createParser(json);
			return objectMapper.readValue(parser, cls);
		} catch (Exception e) {
			// fall back to parsing an error response
		}

		// The fallback uses a fresh parser, because the first parser may already have been partly
		// consumed.
		if(cls == ErrorResponse.class) {
			return null;
		} else {
			try {
				final JsonParser parser = jsonFactory.createParser(json);
				return objectMapper.readValue(parser, ErrorResponse.class);
			} catch (IOException ioException) {
				return null;
			}
		}
	}

	/**
	 * Returns null on any failure, with no ErrorResponse retry.
	 */
	public static ResponseBase getJsonResponse(Class<? extends ResponseBase> cls, JsonNode json) {
		try {
			return objectMapper.treeToValue(json, cls);
		} catch (Exception e) {
			return null;
		}
	}

	public static ResponseBase getResponse(Class<? extends ResponseBase> cls, InputStream in) throws IOException {
		// Reads the stream to its end and decodes the bytes with the platform default charset.
		return RestClientUtil.getResponse(cls, new String(ByteStreams.toByteArray(in)));
	}

	public static ResponseBase getJsonResponse(Class<? extends ResponseBase> cls, InputStream in) throws IOException {
		return RestClientUtil.getJsonResponse(cls, new String(ByteStreams.toByteArray(in)));
	}
}
