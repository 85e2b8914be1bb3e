/*
 * Holds one app entry as parsed from the app-list XML: id, class id, name, thumbnail URL, download
 * URL and description text. AppSetsManager fills it one field at a time and groups entries by
 * class id. AppItemLayout reads the name, thumb, info and download URL. id has a setter but no
 * getter.
 */
package cn.garmevio.appSets;

public class AppItemInfo1
{
    private String id;
    private String classId;
    private String name;
    private String thumb;
    private String downloadUrl;
    private String info;

    public void setId(String id)
    {
        this.id = id;
    }

    public String getClassId()
    {
        return classId;
    }

    public void setClassId(String classId)
    {
        this.classId = classId;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getThumb()
    {
        return thumb;
    }

    public void setThumb(String thumb)
    {
        this.thumb = thumb;
    }

    public String getDownloadUrl()
    {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl)
    {
        this.downloadUrl = downloadUrl;
    }

    public String getInfo()
    {
        return info;
    }

    public void setInfo(String info)
    {
        this.info = info;
    }
}
