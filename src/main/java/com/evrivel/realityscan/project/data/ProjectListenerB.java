/*
 * Declares a memberless interface whose sole supertype is ProjectDataStateMarker.
 */
package com.evrivel.realityscan.project.data;

public interface ProjectListenerB extends ProjectDataStateMarker {
}
