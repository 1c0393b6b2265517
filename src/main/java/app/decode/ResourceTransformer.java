/*
 * Contract for turning one resource into another, given the decode options of the request.
 */
package app.decode;

import engine.Resource;

import image.decode.Options;

public interface ResourceTransformer {
  Resource transform(Resource resource, Options options);
}
