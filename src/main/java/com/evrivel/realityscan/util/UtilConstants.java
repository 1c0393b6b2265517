/*
 * Declares no members; the class body is empty.
 */
package com.evrivel.realityscan.util;

public final class UtilConstants {
}
