package com.telraren.eitvcloudapi.network.exceptions;

import java.io.IOException;

/**
 * The server's limit of devices playing at once (HTTP 429), as a failure.
 */
public class TooManyRequestsException extends IOException {
}
