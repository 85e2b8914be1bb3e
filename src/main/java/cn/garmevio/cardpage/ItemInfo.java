package cn.garmevio.cardpage;

/**
 * One wrapped card field of BusinessCardInfo1. Nothing in the tree reads its contents yet.
 */
public class ItemInfo
{
}
