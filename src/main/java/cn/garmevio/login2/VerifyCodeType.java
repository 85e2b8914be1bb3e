/*
 * Declares VerifyCodeType, a final class with no fields or methods.
 */
package cn.garmevio.login2;

public final class VerifyCodeType
{
}
