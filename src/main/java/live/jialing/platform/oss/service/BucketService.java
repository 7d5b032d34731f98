/*
 * Declares an empty service class with no state or behaviour.
 */
package live.jialing.platform.oss.service;

public class BucketService {

}
