package app.ads.events;

/**
 * Marker interface; declares no methods.
 */
public interface EventSink {
}
