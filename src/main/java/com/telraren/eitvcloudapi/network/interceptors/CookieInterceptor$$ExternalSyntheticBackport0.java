/*
 * Declares an empty final class with no members of its own.
 */
package com.telraren.eitvcloudapi.network.interceptors;

public final class CookieInterceptor$$ExternalSyntheticBackport0 {
}
