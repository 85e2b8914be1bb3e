/*
 * Abstract adapter that supplies pages to a pager. Subclasses give the page count, create and
 * destroy the object for a position, and say which view belongs to which object. Each ViewGroup
 * overload forwards to a View overload, so a subclass may override either form. Observers register
 * through one DataSetObservable, and page width and weight default to 1.0 for every position.
 */
package cn.garmevio.ui.verticalviewpager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    private DataSetObservable dataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract boolean isViewFromObject(View v, Object key);

    /**
     * This forwards to the View overload, so a subclass that overrides only the View form still
     * takes effect here.
     */
    public void startUpdate(ViewGroup container) {
        startUpdate((View) container);
    }

    public Object instantiateItem(ViewGroup container, int position) {
        return instantiateItem((View) container, position);
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        destroyItem((View) container, position, object);
    }

    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        setPrimaryItem((View) container, position, object);
    }

    public void finishUpdate(ViewGroup container) {
        finishUpdate((View) container);
    }

    public void startUpdate(View container) {

    }

    /**
     * A subclass must override this or its ViewGroup form, because the default throws on any call;
     * the same holds for destroyItem.
     */
    public Object instantiateItem(View container, int position) {
        throw new UnsupportedOperationException(
                "Required method instantiateItem was not overridden");
    }

    public void destroyItem(View container, int position, Object object) {
        throw new UnsupportedOperationException(
                "Required method destroyItem was not overridden");
    }

    public void setPrimaryItem(View container, int position, Object object) {

    }

    public void finishUpdate(View container) {

    }

    public Parcelable saveState() {
        return null;
    }

    public void restoreState(Parcelable bundle, ClassLoader loader) {
    }

    public int getItemPosition(Object object) {
        return -1;
    }

    /**
     * These are package-private, so only classes in this package can register or unregister for
     * data-set changes.
     */
    void registerDataSetObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    void unregisterDataSetObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    public float getPageWidth(int position) {
        return 1.0f;
    }

    public float getPageWeight(int position) {
        return 1.0f;
    }
}
