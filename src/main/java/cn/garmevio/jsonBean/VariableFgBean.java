/*
 * Pairs a name with a path; StyleBean.variableFgMap holds lists of these.
 */
package cn.garmevio.jsonBean;

public class VariableFgBean
{
    public String name;
    public String path;
}
