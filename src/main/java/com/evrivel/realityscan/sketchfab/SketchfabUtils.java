/*
 * Declares no members; the class body is empty.
 */
package com.evrivel.realityscan.sketchfab;

public final class SketchfabUtils {
}
