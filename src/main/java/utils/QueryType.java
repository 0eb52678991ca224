/*
 * Query kinds whose names form the last segment of the data platform URL.
 */
package utils;

/**
 * 查询类型
 **/
public enum QueryType {
    select,
    batch_select,
    combine_select,
    batch_select_merge;
}
