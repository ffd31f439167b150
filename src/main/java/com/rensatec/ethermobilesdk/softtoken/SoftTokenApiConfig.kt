package com.rensatec.ethermobilesdk.softtoken

import com.zenbetra.vinaccess.vintoken.sdk.repository.RepositoryOptions

/**
 * Soft token initialization config
 * @param initFileReference Raw res reference which contains the json file.
 * @param repositoryOptions Optional repository options.
 */
data class SoftTokenApiConfig(
    val initFileReference: Int,
    var repositoryOptions: RepositoryOptions? = null
)
