/*
 * Request named syncGeneratedAssetsRequest, which has no fields of its own.
 */
package com.evrivel.realityscan.api.functions

class SyncGeneratedAssetsRequest :
    UcsRequest<SyncGeneratedAssetsResponse>(UcsRequestName.syncGeneratedAssetsRequest, SyncGeneratedAssetsResponse::class.java)
