/*
 * Action carrying the set of project properties that changed.
 */
package com.evrivel.realityscan.project.data

import java.util.EnumSet

data class PropertyChanged(val properties: EnumSet<LocalProjectAction.Property>) : LocalProjectAction()
