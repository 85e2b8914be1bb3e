/*
 * Maps string keys to header strings and to UserFonts objects.
 */
package cn.garmevio.jsonBean;

import java.util.HashMap;

public class UserHeader
{
    public HashMap<String,String>headers;
    public HashMap<String,UserFonts>fonts;
}
