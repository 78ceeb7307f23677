package com.vellatro.kugotv.data.client;

import java.io.Serializable;

/**
 * Common type of every server response. It maps no element and no JSON property, so it adds no
 * requirement to any document; it is Serializable because responses travel in Bundles.
 */
public abstract class ResponseBase implements Serializable {
}
