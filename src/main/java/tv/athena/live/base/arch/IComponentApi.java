package tv.athena.live.base.arch;

/**
 * What a component offers the others; the component manager finds it by its interface class.
 */
public interface IComponentApi {
}
