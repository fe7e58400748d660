package tv.athena.live.base.arch;

/**
 * What every component of one manager shares, handed to each component's init.
 */
public interface IComponentContext {
}
