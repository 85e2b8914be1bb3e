/*
 * Declares an empty interface that has no methods or constants.
 */
package cn.garmevio.pageModelList;

public interface PageId {
}
