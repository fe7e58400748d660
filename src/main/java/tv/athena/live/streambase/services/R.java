package tv.athena.live.streambase.services;

public final class R {
    private R() {
    }
}
