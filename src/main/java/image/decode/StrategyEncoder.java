/*
 * Resource encoder that also reports an int strategy chosen from the options.
 */
package image.decode;

public interface StrategyEncoder extends ResourceEncoder {
    int getStrategy(Options options);
}
