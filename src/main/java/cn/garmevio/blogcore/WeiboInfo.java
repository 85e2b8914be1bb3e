/*
 * Declares an empty public class WeiboInfo with no fields or methods.
 */
package cn.garmevio.blogcore;

public class WeiboInfo
{
}
