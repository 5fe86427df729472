package com.prirotor.app.engine.log;

/**
 * The engine library's log switch under the name the app calls it by: setEnabled turns
 * {@link Logger} on or off.
 */
public class EngineLog extends Logger {
}
