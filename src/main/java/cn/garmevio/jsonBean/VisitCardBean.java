/*
 * Holds contact fields, an int position and CardInfo cards, keyed by string in
 * StyleBean.visitCardMap.
 */
package cn.garmevio.jsonBean;

import cn.garmevio.cardpage.CardInfo;

import java.util.List;

public class VisitCardBean
{
    public int position;
    public String name;
    public String phone;
    public String address;
    public String email;
    public List<CardInfo> cards;
}
