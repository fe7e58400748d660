package tv.athena.thirdparty.api

/**
 * The settings that an [IThirdPartyService] runs with; no caller reads one yet.
 */
interface IThirdPartyConfig
