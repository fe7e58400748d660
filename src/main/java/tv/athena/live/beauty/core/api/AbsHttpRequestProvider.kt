/*
 * Empty abstract base for host HTTP providers; it adds no members to IHttpRequestProvider.
 */
package tv.athena.live.beauty.core.api

import androidx.annotation.Keep

@Keep
abstract class AbsHttpRequestProvider : IHttpRequestProvider
