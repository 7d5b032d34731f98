/*
 * Empty service class with no members or behaviour.
 */
package live.jialing.oss.service;

public class BucketService {
}
