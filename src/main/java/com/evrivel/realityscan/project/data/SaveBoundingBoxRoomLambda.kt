package com.evrivel.realityscan.project.data

import room.invalidation.ConnectionProvider2
import connectiontask.ProviderSaveLambda

// A Room connection lambda that the compiler merged into SaveBoundingBoxLambda; the app uses no
// Room and nothing calls it.

suspend fun SaveBoundingBoxLambda.saveThroughProvider(callback: (Any?) -> Unit, provider: ConnectionProvider2, flag: Boolean): Any? =
    provider.withConnection(flag, ProviderSaveLambda(callback, provider, null, overwrite, flag))
