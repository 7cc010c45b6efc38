package jp.basicinc.gamefeat.android.sdk.core;

/**
 * Marks a view that shows one ad item of the session.
 */
public interface AdItemListener {
}
