/*
 * Immutable record that ties a transformer to the data class and resource class it is registered
 * for; it stores the three values without checking them.
 */
package app.decode;

public final class TransformerEntry {

  public final Class dataClass;
  public final Class resourceClass;
  public final ResourceTransformer transformer;

  public TransformerEntry(Class dataClass, Class resourceClass, ResourceTransformer transformer) {
    this.dataClass = dataClass;
    this.resourceClass = resourceClass;
    this.transformer = transformer;
  }
}
