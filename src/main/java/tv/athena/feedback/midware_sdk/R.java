package tv.athena.feedback.midware_sdk;

public final class R {

    private R() {
    }
}
