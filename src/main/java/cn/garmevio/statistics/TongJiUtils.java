/*
 * Declares the TongJiUtils class, which has no fields or methods.
 */
package cn.garmevio.statistics;

public class TongJiUtils
{
}
