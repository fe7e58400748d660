/*
 * Holds three values in public final fields a, b and c, each set once by the constructor.
 */
package tv.athena.live.streambase.services.base;

/**
 * Three values kept together.
 */
public class Triple<A, B, C> {
    public final A a;
    public final B b;
    public final C c;

    public Triple(A a, B b, C c) {
        this.a = a;
        this.b = b;
        this.c = c;
    }
}
