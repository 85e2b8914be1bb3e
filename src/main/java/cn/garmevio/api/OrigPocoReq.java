/*
 * Empty base class; PocoApiReq extends it without adding members.
 */
package cn.garmevio.api;

public class OrigPocoReq {
}
