/*
 * Holds a result code, starting at -2, and a token with its secret.
 */
package cn.garmevio.httpService;

public class TokenInfo
{
    public int resultCode = -2;
    public String token;
    public String tokenSecret;
}
