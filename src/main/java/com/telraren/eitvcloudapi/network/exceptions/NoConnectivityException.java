package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

/**
 * Thrown by the interceptors when the device is offline, so callers can tell it apart from other
 * I/O failures.
 */
public class NoConnectivityException extends IOException {
}
