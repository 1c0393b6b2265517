/*
 * Declares an interface with no members, so implementing it adds a type and no methods to write.
 */
package com.evrivel.realityscan.project.data;

public interface ProjectDataStateMarker {
}
