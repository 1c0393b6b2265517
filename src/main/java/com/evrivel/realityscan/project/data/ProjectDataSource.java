/*
 * Declares an empty abstract class, so it can be subclassed but never instantiated itself.
 */
package com.evrivel.realityscan.project.data;

public abstract class ProjectDataSource {
}
