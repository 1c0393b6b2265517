/*
 * Enum of four tags named Cpu, Mesher, Finalizer and ML.
 */
package com.evrivel.realityscan.api.functions

enum class Tag {
    Cpu,
    Mesher,
    Finalizer,
    ML;
}
