/*
 * Common public fields for a resource item: id, type, position, level, path, lock, order and
 * usage.
 */
package cn.garmevio.business.puzzle;

public abstract class ResBase
{
    public int id = -1;
    public int type = 3;
    public int posX = 0;
    public int posY = 0;
    public int level = 0;
    public String path = "";
    public boolean isLocked = false;
    public int sortOrder = 0;

    public boolean isNew = false;
    public int useCount = 0;
}
