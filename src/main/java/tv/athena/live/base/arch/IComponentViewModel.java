package tv.athena.live.base.arch;

/**
 * The state of a component that its view binds to.
 */
public interface IComponentViewModel {
}
