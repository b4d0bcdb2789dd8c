package engine;

/**
 * A component whose contents are loaded off the UI thread by a Loader.
 */
public interface LoadableComponent extends GameComponent {
  /**
   * Returns true once the contents are loaded, false while the component is not ready to load.
   */
  boolean load();
}
