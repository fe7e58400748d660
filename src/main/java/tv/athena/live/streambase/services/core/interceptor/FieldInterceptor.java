package tv.athena.live.streambase.services.core.interceptor;

import java.util.Map;

import tv.athena.live.streambase.services.core.Uint16;

/**
 * Sees the header of each decoded response first; true means it took the response.
 */
public interface FieldInterceptor {
    boolean intercept(int svcType, int max, int min, Map<Uint16, String> params);
}
