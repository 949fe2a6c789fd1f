/*
 * Empty interface with no members, usable only as a type.
 */
package jp.co.dorlero.android.fluct.jar;

public interface TrackingHost {
}
