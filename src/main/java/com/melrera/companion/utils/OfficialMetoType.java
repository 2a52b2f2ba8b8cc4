/*
 * Declares three constants with no fields or behaviour.
 */
package com.melrera.companion.utils;

public enum OfficialMetoType {
	BOUNDED, LIST, FREE
}
