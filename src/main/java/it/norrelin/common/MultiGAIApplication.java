/*
 * Sends screen and event hits to every registered Google Analytics tracker at once. Trackers live
 * in a static map keyed by tracker id, filled by subclasses through addTracker. Custom dimension
 * values stored with setValueForHitDimension are copied into every hit sent afterwards. Both maps
 * are static and shared across the whole process.
 */
package it.norrelin.common;

import android.util.SparseArray;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Collection;
import java.util.HashMap;

public class MultiGAIApplication extends BaseApplication {

    protected static HashMap<String, Tracker> trackers = new HashMap<String, Tracker>();
    /**
     * Maps a dimension index to its value; nothing removes entries, so a value stays in effect
     * until it is overwritten.
     */
    private static SparseArray<String> hitValues = new SparseArray<String>();


    public static Collection<Tracker> allTrackers() {
        // Returns the live values view, so trackers added later also show up in it.
        return trackers.values();
    }


    /**
     * Set custom dimension value sent with every following hit
     */
    public static void setValueForHitDimension( String value, int dimensionIndex ) {
        hitValues.put(dimensionIndex, value);
    }


    public static void sendScreen( String screenName ) {
        for( Tracker t : trackers.values() ) {
            // The screen name is set on the tracker itself, so it also stays on that tracker's
            // later hits, events included.
            t.setScreenName( screenName );
            HitBuilders.AppViewBuilder builder = new HitBuilders.AppViewBuilder();
            // Every stored dimension goes into each hit: after setValueForHitDimension("pro", 2),
            // each hit carries dimension 2 with the value pro.
            for( int i = 0; i < hitValues.size(); i++ ) {
                int key = hitValues.keyAt(i);
                String val = hitValues.get(key);
                builder.setCustomDimension(key, val);
            }
            t.send( builder.build() );
        }
    }


    public static void sendEvent( String category, String action, String label, long value ) {
        for( Tracker t : trackers.values() ) {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
            for( int i = 0; i < hitValues.size(); i++ ) {
                int key = hitValues.keyAt(i);
                String val = hitValues.get(key);
                builder.setCustomDimension(key, val);
            }
            builder.setAction( action );
            builder.setCategory( category );
            builder.setLabel( label );
            builder.setValue( value );
            t.send( builder.build() );
        }
    }


    protected Tracker addTracker( String trackerId ) {
        Tracker tracker;
        // Repeated calls with the same id return the tracker created first, so one id never gets a
        // second tracker.
        if( !trackers.containsKey(trackerId) ) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            tracker = analytics.newTracker(trackerId);
            trackers.put(trackerId, tracker);
        }
        else tracker = trackers.get(trackerId);
        return tracker;
    }
}
