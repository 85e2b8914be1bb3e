/*
 * Holds one stored template preview record as a greenDAO entity, along with runtime-only state
 * that is never persisted. Most nullable getters replace null with a default and write it back, so
 * reading a field changes it. delete, update and refresh all go through the DAO that
 * __setDaoSession attaches, and they throw DaoException until a session is set. The res_arr
 * relation loads lazily through the session, isVetical classifies the template by the proportion
 * of its first entry, and clone gives the copy its own list holding at most that first entry.
 */
package cn.garmevio.dao;

import cn.garmevio.DraftBox.Draft;
import cn.garmevio.download.FontsResDonLoad;
import cn.garmevio.download.StyleResDownLoad;
import cn.garmevio.jsonBean.StyleBean;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Implementing Cloneable is what lets super.clone in clone succeed instead of throwing
 * CloneNotSupportedException.
 */
public class TemplatePreview implements Cloneable{

    public static final transient int TYPE_RECOMMEND = -1;  //精选页编辑数据排序编号
    public static final transient int TYPE_BUSINESS = -2;   //商业页编辑数据排序编号
    /**
     * Not final, so assigning it changes the value seen through every instance.
     */
    public static transient long ORDER_FACTOR = 1436150904877L;
    public static transient String TAGS_CMD_LOADTEMPLATES = "loadThemeTemplates";
    
	/**
	 * Persisted columns use wrapper types, so a missing value arrives as null; the getters below
	 * decide whether the caller sees null or a default.
	 */
	private Long id;
	private String name;
	private Integer type;
	private String restype;
	private Integer restype_id;
	private Long order;
	private Integer tracking_code;
	private String tags;
	private String thumb_80;
	private String thumb_120;
	private String measure;
	private Integer size;
	private String needFontId;
	private Long history;
	private String styleJsonPath;
	private Integer theme;
	private Boolean needDown;
	private Boolean downedSuccess;
	private Boolean isNewMustTip;
	private Boolean isHide;
	private Integer height;
	private Boolean isAssert;
	private Boolean isDraft;
	private String file_tracking_id;
    private Float fontTopLineDistanceCoefficient;
    private Float fontLeftLineDistanceCoefficient;
    private Long orderBackup;
    private String thumb_120Backup;
    private Boolean isFavourite;

	/**
	 * Runtime-only handles marked transient so they stay out of the persisted columns; clone
	 * copies these references rather than the objects.
	 */
	public transient StyleResDownLoad mStyleResDownLoad = null;
    public transient FontsResDonLoad mFontsResDonLoad = null;
	/** Used to resolve relations */
	private transient DaoSession daoSession;

	/** Used for active entity operations. */
	private transient TemplatePreviewDao myDao;
	public transient Draft draft = null;
	public transient StyleBean styleBean;//经过解析的style

	private List<thumb> thumbList;
	/**
	 * Public, so code can assign it directly and bypass getRes_arr; null here means the relation
	 * has not been loaded yet.
	 */
	public List<res_arr> res_arr;

    public String getMeasure()
	{
		return measure;
	}

    public void setMeasure(String measure)
    {
        this.measure = measure;
    }

	public TemplatePreview() {
	}

	public TemplatePreview(Long id) {
		this.id = id;
	}

