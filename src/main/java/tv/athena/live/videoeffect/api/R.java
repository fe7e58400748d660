package tv.athena.live.videoeffect.api;

public final class R {
    private R() {
    }
}
