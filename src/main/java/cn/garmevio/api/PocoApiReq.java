/*
 * Empty subclass of OrigPocoReq with no members of its own.
 */
package cn.garmevio.api;

public class PocoApiReq extends OrigPocoReq{
}
