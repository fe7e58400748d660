/*
 * Exposes a single accessor for the third-party configuration object.
 */
package tv.athena.thirdparty.api

interface IThirdPartyService {
    fun config(): IThirdPartyConfig
}
