package com.vellatro.kugotv.exo.cast;

/**
 * Posted on EventBus by the cast-aware activities when a Cast session starts (AVAILABLE) or ends
 * (UNAVAILABLE), so that their fragments can hand playback over too.
 */
public class CastSessionEvent {

    public enum Type {
        AVAILABLE,
        UNAVAILABLE
    }

    private final Type type;

    public CastSessionEvent(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }
}