	/**
	 * Takes every persisted field except measure, which can only be set through setMeasure; the
	 * other non-persisted fields keep their declared initial values.
	 */
	public TemplatePreview(Long id, String name, Integer type, String restype,
			Integer restype_id, Long order, Integer tracking_code, String tags,
			String thumb_80, String thumb_120, Integer size, String needFontId,
			Long history, String styleJsonPath, Integer theme, Boolean needDown,
			Boolean downedSuccess, Boolean isNewMustTip, Boolean isHide,
			Integer height, Boolean isAssert, Boolean isDraft,String file_tracking_id,Float fontTopLineDistanceCoefficient,Float fontLeftLineDistanceCoefficient,Long orderBackup, String thumb_120Backup, Boolean isFavourite) {
		this.id = id;
		this.name = name;
		this.type = type;
		this.restype = restype;
		this.restype_id = restype_id;
		this.order = order;
		this.tracking_code = tracking_code;
		this.tags = tags;
		this.thumb_80 = thumb_80;
		this.thumb_120 = thumb_120;
		this.size = size;
		this.needFontId = needFontId;
		this.history = history;
		this.styleJsonPath = styleJsonPath;
		this.theme = theme;
		this.needDown = needDown;
		this.downedSuccess = downedSuccess;
		this.isNewMustTip = isNewMustTip;
		this.isHide = isHide;
		this.height = height;
		this.isAssert = isAssert;
		this.isDraft = isDraft;
		this.file_tracking_id = file_tracking_id;
        this.fontTopLineDistanceCoefficient = fontTopLineDistanceCoefficient;
        this.fontLeftLineDistanceCoefficient = fontLeftLineDistanceCoefficient;
        this.orderBackup = orderBackup;
        this.thumb_120Backup = thumb_120Backup;
        this.isFavourite = isFavourite;
	}

	/** called by internal mechanisms, do not call yourself. */
	public void __setDaoSession(DaoSession daoSession) {
		this.daoSession = daoSession;
		// With a null session myDao also becomes null, which puts delete, update and refresh back
		// into their throwing state.
		myDao = daoSession != null ? daoSession.getTemplatePreviewDao() : null;
	}

