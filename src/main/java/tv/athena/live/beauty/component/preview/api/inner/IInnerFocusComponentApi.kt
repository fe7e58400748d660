/*
 * Empty inner API that adds no members to IInnerComponentApi.
 */
package tv.athena.live.beauty.component.preview.api.inner

import tv.athena.live.beauty.component.base.IInnerComponentApi

interface IInnerFocusComponentApi : IInnerComponentApi {

}
