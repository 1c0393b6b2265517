/*
 * Declares an empty final class with no fields or methods.
 */
package com.evrivel.realityscan.api.functions;

public final class RcEmptyHolder {}