	/**
	 * Returns -1 for an unset id and stores it, so after this call the field is no longer null;
	 * getRes_arr and toString read the raw field and can still see null before then.
	 */
	public Long getId() {
		if (id == null)
		{
			id = -1l;
		}
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Like the other numeric getters that follow, this writes its default of 0 into the field on
	 * first read, so a later update persists 0 instead of null.
	 */
	public Integer getType()
	{
		if (type == null)
		{
			type = 0;
		}
		return type;
	}

	public void setType(Integer type)
	{
		this.type = type;
	}

	public String getRestype()
	{
		return restype;
	}

	public void setRestype(String restype)
	{
		this.restype = restype;
	}

	public Integer getRestype_id()
	{
		if (restype_id == null)
		{
			restype_id = 0;
		}
		return restype_id;
	}

	public void setRestype_id(Integer restype_id)
	{
		this.restype_id = restype_id;
	}

	public Long getOrder()
	{
		if (order == null)
		{
			order = 0l;
		}
		return order;
	}

	public void setOrder(Long order)
	{
		this.order = order;
	}

	public Integer getTracking_code()
	{
		if (tracking_code == null)
		{
			tracking_code = 0;
		}
		return tracking_code;
	}

	public void setTracking_code(Integer tracking_code)
	{
		this.tracking_code = tracking_code;
	}

	public String getTags()
	{
		return tags;
	}

	public void setTags(String tags)
	{
		this.tags = tags;
	}

	public String getThumb_80()
	{
		return thumb_80;
	}

	public void setThumb_80(String thumb_80)
	{
		this.thumb_80 = thumb_80;
	}

	public String getThumb_120()
	{
		return thumb_120;
	}

	public void setThumb_120(String thumb_120)
	{
		this.thumb_120 = thumb_120;
	}

	public Integer getSize()
	{
		if (size == null)
		{
			size = 0;
		}
		return size;
	}

	public void setSize(Integer size)
	{
		this.size = size;
	}

	public String getNeedFontId()
	{
		return needFontId;
	}

	public void setNeedFontId(String needFontId)
	{
		this.needFontId = needFontId;
	}

	/**
	 * Defaults to -1 rather than 0, the same as id and theme.
	 */
	public Long getHistory()
	{
		if (history == null)
		{
			history = -1l;
		}
		return history;
	}

	public void setHistory(Long history)
	{
		this.history = history;
	}

	public String getStyleJsonPath()
	{
		return styleJsonPath;
	}

	public void setStyleJsonPath(String styleJsonPath)
	{
		this.styleJsonPath = styleJsonPath;
	}

	public Integer getTheme()
	{
        if(theme == null)theme = -1;
		return theme;
	}

	public void setTheme(Integer theme)
	{
		this.theme = theme;
	}

	/**
	 * The Boolean getters default to false, except getIsAssert.
	 */
	public Boolean getNeedDown()
	{
		if (needDown == null)
		{
			needDown = false;
		}
		return needDown;
	}

	public void setNeedDown(Boolean needDown)
	{
		this.needDown = needDown;
	}

	public Boolean getDownedSuccess()
	{
		if (downedSuccess == null)
		{
			downedSuccess = false;
		}
		return downedSuccess;
	}

	public void setDownedSuccess(Boolean downedSuccess)
	{
		this.downedSuccess = downedSuccess;
	}

	public Boolean getIsNewMustTip()
	{
		if (isNewMustTip == null)
		{
			isNewMustTip = false;
		}
		return isNewMustTip;
	}

	public void setIsNewMustTip(Boolean isNewMustTip)
	{
		this.isNewMustTip = isNewMustTip;
	}

	public Boolean getIsHide()
	{
		if (isHide == null)
		{
			isHide = false;
		}
		return isHide;
	}

	public void setIsHide(Boolean isHide)
	{
		this.isHide = isHide;
	}

	public Integer getHeight()
	{
		if (height == null)
		{
			height = 0;
		}
		return height;
	}

	public void setHeight(Integer height)
	{
		this.height = height;
	}

	public Boolean getIsAssert()
	{
		if (isAssert == null)
		{
			// True is the only Boolean default that is not false, so an unset record counts as a
			// resource template.
			isAssert = true;//默认是资源模板
		}
		return isAssert;
	}

	public void setIsAssert(Boolean isAssert)
	{
		this.isAssert = isAssert;
	}

	public Boolean getIsDraft()
	{
		if (isDraft == null)
		{
			isDraft = false;
		}
		return isDraft;
	}

	public void setIsDraft(Boolean isDraft)
	{
		this.isDraft = isDraft;
	}

	public String getFile_tracking_id() {
		return file_tracking_id;
	}

	public void setFile_tracking_id(String file_tracking_id) {
		this.file_tracking_id = file_tracking_id;
	}

	/**
	 * The two coefficients, orderBackup and thumb_120Backup have no default and can return null.
	 */
	public Float getFontTopLineDistanceCoefficient() {
        return fontTopLineDistanceCoefficient;
    }

    public void setFontTopLineDistanceCoefficient(Float fontTopLineDistanceCoefficient) {
        this.fontTopLineDistanceCoefficient = fontTopLineDistanceCoefficient;
    }

    public Float getFontLeftLineDistanceCoefficient() {
        return fontLeftLineDistanceCoefficient;
    }

    public void setFontLeftLineDistanceCoefficient(Float fontLeftLineDistanceCoefficient) {
        this.fontLeftLineDistanceCoefficient = fontLeftLineDistanceCoefficient;
    }

    public Long getOrderBackup() {
        return orderBackup;
    }

    public void setOrderBackup(Long orderBackup) {
        this.orderBackup = orderBackup;
    }

    public String getThumb_120Backup() {
        return thumb_120Backup;
    }

    public void setThumb_120Backup(String thumb_120Backup) {
        this.thumb_120Backup = thumb_120Backup;
    }

    public Boolean getIsFavourite() {
        if (isFavourite == null) isFavourite = false;
        return isFavourite;
    }

    public void setIsFavourite(Boolean isFavourite) {
        this.isFavourite = isFavourite;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
	public void delete() {
		// All three active-entity methods share this guard, so each needs __setDaoSession with a
		// non-null session first.
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.delete(this);
	}

	/**
	 * Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context.
	 */
	public void update() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.update(this);
	}

	/** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
	public void refresh() {
		if (myDao == null) {
			throw new DaoException("Entity is detached from DAO context");
		}
		myDao.refresh(this);
	}


	@Override
	public String toString() {
		// Reads raw fields, so unset values print as null rather than their getter defaults.
		// Building res_arrs through getRes_arr can run a database query when a session is attached
		// and the list is not loaded yet.
		return "ThemeData{" +
				"id=" + id +
				", name='" + name + '\'' +
				", type=" + type +
				", restype='" + restype + '\'' +
				", restype_id=" + restype_id +
				", order=" + order +
				", tracking_code=" + tracking_code +
				", tags='" + tags + '\'' +
				", thumb_80='" + thumb_80 + '\'' +
				", thumb_120='" + thumb_120 + '\'' +
				", measure='" + measure + '\'' +
				", size=" + size +
				", needFontId='" + needFontId + '\'' +
				", history=" + history +
				", styleJsonPath='" + styleJsonPath + '\'' +
				", theme=" + theme +
				", needDown=" + needDown +
				", downedSuccess=" + downedSuccess +
				", isNewMustTip=" + isNewMustTip +
				", isHide=" + isHide +
				", height=" + height +
				", isAssert=" + isAssert +
				", isDraft=" + isDraft +
				", file_tracking_id='" + file_tracking_id + '\'' +
				", res_arrs=" +getRes_arr() +
				'}';
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<res_arr> getRes_arr()
	{
		if (res_arr == null)
		{
			// With no session the relation cannot be resolved, so the caller gets null and a later
			// call will try again.
			if (daoSession == null)
			{
				return res_arr;
			}
			// Runs the query outside the lock and passes the raw id, which may be null. Two
			// threads may both query; the first one to assign wins and the other result is
			// discarded.
			List<res_arr> newesArrs = daoSession.getRes_arrDao()._queryTemplatePreview_Res_arrList(id);
			// Synchronizes on the same monitor as resetRes_arr, so a reset cannot interleave with
			// the assignment.
			synchronized (this)
			{
				if (res_arr == null)
				{
					res_arr = newesArrs;
				}
			}
		}
		return res_arr;
	}

	public void setRes_arr(List<res_arr> res_arr) {
		this.res_arr = res_arr;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetRes_arr()
	{
		// After this, the next getRes_arr call with a session queries again.
		res_arr = null;
	}

	public boolean isVetical()
	{
		String proportion = "";
		// Checks the field first so that an already loaded list needs no getRes_arr call. Once the
		// list loads, the repeated getRes_arr calls below return the cached list.
		if (res_arr != null && res_arr.size() > 0) {
			proportion = res_arr.get(0).getProportion();
		} else {
			if (getRes_arr() != null && getRes_arr().size() > 0) {
				proportion = getRes_arr().get(0).getProportion();
			}
		}
        // Matching is case-sensitive. For example, "vertical3_4" returns true and "square" returns
        // false.
        if("vertical".equals(proportion) || "vertical3_4".equals(proportion))
        {
            return true;
        }
        if("square".equals(proportion) || "Horizontal".equals(proportion))
        {
            return false;
        }
        // Any other value falls through to true, including an empty string, a null proportion, a
        // missing list and "horizontal" in lower case.
        return true;
	}

    @Override
    public Object clone()
    {
        TemplatePreview obj = null;
        try
        {
            // A shallow copy: the session, DAO, draft, styleBean and download handles are all
            // shared with the original.
            obj = (TemplatePreview)super.clone();
        }
        catch(CloneNotSupportedException e)
        {
            e.printStackTrace();
        }
        // Replacing the list stops the copy from sharing the original's res_arr entries.
        ArrayList<res_arr> arr = new ArrayList<>();
        if(res_arr != null && res_arr.size() > 0)
        {
            res_arr temp = res_arr.get(0);
            // Keeps only the first entry. A null first entry stays a single null element rather
            // than being skipped.
            arr.add(temp != null? (res_arr)temp.clone():null);
        }
        // An empty list is not null, so getRes_arr on the copy returns it without querying, even
        // when the original had never loaded its relation.
        obj.res_arr = arr;
        return obj;
    }
}
